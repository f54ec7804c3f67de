/*
 * Gives subclasses a coroutine scope on the verticle's own context, where a failing child
 * coroutine is logged at error level instead of cancelling its siblings, plus a way to undeploy
 * itself.
 */
package ski.gagar.vxutil

import io.vertx.core.Context
import io.vertx.core.Vertx
import io.vertx.kotlin.coroutines.CoroutineVerticle
import io.vertx.kotlin.coroutines.dispatcher
import java.lang.invoke.MethodHandles
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.SupervisorJob
import org.slf4j.LoggerFactory

/**
 * Coroutine verticle whose coroutines run under a supervisor job and log any uncaught exception.
 */
abstract class ErrorLoggingCoroutineVerticle : CoroutineVerticle() {
    private lateinit var _context: Context
    /**
     * Lazy because _context is only set in init, so reading coroutineContext before init throws.
     */
    override val coroutineContext: CoroutineContext by lazy {
        _context.dispatcher() +
                SupervisorJob() +
                CoroutineExceptionHandler { _, ex ->
                    val logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass()).lazy
                    if (logger.isErrorEnabled) {
                        logger.error("Unhandled exception", ex)
                    }
                }
    }

    override fun init(vertx: Vertx, context: Context) {
        super.init(vertx, context)
        _context = context
    }

    /**
     * Undeploys this verticle's own deployment; the call is asynchronous and its result is
     * ignored.
     */
    fun suicide() {
        vertx.undeploy(deploymentID)
    }
}
