package nl.ixvodex.fews.castor;

/**
 * Class SelectionFilterComplexType.
 */
public class SelectionFilterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _filterAttributeId;

    private java.lang.String _matchingAttributeId;

    private java.lang.String _matchingAttributeValue;

    private java.lang.String _selectedAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionFilterComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectionFilterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'filterAttributeId'.
     * 
     * @return the value of field 'FilterAttributeId'.
     */
    public java.lang.String getFilterAttributeId(
    ) {
        return this._filterAttributeId;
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
     * Returns the value of field 'matchingAttributeValue'.
     * 
     * @return the value of field 'MatchingAttributeValue'.
     */
    public java.lang.String getMatchingAttributeValue(
    ) {
        return this._matchingAttributeValue;
    }

    /**
     * Returns the value of field 'selectedAttributeId'.
     * 
     * @return the value of field 'SelectedAttributeId'.
     */
    public java.lang.String getSelectedAttributeId(
    ) {
        return this._selectedAttributeId;
    }

    /**
     * Sets the value of field 'filterAttributeId'.
     * 
     * @param filterAttributeId the value of field 'filterAttributeId'.
     */
    public void setFilterAttributeId(
            final java.lang.String filterAttributeId) {
        this._filterAttributeId = filterAttributeId;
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
     * Sets the value of field 'matchingAttributeValue'.
     * 
     * @param matchingAttributeValue the value of field 'matchingAttributeValue'.
     */
    public void setMatchingAttributeValue(
            final java.lang.String matchingAttributeValue) {
        this._matchingAttributeValue = matchingAttributeValue;
    }

    /**
     * Sets the value of field 'selectedAttributeId'.
     * 
     * @param selectedAttributeId the value of field 'selectedAttributeId'.
     */
    public void setSelectedAttributeId(
            final java.lang.String selectedAttributeId) {
        this._selectedAttributeId = selectedAttributeId;
    }

}
