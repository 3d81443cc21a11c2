package nl.ixvodex.fews.castor;

/**
 * Class FilterIdComplexType.
 */
public class FilterIdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _filterID;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterIdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FilterIdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'filterID'.
     * 
     * @return the value of field 'FilterID'.
     */
    public java.lang.String getFilterID(
    ) {
        return this._filterID;
    }


    public void setFilterID(java.lang.String filterID) {
        this._filterID = filterID;
    }
}
