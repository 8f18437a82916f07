/*
 * Callable that returns ContactGroupFacade.listGroups(); a MailException from the service
 * propagates out of call.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.error.MailException;

import java.util.concurrent.Callable;

/**
 * 加载组列表
 */
final class LoadGroupsTask implements Callable
{

    @Override
    public Object call() throws MailException
    {
        return ContactGroupFacade.listGroups();
    }
}
