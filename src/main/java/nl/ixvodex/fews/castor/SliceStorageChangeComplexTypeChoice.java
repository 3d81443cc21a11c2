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

}
