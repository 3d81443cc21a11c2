package nl.ixvodex.fews.castor;

/**
 * Class GeneralAdapterDateFormatComplexType.
 */
public class GeneralAdapterDateFormatComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dateTimePattern;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralAdapterDateFormatComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GeneralAdapterDateFormatComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dateTimePattern'.
     * 
     * @return the value of field 'DateTimePattern'.
     */
    public java.lang.String getDateTimePattern(
    ) {
        return this._dateTimePattern;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Sets the value of field 'dateTimePattern'.
     * 
     * @param dateTimePattern the value of field 'dateTimePattern'.
     */
    public void setDateTimePattern(
            final java.lang.String dateTimePattern) {
        this._dateTimePattern = dateTimePattern;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

}
