/*
 * Suspendable block that runs one of four collection tasks, each forwarding values from a
 * repository to the callback. Calls to invoke use create to make a fresh copy with the same
 * repository, callback and variant, then run invokeSuspend on it from label 0. Each branch is a
 * two-state machine. At label 0 it builds a flow, sets label to 1 and starts collecting. It
 * returns the suspension marker if collection suspends. When resumed at label 1, it only checks
 * the result and finishes with Unit.
 */
package unnamed

final class PageLoadContinuation(
    val repository: StateRepository,
    val callback: Function1<Any?, Any?>,
    completion: TaskContinuation?,
    // Selects which of the four collection tasks this block runs.
    val variant: Int,
) : SuspendBlock(2, completion),
    Function2<TaskScope, TaskContinuation, Any?> {
    /**
     * Resume point: 0 means not started, and 1 means collection has been started and the next call
     * is a resumption; any other value is rejected.
     */
    var label = 0

    /**
     * Every branch builds the same copy and differs only in the variant it passes, so any variant
     * outside 0 to 2 becomes 3 in the copy; the value argument is ignored.
     */
    override fun create(value: Any?, completion: TaskContinuation): TaskContinuation {
        val variant = this.variant
        val callback = this.callback
        val repository = this.repository
        return when (variant) {
            0 -> PageLoadContinuation(repository, callback, completion, 0)
            1 -> PageLoadContinuation(repository, callback, completion, 1)
            2 -> PageLoadContinuation(repository, callback, completion, 2)
            else -> PageLoadContinuation(repository, callback, completion, 3)
        }
    }

    override operator fun invoke(scope: TaskScope, completion: TaskContinuation): Any? {
        // Always runs a fresh copy, so this instance's label is never advanced by invoke itself.
        return (create(scope, completion) as PageLoadContinuation).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val variant = this.variant
        val callback = this.callback
        val repository = this.repository
        var outcome: Any? = null
        val suspended = CoroutineMarker.COROUTINE_SUSPENDED
        when (variant) {
            0 -> {
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        // Reached only when label holds something other than 0 or 1.
                        AssertionHelper.fail("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    // Variant 0 reads with RepositoryReader key 0 and tags its CallbackCollector
                    // with 1; variant 1 uses 1 and 2, and variant 2 uses 3 and 3.
                    val flow = FlowSources.observe(RepositoryReader(repository, 0))
                    val collector = CallbackCollector(1, callback)
                    // Label is set before collecting, so a later resumption lands in the label 1
                    // branch instead of starting a second collection.
                    label = 1
                    val lastValue = ValueRef()
                    val collected = flow.collect(CollectorAdapter(lastValue, 0, collector), this)
                    // The nested check reduces to whether collect returned the suspension marker;
                    // any other return finishes the block with Unit.
                    if ((if (collected !== suspended) Unit else collected) === suspended) {
                        return suspended
                    }
                }
                outcome = Unit
                return outcome
            }
            1 -> {
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        AssertionHelper.fail("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val flow = FlowSources.observe(RepositoryReader(repository, 1))
                    val collector = CallbackCollector(2, callback)
                    label = 1
                    val lastValue = ValueRef()
                    val collected = flow.collect(CollectorAdapter(lastValue, 0, collector), this)
                    if ((if (collected !== suspended) Unit else collected) === suspended) {
                        return suspended
                    }
                }
                outcome = Unit
                return outcome
            }
            2 -> {
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        AssertionHelper.fail("call to 'resume' before 'invoke' with coroutine")
                        return outcome
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val flow = FlowSources.observe(RepositoryReader(repository, 3))
                    val collector = CallbackCollector(3, callback)
                    label = 1
                    val lastValue = ValueRef()
                    val collected = flow.collect(CollectorAdapter(lastValue, 0, collector), this)
                    if ((if (collected !== suspended) Unit else collected) === suspended) {
                        return suspended
                    }
                }
                outcome = Unit
                return outcome
            }
            else -> {
                val state = label
                if (state != 0) {
                    if (state == 1) {
                        ResultChecks.throwOnFailure(result)
                        outcome = Unit
                    } else {
                        AssertionHelper.fail("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    // Variant 3 skips RepositoryReader and collects the store's shared stream
                    // directly.
                    val stream = repository.store.stream
                    val collector = CallbackCollector(4, callback)
                    label = 1
                    SharedStream.collectInto(stream, collector, this)
                    // This branch always reports suspension after starting collection and never
                    // returns Unit on its first pass; only a resumption at label 1 yields Unit.
                    outcome = suspended
                }
                return outcome
            }
        }
    }
}
