/*
 * Task lifecycle; DONE and ABORT are final once set.
 */
package com.netease.mobimail.task;

enum TaskState {
    PENDING, RUNNING, DONE, ABORT,
}
