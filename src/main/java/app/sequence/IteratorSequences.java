package app.sequence;

import java.util.Iterator;

public class IteratorSequences {
    /** The elements that the iterator has left, as a sequence. */
    public static <T> ElementSequence<T> fromIterator(final Iterator<T> iterator) {
        return () -> iterator;
    }
}
