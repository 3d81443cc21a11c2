package nl.ixvodex.fews.castor;

/**
 * Class Tab1ComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class Tab1ComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _columnHeader.
     */
    private java.lang.String _columnHeader;

    /**
     * Field _dateTimeFormattingString.
     */
    private java.lang.String _dateTimeFormattingString;


      //----------------/
     //- Constructors -/
    //----------------/

    public Tab1ComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getColumnHeader() {
        return this._columnHeader;
    }

    public java.lang.String getDateTimeFormattingString() {
        return this._dateTimeFormattingString;
    }

    public void setColumnHeader(final java.lang.String columnHeader) {
        this._columnHeader = columnHeader;
    }

    public void setDateTimeFormattingString(final java.lang.String dateTimeFormattingString) {
        this._dateTimeFormattingString = dateTimeFormattingString;
    }

}
