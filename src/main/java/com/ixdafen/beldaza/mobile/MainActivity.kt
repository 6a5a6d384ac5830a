/*
 * The app's main activity, the React host; the launcher opens it through the AppIcon* aliases.
 */
package com.ixdafen.beldaza.mobile

import unnamed.ReactHostActivity

class MainActivity : ReactHostActivity()
