/*
 * Flows for hand-written suspend blocks. observe follows a reader: its value now, then again after
 * each repository change, repeats dropped. collect and collectInto run a collection in continuation
 * form: they return the suspension marker, or the result, and resume cont when collection ends.
 */
package unnamed

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

object FlowSources {
    fun observe(reader: RepositoryReader) = ObservedValues(reader.repository.version.map { reader() }.distinctUntilChanged())
}

class ObservedValues(private val flow: Flow<Any?>) {
    fun collect(collector: FlowCollector<Any?>, cont: TaskContinuation): Any? =
        suspend { flow.collect(collector) }.startCoroutineUninterceptedOrReturn(cont)
}

object SharedStream {
    fun collectInto(stream: SharedFlow<Any?>, collector: FlowCollector<Any?>, cont: TaskContinuation): Any? =
        suspend { stream.collect(collector) }.startCoroutineUninterceptedOrReturn(cont)
}

/** The last value a collection saw. */
typealias ValueRef = kotlin.jvm.internal.Ref.ObjectRef<Any?>

/** Keeps each value in last, then hands it on; variant tells merged collectors apart. */
class CollectorAdapter(private val last: ValueRef, variant: Int, private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        last.element = value
        downstream.emit(value)
    }
}

/** Hands each value to callback; tag tells merged collectors apart. */
class CallbackCollector(tag: Int, private val callback: Function1<Any?, Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        callback(value)
    }
}
