/*
 * Covers three coroutine pieces: SharedStateHolder awaiters waiting for a node to be attached,
 * StateFactory binding a node to its source, and PageLoadContinuation passing repository values
 * and stream emissions to a callback for each variant.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SharedStateFlowTest {
    @Test
    fun awaitersShareOneStateAndReturnOnceTheNodeIsAttached() = runBlocking {
        val holder = SharedStateHolder()
        val node = holder.createNode() as SharedStateNode
        // Unconfined runs each await up to its first suspension right away, so both are already
        // waiting when the checks run.
        val first = async(Dispatchers.Unconfined) { holder.await() }
        val second = async(Dispatchers.Unconfined) { holder.await() }
        val state = holder.state
        assertFalse(first.isCompleted || second.isCompleted)
        node.attach()
        first.await()
        second.await()
        // Attaching releases both awaiters without replacing the shared state object.
        assertSame(state, holder.state)
        val attached = SharedStateHolder()
        (attached.createNode() as SharedStateNode).attach()
        // On a holder whose node is already attached, await returns at once and its collector job
        // has already finished.
        attached.await()
        assertTrue(attached.holder!!.collectorJob!!.isCompleted)
    }

    @Test
    fun stateFactoryBindsItsNodeToTheSource() {
        val source = listOf(1)
        val node = StateFactory(source).createNode() as StateNode
        assertSame(source, node.stateSource)
        val other = listOf(1)
        StateFactory(other).updateNode(node)
        assertSame(other, node.stateSource)
        // other equals source as a list, so the inequality shows that StateFactory compares its
        // source by identity, not by contents.
        assertEquals(StateFactory(source), StateFactory(source))
        assertNotEquals(StateFactory(source), StateFactory(other))
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun repositoryValuesReachTheCallback() = runBlocking {
        val repository = StateRepository().apply {
            this[0] = "v0"
            this[1] = "a"
            this[3] = "v3"
        }
        val seen = mutableListOf<String>()
        // Each variant reads differently: 0 takes key 0 once, 1 follows key 1 through updates, 2
        // takes key 3 once, and 3 collects the store's stream. Key 2 is never read, so "unread"
        // never appears.
        val jobs = (0..3).map { variant ->
            val block = PageLoadContinuation(repository, { value -> seen.add("$variant:$value") }, null, variant)
            launch(Dispatchers.Unconfined, block = block as suspend CoroutineScope.() -> Unit)
        }
        repository[1] = "b"
        repository[2] = "unread"
        repository.store.stream.emit("pushed")
        yield()
        assertEquals(listOf("0:v0", "1:a", "2:v3", "1:b", "3:pushed"), seen)
        // Every job is still collecting after this, so each one is cancelled explicitly.
        assertTrue(jobs.all { it.isActive })
        jobs.forEach { it.cancel() }
    }
}
