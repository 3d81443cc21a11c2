package nl.ixvodex.fews.castor;

/**
 * Class SamplePropertyValueTypesComplexTypeItem.
 */
public class SamplePropertyValueTypesComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType _dateTime;

    private nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType _double;

    private nl.ixvodex.fews.castor.SampleEnumerationComplexType _enumeration;

    private nl.ixvodex.fews.castor.SampleEnumerationsCsvFileComplexType _enumerationsCsvFile;

    private nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType _string;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplePropertyValueTypesComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.SamplePropertyValueTypesComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dateTime'.
     * 
     * @return the value of field 'DateTime'.
     */
    public nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType getDateTime(
    ) {
        return this._dateTime;
    }

    /**
     * Returns the value of field 'double'.
     * 
     * @return the value of field 'Double'.
     */
    public nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType getDouble(
    ) {
        return this._double;
    }

    /**
     * Returns the value of field 'enumeration'.
     * 
     * @return the value of field 'Enumeration'.
     */
    public nl.ixvodex.fews.castor.SampleEnumerationComplexType getEnumeration(
    ) {
        return this._enumeration;
    }

    /**
     * Returns the value of field 'enumerationsCsvFile'.
     * 
     * @return the value of field 'EnumerationsCsvFile'.
     */
    public nl.ixvodex.fews.castor.SampleEnumerationsCsvFileComplexType getEnumerationsCsvFile(
    ) {
        return this._enumerationsCsvFile;
    }

    /**
     * Returns the value of field 'string'.
     * 
     * @return the value of field 'String'.
     */
    public nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType getString(
    ) {
        return this._string;
    }

    /**
     * Sets the value of field 'dateTime'.
     * 
     * @param dateTime the value of field 'dateTime'.
     */
    public void setDateTime(
            final nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType dateTime) {
        this._dateTime = dateTime;
    }

    /**
     * Sets the value of field 'double'.
     * 
     * @param double_ the value of field 'double'.
     */
    public void setDouble(
            final nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType double_) {
        this._double = double_;
    }

    /**
     * Sets the value of field 'enumeration'.
     * 
     * @param enumeration the value of field 'enumeration'.
     */
    public void setEnumeration(
            final nl.ixvodex.fews.castor.SampleEnumerationComplexType enumeration) {
        this._enumeration = enumeration;
    }

    /**
     * Sets the value of field 'enumerationsCsvFile'.
     * 
     * @param enumerationsCsvFile the value of field 'enumerationsCsvFile'.
     */
    public void setEnumerationsCsvFile(
            final nl.ixvodex.fews.castor.SampleEnumerationsCsvFileComplexType enumerationsCsvFile) {
        this._enumerationsCsvFile = enumerationsCsvFile;
    }

    /**
     * Sets the value of field 'string'.
     * 
     * @param string the value of field 'string'.
     */
    public void setString(
            final nl.ixvodex.fews.castor.SamplePropertyValueTypeComplexType string) {
        this._string = string;
    }

}
