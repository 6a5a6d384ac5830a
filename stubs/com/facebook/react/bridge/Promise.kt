// Stand-in for React Native's bridge Promise (react-android): how a legacy native method settles its caller's promise.
package com.facebook.react.bridge

interface Promise {
    fun resolve(value: Any?)

    fun reject(code: String, message: String?, throwable: Throwable?)
}
