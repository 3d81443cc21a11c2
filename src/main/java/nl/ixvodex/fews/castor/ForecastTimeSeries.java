package nl.ixvodex.fews.castor;

/**
 * Class ForecastTimeSeries.
 */
public class ForecastTimeSeries implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _content;

    private java.lang.String _numberFormatId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastTimeSeries() {
        super();
    } //-- nl.ixvodex.fews.castor.ForecastTimeSeries()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public java.lang.String getContent(
    ) {
        return this._content;
    }

    /**
     * Returns the value of field 'numberFormatId'.
     * 
     * @return the value of field 'NumberFormatId'.
     */
    public java.lang.String getNumberFormatId(
    ) {
        return this._numberFormatId;
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final java.lang.String content) {
        this._content = content;
    }

    /**
     * Sets the value of field 'numberFormatId'.
     * 
     * @param numberFormatId the value of field 'numberFormatId'.
     */
    public void setNumberFormatId(
            final java.lang.String numberFormatId) {
        this._numberFormatId = numberFormatId;
    }

}
