/*
 * Fragment versions of the Context extensions, each forwarding to the host activity; when the
 * fragment has no activity, nothing is launched and null is returned.
 */
package cn.allenex.base.util

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import androidx.fragment.app.Fragment

fun <T : Activity> Fragment.startActivity(
    activityClass: Class<T>,
    extras: Bundle? = null,
    finishCurrent: Boolean = true
) {
    // This finishes the host activity, not just the fragment, because finishCurrent defaults to
    // true.
    activity?.startActivity(activityClass, extras, finishCurrent)
}

fun <T : Service> Fragment.startService(serviceClass: Class<T>, isForeground: Boolean = true, extras: Bundle? = null): Intent? {
    // needStartService is not passed on, so its default always starts the service.
    return activity?.startService(serviceClass, isForeground, extras)
}

fun <T : Service> Fragment.bindService(
    serviceClass: Class<T>,
    serviceConnection: ServiceConnection,
    extras: Bundle? = null
): Intent? {
    return activity?.bindService(serviceClass, serviceConnection, extras)
}

fun <T : Service> Fragment.startAndBindService(serviceClass: Class<T>, isForeground: Boolean = true, serviceConnection: ServiceConnection, extras: Bundle? = null): Intent? {
    // needStartService is not passed on here either, so the service is always started before
    // binding.
    return activity?.startAndBindService(serviceClass, isForeground, serviceConnection, extras)
}
