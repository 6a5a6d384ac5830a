// Stand-in for React Native's bridgeless host and instance (react-android): a state log and the JS bundle segments it has loaded.
package com.facebook.react.runtime

import java.io.File

class ReactHostImpl {
    @JvmField
    val stateTracker = BridgelessReactStateTracker()
}

/** Logs each state a host method enters, as "method: state". */
class BridgelessReactStateTracker {
    val states = ArrayList<String>()

    fun enterState(method: String, state: String) {
        states += "$method: $state"
    }
}

/** Registers a bundle segment: its source, read from [path], under [segmentId]. */
class ReactInstance {
    val segments = HashMap<Int, String>()

    fun registerSegment(segmentId: Int, path: String) {
        segments[segmentId] = File(path).readText()
    }
}
