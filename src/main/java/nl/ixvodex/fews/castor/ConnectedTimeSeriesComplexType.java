package nl.ixvodex.fews.castor;

/**
 * Class ConnectedTimeSeriesComplexType.
 */
public class ConnectedTimeSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private TimeSeriesSetComplexType _connectedTimeSeriesSet;

    private java.lang.String _matchingAttributeId;

    private java.util.ArrayList<VADColumnChoice> _VADColumnChoiceList = new java.util.ArrayList<VADColumnChoice>();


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
    public TimeSeriesSetComplexType getConnectedTimeSeriesSet(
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
    public VADColumnChoice[] getVADColumnChoice(
    ) {
        return this._VADColumnChoiceList.toArray(new VADColumnChoice[0]);
    }

    public void addVADColumnChoice(final VADColumnChoice vVADColumnChoice) {
        this._VADColumnChoiceList.add(vVADColumnChoice);
    }

    /**
     * Sets the value of field 'connectedTimeSeriesSet'.
     * 
     * @param connectedTimeSeriesSet the value of field 'connectedTimeSeriesSet'.
     */
    public void setConnectedTimeSeriesSet(
            final TimeSeriesSetComplexType connectedTimeSeriesSet) {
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


}
