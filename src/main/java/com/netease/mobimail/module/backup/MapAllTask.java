/*
 * Callable that returns ContactMapFacade.loadAllMap(); a MailException propagates out of call.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.error.MailException;

import java.util.concurrent.Callable;

/**
 * 加载所有分组的联系人映射
 */
final class MapAllTask implements Callable
{

    @Override
    public Object call() throws MailException
    {
        return ContactMapFacade.loadAllMap();
    }

}
