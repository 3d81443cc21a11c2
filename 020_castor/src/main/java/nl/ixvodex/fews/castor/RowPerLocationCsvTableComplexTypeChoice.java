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
