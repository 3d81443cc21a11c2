package nl.ixvodex.fews.castor;

/**
 * Class RotatedCartesianComplexType.
 */
public class RotatedCartesianComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _counterClockwiseAngle;

    private java.lang.String _geoDatum;

    private double _x;

    private double _y;


      //----------------/
     //- Constructors -/
    //----------------/

    public RotatedCartesianComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RotatedCartesianComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'counterClockwiseAngle'.
     * 
     * @return the value of field 'CounterClockwiseAngle'.
     */
    public double getCounterClockwiseAngle(
    ) {
        return this._counterClockwiseAngle;
    }

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'x'.
     * 
     * @return the value of field 'X'.
     */
    public double getX(
    ) {
        return this._x;
    }

    /**
     * Returns the value of field 'y'.
     * 
     * @return the value of field 'Y'.
     */
    public double getY(
    ) {
        return this._y;
    }

    /**
     * Sets the value of field 'counterClockwiseAngle'.
     * 
     * @param counterClockwiseAngle the value of field 'counterClockwiseAngle'.
     */
    public void setCounterClockwiseAngle(
            final double counterClockwiseAngle) {
        this._counterClockwiseAngle = counterClockwiseAngle;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'x'.
     * 
     * @param x the value of field 'x'.
     */
    public void setX(
            final double x) {
        this._x = x;
    }

    /**
     * Sets the value of field 'y'.
     * 
     * @param y the value of field 'y'.
     */
    public void setY(
            final double y) {
        this._y = y;
    }

}
