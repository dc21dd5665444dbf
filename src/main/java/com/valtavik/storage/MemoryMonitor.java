/*
 * Shows heap figures in three TextViews of the Activity's memory_layout, which the constructor
 * makes visible. start schedules a MemoryRefreshTask that signals the Handler every 500 ms after a
 * first 500 ms delay. The task never calls refresh itself, and refresh sets views, so it belongs
 * on the UI thread.
 */
package com.valtavik.storage;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavik.sketch.R;

import java.text.NumberFormat;
import java.util.Timer;

public final class MemoryMonitor {

    private LinearLayout memoryLayout;
    private TextView allMemory;
    private TextView useMemory;
    private TextView maxMemory;

    private Timer timer;
    private Activity activity = null;
    /**
     * The field is package-private so that MemoryRefreshTask can read it; stop sets it to null, so
     * later ticks send nothing.
     */
    Handler handler;

    public static boolean enabled = false;

    public MemoryMonitor(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        memoryLayout = (LinearLayout) this.activity.findViewById(R.id.memory_layout);
        memoryLayout.setVisibility(View.VISIBLE);
        allMemory = (TextView) activity.findViewById(R.id.all_memory);
        useMemory = (TextView) activity.findViewById(R.id.use_memory);
        maxMemory = (TextView) activity.findViewById(R.id.max_memory);
    }
    
    private static float getTotalMemoryMb() {
        Runtime rt = Runtime.getRuntime();
        long totalMemory = rt.totalMemory();
        return ((float) totalMemory / 1024 / 1024);
    }
    
    public final void refresh() {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        Runtime rt = Runtime.getRuntime();
        allMemory.setText(format.format(getTotalMemoryMb()) + "M   ");
        // Used memory is total heap minus free heap. For example, 32 MB total with 8 MB free shows
        // 32M and 24M, then the max heap, each with at most two decimals.
        useMemory.setText(format.format(getTotalMemoryMb() - ((float) rt.freeMemory() / 1024 / 1024)) + "M   ");
        maxMemory.setText(format.format((float) rt.maxMemory() / 1024 / 1024) + "M");
    }

    public final void start() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new MemoryRefreshTask(this), 500, 500);
    }

    public final void stop() {
        if (timer != null) {
            timer.cancel();
        }
        handler = null;
    }
}
