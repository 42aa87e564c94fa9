/*
 * Gives every LifecycleOwner a lifecycleScope, cached on its lifecycle so each lifecycle holds a
 * single scope. The scope runs on Dispatchers.Main.immediate under a SupervisorJob, so one failing
 * child does not cancel the others.
 */
@file:JvmName("l")

package b0.p

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

val LifecycleOwner.lifecycleScope: LifecycleCoroutineScope
    @JvmName("getLifecycleScope")
    get() {
        val lifecycle = (this as LifecycleOwner).lifecycle
        while (true) {
            val existing = lifecycle.internalScopeRef.get() as LifecycleCoroutineScopeImpl?
            if (existing != null) return existing

            val newScope = LifecycleCoroutineScopeImpl(lifecycle, SupervisorJob() + Dispatchers.Main.immediate)
            // compareAndSet stores the new scope only if no other scope was stored in the
            // meantime; a thread that loses the race loops and returns the winner's scope.
            if (lifecycle.internalScopeRef.compareAndSet(null, newScope)) {
                // observe the lifecycle once it is initialized, otherwise cancel the new scope
                newScope.launch(Dispatchers.Main.immediate) {
                    // Observation starts only once the lifecycle is at least INITIALIZED;
                    // otherwise the new scope cancels itself.
                    if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                        lifecycle.addObserver(newScope)
                    } else {
                        coroutineContext.cancel()
                    }
                }
                return newScope
            }
        }
    }
