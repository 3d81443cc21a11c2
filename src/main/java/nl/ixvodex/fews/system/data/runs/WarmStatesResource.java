/*
 * Gives a consumer a buffered input stream for a warm state's stored data; the consumer may throw
 * its own exception type E.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.WarmStateDeletedException;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;

public interface WarmStatesResource {
    <E extends Throwable> void consume(WarmState warmState, Consumer<FastBufferedInputStream, E> consumer) throws DataStoreException, WarmStateDeletedException, E;
}
