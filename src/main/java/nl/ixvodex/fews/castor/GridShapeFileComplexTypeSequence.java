package nl.ixvodex.fews.castor;

/**
 * Class GridShapeFileComplexTypeSequence.
 */
public class GridShapeFileComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _x;

    private java.lang.String _y;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridShapeFileComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.GridShapeFileComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'x'.
     * 
     * @return the value of field 'X'.
     */
    public java.lang.String getX(
    ) {
        return this._x;
    }

    /**
     * Returns the value of field 'y'.
     * 
     * @return the value of field 'Y'.
     */
    public java.lang.String getY(
    ) {
        return this._y;
    }

    /**
     * Sets the value of field 'x'.
     * 
     * @param x the value of field 'x'.
     */
    public void setX(
            final java.lang.String x) {
        this._x = x;
    }

    /**
     * Sets the value of field 'y'.
     * 
     * @param y the value of field 'y'.
     */
    public void setY(
            final java.lang.String y) {
        this._y = y;
    }

}
