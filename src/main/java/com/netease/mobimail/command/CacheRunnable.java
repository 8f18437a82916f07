/*
 * Captures one AdContainer when built; each run() hands that same container to
 * UICommand.setAdContainer, on whatever thread runs it.
 */
package com.netease.mobimail.command;

import com.netease.mobimail.db.entity.AdContainer;

/**
 * Defers UICommand.setAdContainer(event) to whoever runs this Runnable.
 */
final class CacheRunnable implements Runnable {
  final AdContainer event;

  CacheRunnable(AdContainer event) {
    this.event = event;
  }

  @Override
  public void run() {
    UICommand.setAdContainer(event);
  }
}
