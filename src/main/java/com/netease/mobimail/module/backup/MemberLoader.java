package com.netease.mobimail.module.backup;

import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.sync.ProgressCallback;

/**
 * group成员读取器
 */
public interface MemberLoader
{

    /**
     * 读取group成员
     * 
     * @return 成员数量
     */
    int fetchMembers(MailAccount group, ProgressCallback cb)
            throws MailException;
}
