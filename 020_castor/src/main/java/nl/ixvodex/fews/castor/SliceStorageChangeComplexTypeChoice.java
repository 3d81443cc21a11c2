package nl.ixvodex.fews.castor;

/**
 * Class SliceStorageChangeComplexTypeChoice.
 */
public class SliceStorageChangeComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _storageChangeFluxFieldTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _waterTableChangeTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceStorageChangeComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceStorageChangeComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'storageChangeFluxFieldTimeSeriesSet'.
     * 
     * @return the value of field 'StorageChangeFluxFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getStorageChangeFluxFieldTimeSeriesSet(
    ) {
        return this._storageChangeFluxFieldTimeSeriesSet;
    }

    /**
     * Returns the value of field 'waterTableChangeTimeSeriesSet'.
     * 
     * @return the value of field 'WaterTableChangeTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getWaterTableChangeTimeSeriesSet(
    ) {
        return this._waterTableChangeTimeSeriesSet;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'storageChangeFluxFieldTimeSeriesSet'.
     * 
     * @param storageChangeFluxFieldTimeSeriesSet the value of field 'storageChangeFluxFieldTimeSeriesSet'.
     */
    public void setStorageChangeFluxFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType storageChangeFluxFieldTimeSeriesSet) {
        this._storageChangeFluxFieldTimeSeriesSet = storageChangeFluxFieldTimeSeriesSet;
    }

    /**
     * Sets the value of field 'waterTableChangeTimeSeriesSet'.
     * 
     * @param waterTableChangeTimeSeriesSet the value of field 'waterTableChangeTimeSeriesSet'.
     */
    public void setWaterTableChangeTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType waterTableChangeTimeSeriesSet) {
        this._waterTableChangeTimeSeriesSet = waterTableChangeTimeSeriesSet;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
