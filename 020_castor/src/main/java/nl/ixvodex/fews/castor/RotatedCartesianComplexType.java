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

}
