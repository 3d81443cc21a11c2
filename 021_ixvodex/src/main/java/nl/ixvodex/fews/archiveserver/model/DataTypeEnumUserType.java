/*
 * Binds the generic EnumUserType base to MetadataKey.DataTypeEnum by handing that enum's class to
 * the superclass constructor.
 */
package nl.ixvodex.fews.archiveserver.model;

import nl.ixvodex.fews.archiveserver.util.EnumUserType;

/**
 * Needed for mapping MetadataKey.DataTypeEnum.
 */
public class DataTypeEnumUserType extends EnumUserType<MetadataKey.DataTypeEnum> {
	
    public DataTypeEnumUserType() {
        super(MetadataKey.DataTypeEnum.class);
    }
        
}
