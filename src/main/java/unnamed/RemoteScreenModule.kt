/*
 * Expo module BeldazaRemoteScreen: the remote screen's commands (their bodies are ActionDispatcher
 * cases 14-26), the onStatusChange event that the stream client's state changes feed, the screen
 * view that shows the stream, and the trackpad view with its threeFingerDrag and inputEnabled props.
 */
package unnamed

import com.ixdafen.beldaza.remotescreen.BeldazaRemoteScreenView
import com.ixdafen.beldaza.remotescreen.BeldazaRemoteTrackpadView
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class RemoteScreenModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("BeldazaRemoteScreen")
        Events("onStatusChange")
        OnCreate { VideoStreamClient.sessionListener = EventLambda(2, this@RemoteScreenModule) }
        OnDestroy { ActionDispatcher(20).invoke(arrayOf<Any?>()) }
        FUNCTIONS.forEachIndexed { i, (name, arity) ->
            syncFunctions[name] = SyncCall(name, arrayOfNulls(arity), null, ActionDispatcher(14 + i))
        }
        View(BeldazaRemoteScreenView::class) {}
        View(BeldazaRemoteTrackpadView::class) {
            Prop("threeFingerDrag") { view: BeldazaRemoteTrackpadView, value: Boolean -> view.threeFingerDrag = value }
            Prop("inputEnabled") { view: BeldazaRemoteTrackpadView, value: Boolean -> view.setInputEnabled(value) }
        }
    }

    companion object {
        /** JS name and argument count of ActionDispatcher cases 14, 15, ... 26, in that order. */
        val FUNCTIONS = listOf(
            "setCursorVisible" to 2, "sendText" to 2, "sendKey" to 3, "sendShortcut" to 1, "connect" to 4,
            "setStreamMode" to 1, "disconnect" to 0, "requestKeyFrame" to 0, "centerCursor" to 0,
            "supportsAudio" to 0, "addListener" to 1, "removeListeners" to 1, "secondaryClick" to 0,
        )
    }
}
