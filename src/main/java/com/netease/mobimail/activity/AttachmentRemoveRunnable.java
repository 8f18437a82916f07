/*
 * Removes an attachment from the compose screen's state after its animation. It updates the
 * adapter, layout, path list, path registry and deleted-id list, then marks the draft dirty and
 * refreshes the count.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.module.cache.StringPairRegistry;

class AttachmentRemoveRunnable implements Runnable {
	final AttachmentRemoveAnimationListener owner;

	AttachmentRemoveRunnable(AttachmentRemoveAnimationListener owner) {
		this.owner = owner;
	}

	@Override
    public void run() {
		owner.owner.activity.attachAdapter.removeAttachmentAt(owner.position);
		owner.owner.activity.refreshAttachLayout();

		// The path is the key for both the activity's path list and the StringPairRegistry entry,
		// so both are cleared together.
		owner.owner.activity.attachmentPaths.remove(owner.item.getPath());
		StringPairRegistry.getInstance().remove(owner.item.getPath());
		// Only a non-negative state is recorded. State 3 adds id 3 to deletedAttachmentIds; state
		// -1 adds nothing.
		if (owner.item.getState() >= 0) {
			owner.owner.activity.deletedAttachmentIds.add(Integer.valueOf(owner.item.getState()));
		}
		if (!owner.owner.activity.draftNeedsSaving) {
			owner.owner.activity.draftNeedsSaving = true;
		}
		owner.owner.activity.updateAttachCount();
	}

}
