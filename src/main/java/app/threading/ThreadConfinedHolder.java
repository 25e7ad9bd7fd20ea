/*
 * Keeps a value visible only to the thread that constructed it: hasValue is true only on that
 * thread, and getValue throws IllegalStateException on any other.
 */
package app.threading;

class ThreadConfinedHolder<T> {
    private final T value;
    private final Thread ownerThread;

    ThreadConfinedHolder(T value) {
        this.value = value;
        this.ownerThread = Thread.currentThread();
    }

    public T getValue() {
        if (!hasValue())
            throw new IllegalStateException("No value in this thread (hasValue should be checked before)");
        return value;
    }

    public boolean hasValue() {
        return ownerThread == Thread.currentThread();
    }
}
