package ski.gagar.vxutil

import org.slf4j.Logger

/**
 * Logger that hands every call on to the logger it wraps.
 */
class LazyLogger(logger: Logger) : Logger by logger

val Logger.lazy: Logger get() = LazyLogger(this)
