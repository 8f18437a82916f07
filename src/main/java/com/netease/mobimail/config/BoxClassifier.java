/*
 * Assigns special folder types to folders by comparing each folder's key, ignoring case, with
 * fixed name lists, and marks every other folder custom. The constructor's bitmask picks which
 * types may still be given out, and each type goes to at most the first matching folder one
 * instance sees, so one instance must be reused across a whole folder list for that limit to hold.
 */
package com.netease.mobimail.config;

import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailFolder;

public class BoxClassifier {

    /**
     * Matches are whole-key and case-insensitive, so "Trash" matches but "Trash/Old" does not.
     */
    private String[] trashNames = {"已删除","已删除邮件", "deleted message", "deleted messages", "trash", "trashes"};
    private String[] draftNames = {"草稿箱", "草稿", "草稿邮件", "draft", "drafts"};
    private String[] spamNames = {"junk"};
    private String[] sentNames = {"已发送", "已发邮件", "sent", "sent message", "sent messages", "sent items"};

    /**
     * Distinct bits let one int enable several types; 1|2|8 = 11 enables trash, draft and sent.
     */
    public static final int TRASH_BOX = 1;
    public static final int DRAFT_BOX = 1 << 1;
    public static final int SPAM_BOX = 1 << 2;
    public static final int SENT_BOX = 1 << 3;

    private boolean trashMatched = false;
    private boolean draftMatched = false;
    private boolean spamMatched = false;
    private boolean sentMatched = false;

    private int flags = 0;

    public BoxClassifier(int flag) {
        this.flags = flag;
    }

    /**
     * Types are tried in the order trash, draft, spam, sent; a folder keyed "Drafts" with only
     * SENT_BOX enabled falls through to CUSTOM_BOX.
     */
    public void classify(MailFolder folder) {
        if (hasFlag(TRASH_BOX) && !trashMatched && matchNames(folder, trashNames, FolderType.TRASH_BOX)) {
            trashMatched = true;
        } else if (hasFlag(DRAFT_BOX) && !draftMatched && matchNames(folder, draftNames, FolderType.DRAFT_BOX)) {
            draftMatched = true;
        } else if (hasFlag(SPAM_BOX) && !spamMatched && matchNames(folder, spamNames, FolderType.SPAM_BOX)) {
            spamMatched = true;
        } else if (hasFlag(SENT_BOX) && !sentMatched && matchNames(folder, sentNames, FolderType.SENT_BOX)) {
            sentMatched = true;
        } else {
            folder.setType(FolderType.CUSTOM_BOX);
        }
    }

    private boolean matchNames(MailFolder folder, String[] names, FolderType type) {
        boolean matched = false;
        for (String name : names) {
            if (name.equalsIgnoreCase(folder.getKey())) {
                matched = true;
                folder.setType(type);
                break;
            }
        }
        return matched;
    }

    private boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }
}
