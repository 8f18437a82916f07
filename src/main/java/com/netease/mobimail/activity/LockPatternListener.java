/*
 * Routes pattern-view events in LockPatternActivity by the intent action. In the drawing case
 * (create action, or modify action once newPatternPhase is set) a detected pattern goes to
 * handlePatternDrawn; compare, clear, and modify before the new phase go to verifyPattern. Start
 * and clear events first remove the pending resetRunnable from the view, so a delayed reset cannot
 * act on a pattern the user is already redrawing or has cleared.
 */
package com.netease.mobimail.activity;

import com.netease.mobimail.module.lock.widget.DisplayMode;
import com.netease.mobimail.module.lock.widget.OnPatternListener;

import java.util.List;

class LockPatternListener implements OnPatternListener {
    final LockPatternActivity activity;

    LockPatternListener(LockPatternActivity activity) {
        this.activity = activity;
    }

    /**
     * Single cell additions are ignored; only whole-pattern events are handled.
     */
    @Override
    public void onPatternCellAdded(List pattern) {
    }

    @Override
    public void onPatternCleared() {
        this.activity.patternView.removeCallbacks(this.activity.resetRunnable);
        // True outside the drawing case: for example compare with any newPatternPhase enters here,
        // while modify with newPatternPhase set goes to the else branch.
        if(!LockPatternActivity.ACTION_CREATE_PATTERN.equals(this.activity.getIntent().getAction())
                && (!LockPatternActivity.ACTION_MODIFY_PATTERN.equals(this.activity.getIntent().getAction()) || !this.activity.newPatternPhase)) {
            // Other actions, including modify before the new phase, keep the current display mode
            // on clear.
            if(LockPatternActivity.ACTION_COMPARE_PATTERN.equals(this.activity.getIntent().getAction())
                    || LockPatternActivity.ACTION_CLEAR_PATTERN.equals(this.activity.getIntent().getAction())) {
                this.activity.patternView.setDisplayMode(DisplayMode.Correct);
            }
        }
        else {
            this.activity.patternView.setDisplayMode(DisplayMode.Correct);
        }
    }

    @Override
    public void onPatternDetected(List pattern) {
        if(!LockPatternActivity.ACTION_CREATE_PATTERN.equals(this.activity.getIntent().getAction())
                && (!LockPatternActivity.ACTION_MODIFY_PATTERN.equals(this.activity.getIntent().getAction()) || !this.activity.newPatternPhase)) {
            // Modify before the new phase also verifies, so the old pattern is checked first;
            // actions outside these three leave a detected pattern unhandled.
            if(LockPatternActivity.ACTION_COMPARE_PATTERN.equals(this.activity.getIntent().getAction())
                    || LockPatternActivity.ACTION_CLEAR_PATTERN.equals(this.activity.getIntent().getAction())
                    || LockPatternActivity.ACTION_MODIFY_PATTERN.equals(this.activity.getIntent().getAction()) && !this.activity.newPatternPhase) {
                this.activity.verifyPattern(pattern);
            }
        }
        else {
            this.activity.handlePatternDrawn(pattern);
        }
    }

    @Override
    public void onPatternStart() {
        this.activity.patternView.removeCallbacks(this.activity.resetRunnable);
        // Every new drawing starts in Correct mode, whatever mode an earlier result left.
        this.activity.patternView.setDisplayMode(DisplayMode.Correct);
        if(!LockPatternActivity.ACTION_CREATE_PATTERN.equals(this.activity.getIntent().getAction())
                && (!LockPatternActivity.ACTION_MODIFY_PATTERN.equals(this.activity.getIntent().getAction()) || !this.activity.newPatternPhase)) {
            if(!LockPatternActivity.ACTION_COMPARE_PATTERN.equals(this.activity.getIntent().getAction())
                    && !LockPatternActivity.ACTION_CLEAR_PATTERN.equals(this.activity.getIntent().getAction())
                    && LockPatternActivity.ACTION_MODIFY_PATTERN.equals(this.activity.getIntent().getAction()) && !this.activity.newPatternPhase) {
            }
        }
        else if(this.activity.stage == LockPatternStage.CONTINUE) {
            // In the drawing case, starting over while the stage is CONTINUE drops the pattern
            // stored in the intent's EXTRA_PATTERN extra.
            this.activity.getIntent().removeExtra(LockPatternActivity.EXTRA_PATTERN);
        }
    }

}
