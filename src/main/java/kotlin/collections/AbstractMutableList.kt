package kotlin.collections

import java.util.NoSuchElementException

public abstract class AbstractMutableList<E> protected constructor() : java.util.AbstractList<E>(), MutableList<E> {

    // Removes from the ring buffer, shifting whichever side of the index is shorter.
    final override fun removeAt(index: Int): E {
        // Only works when this is an ArrayDeque; any other subclass throws ClassCastException
        // here.
        val deque = this as kotlin.collections.ArrayDeque<E>
        val size = deque.size
        if (index < 0 || index >= size) {
            throw IndexOutOfBoundsException("index: $index, size: $size")
        }
        val removed: Any?
        if (index == deque.lastIndex) {
            if (deque.isEmpty()) {
                throw NoSuchElementException("ArrayDeque is empty.")
            }
            val internalLastIndex = deque.positiveMod(deque.lastIndex + deque.head)
            val elementData = deque.elementData
            removed = elementData[internalLastIndex]
            elementData[internalLastIndex] = null
            deque.size--
        } else if (index == 0) {
            removed = deque.removeFirst()
        } else {
            // Physical slot, e.g. capacity 8, head 6, index 3 gives slot 1.
            val internalIndex = deque.positiveMod(deque.head + index)
            val elementData = deque.elementData
            removed = elementData[internalIndex]
            // Front half shifts earlier elements right and advances head; back half shifts later
            // ones left, so at most size/2 move.
            if (index < deque.size shr 1) {
                val head = deque.head
                if (internalIndex >= head) {
                    elementData.copyInto(elementData, head + 1, head, internalIndex)
                } else {
                    // Target is in the wrapped part: shift slots before it, carry the last array
                    // slot to 0, then shift from head.
                    elementData.copyInto(elementData, 1, 0, internalIndex)
                    val data = deque.elementData
                    data[0] = data[data.size - 1]
                    val currentHead = deque.head
                    data.copyInto(data, currentHead + 1, currentHead, data.size - 1)
                }
                val data = deque.elementData
                val currentHead = deque.head
                data[currentHead] = null
                deque.head = deque.incremented(currentHead)
            } else {
                val internalLastIndex = deque.positiveMod(deque.lastIndex + deque.head)
                if (internalIndex <= internalLastIndex) {
                    val data = deque.elementData
                    data.copyInto(data, internalIndex, internalIndex + 1, internalLastIndex + 1)
                } else {
                    val data = deque.elementData
                    data.copyInto(data, internalIndex, internalIndex + 1, data.size)
                    val wrapped = deque.elementData
                    wrapped[wrapped.size - 1] = wrapped[0]
                    wrapped.copyInto(wrapped, 0, 1, internalLastIndex + 1)
                }
                // Clears the vacated final slot so the array holds no stale reference.
                deque.elementData[internalLastIndex] = null
            }
            deque.size--
        }
        @Suppress("UNCHECKED_CAST")
        return removed as E
    }

    override val size: Int
        get() = (this as kotlin.collections.ArrayDeque<E>).size
}
