package nl.ixvodex.fews.castor;

/**
 * Class PrefixComplexType.
 */
public class PrefixComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _timeZeroFormattingString;


      //----------------/
     //- Constructors -/
    //----------------/

    public PrefixComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PrefixComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Sets the value of field 'timeZeroFormattingString'.
     * 
     * @param timeZeroFormattingString the value of field 'timeZeroFormattingString'.
     */
    public void setTimeZeroFormattingString(
            final java.lang.String timeZeroFormattingString) {
        this._timeZeroFormattingString = timeZeroFormattingString;
    }

}
