/*
 * Prints one sequence through asIterable and a second, freshly built one through asList.
 */
package app.sequence;

import java.util.Arrays;

import org.junit.Test;

/** Not a test: README's example of the sequence utility. */
public class SequenceExample {

    @Test
    public void run() {
        ElementSequence days = EventRecorder.fromIterator(Arrays.asList("mon", "tue", "wed").iterator());
        for (Object day : EventRecorder.asIterable(days)) {
            System.out.println("asIterable: " + day);
        }
        System.out.println("asList: " + EventRecorder.asList(EventRecorder.fromIterator(Arrays.asList(1, 2, 3).iterator())));
    }
}
