/*
 * Reads device state through Android system services: running services, power saving, battery
 * level and memory use. It also works out this process's CPU share, vibrates the phone and checks
 * the fine location permission.
 */
package com.melratec.utils

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.content.ContextCompat

/**
 * Whether a service of this class is running in this app.
 */
@Suppress("DEPRECATION")
fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Int.MAX_VALUE puts no cap on the list, and services are matched by their fully qualified
    // class name.
    return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
}

fun Context.isPowerSavingEnabled(): Boolean =
    (getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode

/**
 * Battery charge, 0 to 100.
 */
fun Context.getBatteryPercentage(): Int =
    (getSystemService(Context.BATTERY_SERVICE) as BatteryManager).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

/**
 * This process's average CPU use since it started, as a percentage of all cores.
 */
fun Context.getCpuAvg(): Int {
    // Wall time in ms since the process started. For example, 3000 ms of CPU over 10000 ms on 4
    // cores gives 3000*100/10000/4 = 7, with integer division.
    val elapsed = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
    // Guards the division when no time has passed yet.
    if (elapsed <= 0) return 0
    return (Process.getElapsedCpuTime() * 100 / elapsed / Runtime.getRuntime().availableProcessors()).toInt()
}

/**
 * Share of the device's memory in use, 0 to 100.
 */
fun Context.getMemoryUsedPercentage(): Int {
    val memoryInfo = ActivityManager.MemoryInfo()
    (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
    if (memoryInfo.totalMem <= 0) return 0
    // For example, 8000 MB total with 2000 MB available gives 6000*100/8000 = 75.
    return ((memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem).toInt()
}

@Suppress("DEPRECATION")
fun Context.vibratePhone(milliseconds: Long) {
    // The safe cast and early return make this a no-op when the device has no vibrator service.
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
    // API 26 and later take a VibrationEffect; older versions use the deprecated long overload,
    // hence the suppression.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        vibrator.vibrate(milliseconds)
    }
}

fun Context.hasLocationPermissions(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
