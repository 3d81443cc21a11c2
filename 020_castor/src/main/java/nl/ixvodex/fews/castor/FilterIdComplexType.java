package nl.ixvodex.fews.castor;

/**
 * Class FilterIdComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class FilterIdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _filterID.
     */
    private java.lang.Object _filterID;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterIdComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getFilterID() {
        return this._filterID;
    }

}
