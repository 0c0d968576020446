/*
 * A factory that returns an empty LinkedStack, typed as the concrete class.
 */
package au.com.torrozo.sleepsense.utils

fun <T> newStack() = LinkedStack<T>()
