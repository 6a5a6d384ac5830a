// Stand-in for React Native's ReactContext / ReactApplicationContext (react-android): the app's context.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

open class ReactContext(base: Context) : ContextWrapper(base) {
    var currentActivity: Activity? = null
}

class ReactApplicationContext(base: Context) : ReactContext(base)
