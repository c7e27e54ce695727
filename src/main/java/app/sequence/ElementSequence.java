package app.sequence;

import java.util.Iterator;

/**
 * A sequence of elements, read through its iterator.
 */
public interface ElementSequence<T> {
    Iterator<T> iterator();
}
