// Stand-in for the uni-app runtime's UTS base types and JS helpers that the modules call.
package io.dcloud.uts

import android.util.Log

open class UTSObject

open class UTSJSONObject {
    internal val fields = LinkedHashMap<String, Any?>()

    override fun toString(): String = fields.toString()
}

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject().apply { fields.putAll(pairs) }

open class UTSArray<T> : ArrayList<T>() {
    val length: Number
        get() = size

    fun push(item: T): Number {
        add(item)
        return size
    }

    fun includes(item: T): Boolean = contains(item)
}

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

/** A JS function handed in by the host. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract operator fun invoke(vararg args: Any?)
}

annotation class JsonNotNull

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }

    fun error(vararg args: Any?) {
        Log.e("console", args.joinToString(" "))
    }
}

object Date {
    fun now(): Number = System.currentTimeMillis()
}

open class Map<K, V> : LinkedHashMap<K, V>() {
    fun set(key: K, value: V): Map<K, V> {
        put(key, value)
        return this
    }
}

private fun Number.isIntegral(): Boolean = this is Int || this is Long || this is Short || this is Byte

operator fun Number.minus(other: Number): Number =
    if (isIntegral() && other.isIntegral()) toLong() - other.toLong() else toDouble() - other.toDouble()

operator fun Number.plus(other: Number): Number =
    if (isIntegral() && other.isIntegral()) toLong() + other.toLong() else toDouble() + other.toDouble()

operator fun Number.compareTo(other: Number): Int =
    if (isIntegral() && other.isIntegral()) toLong().compareTo(other.toLong()) else toDouble().compareTo(other.toDouble())

/**
 * For non-integral numbers the radix is ignored and decimal text comes back, unlike JS, where
 * (0.5).toString(2) gives 0.1.
 */
fun Number.toString(radix: Int): String =
    if (isIntegral()) java.lang.Long.toString(toLong(), radix) else toDouble().toString()

fun numberEquals(a: Number, b: Number): Boolean = a.compareTo(b) == 0

fun String.lastIndexOf(searchString: String): Number = lastIndexOf(searchString, ignoreCase = false)

fun String.substring(start: Number): String = substring(start.toInt(), length)

/** Replaces the first match only, as JS does. */
fun String.replace(searchValue: String, replaceValue: String): String = replaceFirst(searchValue, replaceValue)
