/*
 * Holds the id, value and name of a count column as three strings in a serializable bean. Each
 * setter stores its argument as given, null included. Each getter returns the stored reference,
 * which is null until the matching setter runs; there are no presence flags or checks.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ValuePropertyCountColumnComplexType.
 * 
 * Bound through ValuePropertyCountColumnComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ValuePropertyCountColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _value.
     */
    private java.lang.String _value;

    /**
     * Field _name.
     */
    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValuePropertyCountColumnComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getName() {
        return this._name;
    }

    /**
     * The value is kept as a String, not a number, so any parsing is left to the caller.
     */
    public java.lang.String getValue() {
        return this._value;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

    public void setValue(final java.lang.String value) {
        this._value = value;
    }

}
