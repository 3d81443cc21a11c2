package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationCsvTableComplexTypeChoice.
 */
public class RowPerLocationCsvTableComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _omitRowsWithOnlyMissingValues;

    /**
     * keeps track of state for field: _omitRowsWithOnlyMissingValues
     */
    private boolean _has_omitRowsWithOnlyMissingValues;

    private boolean _onlyWriteRowsWithCrossedThresholds;

    /**
     * keeps track of state for field: _onlyWriteRowsWithCrossedThresholds
     */
    private boolean _has_onlyWriteRowsWithCrossedThresholds;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationCsvTableComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteOmitRowsWithOnlyMissingValues(
    ) {
        this._has_omitRowsWithOnlyMissingValues= false;
    }

    /**
     */
    public void deleteOnlyWriteRowsWithCrossedThresholds(
    ) {
        this._has_onlyWriteRowsWithCrossedThresholds= false;
    }

    /**
     * Returns the value of field 'omitRowsWithOnlyMissingValues'.
     * 
     * @return the value of field 'OmitRowsWithOnlyMissingValues'.
     */
    public boolean getOmitRowsWithOnlyMissingValues(
    ) {
        return this._omitRowsWithOnlyMissingValues;
    }

    /**
     * Returns the value of field 'onlyWriteRowsWithCrossedThresholds'.
     * 
     * @return the value of field 'OnlyWriteRowsWithCrossedThresholds'.
     */
    public boolean getOnlyWriteRowsWithCrossedThresholds(
    ) {
        return this._onlyWriteRowsWithCrossedThresholds;
    }

    /**
     * Method hasOmitRowsWithOnlyMissingValues.
     * 
     * @return true if at least one OmitRowsWithOnlyMissingValues has been added
     */
    public boolean hasOmitRowsWithOnlyMissingValues(
    ) {
        return this._has_omitRowsWithOnlyMissingValues;
    }

    /**
     * Method hasOnlyWriteRowsWithCrossedThresholds.
     * 
     * @return true if at least one OnlyWriteRowsWithCrossedThresholds has been added
     */
    public boolean hasOnlyWriteRowsWithCrossedThresholds(
    ) {
        return this._has_onlyWriteRowsWithCrossedThresholds;
    }

    /**
     * Sets the value of field 'omitRowsWithOnlyMissingValues'.
     * 
     * @param omitRowsWithOnlyMissingValues the value of field 'omitRowsWithOnlyMissingValues'.
     */
    public void setOmitRowsWithOnlyMissingValues(
            final boolean omitRowsWithOnlyMissingValues) {
        this._omitRowsWithOnlyMissingValues = omitRowsWithOnlyMissingValues;
        this._has_omitRowsWithOnlyMissingValues = true;
    }

    /**
     * Sets the value of field 'onlyWriteRowsWithCrossedThresholds'.
     * 
     * @param onlyWriteRowsWithCrossedThresholds the value of field 'onlyWriteRowsWithCrossedThresholds'.
     */
    public void setOnlyWriteRowsWithCrossedThresholds(
            final boolean onlyWriteRowsWithCrossedThresholds) {
        this._onlyWriteRowsWithCrossedThresholds = onlyWriteRowsWithCrossedThresholds;
        this._has_onlyWriteRowsWithCrossedThresholds = true;
    }

}
