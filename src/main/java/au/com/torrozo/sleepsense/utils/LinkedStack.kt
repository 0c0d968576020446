/*
 * A Stack backed by a LinkedList whose tail is the top, so iteration runs from bottom to top.
 */
package au.com.torrozo.sleepsense.utils

import java.util.LinkedList

class LinkedStack<T> : Stack<T> {
    private val items = LinkedList<T>()

    override fun isEmpty() = super.isEmpty()

    override fun push(item: T) { items.add(item) }

    /**
     * pop and peek throw NoSuchElementException on an empty stack.
     */
    override fun pop() = items.removeLast()

    override fun peek() = items.last()

    override fun size() = items.size

    override fun iterator() = items.iterator()
}
