package nl.ixvodex.fews.castor;

/**
 * Class ChartRightAxisElements.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ChartRightAxisElements implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _datumAxis.
     */
    private nl.ixvodex.fews.castor.ChartDatumAxisComplexType _datumAxis;

    /**
     * Field _rightAxis.
     */
    private java.lang.Object _rightAxis;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartRightAxisElements() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ChartDatumAxisComplexType getDatumAxis() {
        return this._datumAxis;
    }

    public java.lang.Object getRightAxis() {
        return this._rightAxis;
    }

    public void setDatumAxis(final nl.ixvodex.fews.castor.ChartDatumAxisComplexType datumAxis) {
        this._datumAxis = datumAxis;
    }

    public void setRightAxis(final java.lang.Object rightAxis) {
        this._rightAxis = rightAxis;
    }

}
