/*
 * Holds two arrays of shell command strings. The first entry remounts /system read-write. The rest
 * write 99 into up_threshold, up_threshold_any_cpu_load and up_threshold_multi_core under the
 * ondemand, hotplug and interactive cpufreq governor directories. Both arrays hold the same ten
 * entries in the same order. Interface fields are implicitly public, static and final, so
 * implementing classes can read them by name, although the array elements themselves can still be
 * reassigned.
 */
package com.ralveren.quickcharge.ultramode;

public interface TuningCommands {

    //Array of commands that tweak the CPU governors, each entry is a single command
    final static String cpuTuneCommands[] = {
            //Remount /system in read-write mode
            "mount -o remount,rw /system",
            //ondemand
            "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold",
            //hotplug
            "echo 99 > /sys/devices/system/cpu/cpufreq/hotplug/up_threshold",
            "echo 99 > /sys/devices/system/cpu/cpufreq/interactive/up_threshold",
            //ondemand
            "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold_any_cpu_load",
            //hotplug
            "echo 99 > /sys/devices/system/cpu/cpufreq/hotplug/up_threshold_any_cpu_load",
            "echo 99 > /sys/devices/system/cpu/cpufreq/interactive/up_threshold_any_cpu_load",
            //ondemand
            "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold_multi_core",
            //hotplug
            "echo 99 > /sys/devices/system/cpu/cpufreq/hotplug/up_threshold_multi_core",
            "echo 99 > /sys/devices/system/cpu/cpufreq/interactive/up_threshold_multi_core"
    };
    /**
     * Each entry is a whole shell line, including the > redirection, so it has to run through a
     * shell rather than as a bare argument list.
     */
    final static String cpuTuneCommandsAlt[] = {
            //Remount /system in read-write mode
            "mount -o remount,rw /system",
            //ondemand
            "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold",
            //hotplug
            "echo 99 > /sys/devices/system/cpu/cpufreq/hotplug/up_threshold",
            "echo 99 > /sys/devices/system/cpu/cpufreq/interactive/up_threshold",
            //ondemand
            "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold_any_cpu_load",
            //hotplug
            "echo 99 > /sys/devices/system/cpu/cpufreq/hotplug/up_threshold_any_cpu_load",
            "echo 99 > /sys/devices/system/cpu/cpufreq/interactive/up_threshold_any_cpu_load",
            //ondemand
            "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold_multi_core",
            //hotplug
            "echo 99 > /sys/devices/system/cpu/cpufreq/hotplug/up_threshold_multi_core",
            "echo 99 > /sys/devices/system/cpu/cpufreq/interactive/up_threshold_multi_core"
    };
}
