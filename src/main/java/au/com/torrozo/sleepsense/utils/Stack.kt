/*
 * A covariant stack interface; push uses @UnsafeVariance to accept T despite out, and isEmpty
 * defaults to size() == 0 through Defaults.
 */
package au.com.torrozo.sleepsense.utils

interface Stack<out T> : Iterable<T> {
    fun push(item: @UnsafeVariance T)
    fun pop(): T
    fun peek(): T
    fun size(): Int
    fun isEmpty(): Boolean
            = Defaults.isEmpty(this)

    object Defaults {
        fun <T> isEmpty(stack: Stack<T>) = stack.size() == 0
    }
}
