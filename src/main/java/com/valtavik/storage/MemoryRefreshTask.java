/*
 * Timer task that posts the empty message 566 to the monitor's Handler on each tick, rereading the
 * field so that a stopped monitor sends nothing.
 */
package com.valtavik.storage;

import android.os.Handler;

import java.util.TimerTask;

public final class MemoryRefreshTask
  extends TimerTask
{
  final MemoryMonitor monitor;

  public MemoryRefreshTask(MemoryMonitor monitor)
  {
    super();
    this.monitor = monitor;
  }

  public final void run()
  {
      Handler handler = monitor.handler;
      if(handler != null)
      {
          handler.sendEmptyMessage(566);
      }
  }
}
