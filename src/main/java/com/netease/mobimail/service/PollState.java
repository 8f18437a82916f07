/*
 * States of delayed polling, shared by BackgroundManager and its poll tasks.
 */
package com.netease.mobimail.service;

enum PollState {
    IDLE,
    SCHEDULING,
    TIMEOUT,
}
