package nl.ixvodex.fews.castor;

/**
 * Class SearchCriteriaComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class SearchCriteriaComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _action.
     */
    private java.lang.String _action;

    /**
     * Field _searchString.
     */
    private java.lang.Object _searchString;


      //----------------/
     //- Constructors -/
    //----------------/

    public SearchCriteriaComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getAction() {
        return this._action;
    }

    public java.lang.Object getSearchString() {
        return this._searchString;
    }

}
