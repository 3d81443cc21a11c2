/*
 * Source of cold states: lists them all, loads one state's blob, and closes.
 */
package nl.ixvodex.fews.system.data.states;

import nl.ixvodex.fews.system.data.DataStoreException;

public interface ColdModuleInstanceStatesStorage {

    public ColdModuleInstanceState[] getAll() throws DataStoreException ;

    public byte[] getBlob(ColdModuleInstanceState coldModuleInstanceState) throws DataStoreException ;

    void close() throws DataStoreException;
}
