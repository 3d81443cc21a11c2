package nl.ixvodex.fews.castor;

/**
 * Class AttributeIdComplexType.
 */
public class AttributeIdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _content;

    private int _width;

    /**
     * keeps track of state for field: _width
     */
    private boolean _hasWidth;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeIdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeIdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public java.lang.String getContent(
    ) {
        return this._content;
    }

    /**
     * Returns the value of field 'width'.
     * 
     * @return the value of field 'Width'.
     */
    public int getWidth(
    ) {
        return this._width;
    }

    /**
     * Method hasWidth.
     * 
     * @return true if at least one Width has been added
     */
    public boolean hasWidth(
    ) {
        return this._hasWidth;
    }

}
