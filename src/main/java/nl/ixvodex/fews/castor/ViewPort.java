package nl.ixvodex.fews.castor;

/**
 * Class ViewPort.
 */
public class ViewPort implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _height;

    private java.lang.String _left;

    private java.lang.String _top;

    private java.lang.String _width;


      //----------------/
     //- Constructors -/
    //----------------/

    public ViewPort() {
        super();
    } //-- nl.ixvodex.fews.castor.ViewPort()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'height'.
     * 
     * @return the value of field 'Height'.
     */
    public java.lang.String getHeight(
    ) {
        return this._height;
    }

    /**
     * Returns the value of field 'left'.
     * 
     * @return the value of field 'Left'.
     */
    public java.lang.String getLeft(
    ) {
        return this._left;
    }

    /**
     * Returns the value of field 'top'.
     * 
     * @return the value of field 'Top'.
     */
    public java.lang.String getTop(
    ) {
        return this._top;
    }

    /**
     * Returns the value of field 'width'.
     * 
     * @return the value of field 'Width'.
     */
    public java.lang.String getWidth(
    ) {
        return this._width;
    }

    /**
     * Sets the value of field 'height'.
     * 
     * @param height the value of field 'height'.
     */
    public void setHeight(
            final java.lang.String height) {
        this._height = height;
    }

    /**
     * Sets the value of field 'left'.
     * 
     * @param left the value of field 'left'.
     */
    public void setLeft(
            final java.lang.String left) {
        this._left = left;
    }

    /**
     * Sets the value of field 'top'.
     * 
     * @param top the value of field 'top'.
     */
    public void setTop(
            final java.lang.String top) {
        this._top = top;
    }

    /**
     * Sets the value of field 'width'.
     * 
     * @param width the value of field 'width'.
     */
    public void setWidth(
            final java.lang.String width) {
        this._width = width;
    }

}
