/*
 * Contract for sources that return a contact map grouped by initial and a contact count.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.error.MailException;

import java.util.Map;

/**
 * 联系人列表加载器
 */
public interface ContactLoader
{
    public Map loadMap() throws MailException;
    
    public int countContacts();
}
