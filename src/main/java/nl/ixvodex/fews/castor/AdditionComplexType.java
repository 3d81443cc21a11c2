package nl.ixvodex.fews.castor;

/**
 * Class AdditionComplexType.
 */
public class AdditionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _timeZeroFormattingString;

    private java.lang.String _simpleString;

    private java.lang.String _currentTimeFormattingString;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdditionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AdditionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'currentTimeFormattingString'.
     * 
     * @return the value of field 'CurrentTimeFormattingString'.
     */
    public java.lang.String getCurrentTimeFormattingString(
    ) {
        return this._currentTimeFormattingString;
    }

    /**
     * Returns the value of field 'simpleString'.
     * 
     * @return the value of field 'SimpleString'.
     */
    public java.lang.String getSimpleString(
    ) {
        return this._simpleString;
    }

    /**
     * Returns the value of field 'timeZeroFormattingString'.
     * 
     * @return the value of field 'TimeZeroFormattingString'.
     */
    public java.lang.String getTimeZeroFormattingString(
    ) {
        return this._timeZeroFormattingString;
    }

    /**
     * Sets the value of field 'currentTimeFormattingString'.
     * 
     * @param currentTimeFormattingString the value of field 'currentTimeFormattingString'.
     */
    public void setCurrentTimeFormattingString(
            final java.lang.String currentTimeFormattingString) {
        this._currentTimeFormattingString = currentTimeFormattingString;
    }

    /**
     * Sets the value of field 'simpleString'.
     * 
     * @param simpleString the value of field 'simpleString'.
     */
    public void setSimpleString(
            final java.lang.String simpleString) {
        this._simpleString = simpleString;
    }

    /**
     * Sets the value of field 'timeZeroFormattingString'.
     * 
     * @param timeZeroFormattingString the value of field 'timeZeroFormattingString'.
     */
    public void setTimeZeroFormattingString(
            final java.lang.String timeZeroFormattingString) {
        this._timeZeroFormattingString = timeZeroFormattingString;
    }

}
