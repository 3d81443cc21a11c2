/*
 * Indexes module instance data sets in memory by run descriptor and version, fills the index from
 * a storage backend and searches it by module instance. The constructor checks its arguments and
 * calls refresh, which inserts the storage scan results in scan order. add creates a data set
 * stamped with the current time, indexes it, then passes it to the storage. Both findDataSet
 * methods walk the index in insertion order: one returns the first version match and the other the
 * newest by creation time.
 */
package nl.ixvodex.fews.system.data.datasets;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;

public class ModuleInstanceDataSets
{
    private final ModuleInstanceRunDescriptors allModuleInstanceRunDescriptors;
    private final ModuleInstanceDataSetsStorage storage;

    /**
     * Map key pairing a run descriptor with a version string; two keys are equal only when both
     * parts are equal, so the index holds one entry per descriptor and version.
     */
    private class DataSetKey
    {
        private final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor;
        private final String version;
        /**
         * Filled lazily by hashCode, where 0 means not yet computed, so a hash that really is 0 is
         * simply recomputed on each call.
         */
        private transient int cachedHashCode = 0;

        public DataSetKey( ModuleInstanceRunDescriptor moduleInstanceRunDescriptor, String version )
        {
            this.moduleInstanceRunDescriptor = moduleInstanceRunDescriptor;
            this.version = version;
        }

        public boolean equals( Object o )
        {
            if( this == o )
            {
                return true;
            }
            if( !( o instanceof DataSetKey ) )
            {
                return false;
            }

            DataSetKey stateKey = (DataSetKey)o;

            if( !version.equals( stateKey.version ) )
            {
                return false;
            }
            if( !moduleInstanceRunDescriptor.equals( stateKey.moduleInstanceRunDescriptor ) )
            {
                return false;
            }

            return true;
        }

        public int hashCode()
        {
            if( cachedHashCode == 0 )
            {
                int h = moduleInstanceRunDescriptor.hashCode();
                h = 29 * h + version.hashCode();
                cachedHashCode = h;
            }
            return cachedHashCode;
        }

    }

    /**
     * Raw map from DataSetKey to ModuleInstanceDataSet whose insertion order sets the search
     * order; the field initializer runs before the constructor body calls refresh.
     */
    private Map map = new LinkedHashMap();

    public ModuleInstanceDataSets( ModuleInstanceDataSetsStorage storage,
                                   ModuleInstanceRunDescriptors moduleInstanceRunDescriptors ) throws DataStoreException
    {
        if( storage == null )
        {
            throw new NullPointerException( "argument storage" );
        }
        if( moduleInstanceRunDescriptors == null )
        {
            throw new NullPointerException( "argument moduleInstanceRunDescriptors" );
        }

        this.storage = storage;
        this.allModuleInstanceRunDescriptors = moduleInstanceRunDescriptors;

        refresh();
    }

    void refresh() throws DataStoreException
    {
        ModuleInstanceDataSet[] datasets = storage.continueScan( allModuleInstanceRunDescriptors );
        if( map == null )
        {
            map = new LinkedHashMap( datasets.length );
        }
        for( int i = 0; i < datasets.length; i++ )
        {
            ModuleInstanceDataSet dataset = datasets[ i ];
            DataSetKey key = new DataSetKey( dataset.getModuleInstanceRunDescriptor(), dataset.getVersion() );
            // put returns any earlier value for the key, and writing it back restores the old data
            // set. Re-putting an existing key leaves a LinkedHashMap's order unchanged, so the
            // entry also keeps its first position.
            Object o = map.put( key, dataset );
            if( o != null ) // Keep the data set that was already present for this key.
            {
                map.put( key, o );
            }
        }
    }

    public int size()
    {
        return map.size();
    }

    public ModuleInstanceDataSet getCurrentDataSet( ModuleInstanceDescriptor moduleInstanceDescriptor )
    {
        // Read from the storage, not from the index.
        return storage.getCurrent( moduleInstanceDescriptor );
    }

    public ModuleInstanceDataSet add( String version, ModuleInstanceRunDescriptor moduleInstanceRunDescriptor,
                                      byte[] blob ) throws DataStoreException
    {
        long creationTime = System.currentTimeMillis();
        ModuleInstanceDataSet res = new ModuleInstanceDataSet( version, moduleInstanceRunDescriptor, creationTime,
                                                               storage,
                                                               blob );
        // Unlike refresh, this put replaces an existing entry with the same run descriptor and
        // version. The map is updated before storage.addAll, so if addAll throws, the data set
        // stays indexed.
        DataSetKey dataSetKey = new DataSetKey( moduleInstanceRunDescriptor, res.getVersion() );
        map.put( dataSetKey, res );
        storage.addAll( new ModuleInstanceDataSet[]{ res } );
        return res;
    }

    public ModuleInstanceDataSet findDataSet( String version, ModuleInstanceDescriptor moduleInstanceDescriptor )
    {
        if( size() == 0 )
        {
            return null;
        }

        ModuleInstanceDataSet res = null;
        for( Iterator i = iterator(); i.hasNext(); )
        {
            ModuleInstanceDataSet dataset = (ModuleInstanceDataSet)i.next();
            // The first match in insertion order wins, so the earliest indexed data set for that
            // version is returned; null if nothing matches.
            if( dataset.getModuleInstanceRunDescriptor().appliesTo( moduleInstanceDescriptor ) &&
                dataset.getVersion().equals( version ) )
            {
                res = dataset;
                break;
            }
        }
        return res;
    }

    public ModuleInstanceDataSet findDataSet( ModuleInstanceDescriptor moduleInstanceDescriptor )
    {
        if( size() == 0 )
        {
            return null;
        }

        long creationTime = 0;
        ModuleInstanceDataSet res = null;
        for( Iterator i = iterator(); i.hasNext(); )
        {
            ModuleInstanceDataSet dataset = (ModuleInstanceDataSet)i.next();
            if( dataset.getModuleInstanceRunDescriptor().appliesTo( moduleInstanceDescriptor ) )
            {
                // The strict comparison starts from 0, so a data set with a creation time of 0 or
                // less is never chosen, and on a tie the earlier one stays; for example times 100,
                // 250, 250 give the first 250.
                if( dataset.getCreationTime() > creationTime )
                {
                    creationTime = dataset.getCreationTime();
                    res = dataset;
                }
            }
        }
        return res;
    }

    private Iterator iterator()
    {
        return map.values().iterator();
    }

}
