package nl.ixvodex.fews.castor;

/**
 * Class EditorDisplayDefaultsComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class EditorDisplayDefaultsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _mapDefaults.
     */
    private nl.ixvodex.fews.castor.EditorMapDisplayComplexType _mapDefaults;


      //----------------/
     //- Constructors -/
    //----------------/

    public EditorDisplayDefaultsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.EditorMapDisplayComplexType getMapDefaults() {
        return this._mapDefaults;
    }

}
