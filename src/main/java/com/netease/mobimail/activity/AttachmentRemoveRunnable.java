package com.netease.mobimail.activity;

import com.netease.mobimail.module.cache.StringPairRegistry;

/**
 * Removes the attachment at its recorded position and updates compose state.
 */
class AttachmentRemoveRunnable implements Runnable {
	final AttachmentRemoveAnimationListener owner;

	AttachmentRemoveRunnable(AttachmentRemoveAnimationListener owner) {
		this.owner = owner;
	}

	@Override
    public void run() {
		// The position was captured when the removal began, not when this runs.
		owner.owner.activity.attachmentAdapter.removeAttachment(owner.position);
		owner.owner.activity.refreshAttachmentView();

		owner.owner.activity.pendingAttachments.remove(owner.item.getKey());
		StringPairRegistry.getInstance().remove(owner.item.getKey());
		// Only items with an index of zero or more are recorded as removed.
		if (owner.item.getIndex() >= 0) {
			owner.owner.activity.removedPositions.add(Integer.valueOf(owner.item.getIndex()));
		}
		// Any removal marks the draft as changed.
		if (!owner.owner.activity.draftChanged) {
			owner.owner.activity.draftChanged = true;
		}
		owner.owner.activity.updateAttachmentSummary();
	}

}
