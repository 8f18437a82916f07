/*
 * Adapts ChunkDecoder's int progress reports to a FetchCallback's long onProgress, dropping them
 * when the callback is null.
 */
package com.netease.mobimail.sync;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.io.ChunkDecoder;

class ProgressForwarder implements ChunkDecoder {
    final FetchCallback callback;
    final NetScheduler scheduler;

    ProgressForwarder(NetScheduler mailmanager, FetchCallback fetchcallback) {
        super();
        scheduler = mailmanager;
        callback = fetchcallback;
    }

    @Override
    public void onProgress(int i, int j) throws MailException {
        // A MailException thrown by the callback propagates to the decoder's caller.
        if (callback != null) callback.onProgress(i, j);
    }
}
