/*
 * Contract for building the default group card, refreshing an account's group members and listing
 * all groups; ContactGroupService implements it.
 */
package com.netease.mobimail.module.backup;

import com.netease.mobimail.db.entity.ContactCard;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;

import java.util.List;

/**
 * 组管理器
 */
public interface GroupManager
{
    public ContactCard createDefaultGroup();

    /**
     * 刷新group下的成员数据
     */
    void refreshMembers(MailAccount group) throws MailException;

    /**
     * 加载所有组列表
     */
    List listAllGroups();

}
