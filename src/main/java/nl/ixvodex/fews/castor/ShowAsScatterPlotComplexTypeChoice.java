package nl.ixvodex.fews.castor;

/**
 * Class ShowAsScatterPlotComplexTypeChoice.
 */
public class ShowAsScatterPlotComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _createPairsByMatchingParameter;

    /**
     * keeps track of state for field: _createPairsByMatchingParameter
     */
    private boolean _has_createPairsByMatchingParameter;

    private nl.ixvodex.fews.castor.types.MatchTimeSeriesPairBy _matchTimeSeriesPair;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShowAsScatterPlotComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ShowAsScatterPlotComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteCreatePairsByMatchingParameter(
    ) {
        this._has_createPairsByMatchingParameter= false;
    }

    /**
     * Returns the value of field 'createPairsByMatchingParameter'.
     * 
     * @return the value of field 'CreatePairsByMatchingParameter'.
     */
    public boolean getCreatePairsByMatchingParameter(
    ) {
        return this._createPairsByMatchingParameter;
    }

    /**
     * Returns the value of field 'matchTimeSeriesPair'.
     * 
     * @return the value of field 'MatchTimeSeriesPair'.
     */
    public nl.ixvodex.fews.castor.types.MatchTimeSeriesPairBy getMatchTimeSeriesPair(
    ) {
        return this._matchTimeSeriesPair;
    }

    /**
     * Method hasCreatePairsByMatchingParameter.
     * 
     * @return true if at least one CreatePairsByMatchingParameter has been added
     */
    public boolean hasCreatePairsByMatchingParameter(
    ) {
        return this._has_createPairsByMatchingParameter;
    }

    /**
     * Sets the value of field 'createPairsByMatchingParameter'.
     * 
     * @param createPairsByMatchingParameter the value of field 'createPairsByMatchingParameter'.
     */
    public void setCreatePairsByMatchingParameter(
            final boolean createPairsByMatchingParameter) {
        this._createPairsByMatchingParameter = createPairsByMatchingParameter;
        this._has_createPairsByMatchingParameter = true;
    }

    /**
     * Sets the value of field 'matchTimeSeriesPair'.
     * 
     * @param matchTimeSeriesPair the value of field 'matchTimeSeriesPair'.
     */
    public void setMatchTimeSeriesPair(
            final nl.ixvodex.fews.castor.types.MatchTimeSeriesPairBy matchTimeSeriesPair) {
        this._matchTimeSeriesPair = matchTimeSeriesPair;
    }

}
