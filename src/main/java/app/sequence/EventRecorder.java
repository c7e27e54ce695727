/*
 * Static adapters that forward unchanged to IteratorSequences and SequenceHelpers, converting an
 * Iterator into an ElementSequence and back to an Iterable or List.
 */
package app.sequence;

import java.util.Iterator;
import java.util.List;

public final class EventRecorder extends SequenceHelpers {
  public static ElementSequence fromIterator(Iterator iterator) {
    return IteratorSequences.fromIterator(iterator);
  }

  public static Iterable asIterable(ElementSequence sequence) {
    // The qualifier is needed, because an unqualified call would resolve to this hiding method and
    // recurse endlessly.
    return SequenceHelpers.asIterable(sequence);
  }

  public static List asList(ElementSequence sequence) {
    return SequenceHelpers.asList(sequence);
  }
}
