/*
 * Holds one column entry's id, name, attribute function and width as a serializable bean whose
 * getters return exactly what the setters stored. The strings stay null until set. The int width
 * is paired with a flag, so callers can tell a width that was never set from one explicitly set to
 * 0.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ValuePropertiesEntryDisplayAttributeColumnComplexType.
 * 
 * Bound through ValuePropertiesEntryDisplayAttributeColumnComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ValuePropertiesEntryDisplayAttributeColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _name.
     */
    private java.lang.String _name;

    /**
     * Field _attributeFunction.
     */
    private java.lang.String _attributeFunction;

    /**
     * Field _width.
     */
    private int _width;

    /**
     * keeps track of state for field: _width
     */
    private boolean _has_width;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValuePropertiesEntryDisplayAttributeColumnComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getAttributeFunction() {
        return this._attributeFunction;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getName() {
        return this._name;
    }

    /**
     * Returns 0 when setWidth was never called, so check hasWidth first.
     */
    public int getWidth() {
        return this._width;
    }

    /**
     * Reports the flag that setWidth raises; nothing in this class lowers it again, so it stays
     * true after any call to setWidth.
     */
    public boolean hasWidth() {
        return this._has_width;
    }

    public void setAttributeFunction(final java.lang.String attributeFunction) {
        this._attributeFunction = attributeFunction;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

    public void setWidth(final int width) {
        this._width = width;
        this._has_width = true;
    }

}
