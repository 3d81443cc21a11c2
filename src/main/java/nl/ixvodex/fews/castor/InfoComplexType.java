package nl.ixvodex.fews.castor;

/**
 * Class InfoComplexType.
 */
public class InfoComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _interpolation.
     */
    private nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType _interpolation;


      //----------------/
     //- Constructors -/
    //----------------/

    public InfoComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InfoComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'interpolation'.
     * 
     * @return the value of field 'Interpolation'.
     */
    public nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType getInterpolation() {
        return this._interpolation;
    }

    /**
     * Sets the value of field 'interpolation'.
     * 
     * @param interpolation the value of field 'interpolation'.
     */
    public void setInterpolation(final nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType interpolation) {
        this._interpolation = interpolation;
    }


}
