// Stand-in for React Native's WritableNativeMap (react-android): a map handed back to JavaScript.
package com.facebook.react.bridge

class WritableNativeMap : LinkedHashMap<String, Any?>() {
    fun putString(key: String, value: String?) {
        put(key, value)
    }
}
