/*
 * Converts a Vert.x MultiMap to and from a map of value lists.
 */
package ski.gagar.vxutil

import io.vertx.core.MultiMap

/**
 * Repeated keys gather their values in encounter order, e.g. a=1, a=2 becomes {a=[1, 2]}.
 */
fun MultiMap.toMap(): Map<String, List<String>> = fold(mutableMapOf<String, MutableList<String>>()) { acc, (k,v) ->
    acc.apply { compute(k) { _, values -> (values ?: mutableListOf()).apply { add(v) } } }
}

fun Map<String, List<String>>.toMultiMap(constructor: () -> MultiMap): MultiMap = constructor().apply {
    this@toMultiMap.forEach { (k, v) -> add(k, v) }
}
