package nl.ixvodex.fews.castor;

/**
 * Class PropertiesChoice.
 */
public class PropertiesChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.BoolPropertyComplexType _bool;

    private nl.ixvodex.fews.castor.DateTimePropertyComplexType _dateTime;

    private nl.ixvodex.fews.castor.DoublePropertyComplexType _double;

    private nl.ixvodex.fews.castor.FloatPropertyComplexType _float;

    private nl.ixvodex.fews.castor.IntPropertyComplexType _int;

    private nl.ixvodex.fews.castor.StringPropertyComplexType _string;


      //----------------/
     //- Constructors -/
    //----------------/

    public PropertiesChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.PropertiesChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'bool'.
     * 
     * @return the value of field 'Bool'.
     */
    public nl.ixvodex.fews.castor.BoolPropertyComplexType getBool(
    ) {
        return this._bool;
    }

    /**
     * Returns the value of field 'dateTime'.
     * 
     * @return the value of field 'DateTime'.
     */
    public nl.ixvodex.fews.castor.DateTimePropertyComplexType getDateTime(
    ) {
        return this._dateTime;
    }

    /**
     * Returns the value of field 'double'.
     * 
     * @return the value of field 'Double'.
     */
    public nl.ixvodex.fews.castor.DoublePropertyComplexType getDouble(
    ) {
        return this._double;
    }

    /**
     * Returns the value of field 'float'.
     * 
     * @return the value of field 'Float'.
     */
    public nl.ixvodex.fews.castor.FloatPropertyComplexType getFloat(
    ) {
        return this._float;
    }

    /**
     * Returns the value of field 'int'.
     * 
     * @return the value of field 'Int'.
     */
    public nl.ixvodex.fews.castor.IntPropertyComplexType getInt(
    ) {
        return this._int;
    }

    /**
     * Returns the value of field 'string'.
     * 
     * @return the value of field 'String'.
     */
    public nl.ixvodex.fews.castor.StringPropertyComplexType getString(
    ) {
        return this._string;
    }

    /**
     * Sets the value of field 'bool'.
     * 
     * @param bool the value of field 'bool'.
     */
    public void setBool(
            final nl.ixvodex.fews.castor.BoolPropertyComplexType bool) {
        this._bool = bool;
    }

    /**
     * Sets the value of field 'dateTime'.
     * 
     * @param dateTime the value of field 'dateTime'.
     */
    public void setDateTime(
            final nl.ixvodex.fews.castor.DateTimePropertyComplexType dateTime) {
        this._dateTime = dateTime;
    }

    /**
     * Sets the value of field 'double'.
     * 
     * @param double_ the value of field 'double'.
     */
    public void setDouble(
            final nl.ixvodex.fews.castor.DoublePropertyComplexType double_) {
        this._double = double_;
    }

    /**
     * Sets the value of field 'float'.
     * 
     * @param float_ the value of field 'float'.
     */
    public void setFloat(
            final nl.ixvodex.fews.castor.FloatPropertyComplexType float_) {
        this._float = float_;
    }

    /**
     * Sets the value of field 'int'.
     * 
     * @param int_ the value of field 'int'.
     */
    public void setInt(
            final nl.ixvodex.fews.castor.IntPropertyComplexType int_) {
        this._int = int_;
    }

    /**
     * Sets the value of field 'string'.
     * 
     * @param string the value of field 'string'.
     */
    public void setString(
            final nl.ixvodex.fews.castor.StringPropertyComplexType string) {
        this._string = string;
    }

}
