/*
 * Pairs a worker executor with its Vert.x instance so coroutines can be dispatched onto the worker
 * pool.
 */
package ski.gagar.vxutil

import io.vertx.core.Vertx
import io.vertx.core.WorkerExecutor
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

data class WorkerExecutorAndVertx(val workerExecutor: WorkerExecutor, val vertx: Vertx) {
    /**
     * Each call builds a new dispatcher.
     */
    fun dispatcher(): ExecutorCoroutineDispatcher = WorkerExecutorService(workerExecutor, vertx).asCoroutineDispatcher()
}
