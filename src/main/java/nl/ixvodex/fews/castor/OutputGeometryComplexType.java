package nl.ixvodex.fews.castor;

/**
 * Class OutputGeometryComplexType.
 */
public class OutputGeometryComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _xCellSize;

    private java.lang.String _xMax;

    private java.lang.String _xMin;

    private java.lang.String _yCellSize;

    private java.lang.String _yMax;

    private java.lang.String _yMin;


      //----------------/
     //- Constructors -/
    //----------------/

    public OutputGeometryComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OutputGeometryComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'xCellSize'.
     * 
     * @return the value of field 'XCellSize'.
     */
    public java.lang.String getXCellSize(
    ) {
        return this._xCellSize;
    }

    /**
     * Returns the value of field 'xMax'.
     * 
     * @return the value of field 'XMax'.
     */
    public java.lang.String getXMax(
    ) {
        return this._xMax;
    }

    /**
     * Returns the value of field 'xMin'.
     * 
     * @return the value of field 'XMin'.
     */
    public java.lang.String getXMin(
    ) {
        return this._xMin;
    }

    /**
     * Returns the value of field 'yCellSize'.
     * 
     * @return the value of field 'YCellSize'.
     */
    public java.lang.String getYCellSize(
    ) {
        return this._yCellSize;
    }

    /**
     * Returns the value of field 'yMax'.
     * 
     * @return the value of field 'YMax'.
     */
    public java.lang.String getYMax(
    ) {
        return this._yMax;
    }

    /**
     * Returns the value of field 'yMin'.
     * 
     * @return the value of field 'YMin'.
     */
    public java.lang.String getYMin(
    ) {
        return this._yMin;
    }

    /**
     * Sets the value of field 'xCellSize'.
     * 
     * @param xCellSize the value of field 'xCellSize'.
     */
    public void setXCellSize(
            final java.lang.String xCellSize) {
        this._xCellSize = xCellSize;
    }

    /**
     * Sets the value of field 'xMax'.
     * 
     * @param xMax the value of field 'xMax'.
     */
    public void setXMax(
            final java.lang.String xMax) {
        this._xMax = xMax;
    }

    /**
     * Sets the value of field 'xMin'.
     * 
     * @param xMin the value of field 'xMin'.
     */
    public void setXMin(
            final java.lang.String xMin) {
        this._xMin = xMin;
    }

    /**
     * Sets the value of field 'yCellSize'.
     * 
     * @param yCellSize the value of field 'yCellSize'.
     */
    public void setYCellSize(
            final java.lang.String yCellSize) {
        this._yCellSize = yCellSize;
    }

    /**
     * Sets the value of field 'yMax'.
     * 
     * @param yMax the value of field 'yMax'.
     */
    public void setYMax(
            final java.lang.String yMax) {
        this._yMax = yMax;
    }

    /**
     * Sets the value of field 'yMin'.
     * 
     * @param yMin the value of field 'yMin'.
     */
    public void setYMin(
            final java.lang.String yMin) {
        this._yMin = yMin;
    }

}
