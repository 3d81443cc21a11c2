/*
 * Implements the cold-state storage interface with nothing stored: getAll yields an empty array,
 * getBlob returns null, close does nothing.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.states.ColdModuleInstanceState;
import nl.ixvodex.fews.system.data.states.ColdModuleInstanceStatesStorage;

public class ColdModuleInstanceStatesMem implements ColdModuleInstanceStatesStorage {
    public ColdModuleInstanceState[] getAll() throws DataStoreException {
        // Returns a zero-length array rather than null, so callers can loop over it without a null
        // check.
        return new ColdModuleInstanceState[0];
    }
    public byte[] getBlob(ColdModuleInstanceState coldModuleInstanceState) throws DataStoreException {
        // Returns null for every argument, including null.
        return null;
    }
    public void close() throws DataStoreException {
    }
}
