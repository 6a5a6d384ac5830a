/*
 * Turns raw multi-touch events into remote trackpad input. One finger moves a shared normalized
 * cursor with speed-dependent gain, and two fingers scroll while a smoothed velocity feeds a
 * frame-driven momentum callback. Three or more fingers either drag or fire directional and pinch
 * gestures. onTouchEvent is the single entry point: per-sequence state lives in fields that
 * ACTION_DOWN resets, and centroids come from computeCentroidDp, which writes tmpCentroidX/Y
 * instead of returning, so callers read those fields straight after calling it. Losing focus,
 * detaching or disabling input cancels momentum and resets tracking, so no press or scroll is left
 * open.
 */
package com.ixdafen.beldaza.remotescreen

import android.content.Context
import android.graphics.Color
import android.view.Choreographer
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView
import expo.modules.kotlin.viewevent.ViewEventCallback
import unnamed.CursorUpdateTask
import unnamed.GestureType
import unnamed.MathUtils
import unnamed.MomentumFrameCallback
import unnamed.ResetDecoderTask
import unnamed.VideoStreamClient
import unnamed.ViewEventCallbackDelegate
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

class BeldazaRemoteTrackpadView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {

    /**
     * Floored at 1 so that dividing pixels by it never inflates dp values and can never divide by
     * zero.
     */
    private val density = max(1f, resources.displayMetrics.density)

    private var isInputEnabled = true
    private var isDragging = false
    private var isScrolling = false
    private var gestureStartTimeMs = 0L
    private var lastEventTimeMs = 0L
    private var peakFingerCount = 0
    private var prevFingerCount = 0
    private var initialAnchorX = 0f
    private var initialAnchorY = 0f
    private var startCentroidX = 0f
    private var startCentroidY = 0f
    private var lastCentroidX = 0f
    private var lastCentroidY = 0f
    private var tmpCentroidX = 0f
    private var tmpCentroidY = 0f
    private var totalTravelDp = 0f
    /**
     * Smoothed two-finger scroll velocity in dp per second, zeroed at every new touch sequence and
     * read when deciding whether momentum starts.
     */
    @JvmField var scrollVelX = 0f
    @JvmField var scrollVelY = 0f
    private var lastScrollMoveAtMs = 0L
    /**
     * When true, three-finger movement drags the pointer instead of being tracked for swipe
     * gestures.
     */
    var threeFingerDrag = false
    private var threeFingerDragging = false

    private var tapHalfPending = false
    private var lastTapUpTimeMs = 0L
    private var lastTapX = 0f
    private var lastTapY = 0f

    private var multiOriginX = 0f
    private var multiOriginY = 0f
    private var multiOriginSpread = 0f
    private var multiLastDx = 0f
    private var multiLastDy = 0f
    private var multiLastSpreadDelta = 0f
    private var multiTrackingCount = 0
    private var multiGestureFired = false

    /**
     * momentumRunning is true from startMomentumScroll until cancelMomentum. momentumStarted
     * decides whether cancelling must send a closing scroll event.
     */
    @JvmField var momentumRunning = false
    @JvmField var momentumStarted = false
    @JvmField var momentumLastFrameNs = 0L

    /**
     * Set whenever the finger count changes, so the next move skips velocity smoothing and uses a
     * dt of at least 16 ms.
     */
    private var pointerTransitionPending = false
    val onGestureFeedback: ViewEventCallback<Map<String, Any>> by ViewEventCallbackDelegate(this)

    init {
        setBackgroundColor(Color.TRANSPARENT)
        isClickable = true
    }

    private val momentumCallback = MomentumFrameCallback(this)

    /**
     * Applies a gain to the dp delta and adds it to the shared normalized cursor. Example: a 3,4
     * dp move over 0.02 s is 250 dp/s, so t=(250-65)/315≈0.587, smoothstep≈0.630 and
     * gain≈0.65+1.30*0.630≈1.47. Both curves meet at 1.95 at 380 dp/s, and gain tops out at 3.60
     * from 1350 dp/s.
     */
    private fun applyAcceleratedPointerDelta(dxDp: Float, dyDp: Float, dtSec: Double) {
        if (dxDp == 0f && dyDp == 0f) return

        // Pointer gain follows a smoothstep curve over finger speed (dp/s).
        val speed = hypot(dxDp.toDouble(), dyDp.toDouble()).toFloat() / dtSec.toFloat()
        val mappedGain = when {
            speed <= 65f -> 0.65f
            speed <= 380f -> {
                val t = (speed - 65f) / 315f
                0.65f + 1.30f * (t * t * (3f - 2f * t))
            }
            else -> {
                val t = min(1f, (speed - 380f) / 970f)
                1.95f + 1.65f * (t * t * (3f - 2f * t))
            }
        }

        // Uses fallback sizes while the view is not laid out (10 px or less). Clamping bounds how
        // many dp of finger travel cross the whole cursor range: at 360 dp width and gain 1, a 180
        // dp swipe moves the cursor by 0.5.
        val wDp = if (width > 10) width / density else 360f
        val hDp = if (height > 10) height / density else 260f
        val rangeW = MathUtils.clamp(wDp, 280f, 460f)
        val rangeH = MathUtils.clamp(hDp, 210f, 360f)

        // The cursor stays normalized to 0..1 on both axes, so extra movement past an edge is
        // dropped.
        VideoStreamClient.cursorX = MathUtils.clamp(
            VideoStreamClient.cursorX + (dxDp * mappedGain) / rangeW,
            0f, 1f
        )
        VideoStreamClient.cursorY = MathUtils.clamp(
            VideoStreamClient.cursorY + (dyDp * mappedGain) / rangeH,
            0f, 1f
        )
        VideoStreamClient.lastCursorUpdateTime = System.currentTimeMillis()

        // The local overlay is updated at once, while the remote update is queued on the scheduler
        // with the same clamped values.
        VideoStreamClient.screenView?.updateCursor(
            VideoStreamClient.cursorX,
            VideoStreamClient.cursorY,
            VideoStreamClient.cursorShape
        )

        VideoStreamClient.scheduler.execute(
            CursorUpdateTask(VideoStreamClient.cursorX, VideoStreamClient.cursorY)
        )
    }

    /**
     * Does nothing unless momentum is running. The closing scroll event is sent only if the caller
     * asks and momentum had already begun emitting.
     */
    fun cancelMomentum(sendEnd: Boolean) {
        if (!momentumRunning) return
        momentumRunning = false
        Choreographer.getInstance().removeFrameCallback(momentumCallback)
        if (sendEnd && momentumStarted) {
            VideoStreamClient.sendScrollEvent(0f, 0, 0f, 3)
        }
        momentumStarted = false
    }

    /**
     * Averages pointer positions, skipping excludeIndex (-1 keeps all of them), and converts to dp
     * with a single multiply by 1/(n*density). With no pointers left, the result is 0,0.
     */
    private fun computeCentroidDp(ev: MotionEvent, excludeIndex: Int) {
        val count = ev.pointerCount
        var sumX = 0f
        var sumY = 0f
        var n = 0
        for (i in 0 until count) {
            if (i != excludeIndex) {
                sumX += ev.getX(i)
                sumY += ev.getY(i)
                n++
            }
        }
        if (n > 0) {
            val inv = 1f / (n * density)
            tmpCentroidX = sumX * inv
            tmpCentroidY = sumY * inv
        } else {
            tmpCentroidX = 0f
            tmpCentroidY = 0f
        }
    }

    /**
     * Mean distance in dp from every pointer to (cx, cy). Comparing it with multiOriginSpread
     * tells whether the fingers spread apart or pinched together.
     */
    private fun computeSpreadDp(ev: MotionEvent, cx: Float, cy: Float): Float {
        val count = ev.pointerCount
        if (count == 0) return 0f
        var sum = 0f
        for (i in 0 until count) {
            val px = ev.getX(i) / density
            val py = ev.getY(i) / density
            sum += hypot((px - cx).toDouble(), (py - cy).toDouble()).toFloat()
        }
        return sum / count
    }

    /**
     * Gives haptic feedback, queues the gesture for the stream client and reports the gesture
     * value to the JS side through onGestureFeedback.
     */
    private fun fireMultiGesture(gesture: GestureType) {
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
        VideoStreamClient.scheduler.execute(ResetDecoderTask(2, gesture))
        onGestureFeedback(mapOf("gesture" to gesture.value))
    }

    /**
     * Sends the release only when a press was sent earlier, so releases never arrive unpaired.
     */
    private fun releaseDragIfNeeded() {
        if (!isDragging) return
        isDragging = false
        VideoStreamClient.sendPointerPosition(1, 0, null, null)
    }

    /**
     * Closes any open drag or scroll and clears the per-sequence flags. It leaves momentum alone,
     * so every caller cancels momentum first.
     */
    private fun resetTouchTracking() {
        releaseDragIfNeeded()
        if (isScrolling) {
            isScrolling = false
            VideoStreamClient.sendScrollEvent(0f, 5, 0f, 0)
        }
        peakFingerCount = 0
        prevFingerCount = 0
        pointerTransitionPending = false
        lastScrollMoveAtMs = 0L
        scrollVelX = 0f
        scrollVelY = 0f
        threeFingerDragging = false
        tapHalfPending = false
        multiGestureFired = false
    }

    /**
     * Stops any earlier run without an end event. The frame timestamp is cleared before
     * momentumCallback is posted.
     */
    private fun startMomentumScroll() {
        cancelMomentum(false)
        momentumRunning = true
        momentumStarted = false
        momentumLastFrameNs = 0L
        Choreographer.getInstance().postFrameCallback(momentumCallback)
    }

    /**
     * Fires at most one gesture per touch sequence and needs at least three tracked fingers. Pinch
     * is checked first (four or more fingers only), then vertical, then horizontal. Example at 400
     * dp width: thresholdY=24.8, thresholdX=30 and spread=12.8. On lift-off these become about
     * 19.3, 23.4 and 10.0.
     */
    private fun tryFireMultiGesture(isLiftOff: Boolean): Boolean {
        if (multiGestureFired || multiTrackingCount < 3) return false

        val wDp = if (width > 10) width / density else 360f
        // Thresholds are relaxed when the fingers are already lifting.
        val softeningForLift = if (isLiftOff) 0.78f else 1f

        val thresholdY = MathUtils.clamp(wDp * 0.062f, 22f, 32f) * softeningForLift
        val thresholdX = MathUtils.clamp(wDp * 0.075f, 26f, 38f) * softeningForLift

        if (multiTrackingCount >= 4) {
            val spreadThreshold = MathUtils.clamp(wDp * 0.032f, 11f, 18f) * softeningForLift
            if (multiLastSpreadDelta >= spreadThreshold) {
                multiGestureFired = true
                fireMultiGesture(GestureType.SHOW_DESKTOP)
                return true
            }
            if (multiLastSpreadDelta <= -spreadThreshold) {
                multiGestureFired = true
                fireMultiGesture(GestureType.LAUNCHPAD)
                return true
            }
        }

        // The dominant axis must exceed the other by 1.15x. For example, dy=-30 and dx=10 passes
        // (30≥24.8 and 30>11.5), and upward movement (negative dy) picks the first type.
        if (abs(multiLastDy) >= thresholdY && abs(multiLastDy) > abs(multiLastDx) * 1.15f) {
            multiGestureFired = true
            fireMultiGesture(if (multiLastDy < 0) GestureType.MISSION_CONTROL else GestureType.APP_EXPOSE)
            return true
        }

        if (abs(multiLastDx) >= thresholdX && abs(multiLastDx) > abs(multiLastDy) * 1.15f) {
            multiGestureFired = true
            fireMultiGesture(if (multiLastDx < 0) GestureType.SPACE_RIGHT else GestureType.SPACE_LEFT)
            return true
        }

        return false
    }

    override fun onDetachedFromWindow() {
        cancelMomentum(true)
        resetTouchTracking()
        super.onDetachedFromWindow()
    }

    /**
     * Returns false while disabled so touches pass through. Otherwise it stops parent scroll
     * containers from intercepting the rest of the sequence.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isInputEnabled) return false
        parent?.requestDisallowInterceptTouchEvent(true)

        val action = event.actionMasked
        // All timing (taps, scroll idle time, dt) uses the event's uptime timestamps, so the
        // values stay comparable with one another.
        val now = event.eventTime

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops momentum and sends its closing event before tracking restarts.
                cancelMomentum(true)
                val x = event.getX(0) / density
                val y = event.getY(0) / density
                peakFingerCount = 1
                prevFingerCount = 1
                pointerTransitionPending = false
                gestureStartTimeMs = now
                lastEventTimeMs = now
                initialAnchorX = x
                initialAnchorY = y
                startCentroidX = x
                startCentroidY = y
                lastCentroidX = x
                lastCentroidY = y
                totalTravelDp = 0f
                isScrolling = false
                lastScrollMoveAtMs = 0L
                scrollVelX = 0f
                scrollVelY = 0f
                multiOriginX = x
                multiOriginY = y
                multiOriginSpread = 0f
                multiLastDx = 0f
                multiLastDy = 0f
                multiLastSpreadDelta = 0f
                multiTrackingCount = 0
                multiGestureFired = false
                threeFingerDragging = false
                // A quick second touch near the last tap arms tap-and-drag / double tap.
                tapHalfPending = now - lastTapUpTimeMs < 270L &&
                    hypot((x - lastTapX).toDouble(), (y - lastTapY).toDouble()).toFloat() < 28f
            }

            // Re-bases the start and last centroids on the new finger set, so the added finger
            // causes no jump in delta. Any armed double tap is cancelled.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val count = event.pointerCount
                computeCentroidDp(event, -1)
                val cx = tmpCentroidX
                val cy = tmpCentroidY
                tapHalfPending = false

                if (count > peakFingerCount) peakFingerCount = count
                prevFingerCount = count
                pointerTransitionPending = true
                startCentroidX = cx
                startCentroidY = cy
                lastCentroidX = cx
                lastCentroidY = cy
                lastEventTimeMs = now

                // Adding a second finger releases a tap-and-drag press, but not a three-finger
                // drag.
                if (count >= 2 && isDragging && !threeFingerDragging) {
                    releaseDragIfNeeded()
                }

                if (count >= 3) {
                    if (isScrolling) {
                        isScrolling = false
                        lastScrollMoveAtMs = 0L
                        scrollVelX = 0f
                        scrollVelY = 0f
                        VideoStreamClient.sendScrollEvent(0f, 5, 0f, 0)
                    }
                    // If the third finger lands within 140 ms of the first touch, the swipe is
                    // measured from the first touch point, so movement made while the fingers were
                    // landing still counts.
                    val closeToDown = now - gestureStartTimeMs <= 140L
                    multiOriginX = if (closeToDown) initialAnchorX else cx
                    multiOriginY = if (closeToDown) initialAnchorY else cy
                    multiOriginSpread = computeSpreadDp(event, cx, cy)
                    multiTrackingCount = count
                    multiLastDx = cx - multiOriginX
                    multiLastDy = cy - multiOriginY
                    multiLastSpreadDelta = 0f
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val count = event.pointerCount
                // pointerCount still includes the lifting finger here, so count≥3 means three or
                // more were down. That is why the centroid excludes actionIndex and the new count
                // is count-1.
                if (count >= 3 && !multiGestureFired && !threeFingerDragging) {
                    tryFireMultiGesture(true)
                }
                computeCentroidDp(event, event.actionIndex)
                lastCentroidX = tmpCentroidX
                lastCentroidY = tmpCentroidY
                lastEventTimeMs = now
                prevFingerCount = count - 1
                pointerTransitionPending = true
            }

            MotionEvent.ACTION_MOVE -> {
                val count = event.pointerCount
                computeCentroidDp(event, -1)
                val cx = tmpCentroidX
                val cy = tmpCentroidY

                // A move whose count differs from the last one only re-bases the centroid, so the
                // jump between finger sets is never treated as motion.
                if (count != prevFingerCount) {
                    lastCentroidX = cx
                    lastCentroidY = cy
                    lastEventTimeMs = now
                    prevFingerCount = count
                    pointerTransitionPending = true
                    return true
                }

                val rawDeltaMs = now - lastEventTimeMs
                val transition = pointerTransitionPending
                pointerTransitionPending = false

                // dt is clamped to 4..80 ms, and raised to at least 16 ms after a transition or a
                // burst. Example: a 2 ms gap gives 0.004 s, raised to 0.016 s, which keeps speed
                // and gain from spiking.
                var dtSec = MathUtils.clamp(rawDeltaMs / 1000.0, 0.004, 0.08)
                if (transition || rawDeltaMs < 4L) {
                    dtSec = max(0.016, dtSec)
                }
                lastEventTimeMs = now

                val deltaX = cx - lastCentroidX
                val deltaY = cy - lastCentroidY
                lastCentroidX = cx
                lastCentroidY = cy
                totalTravelDp += hypot(deltaX.toDouble(), deltaY.toDouble()).toFloat()

                when (count) {
                    1 -> {
                        // One-finger motion moves the cursor only if the sequence never had more
                        // fingers, so a finger left behind after a scroll does nothing.
                        if (peakFingerCount == 1) {
                            // An armed second touch becomes a drag once it has moved more than 4.5
                            // dp in total.
                            if (tapHalfPending && totalTravelDp > 4.5f) {
                                tapHalfPending = false
                                isDragging = true
                                performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                                VideoStreamClient.sendPointerPosition(0, 0, null, null)
                            }
                            applyAcceleratedPointerDelta(deltaX, deltaY, dtSec)
                        }
                    }
                    2 -> {
                        // Scrolling starts once the centroid is 3.5 dp from its start. Every
                        // scroll delta is scaled by 2.15 before sending.
                        if (peakFingerCount <= 2) {
                            val dxFromStart = cx - startCentroidX
                            val dyFromStart = cy - startCentroidY
                            if (!isScrolling) {
                                if (hypot(dxFromStart.toDouble(), dyFromStart.toDouble()).toFloat() >= 3.5f) {
                                    isScrolling = true
                                    lastScrollMoveAtMs = now
                                    VideoStreamClient.sendScrollEvent(
                                        deltaX * 2.15f, 2, deltaY * 2.15f, 0
                                    )
                                }
                            } else {
                                val frameDistance = hypot(deltaX.toDouble(), deltaY.toDouble()).toFloat()
                                if (frameDistance >= 0.25f) {
                                    lastScrollMoveAtMs = now
                                }
                                if (!transition) {
                                    // Exponentially smoothed scroll velocity for momentum.
                                    val alpha = (1.0 - exp(-dtSec / 0.032)).toFloat()
                                    scrollVelX = scrollVelX * (1f - alpha) + (deltaX / dtSec.toFloat()) * alpha
                                    scrollVelY = scrollVelY * (1f - alpha) + (deltaY / dtSec.toFloat()) * alpha
                                }
                                if (deltaX != 0f || deltaY != 0f) {
                                    VideoStreamClient.sendScrollEvent(
                                        deltaX * 2.15f, 3, deltaY * 2.15f, 0
                                    )
                                }
                            }
                        }
                    }
                    3 -> {
                        // When the three-finger drag option is on, a drag press starts after more
                        // than 4 dp of travel and the three fingers then move the cursor like one.
                        if (threeFingerDrag) {
                            if (!threeFingerDragging && totalTravelDp > 4f) {
                                threeFingerDragging = true
                                isDragging = true
                                performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                                VideoStreamClient.sendPointerPosition(0, 0, null, null)
                            }
                            if (threeFingerDragging) {
                                applyAcceleratedPointerDelta(deltaX, deltaY, dtSec)
                                return true
                            }
                        } else if (!multiGestureFired) {
                            // Keeps a higher count seen earlier, so a four-finger sequence that
                            // drops to three still allows the pinch check.
                            multiTrackingCount = max(multiTrackingCount, 3)
                            multiLastDx = cx - multiOriginX
                            multiLastDy = cy - multiOriginY
                            tryFireMultiGesture(false)
                        }
                    }
                    else -> {
                        if (!multiGestureFired) {
                            multiTrackingCount = count
                            // A positive spread delta means the fingers moved apart and picks the
                            // first pinch type. A negative delta picks the other.
                            multiLastSpreadDelta = computeSpreadDp(event, cx, cy) - multiOriginSpread
                            multiLastDx = cx - multiOriginX
                            multiLastDy = cy - multiOriginY
                            tryFireMultiGesture(false)
                        }
                    }
                }
            }

            // Checks run in priority order: drag release, then scroll end and possible momentum,
            // then lift-off gestures, then tap classification. Each earlier branch returns before
            // any later one runs.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val cancelled = action == MotionEvent.ACTION_CANCEL
                val totalTime = now - gestureStartTimeMs
                pointerTransitionPending = false
                prevFingerCount = 0

                if (isDragging || threeFingerDragging) {
                    releaseDragIfNeeded()
                    threeFingerDragging = false
                    tapHalfPending = false
                    return true
                }

                if (isScrolling) {
                    isScrolling = false
                    VideoStreamClient.sendScrollEvent(0f, if (cancelled) 5 else 4, 0f, 0)
                    val lastMoveAt = lastScrollMoveAtMs
                    // Momentum needs a real scroll move within the last 95 ms and a smoothed speed
                    // above 85 dp/s. A finger that paused before lifting, or that lifted slowly,
                    // stops dead.
                    if (!cancelled && lastMoveAt > 0L && now - lastMoveAt <= 95L) {
                        val speed = hypot(scrollVelX.toDouble(), scrollVelY.toDouble()).toFloat()
                        if (speed > 85f) startMomentumScroll()
                    }
                    lastScrollMoveAtMs = 0L
                    return true
                }

                if (!cancelled && peakFingerCount >= 3 && !multiGestureFired) {
                    tryFireMultiGesture(true)
                }
                if (cancelled || multiGestureFired) {
                    tapHalfPending = false
                    return true
                }

                // A tap is one finger, at most 400 ms and at most 14 dp of travel. A second tap
                // while armed sends the double action and clears lastTapUpTimeMs, so a third tap
                // cannot arm again.
                if (peakFingerCount == 1 && totalTime <= 400 && totalTravelDp <= 14f) {
                    if (tapHalfPending) {
                        tapHalfPending = false
                        lastTapUpTimeMs = 0L
                        VideoStreamClient.sendPointerPosition(3, 0, null, null)
                    } else {
                        lastTapUpTimeMs = now
                        lastTapX = startCentroidX
                        lastTapY = startCentroidY
                        VideoStreamClient.sendPointerPosition(2, 0, null, null)
                    }
                } else if (peakFingerCount == 2 && totalTime <= 280 && totalTravelDp <= 16f) {
                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                    VideoStreamClient.sendPointerPosition(2, 1, null, null)
                }
                tapHalfPending = false
            }
        }

        return true
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Losing window focus can mean the closing touch events never arrive, so open state is
        // closed here.
        if (!hasWindowFocus) {
            cancelMomentum(true)
            resetTouchTracking()
        }
    }

    /**
     * Only a change of value has any effect. Disabling also ends momentum and any open press or
     * scroll.
     */
    fun setInputEnabled(value: Boolean) {
        if (isInputEnabled != value) {
            isInputEnabled = value
            if (!value) {
                cancelMomentum(true)
                resetTouchTracking()
            }
        }
    }
}
