package nl.ixvodex.fews.castor;

/**
 * Class SelectionGridEnsembleMemberIndexComplexType.
 */
public class SelectionGridEnsembleMemberIndexComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _matchInputAndOutputGridTimes;

    /**
     * keeps track of state for field: _matchInputAndOutputGridTimes
     */
    private boolean _has_matchInputAndOutputGridTimes;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionGridEnsembleMemberIndexComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectionGridEnsembleMemberIndexComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMatchInputAndOutputGridTimes(
    ) {
        this._has_matchInputAndOutputGridTimes= false;
    }

    /**
     * Returns the value of field 'matchInputAndOutputGridTimes'.
     * 
     * @return the value of field 'MatchInputAndOutputGridTimes'.
     */
    public boolean getMatchInputAndOutputGridTimes(
    ) {
        return this._matchInputAndOutputGridTimes;
    }

    /**
     * Method hasMatchInputAndOutputGridTimes.
     * 
     * @return true if at least one MatchInputAndOutputGridTimes has been added
     */
    public boolean hasMatchInputAndOutputGridTimes(
    ) {
        return this._has_matchInputAndOutputGridTimes;
    }

    /**
     * Sets the value of field 'matchInputAndOutputGridTimes'.
     * 
     * @param matchInputAndOutputGridTimes the value of field 'matchInputAndOutputGridTimes'.
     */
    public void setMatchInputAndOutputGridTimes(
            final boolean matchInputAndOutputGridTimes) {
        this._matchInputAndOutputGridTimes = matchInputAndOutputGridTimes;
        this._has_matchInputAndOutputGridTimes = true;
    }

}
