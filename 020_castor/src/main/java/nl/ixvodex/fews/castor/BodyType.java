package nl.ixvodex.fews.castor;

/**
 * Class BodyType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class BodyType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _value.
     */
    private java.lang.String _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public BodyType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getValue() {
        return this._value;
    }

    public void setValue(final java.lang.String value) {
        this._value = value;
    }

}
