/*
 * Callable that holds a list of accounts and, when run, returns ContactMapFacade.loadMap for that
 * list.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.error.MailException;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 按列表加载联系人映射
 */
final class MapFromListTask implements Callable
{

    MapFromListTask(List contacts)
    {
        this.contacts = contacts;
    }

    @Override
    public Object call() throws MailException
    {
        // The field's declared type List selects the loadMap(List) overload at compile time.
        return ContactMapFacade.loadMap(contacts);
    }
    
    final List contacts;
}
