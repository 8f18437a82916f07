/*
 * Prepares an account's folder list for display. It clears, from an all-types mask, each special
 * type that some folder already holds. A BoxClassifier built on the remaining mask then types the
 * folders still unspecified, and every folder's display name is resolved with the account's
 * separator. The returned list is a new list in input order holding the same folder objects, which
 * are changed in place.
 */
package com.netease.mobimail.config;

import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailFolder;

import java.util.ArrayList;
import java.util.List;

public class FolderSorter {

    private final MailAccount account;
    private final List folders;

    public FolderSorter(MailAccount account, List folders) {
        this.account = account;
        this.folders = folders;
    }

    public List sortFolders() {
        List<MailFolder> orderFolders = new ArrayList<MailFolder>();
        orderFolders.addAll(folders);

        // Starts as 15, with all four bits set; an existing TRASH_BOX folder lowers it to 14, so
        // no other folder can be classified as trash.
        int flag = BoxClassifier.TRASH_BOX | BoxClassifier.DRAFT_BOX
                | BoxClassifier.SENT_BOX | BoxClassifier.SPAM_BOX;
        for (MailFolder f : orderFolders) {
            FolderType type = f.getType();
            if (FolderType.TRASH_BOX.equals(type)) {
                flag &= ~BoxClassifier.TRASH_BOX;
            } else if (FolderType.DRAFT_BOX.equals(type)) {
                // the local draft box does not count as a server draft folder
                if (!"163ANDROID-LOCAL-DRAFT-BOX".equals(f.getKey()))
                    flag &= ~BoxClassifier.DRAFT_BOX;
            } else if (FolderType.SPAM_BOX.equals(type)) {
                flag &= ~BoxClassifier.SPAM_BOX;
            } else if (FolderType.SENT_BOX.equals(type)) {
                flag &= ~BoxClassifier.SENT_BOX;
            }
        }

        BoxClassifier boxClassifier = new BoxClassifier(flag);

        for (MailFolder folder : orderFolders) {
            if (FolderType.UNSPECITIED_BOX.equals(folder.getType())) {
                boxClassifier.classify(folder);
            }
            folder.resolveDisplayName(account.getFolderSeparator());
        }

        return orderFolders;
    }
}
