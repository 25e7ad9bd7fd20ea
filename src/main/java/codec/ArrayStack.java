/*
 * A last-in, first-out stack over an ArrayList, where push appends at the end and pop takes from
 * the end.
 */
package codec;

import java.util.ArrayList;

public class ArrayStack<E> {

    private ArrayList<E> items;

    public ArrayStack(final int initialCapacity) {
        items = new ArrayList<>(initialCapacity);
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * Calling this on an empty stack throws IndexOutOfBoundsException because size() - 1 is -1, so
     * check isEmpty first.
     */
    public E pop() {
        return this.items.remove(this.items.size() - 1);
    }

    public void push(final E item) {
        this.items.add(item);
    }
}
