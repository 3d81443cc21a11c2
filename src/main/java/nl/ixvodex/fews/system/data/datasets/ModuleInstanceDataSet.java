/*
 * Holds one module instance data set: a version, the run descriptor it belongs to, a creation
 * time, and the storage that can supply its blob. A data set built with a blob hands that blob out
 * on the first getBlob call and then drops it. Later calls, and every call on a data set built
 * without a blob, read from the storage.
 */
package nl.ixvodex.fews.system.data.datasets;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;

public class ModuleInstanceDataSet
{
    private final String version;
    private final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor;
    private final ModuleInstanceDataSetsStorage storage;
    private final long creationTime;

    /** Contains blob until it is read for the first time */
    private byte[] unstoredBlob = null;

    /**
     * Builds a data set whose blob is read from the storage on every getBlob call. The version
     * must be non-null and not blank after trimming, but it is stored untrimmed.
     */
    public ModuleInstanceDataSet( String version, ModuleInstanceRunDescriptor moduleInstanceRunDescriptor,
                                  long creationTime,
                                  ModuleInstanceDataSetsStorage storage )
    {
        if( version == null )
        {
            throw new NullPointerException( "argument version" );
        }
        if( version.trim().length() == 0 )
        {
            throw new IllegalArgumentException( "version is empty" );
        }
        if( moduleInstanceRunDescriptor == null )
        {
            throw new NullPointerException( "argument moduleInstanceRunDescriptor" );
        }
        if( storage == null )
        {
            throw new NullPointerException( "argument storage" );
        }
        this.version = version;
        this.moduleInstanceRunDescriptor = moduleInstanceRunDescriptor;
        // creationTime is not checked; findDataSet(ModuleInstanceDescriptor) never selects values
        // of 0 or below.
        this.creationTime = creationTime;
        this.storage = storage;
    }

    /**
     * Package-private form used by ModuleInstanceDataSets.add for new data sets; it applies the
     * same checks as the public constructor and also requires a non-null blob, which is kept until
     * it is first read.
     */
    ModuleInstanceDataSet( String version, ModuleInstanceRunDescriptor moduleInstanceRunDescriptor, long creationTime,
                           ModuleInstanceDataSetsStorage storage, byte[] unstoredBlob )
    {
        if( version == null )
        {
            throw new NullPointerException( "argument version" );
        }
        if( version.trim().length() == 0 )
        {
            throw new IllegalArgumentException( "version is empty" );
        }
        if( moduleInstanceRunDescriptor == null )
        {
            throw new NullPointerException( "argument moduleInstanceRunDescriptor" );
        }
        if( storage == null )
        {
            throw new NullPointerException( "argument storage" );
        }
        if( unstoredBlob == null )
        {
            throw new NullPointerException( "argument unstoredBlob" );
        }
        this.version = version;
        this.moduleInstanceRunDescriptor = moduleInstanceRunDescriptor;
        this.creationTime = creationTime;
        this.storage = storage;
        this.unstoredBlob = unstoredBlob;
    }

    public String toString()
    {
        return version + ":" + moduleInstanceRunDescriptor;
    }

    public String getVersion()
    {
        return version;
    }

    public byte[] getBlob() throws DataStoreException
    {
        if( unstoredBlob != null )
        {
            byte[] res = unstoredBlob;
            // Cleared so the array is handed out once and not held afterwards; a second call falls
            // through to storage.getBlob.
            unstoredBlob = null;
            return res;
        }

        return storage.getBlob( this );
    }

    public long getCreationTime()
    {
        return creationTime;
    }

    public ModuleInstanceRunDescriptor getModuleInstanceRunDescriptor()
    {
        return moduleInstanceRunDescriptor;
    }

}
