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
    private java.lang.Object _coefficientType;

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

    public java.lang.Object getCoefficientType() {
        return this._coefficientType;
    }

    public float getValue() {
        return this._value;
    }

}
