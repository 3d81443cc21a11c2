package nl.ixvodex.fews.castor;

/**
 * Class EditorDisplayDefaultsComplexType.
 */
public class EditorDisplayDefaultsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.EditorMapDisplayComplexType _mapDefaults;


      //----------------/
     //- Constructors -/
    //----------------/

    public EditorDisplayDefaultsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EditorDisplayDefaultsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'mapDefaults'.
     * 
     * @return the value of field 'MapDefaults'.
     */
    public nl.ixvodex.fews.castor.EditorMapDisplayComplexType getMapDefaults(
    ) {
        return this._mapDefaults;
    }

}
