package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesExportGeneralComplexTypeSequence2.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class TimeSeriesExportGeneralComplexTypeSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _columnSeparator.
     */
    private java.lang.Object _columnSeparator;

    /**
     * Field _decimalSeparator.
     */
    private java.lang.Object _decimalSeparator;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesExportGeneralComplexTypeSequence2() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getColumnSeparator() {
        return this._columnSeparator;
    }

    public java.lang.Object getDecimalSeparator() {
        return this._decimalSeparator;
    }

    public void setColumnSeparator(final java.lang.Object columnSeparator) {
        this._columnSeparator = columnSeparator;
    }

    public void setDecimalSeparator(final java.lang.Object decimalSeparator) {
        this._decimalSeparator = decimalSeparator;
    }

}
