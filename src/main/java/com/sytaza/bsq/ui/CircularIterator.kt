package com.sytaza.bsq.ui

import java.util.NoSuchElementException

class CircularIterator<T>(private val list: List<T>) : Iterator<T> {
    private var index = 0

    /**
     * Never false for a non-empty list, so a plain for loop never ends.
     */
    override fun hasNext(): Boolean {
        return list.isNotEmpty()
    }

    override fun next(): T {
        if (list.isEmpty()) throw NoSuchElementException()
        val item = list[index]
        // Wrap back to the first element after the last one
        index = (index + 1) % list.size
        return item
    }
}
