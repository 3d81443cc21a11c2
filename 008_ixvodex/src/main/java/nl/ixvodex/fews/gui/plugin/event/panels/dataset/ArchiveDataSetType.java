/*
 * Pairs an archive metadata type with a display name, which toString returns, and places it in the
 * simulated family. Simulated itself and every type isSimulated rejects are base types. Other
 * types isSimulated accepts are sub-types.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper;
import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper.MetaDataType;
import nl.ixvodex.util.Clasz;

public class ArchiveDataSetType
{
	public static final Clasz<ArchiveDataSetType> clasz = Clasz.get(ArchiveDataSetType.class);	    	
    /**
     * Sentinel with a null type and a null name, so toString returns null for it.
     */
    public static final ArchiveDataSetType NONE = new ArchiveDataSetType();
    
    private final MetaDataType metaDataType;
    private final String name;
    
    ArchiveDataSetType()
    {
        metaDataType = null;
        name = null;
    }

    ArchiveDataSetType(final MetaDataType metaDataType, final String name)
    {
        this.metaDataType = metaDataType;
        this.name = name;
    }    
    
    @Override
    public String toString()
    {
        return name;
    }
    
    public String getName()
    {
        return name;
    }
    
    public MetaDataType getMetaDataType()
    {
        return metaDataType;
    }    
    
    /**
     * Exactly the negation of isBaseType, so every type is either a base type or a simulated
     * sub-type.
     */
    public boolean isSimulatedSubType() 
    {
        return OpenArchiveMetaDataWrapper.isSimulated(metaDataType) && metaDataType != MetaDataType.simulated;
        
    }
    
    public boolean isSimulatedBaseType()
    {
        return metaDataType == MetaDataType.simulated;
    } 
    
    public boolean isBaseType()
    {
        return !OpenArchiveMetaDataWrapper.isSimulated(metaDataType) || metaDataType == MetaDataType.simulated; 
    }    
    
}
