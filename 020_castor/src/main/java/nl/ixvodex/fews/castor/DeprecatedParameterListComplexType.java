package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedParameterListComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class DeprecatedParameterListComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _sortOption.
     */
    private nl.ixvodex.fews.castor.types.ParameterSortOptionEnumStringType _sortOption;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedParameterListComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.types.ParameterSortOptionEnumStringType getSortOption() {
        return this._sortOption;
    }

}
