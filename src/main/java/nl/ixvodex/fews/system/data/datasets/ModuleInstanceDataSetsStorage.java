/*
 * Backend that ModuleInstanceDataSets depends on: continueScan supplies the data sets for each
 * refresh, addAll receives newly added ones, getBlob serves blobs a data set no longer holds, and
 * getCurrent answers current-data-set lookups.
 */
package nl.ixvodex.fews.system.data.datasets;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;

public interface ModuleInstanceDataSetsStorage
{
    ModuleInstanceDataSet[] continueScan( ModuleInstanceRunDescriptors runDescriptors ) throws DataStoreException;

    void addAll( ModuleInstanceDataSet[] datasets ) throws DataStoreException;

    byte[] getBlob( ModuleInstanceDataSet dataSet ) throws DataStoreException;

    ModuleInstanceDataSet getCurrent( ModuleInstanceDescriptor moduleInstanceDescriptor );

    void setCurrent( ModuleInstanceDescriptor moduleInstanceDescriptor, ModuleInstanceDataSet dataSet );
}
