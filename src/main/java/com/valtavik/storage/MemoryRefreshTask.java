package com.valtavik.storage;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and only sends message 566 to the monitor's handler.
 */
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
      if(monitor.handler != null)
      {
          monitor.handler.sendEmptyMessage(566);
      }
  }
}
