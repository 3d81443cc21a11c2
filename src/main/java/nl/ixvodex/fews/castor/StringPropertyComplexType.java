package nl.ixvodex.fews.castor;

/**
 * Class StringPropertyComplexType.
 * 
 * A string property (key, value, description) of a properties element, beside the int, float and
 * bool properties of this package; fields and XML names follow the PI StringPropertyComplexTypeDescriptor.
 */
public class StringPropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _key.
     */
    private java.lang.String _key;

    /**
     * Field _value.
     */
    private java.lang.String _value;

    /**
     * Field _description.
     */
    private java.lang.String _description;


      //----------------/
     //- Constructors -/
    //----------------/

    public StringPropertyComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getDescription() {
        return this._description;
    }

    public java.lang.String getKey() {
        return this._key;
    }

    public java.lang.String getValue() {
        return this._value;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    public void setKey(final java.lang.String key) {
        this._key = key;
    }

    public void setValue(final java.lang.String value) {
        this._value = value;
    }

}
