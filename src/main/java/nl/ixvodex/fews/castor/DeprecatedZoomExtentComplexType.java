package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedZoomExtentComplexType.
 */
public class DeprecatedZoomExtentComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _title;

    private double _top;

    /**
     * keeps track of state for field: _top
     */
    private boolean _hasTop;

    private double _left;

    /**
     * keeps track of state for field: _left
     */
    private boolean _hasLeft;

    private double _right;

    /**
     * keeps track of state for field: _right
     */
    private boolean _hasRight;

    private double _bottom;

    /**
     * keeps track of state for field: _bottom
     */
    private boolean _hasBottom;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedZoomExtentComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DeprecatedZoomExtentComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteBottom(
    ) {
        this._hasBottom= false;
    }

    /**
     */
    public void deleteLeft(
    ) {
        this._hasLeft= false;
    }

    /**
     */
    public void deleteRight(
    ) {
        this._hasRight= false;
    }

    /**
     */
    public void deleteTop(
    ) {
        this._hasTop= false;
    }

    /**
     * Returns the value of field 'bottom'.
     * 
     * @return the value of field 'Bottom'.
     */
    public double getBottom(
    ) {
        return this._bottom;
    }

    /**
     * Returns the value of field 'left'.
     * 
     * @return the value of field 'Left'.
     */
    public double getLeft(
    ) {
        return this._left;
    }

    /**
     * Returns the value of field 'right'.
     * 
     * @return the value of field 'Right'.
     */
    public double getRight(
    ) {
        return this._right;
    }

    /**
     * Returns the value of field 'title'.
     * 
     * @return the value of field 'Title'.
     */
    public java.lang.String getTitle(
    ) {
        return this._title;
    }

    /**
     * Returns the value of field 'top'.
     * 
     * @return the value of field 'Top'.
     */
    public double getTop(
    ) {
        return this._top;
    }

    /**
     * Method hasBottom.
     * 
     * @return true if at least one Bottom has been added
     */
    public boolean hasBottom(
    ) {
        return this._hasBottom;
    }

    /**
     * Method hasLeft.
     * 
     * @return true if at least one Left has been added
     */
    public boolean hasLeft(
    ) {
        return this._hasLeft;
    }

    /**
     * Method hasRight.
     * 
     * @return true if at least one Right has been added
     */
    public boolean hasRight(
    ) {
        return this._hasRight;
    }

    /**
     * Method hasTop.
     * 
     * @return true if at least one Top has been added
     */
    public boolean hasTop(
    ) {
        return this._hasTop;
    }

    /**
     * Sets the value of field 'bottom'.
     * 
     * @param bottom the value of field 'bottom'.
     */
    public void setBottom(
            final double bottom) {
        this._bottom = bottom;
        this._hasBottom = true;
    }

    /**
     * Sets the value of field 'left'.
     * 
     * @param left the value of field 'left'.
     */
    public void setLeft(
            final double left) {
        this._left = left;
        this._hasLeft = true;
    }

    /**
     * Sets the value of field 'right'.
     * 
     * @param right the value of field 'right'.
     */
    public void setRight(
            final double right) {
        this._right = right;
        this._hasRight = true;
    }

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(
            final java.lang.String title) {
        this._title = title;
    }

    /**
     * Sets the value of field 'top'.
     * 
     * @param top the value of field 'top'.
     */
    public void setTop(
            final double top) {
        this._top = top;
        this._hasTop = true;
    }

}
