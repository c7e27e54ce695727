/*
 * Lets an ElementSequence be used in for-each loops and copies its elements into a new list.
 */
package app.sequence;

import java.util.ArrayList;
import java.util.List;

public class SequenceHelpers {
    public static <T> Iterable<T> asIterable(final ElementSequence<T> sequence) {
        // Each loop calls sequence.iterator() again, so a sequence over one shared iterator yields
        // nothing on a second pass.
        return sequence::iterator;
    }

    /** The sequence's elements, in order. */
    public static <T> List<T> asList(ElementSequence<T> sequence) {
        List<T> list = new ArrayList<>();
        for (T element : asIterable(sequence)) {
            list.add(element);
        }
        return list;
    }
}
