package nl.ixvodex.fews.castor;

/**
 * Class ReservoirCoefficientComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ReservoirCoefficientComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _coefficientType.
     */
    private nl.ixvodex.fews.castor.types.ReservoirCoefficientTypeEnumStringType _coefficientType;

    /**
     * Field _value.
     */
    private float _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReservoirCoefficientComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.types.ReservoirCoefficientTypeEnumStringType getCoefficientType() {
        return this._coefficientType;
    }

    public float getValue() {
        return this._value;
    }

    public void setCoefficientType(final nl.ixvodex.fews.castor.types.ReservoirCoefficientTypeEnumStringType coefficientType) {
        this._coefficientType = coefficientType;
    }

    public void setValue(final float value) {
        this._value = value;
    }

}
