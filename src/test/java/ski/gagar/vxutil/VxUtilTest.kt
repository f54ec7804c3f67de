/*
 * Tests timer cancellation, the error-logging verticle, MultiMap round trips and the worker-pool
 * dispatcher. Each test gets a fresh Vertx, which is closed after it.
 */
package ski.gagar.vxutil

import io.vertx.core.MultiMap
import io.vertx.core.Vertx
import io.vertx.kotlin.coroutines.coAwait
import java.io.*
import java.time.Duration
import kotlinx.coroutines.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test

class VxUtilTest {
    private val vertx = Vertx.vertx()

    @After
    fun close() {
        vertx.close()
    }

    @Test
    fun setTimerRunsAfterDelayUnlessCancelledDuringIt() = runBlocking {
        var runs = 0
        // The 50 ms timer is cancelled at 10 ms, before it fires, so it adds nothing to runs.
        setTimer(Duration.ofMillis(50)) { runs++ }.apply { delay(10); cancel() }.join()
        // The 10 ms timer has already fired when cancel comes at 30 ms, and its body is expected
        // to finish anyway. That brings runs to exactly 1.
        setTimer(Duration.ofMillis(10)) { delay(50); runs++ }.apply { delay(30); cancel() }.join()
        assertEquals(1, runs)
    }

    @Test
    fun verticleLogsErrorKeepsSiblingAndUndeploysItself() = runBlocking {
        val err = ByteArrayOutputStream()
        val systemErr = System.err
        // Stderr is captured so the logged failure text can be checked. It is restored before the
        // assertion.
        System.setErr(PrintStream(err, true))
        val sibling = CompletableDeferred<Unit>()
        val verticle = object : ErrorLoggingCoroutineVerticle() {
            override suspend fun start() {
                launch { throw IllegalStateException() }
                // The sibling completes only if the first child's failure did not cancel it.
                launch { delay(50); sibling.complete(Unit) }
            }
        }
        val id = vertx.deployVerticle(verticle).coAwait()
        withTimeout(5000) { sibling.await() }
        System.setErr(systemErr)
        assertTrue("Unhandled exception" in err.toString())
        verticle.suicide()
        // Polls every 10 ms, for at most 5 s, until the deployment ID disappears.
        withTimeout(5000) { while (id in vertx.deploymentIDs()) delay(10) }
    }

    @Test
    fun multiMapConversionKeepsEveryValueInOrder() {
        val map = mapOf("a" to listOf("1", "2"), "b" to listOf("3"))
        assertEquals(map, map.toMultiMap(MultiMap::caseInsensitiveMultiMap).toMap())
    }

    @Test
    fun dispatcherRunsOnWorkerPoolUntilClosed() = runBlocking {
        val pool = WorkerExecutorAndVertx(vertx.createSharedWorkerExecutor("pool"), vertx)
        val dispatcher = pool.dispatcher()
        assertTrue(withContext(dispatcher) { Thread.currentThread().name }.startsWith("pool"))
        dispatcher.close()
        // A closed dispatcher is expected to reject new work. The next line shows that the shared
        // pool itself still runs tasks.
        assertTrue(runCatching { withContext(dispatcher) {} }.isFailure)
        assertTrue(withContext(pool.dispatcher()) { Thread.currentThread().name }.startsWith("pool"))
    }
}
