package nl.ixvodex.fews.castor;

/**
 * Class NcMetaDataComplexType.
 */
public class NcMetaDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.MetadataGroup _metadataGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public NcMetaDataComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.NcMetaDataComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'metadataGroup'.
     * 
     * @return the value of field 'MetadataGroup'.
     */
    public nl.ixvodex.fews.castor.MetadataGroup getMetadataGroup(
    ) {
        return this._metadataGroup;
    }

    /**
     * Sets the value of field 'metadataGroup'.
     * 
     * @param metadataGroup the value of field 'metadataGroup'.
     */
    public void setMetadataGroup(
            final nl.ixvodex.fews.castor.MetadataGroup metadataGroup) {
        this._metadataGroup = metadataGroup;
    }

}
