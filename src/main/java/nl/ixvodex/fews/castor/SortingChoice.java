package nl.ixvodex.fews.castor;

/**
 * Class SortingChoice.
 */
public class SortingChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _sortByName;

    /**
     * keeps track of state for field: _sortByName
     */
    private boolean _has_sortByName;

    private nl.ixvodex.fews.castor.SortingChoiceSequence _sortingChoiceSequence;

    private java.lang.String _sortingLocationAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SortingChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SortingChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'sortByName'.
     * 
     * @return the value of field 'SortByName'.
     */
    public boolean getSortByName(
    ) {
        return this._sortByName;
    }

    /**
     * Returns the value of field 'sortingChoiceSequence'.
     * 
     * @return the value of field 'SortingChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.SortingChoiceSequence getSortingChoiceSequence(
    ) {
        return this._sortingChoiceSequence;
    }

    /**
     * Returns the value of field 'sortingLocationAttributeId'.
     * 
     * @return the value of field 'SortingLocationAttributeId'.
     */
    public java.lang.String getSortingLocationAttributeId(
    ) {
        return this._sortingLocationAttributeId;
    }

    /**
     * Method hasSortByName.
     * 
     * @return true if at least one SortByName has been added
     */
    public boolean hasSortByName(
    ) {
        return this._has_sortByName;
    }

    /**
     * Sets the value of field 'sortByName'.
     * 
     * @param sortByName the value of field 'sortByName'.
     */
    public void setSortByName(
            final boolean sortByName) {
        this._sortByName = sortByName;
        this._has_sortByName = true;
    }

    /**
     * Sets the value of field 'sortingChoiceSequence'.
     * 
     * @param sortingChoiceSequence the value of field 'sortingChoiceSequence'.
     */
    public void setSortingChoiceSequence(
            final nl.ixvodex.fews.castor.SortingChoiceSequence sortingChoiceSequence) {
        this._sortingChoiceSequence = sortingChoiceSequence;
    }

    /**
     * Sets the value of field 'sortingLocationAttributeId'.
     * 
     * @param sortingLocationAttributeId the value of field 'sortingLocationAttributeId'.
     */
    public void setSortingLocationAttributeId(
            final java.lang.String sortingLocationAttributeId) {
        this._sortingLocationAttributeId = sortingLocationAttributeId;
    }

}
