/*
 * Turns org.json trees into plain Kotlin maps and lists. toMap and toList call each other
 * recursively, so nested objects become maps and nested arrays become lists at every depth, while
 * other values, including JSONObject.NULL, are stored unchanged.
 */
package live.bunch.bunchsdk.tools

import org.json.JSONArray
import org.json.JSONObject

internal object JsonUtils {
    /**
     * Same conversion as toMap, except that a JSONObject equal to JSONObject.NULL yields an empty
     * map.
     */
    fun jsonToMap(json: JSONObject): Map<String, Any> {
        return if (json != JSONObject.NULL) {
            toMap(json)
        } else {
            HashMap()
        }
    }

    fun toMap(json: JSONObject): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        val keysItr = json.keys()
        while (keysItr.hasNext()) {
            val key = keysItr.next()
            var value = json[key]
            value = when (value) {
                is JSONArray -> toList(value)
                is JSONObject -> toMap(value)
                else -> value
            }
            map[key] = value
        }
        return map
    }

    fun toList(array: JSONArray): List<Any> {
        val list: MutableList<Any> = ArrayList()
        val size = array.length()
        if (size > 0) {
            var i = 0
            while (i < size) {
                var value = array[i]
                value = when (value) {
                    is JSONArray -> toList(value)
                    is JSONObject -> toMap(value)
                    else -> value
                }
                list.add(value)
                i++
            }
        }
        return list
    }
}
