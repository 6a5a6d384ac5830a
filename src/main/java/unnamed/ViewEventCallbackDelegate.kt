/*
 * Property delegate for an Expo view event: the event is named after the property and sent to
 * the view's AppContext.
 */
package unnamed

import android.view.View
import expo.modules.kotlin.viewevent.ViewEventCallback
import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class ViewEventCallbackDelegate<T>(private val view: View) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): ViewEventCallback<T> =
        ViewEventCallback { body ->
            (view as ExpoView).appContext.eventListener(view.javaClass.simpleName, property.name, body as? Map<String, Any?>)
        }
}
