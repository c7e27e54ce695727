/*
 * Checks EventRecorder's adapters. fromIterator wraps an Iterator as an ElementSequence, and
 * asIterable and asList give its elements back in iteration order; an empty iterator gives an
 * empty list.
 */
package app.sequence;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EventRecorderTest {

    @Test
    public void sequencesGiveBackTheIteratorsElementsInOrder() {
        List<Object> iterated = new ArrayList<>();
        // asIterable returns an Iterable, so the for-each loop can walk the sequence directly.
        for (Object element : EventRecorder.asIterable(EventRecorder.fromIterator(Arrays.asList("a", "b", "c").iterator()))) {
            iterated.add(element);
        }
        assertEquals(Arrays.asList("a", "b", "c"), iterated);
        assertEquals(Arrays.asList(1, 2, 3), EventRecorder.asList(EventRecorder.fromIterator(Arrays.asList(1, 2, 3).iterator())));
        assertEquals(Collections.emptyList(), EventRecorder.asList(EventRecorder.fromIterator(Collections.emptyIterator())));
    }
}
