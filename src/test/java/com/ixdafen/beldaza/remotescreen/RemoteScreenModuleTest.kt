package com.ixdafen.beldaza.remotescreen

import android.app.Activity
import android.os.Looper
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleHolder
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StreamPeer
import unnamed.RemoteScreenModule
import unnamed.VideoStreamClient

@RunWith(RobolectricTestRunner::class)
class RemoteScreenModuleTest {
    private val events = CopyOnWriteArrayList<String>()

    private fun waitFor(event: String) {
        val end = System.currentTimeMillis() + 6000
        while (event !in events) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("no $event in $events", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    @Test
    fun connectsToThePeerAndSendsItsCommands() {
        val appContext = AppContext(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        appContext.eventListener = { module, name, body -> events.add("$module.$name $body") }
        val holder = ModuleHolder(RemoteScreenModule(), appContext)
        StreamPeer().use { peer ->
            holder.call("connect", listOf("localhost"), peer.port().toDouble(), peer.keyBase64(), null)
            waitFor("BeldazaRemoteScreen.onStatusChange {state=connected, transport=lan}")
            assertEquals("{state=connecting, transport=none}", events[0].substringAfter(' '))
            assertArrayEquals(byteArrayOf(22), peer.next(22))
            holder.call("sendText", "Grüße", true)
            holder.call("sendKey", 66.0, 1.0, 0.0)
            holder.call("setStreamMode", "smooth")
            holder.call("sendShortcut", 7.0)
            holder.call("secondaryClick")
            assertArrayEquals(byteArrayOf(21, 1) + "Grüße".toByteArray(), peer.next(21))
            assertArrayEquals(ByteBuffer.allocate(13).put(19).putInt(66).putInt(1).putInt(0).array(), peer.next(19))
            assertArrayEquals(byteArrayOf(24, 1), peer.next(24))
            assertArrayEquals(byteArrayOf(20, 7), peer.next(20))
            assertArrayEquals(byteArrayOf(18, 2, 1), peer.next(18)!!.copyOf(3))
            assertEquals(false, holder.call("supportsAudio").get(5, TimeUnit.SECONDS))
            holder.call("requestKeyFrame")
            assertArrayEquals(byteArrayOf(22), peer.next(22))
            val screen = holder.createView("BeldazaRemoteScreenView", Robolectric.setupActivity(Activity::class.java)) as BeldazaRemoteScreenView
            (screen.context as Activity).setContentView(screen)
            holder.call("setCursorVisible", false, null)
            holder.call("centerCursor")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            assertEquals(0f, screen.arrowView.alpha)
            assertArrayEquals(ByteBuffer.allocate(9).put(17).putFloat(0.5f).putFloat(0.5f).array(), peer.next(17))
            holder.call("disconnect")
            waitFor("BeldazaRemoteScreen.onStatusChange {state=disconnected, transport=none}")
            assertTrue(peer.lanClosed.await(5, TimeUnit.SECONDS))
            assertEquals(null, VideoStreamClient.streamCipher)
        }
        holder.destroy()
    }
}
