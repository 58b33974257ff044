/*
 * Exercises the Context, Activity and Fragment extension helpers for starting activities and for
 * starting and binding services, checked under Robolectric. The shadow application shows what was
 * actually launched, and Screen records foreground starts and bind flags in call order. Each test
 * compares the returned Intent with those records. A fragment committed to Screen sends its calls
 * through its host, so they land in Screen.calls too, while a detached fragment must launch
 * nothing.
 */
package cn.allenex.base.util

import android.app.Service
import android.content.ComponentName
import android.content.Context.BIND_AUTO_CREATE
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Records what Robolectric does not: foreground starts and bind flags. */
class Screen : FragmentActivity() {
    /**
     * Each entry pairs the Intent with the marker "foreground" for a foreground start, or with the
     * Int flags given to a bind.
     */
    val calls = mutableListOf<Pair<Intent, Any>>()
    /**
     * The real start runs first and the call is recorded after it, so calls is in launch order.
     */
    override fun startForegroundService(i: Intent) = super.startForegroundService(i).also { calls += i to "foreground" }
    override fun bindService(i: Intent, c: ServiceConnection, flags: Int) = super.bindService(i, c, flags).also { calls += i to flags }
}

class Svc : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}

@RunWith(RobolectricTestRunner::class)
class ExtendUtilsTest {
    /**
     * nextStartedActivity and nextStartedService remove the entry they return, so each assertion
     * sees the next launch or null.
     */
    private val app = shadowOf(getApplication())
    private val extras = Bundle().apply { putInt("k", 1) }
    private val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
    /**
     * commitNow attaches the fragment at once, so it has a host and context before any test uses
     * it.
     */
    private val fragment = Fragment().also { screen.supportFragmentManager.beginTransaction().add(it, null).commitNow() }
    private var connected = false
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) { connected = true }
        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    /**
     * The default 0 makes a missing extra fail, since the extras put "k" as 1.
     */
    private fun assertIntent(i: Intent?, cls: Class<*>) {
        assertEquals(cls.name, i!!.component!!.className)
        assertEquals(1, i.getIntExtra("k", 0))
    }

    @Test
    fun opensScreen() {
        screen.startActivity(Screen::class.java, extras, false)
        assertIntent(app.nextStartedActivity, Screen::class.java)
        // Passing false keeps the screen open; the fragment call below, left at its default, is
        // expected to finish its host.
        assertFalse(screen.isFinishing)
        fragment.startActivity(Screen::class.java, extras)
        assertIntent(app.nextStartedActivity, Screen::class.java)
        assertTrue(screen.isFinishing)
        getApplication().startActivity(Screen::class.java, extras)
        // assertEquals needs the flags to be exactly NEW_TASK, which a start from a non-activity
        // context requires.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, app.nextStartedActivity.flags)
    }

    @Test
    fun startsService() {
        assertSame(screen.startService(Svc::class.java, false), app.nextStartedService)
        // When the lambda returns false the Intent is still built and returned, but no service is
        // started.
        assertIntent(screen.startService(Svc::class.java, extras = extras) { false }, Svc::class.java)
        assertNull(app.nextStartedService)
        val intent = fragment.startService(Svc::class.java, extras = extras)
        assertIntent(intent, Svc::class.java)
        // Only the fragment call went through startForegroundService, because the first call
        // passed false.
        assertEquals(listOf(intent to "foreground"), screen.calls)
    }

    @Test
    fun bindsService() {
        val intent = screen.bindService(Svc::class.java, connection)
        // The connection callback is posted, so the looper must run before connected is true.
        ShadowLooper.idleMainLooper()
        assertTrue(connected)
        val viaFragment = fragment.bindService(Svc::class.java, connection, extras)
        assertIntent(viaFragment, Svc::class.java)
        assertEquals(listOf(intent to BIND_AUTO_CREATE, viaFragment to BIND_AUTO_CREATE), screen.calls)
    }

    @Test
    fun startsAndBindsService() {
        val bound = screen.startAndBindService(Svc::class.java, serviceConnection = connection) { false }
        val intent = fragment.startAndBindService(Svc::class.java, serviceConnection = connection, extras = extras)
        assertIntent(intent, Svc::class.java)
        // The unstarted bind records no "foreground" entry; for the fragment the start is recorded
        // before the bind.
        assertEquals(listOf(bound to BIND_AUTO_CREATE, intent to "foreground", intent to BIND_AUTO_CREATE), screen.calls)
    }

    @Test
    fun detachedFragmentDoesNothing() {
        with(Fragment()) {
            startActivity(Screen::class.java)
            assertNull(startService(Svc::class.java))
            assertNull(bindService(Svc::class.java, connection))
            assertNull(startAndBindService(Svc::class.java, serviceConnection = connection))
        }
        assertNull(app.nextStartedActivity)
        assertNull(app.nextStartedService)
        assertTrue(app.boundServiceConnections.isEmpty())
    }
}
