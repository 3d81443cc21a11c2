package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedParameterListComplexType.
 */
public class DeprecatedParameterListComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.ParameterSortOptionEnumStringType _sortOption;

    /**
     * Returns the value of field 'sortOption'.
     * 
     * @return the value of field 'SortOption'.
     */
    public nl.ixvodex.fews.castor.types.ParameterSortOptionEnumStringType getSortOption() {
        return this._sortOption;
    }

    /**
     * Sets the value of field 'sortOption'.
     * 
     * @param sortOption the value of field 'sortOption'.
     */
    public void setSortOption(final nl.ixvodex.fews.castor.types.ParameterSortOptionEnumStringType sortOption) {
        this._sortOption = sortOption;
    }

      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedParameterListComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DeprecatedParameterListComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
