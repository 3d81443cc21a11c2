package nl.ixvodex.fews.castor;

/**
 * Class FlagComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class FlagComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _value.
     */
    private int _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public int getValue() {
        return this._value;
    }

}
