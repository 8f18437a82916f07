/*
 * Stages of the lock-pattern flow; LockPatternListener checks for CONTINUE when a drawing starts.
 */
package com.netease.mobimail.activity;

enum LockPatternStage {
        CONTINUE,
        FORGOT_PATTERN,
        DONE;

}
