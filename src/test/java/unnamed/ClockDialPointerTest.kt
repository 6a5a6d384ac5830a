/*
 * Drives the clock dial's pointer handling directly. It covers hover events through a lifecycle
 * node, tap and drag handlers running in coroutines over a shared gesture owner, single drag or
 * tap updates, and the modifier element that creates and refreshes the dial node. Each gesture
 * test builds an owner whose center is set before any event, sends packed pointer events on the
 * Main pass, then checks the hour, selection and angle written back to ClockDialState.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClockDialPointerTest {
    /**
     * Holds 100 in each 32-bit half, and the dial maths below treat it as the point (100, 100).
     */
    private val center = PointerInput((100L shl 32) or 100L)

    /**
     * Sets the center before any handler runs, because every angle is measured from it.
     */
    private fun owner(is24Hour: Boolean, autoSwitch: Boolean) =
        PointerGestureOwner(ClockDialState(is24Hour), autoSwitch, 0, DialMotionSpec()).also { it.centerState.value = center }

    /**
     * Packs the position with packOffset and sends it on the Main pass at time 0; the first
     * argument is the event type.
     */
    private fun PointerScope.send(type: Int, x: Float, y: Float) = onUpdate(PointerEventData(type, packOffset(x, y)), PointerPass.Main, 0L)

    @Test
    fun hoverEventsComeOutAsEnterExitPairs() {
        val sink: InteractionSink = MutableSharedFlow(extraBufferCapacity = 16)
        val seen = mutableListOf<Any>()
        // The Unconfined collector starts at once, so each interaction is recorded as soon as it
        // is sent.
        CoroutineScope(Dispatchers.Unconfined).launch { sink.collect { seen.add(it) } }
        val node = LifecycleNode().apply { sender = sink }
        // A second type-4 event while already hovering adds nothing, the two type-5 events on
        // different passes give one exit, and the last type-4 opens a new hover.
        for ((type, pass) in listOf(4 to PointerPass.Main, 4 to PointerPass.Main, 5 to PointerPass.Initial, 5 to PointerPass.Main, 4 to PointerPass.Main)) {
            node.onUpdate(PointerEventData(type), pass, 0L)
        }
        // Detaching closes the hover that is still open, which gives the fourth interaction.
        node.detach()
        assertEquals(4, seen.size)
        // Each exit refers to the very enter object it ends.
        assertSame(seen[0], (seen[1] as HoverExit).enter)
        assertSame(seen[2], (seen[3] as HoverExit).enter)
    }

    @Test
    fun tapDetectionPressesThenRotatesAndSwitchesToMinutes() = runBlocking {
        val owner = owner(is24Hour = false, autoSwitch = true)
        owner.state.minute = 15
        val scope = PointerScope()
        // Unconfined lets each send run the handler up to its next suspension before the call
        // returns.
        val job = launch(Dispatchers.Unconfined) { scope.handle(PointerGestureHandler(owner, 1)) }
        scope.send(1, 180f, 100f)
        // A press stores its position as the drag point.
        assertEquals(180f, owner.dragX)
        assertEquals(100f, owner.dragY)
        scope.send(2, 182f, 101f)
        // The release at (182, 101) lies to the right of the center (100, 100), which is hour 3 on
        // a 12-hour dial. autoSwitch then moves the selection to minutes.
        assertEquals(3, owner.state.hour)
        assertEquals(1, owner.state.selection)
        // 3π/2 is the 3 o'clock angle, which is also where minute 15 sits.
        assertEquals(3 * Math.PI.toFloat() / 2, owner.state.angle, 1e-5f)
        // The handler keeps waiting for more gestures after one completes.
        assertTrue(job.isActive)
        job.cancel()
    }

    @Test
    fun dragDetectionFollowsTheMovesAndSettlesOnRelease() = runBlocking {
        val owner = owner(is24Hour = true, autoSwitch = false)
        owner.dragX = 100f
        owner.dragY = 20f
        val scope = PointerScope()
        val job = launch(Dispatchers.Unconfined) { scope.handle(PointerGestureHandler(owner, 0)) }
        scope.send(1, 100f, 20f)
        // Moves of 40 on each axis add onto the drag point, so dragX ends at 100 + 40 + 40 = 180.
        scope.send(3, 140f, 60f)
        scope.send(3, 180f, 100f)
        scope.send(2, 180f, 100f)
        assertEquals(180f, owner.dragX)
        assertEquals(3, owner.state.hour)
        // Without autoSwitch the dial stays on hours.
        assertEquals(0, owner.state.selection)
        assertEquals(3 * Math.PI.toFloat() / 2, owner.state.angle, 1e-5f)
        assertTrue(job.isActive)
        job.cancel()
    }

    @Test
    fun aDragOnTheDialIsNotAlsoATap() = runBlocking {
        val owner = owner(is24Hour = false, autoSwitch = true)
        val drag = PointerScope()
        val tap = PointerScope()
        // Both handlers receive the same press, move and release on the same owner.
        val jobs = listOf(drag to 0, tap to 1).map { (scope, kind) -> launch(Dispatchers.Unconfined) { scope.handle(PointerGestureHandler(owner, kind)) } }
        for ((type, x, y) in listOf(Triple(1, 100f, 20f), Triple(3, 180f, 100f), Triple(2, 180f, 100f))) {
            drag.send(type, x, y)
            tap.send(type, x, y)
        }
        // The drag sets hour 3 and switches to minutes. The release is not also taken as a tap on
        // the minute dial, so minute stays 0 instead of becoming 15.
        assertEquals(3, owner.state.hour)
        assertEquals(1, owner.state.selection)
        assertEquals(0, owner.state.minute)
        jobs.forEach { it.cancel() }
    }

    @Test
    fun oneDragOrTapUpdatesTheDial() = runBlocking {
        val owner = owner(is24Hour = true, autoSwitch = false)
        owner.dragX = 100f
        owner.dragY = 100f
        // A kind-0 update adds the offset (50, 0) to the drag point (100, 100), giving (150, 100).
        // That point is right of center, so the angle is 3π/2, and it lies 50 from the center,
        // inside the inner circle of the 24-hour dial.
        PointerUpdateLambda(owner, PointerInput(packOffset(50f, 0f)), 0).invokeSuspend()
        assertEquals(150f, owner.dragX)
        assertEquals(4.712389f, owner.state.angle, 1e-5f)
        assertTrue(owner.state.isInnerCircle)
        // A kind-1 update takes (103, 140) as a position, 3 right of and 40 below the center. It
        // snaps to straight down, giving angle 0 and hour 18.
        PointerUpdateLambda(owner, PointerInput(packOffset(103f, 140f)), 1).invokeSuspend()
        assertEquals(0f, owner.state.angle, 1e-5f)
        assertEquals(18, owner.state.hour)
    }

    @Test
    fun dialModifierCreatesAndUpdatesItsNode() {
        val state = ClockDialState()
        val spec = DialMotionSpec()
        val element = ClockDialModifier(state, false, 0, spec)
        val node = element.createNode() as ClockDialNode
        assertSame(state, node.state)
        // Elements built from the same arguments are equal and hash alike.
        assertEquals(element, ClockDialModifier(state, false, 0, spec))
        assertEquals(element.hashCode(), ClockDialModifier(state, false, 0, spec).hashCode())
        state.selection = 1
        state.minute = 15
        // Updating copies the new selection and autoSwitch into the existing node and moves the
        // angle to minute 15's position.
        ClockDialModifier(state, true, 1, spec).updateNode(node)
        assertEquals(1, node.selection)
        assertTrue(node.autoSwitchToMinute)
        assertEquals(3 * Math.PI.toFloat() / 2, state.angle, 1e-5f)
        // toString shows selection 1 as Minute.
        assertTrue(ClockDialModifier(state, true, 1, spec).toString().contains("selection=Minute"))
    }
}
