package nl.ixvodex.fews.castor;

/**
 * Class AttributeIdComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class AttributeIdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _content.
     */
    private java.lang.Object _content;

    /**
     * Field _width.
     */
    private boolean _width;

    /**
     * keeps track of state for field: _width
     */
    private boolean _has_width;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeIdComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getContent() {
        return this._content;
    }

    public boolean getWidth() {
        return this._width;
    }

    public boolean hasWidth() {
        return this._has_width;
    }

    public void setWidth(final boolean width) {
        this._width = width;
        this._has_width = true;
    }

}
