package nl.ixvodex.fews.castor;

/**
 * Class ConnectedTimeSeriesComplexType.
 */
public class ConnectedTimeSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _connectedTimeSeriesSet;

    private java.lang.String _matchingAttributeId;

    private java.lang.String _vADColumnChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConnectedTimeSeriesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ConnectedTimeSeriesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'connectedTimeSeriesSet'.
     * 
     * @return the value of field 'ConnectedTimeSeriesSet'.
     */
    public java.lang.String getConnectedTimeSeriesSet(
    ) {
        return this._connectedTimeSeriesSet;
    }

    /**
     * Returns the value of field 'matchingAttributeId'.
     * 
     * @return the value of field 'MatchingAttributeId'.
     */
    public java.lang.String getMatchingAttributeId(
    ) {
        return this._matchingAttributeId;
    }

    /**
     * Returns the value of field 'vADColumnChoice'.
     * 
     * @return the value of field 'VADColumnChoice'.
     */
    public java.lang.String getVADColumnChoice(
    ) {
        return this._vADColumnChoice;
    }

    /**
     * Sets the value of field 'connectedTimeSeriesSet'.
     * 
     * @param connectedTimeSeriesSet the value of field 'connectedTimeSeriesSet'.
     */
    public void setConnectedTimeSeriesSet(
            final java.lang.String connectedTimeSeriesSet) {
        this._connectedTimeSeriesSet = connectedTimeSeriesSet;
    }

    /**
     * Sets the value of field 'matchingAttributeId'.
     * 
     * @param matchingAttributeId the value of field 'matchingAttributeId'.
     */
    public void setMatchingAttributeId(
            final java.lang.String matchingAttributeId) {
        this._matchingAttributeId = matchingAttributeId;
    }

    /**
     * Sets the value of field 'vADColumnChoice'.
     * 
     * @param vADColumnChoice the value of field 'vADColumnChoice'.
     */
    public void setVADColumnChoice(
            final java.lang.String vADColumnChoice) {
        this._vADColumnChoice = vADColumnChoice;
    }

}
