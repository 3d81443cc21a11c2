package nl.ixvodex.fews.castor;

/**
 * Class LocationSetShapeFileComplexTypeSequence.
 */
public class LocationSetShapeFileComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _x;

    private java.lang.String _y;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetShapeFileComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationSetShapeFileComplexTypeSequence()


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

}
