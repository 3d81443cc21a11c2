package nl.ixvodex.fews.castor;

/**
 * Class FloodClassComplexType.
 */
public class FloodClassComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _thresholdId;

    private java.lang.String _content;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloodClassComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FloodClassComplexType()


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
     * Returns the value of field 'thresholdId'.
     * 
     * @return the value of field 'ThresholdId'.
     */
    public java.lang.String getThresholdId(
    ) {
        return this._thresholdId;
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
     * Sets the value of field 'thresholdId'.
     * 
     * @param thresholdId the value of field 'thresholdId'.
     */
    public void setThresholdId(
            final java.lang.String thresholdId) {
        this._thresholdId = thresholdId;
    }

}
