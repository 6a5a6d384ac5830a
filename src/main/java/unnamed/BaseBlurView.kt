package unnamed

/** The base of the list edge views is the Expo host's native view. */
typealias BaseBlurView = expo.modules.kotlin.views.ExpoView
