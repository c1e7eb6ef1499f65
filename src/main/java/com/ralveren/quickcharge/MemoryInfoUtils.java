/*
 * Each call fills a fresh ActivityManager.MemoryInfo through readMemoryInfo, so the two getters
 * may read different snapshots, and nothing is cached between calls.
 */
package com.ralveren.quickcharge;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Reads the device's memory figures from ActivityManager.MemoryInfo: the total in bytes, the
 * available memory in MB.
 */
public class MemoryInfoUtils {

    public static long getTotalMemory(Context context) {

        return readMemoryInfo(context).totalMem;
    }

    public static long getAvailableMemory(Context context) {

        // Integer division by 1024 × 1024 drops the remainder, so 1500.9 MB available comes back
        // as 1500.
        return readMemoryInfo(context).availMem / 1048576;
    }

    private static ActivityManager.MemoryInfo readMemoryInfo(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
}
