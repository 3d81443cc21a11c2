/*
 * Drains a queue, groups its items by a key and hands each group as an array to a consumer,
 * putting back on the queue whatever was not consumed.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;

final class RunUtils {
    private RunUtils() {
    }

    // Groups the queued items by key and passes each group as an array to the consumer;
    // groups that were not consumed are put back in the queue.
    static <T, K, E1 extends Exception, E2 extends Exception> void flush(
            final Queue<T> queue,
            final Function<T, K, E1> getGroup,
            final Clasz<T> clasz,
            final Consumer<T[], E2> function
    ) throws DataStoreException {
        if (queue.isEmpty()) return;

        // All items are taken out first, so items added during the flush are not part of this run.
        final List<T> polled = CollectionUtils.pollAll(queue);
        try {
            final Map<K, List<T>> groups = new HashMap<>();
            try {
                for (final T t : polled) {
                    groups.computeIfAbsent(getGroup.apply(t), k -> new ArrayList<>()).add(t);
                }
            } catch (final Exception e) {
                // A failing key function puts every polled item back before the error propagates.
                CollectionUtils.offerAll(queue, polled);
                throw e;
            }
            //noinspection TryFinallyCanBeTryWithResources
            try {
                for (final Iterator<List<T>> itr = groups.values().iterator(); itr.hasNext(); ) {
                    function.accept(clasz.newArrayFrom(itr.next()));
                    // A group leaves the map only after the consumer accepted it, so a failing
                    // group stays for re-queueing.
                    itr.remove();
                }
            } finally {
                // Runs on success and on failure, returning the failed group and any unprocessed
                // groups to the queue.
                for (final List<T> group : groups.values()) {
                    CollectionUtils.offerAll(queue, group);
                }
            }
        } catch (final Exception e) {
            // Every error, from grouping or from the consumer, reaches the caller as a
            // DataStoreException.
            throw DataStoreException.convert(e);
        }
    }
}
