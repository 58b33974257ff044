/*
 * Extension functions on Context that build an explicit Intent for an Activity or Service class,
 * copy any extras into it, and then launch, start or bind with it. startAndBindService reuses
 * startService's Intent for the bind, so both calls get the same extras.
 */
package cn.allenex.base.util

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle

fun <T : Activity> Context.startActivity(
    activityClass: Class<T>,
    extras: Bundle? = null,
    finishCurrent: Boolean = true
) {
    val jumpIntent = Intent(this, activityClass)
    extras?.let {
        jumpIntent.putExtras(it)
    }
    // A non-Activity context has no task of its own to launch into, so NEW_TASK is added; without
    // it the start can fail from an application or service context.
    if (this !is Activity) {
        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(jumpIntent)
    // finishCurrent defaults to true, so callers must pass false to keep the current activity
    // open.
    if (finishCurrent && this is Activity) {
        finish()
    }
}

fun <T : Service> Context.startService(
    serviceClass: Class<T>,
    isForeground: Boolean = true,
    extras: Bundle? = null,
    needStartService: () -> Boolean = { true }
): Intent {
    val jumpIntent = Intent(this, serviceClass)
    extras?.let {
        jumpIntent.putExtras(it)
    }
    // Only the launch is gated; the Intent is still built and returned, so a caller can bind with
    // it when the start is skipped.
    if (needStartService()) {
        // From API 26, a foreground-started service must call startForeground soon after starting;
        // below that, or when isForeground is false, a plain start is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isForeground) {
            startForegroundService(jumpIntent)
        } else {
            startService(jumpIntent)
        }
    }
    return jumpIntent
}

fun <T : Service> Context.bindService(
    serviceClass: Class<T>,
    serviceConnection: ServiceConnection,
    extras: Bundle? = null
): Intent {
    val jumpIntent = Intent(this, serviceClass)
    extras?.let {
        jumpIntent.putExtras(it)
    }
    // BIND_AUTO_CREATE creates the service if it isn't already running.
    bindService(jumpIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    return jumpIntent
}

fun <T : Service> Context.startAndBindService(
    serviceClass: Class<T>,
    isForeground: Boolean = true,
    serviceConnection: ServiceConnection,
    extras: Bundle? = null,
    needStartService: () -> Boolean = { true }
): Intent {
    val intent = startService(serviceClass, isForeground, extras, needStartService)
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    return intent
}
