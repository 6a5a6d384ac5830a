/*
 * Trackpad gestures and keyboard shortcuts sent to the remote screen; value is the id on the wire
 * and in onGestureFeedback.
 */
package unnamed

enum class GestureType(val value: Int) {
    MISSION_CONTROL(1),
    APP_EXPOSE(2),
    SPACE_LEFT(3),
    SPACE_RIGHT(4),
    NAVIGATE_BACK(5),
    NAVIGATE_FORWARD(6),
    SHOW_DESKTOP(7),
    LAUNCHPAD(8);

    companion object
}
