package nl.ixvodex.fews.castor;

/**
 * Class RotatedCartesianComplexType.
 */
public class RotatedCartesianComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _counterClockwiseAngle;

    private java.util.List<java.lang.Object> _geoDatumList;

    private double _x;

    private double _y;


      //----------------/
     //- Constructors -/
    //----------------/

    public RotatedCartesianComplexType() {
        super();
        this._geoDatumList = new java.util.ArrayList<java.lang.Object>();
    } //-- nl.ixvodex.fews.castor.RotatedCartesianComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addGeoDatum.
     * 
     * @param vGeoDatum
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGeoDatum(
            final java.lang.Object vGeoDatum)
    throws java.lang.IndexOutOfBoundsException {
        this._geoDatumList.add(vGeoDatum);
    }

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
     * Method getGeoDatum.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.Object[] getGeoDatum(
    ) {
        java.lang.Object[] array = new java.lang.Object[0];
        return (java.lang.Object[]) this._geoDatumList.toArray(array);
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
