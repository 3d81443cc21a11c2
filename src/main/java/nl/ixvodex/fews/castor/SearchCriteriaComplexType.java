/*
 * Holds one search criterion, a free-text search string plus a SearchActionEnum action, as a bean
 * with a no-argument constructor and a get/set pair per field, which
 * SearchCriteriaComplexTypeDescriptor uses to read and write XML.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SearchCriteriaComplexType.
 */
public class SearchCriteriaComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _searchString.
     */
    private java.lang.String _searchString;

    /**
     * Field _action.
     */
    private nl.ixvodex.fews.castor.types.SearchActionEnum _action;


      //----------------/
     //- Constructors -/
    //----------------/

    public SearchCriteriaComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SearchCriteriaComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.types.SearchActionEnum getAction(
    ) {
        return this._action;
    }

    public java.lang.String getSearchString(
    ) {
        return this._searchString;
    }

    /**
     * Neither setter checks its argument, so a null is stored as given and later returned by the
     * matching getter.
     */
    public void setAction(
            final nl.ixvodex.fews.castor.types.SearchActionEnum action) {
        this._action = action;
    }

    public void setSearchString(
            final java.lang.String searchString) {
        this._searchString = searchString;
    }

}
