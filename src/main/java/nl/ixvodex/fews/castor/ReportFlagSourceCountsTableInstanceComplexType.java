package nl.ixvodex.fews.castor;

/**
 * Class ReportFlagSourceCountsTableInstanceComplexType.
 */
public class ReportFlagSourceCountsTableInstanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _formatId;

    private java.lang.String _id;

    private java.lang.String _inputVariableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportFlagSourceCountsTableInstanceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportFlagSourceCountsTableInstanceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'formatId'.
     * 
     * @return the value of field 'FormatId'.
     */
    public java.lang.String getFormatId(
    ) {
        return this._formatId;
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
     * Returns the value of field 'inputVariableId'.
     * 
     * @return the value of field 'InputVariableId'.
     */
    public java.lang.String getInputVariableId(
    ) {
        return this._inputVariableId;
    }

    /**
     * Sets the value of field 'formatId'.
     * 
     * @param formatId the value of field 'formatId'.
     */
    public void setFormatId(
            final java.lang.String formatId) {
        this._formatId = formatId;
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

    /**
     * Sets the value of field 'inputVariableId'.
     * 
     * @param inputVariableId the value of field 'inputVariableId'.
     */
    public void setInputVariableId(
            final java.lang.String inputVariableId) {
        this._inputVariableId = inputVariableId;
    }

}
