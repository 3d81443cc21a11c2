package nl.ixvodex.fews.castor;

/**
 * Class SelectMembersVariableComplexType.
 */
public class SelectMembersVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _numberOfMembers;

    private nl.ixvodex.fews.castor.RankingVariable _rankingVariable;

    private boolean _sortAscending;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectMembersVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectMembersVariableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'numberOfMembers'.
     * 
     * @return the value of field 'NumberOfMembers'.
     */
    public int getNumberOfMembers(
    ) {
        return this._numberOfMembers;
    }

    /**
     * Returns the value of field 'rankingVariable'.
     * 
     * @return the value of field 'RankingVariable'.
     */
    public nl.ixvodex.fews.castor.RankingVariable getRankingVariable(
    ) {
        return this._rankingVariable;
    }

    /**
     * Returns the value of field 'sortAscending'.
     * 
     * @return the value of field 'SortAscending'.
     */
    public boolean getSortAscending(
    ) {
        return this._sortAscending;
    }

    /**
     * Sets the value of field 'numberOfMembers'.
     * 
     * @param numberOfMembers the value of field 'numberOfMembers'.
     */
    public void setNumberOfMembers(
            final int numberOfMembers) {
        this._numberOfMembers = numberOfMembers;
    }

    /**
     * Sets the value of field 'rankingVariable'.
     * 
     * @param rankingVariable the value of field 'rankingVariable'.
     */
    public void setRankingVariable(
            final nl.ixvodex.fews.castor.RankingVariable rankingVariable) {
        this._rankingVariable = rankingVariable;
    }

    /**
     * Sets the value of field 'sortAscending'.
     * 
     * @param sortAscending the value of field 'sortAscending'.
     */
    public void setSortAscending(
            final boolean sortAscending) {
        this._sortAscending = sortAscending;
    }

}
