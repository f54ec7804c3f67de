/*
 * Adapts a Vert.x WorkerExecutor to the Java ExecutorService interface. execute counts each task
 * under the instance lock and submits it with ordering off. Each completion callback decrements
 * the count. shutdown sets a flag. The termination latch opens when the flag is set and the count
 * is zero, whichever of the two happens last.
 */
package ski.gagar.vxutil

import io.vertx.core.Vertx
import io.vertx.core.WorkerExecutor
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

/**
 * Runs tasks unordered on the worker executor, which shutdown leaves open.
 */
class WorkerExecutorService(val workerExecutor: WorkerExecutor, val vertx: Vertx) : AbstractExecutorService() {
    @Volatile private var shutdown = false
    /**
     * Read and written only while holding the instance lock, so it needs no volatile.
     */
    private var running = 0
    private val terminated = CountDownLatch(1)

    override fun execute(command: Runnable): Unit = synchronized(this) {
        if (shutdown) throw RejectedExecutionException("Executor is shut down")
        running++
        workerExecutor.executeBlocking(Callable { command.run() }, false).onComplete { finished() }
    }

    /**
     * Opens the latch when shutdown came before the last task finished; shutdown handles the
     * reverse order.
     */
    private fun finished() = synchronized(this) { if (--running == 0 && shutdown) terminated.countDown() }

    override fun shutdown(): Unit = synchronized(this) {
        shutdown = true
        if (running == 0) terminated.countDown()
    }

    /**
     * Nothing is cancelled or interrupted; accepted tasks keep running, and awaitTermination still
     * waits for them.
     */
    override fun shutdownNow(): List<Runnable> = emptyList<Runnable>().also { shutdown() }

    override fun isShutdown(): Boolean = shutdown

    override fun isTerminated(): Boolean = terminated.count == 0L

    override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean = terminated.await(timeout, unit)
}
