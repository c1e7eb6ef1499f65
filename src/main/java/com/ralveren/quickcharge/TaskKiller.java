/*
 * Walks the running processes and passes every package each one lists to killBackgroundProcesses,
 * so a package named by two processes is killed twice.
 */
package com.ralveren.quickcharge;

import android.app.ActivityManager;

/**
 * Kills the background processes of every package that has a running process.
 */
public class TaskKiller {

    public static void killBackgroundTasks(ActivityManager activityManager) {

        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            for (String packageName : process.pkgList) {
                activityManager.killBackgroundProcesses(packageName);
            }
        }
    }
}
