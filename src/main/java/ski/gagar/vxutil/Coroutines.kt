/*
 * Starts a delayed one-shot task: the returned Job waits d, then runs handler in context, by
 * default NonCancellable, so a handler that has started ignores cancellation.
 */
package ski.gagar.vxutil

import java.time.Duration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun CoroutineScope.setTimer(d: Duration, context: CoroutineContext = NonCancellable, handler: suspend () -> Unit): Job = launch {
    delay(d.toMillis())
    withContext(context) {
        handler()
    }
}
