package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsChoice4.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ShapeLayerElementsChoice4 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _pointIconId.
     */
    private java.lang.String _pointIconId;

    /**
     * Field _pointSize.
     */
    private java.lang.String _pointSize;

    /**
     * keeps track of state for field: _pointSize
     */
    private boolean _has_pointSize;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsChoice4() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getPointIconId() {
        return this._pointIconId;
    }

    public void setPointIconId(final java.lang.String pointIconId) {
        this._pointIconId = pointIconId;
    }

    public java.lang.String getPointSize() {
        return this._pointSize;
    }

    public boolean hasPointSize() {
        return this._has_pointSize;
    }

    public void setPointSize(final java.lang.String pointSize) {
        this._pointSize = pointSize;
        this._has_pointSize = true;
    }

}
