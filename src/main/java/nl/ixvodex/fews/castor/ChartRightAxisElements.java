package nl.ixvodex.fews.castor;

/**
 * Class ChartRightAxisElements.
 */
public class ChartRightAxisElements implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ChartAxisFormatComplexType _rightAxis;

    private nl.ixvodex.fews.castor.ChartDatumAxisComplexType _datumAxis;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartRightAxisElements() {
        super();
    } //-- nl.ixvodex.fews.castor.ChartRightAxisElements()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'datumAxis'.
     * 
     * @return the value of field 'DatumAxis'.
     */
    public nl.ixvodex.fews.castor.ChartDatumAxisComplexType getDatumAxis(
    ) {
        return this._datumAxis;
    }

    /**
     * Returns the value of field 'rightAxis'.
     * 
     * @return the value of field 'RightAxis'.
     */
    public nl.ixvodex.fews.castor.ChartAxisFormatComplexType getRightAxis(
    ) {
        return this._rightAxis;
    }

    /**
     * Sets the value of field 'datumAxis'.
     * 
     * @param datumAxis the value of field 'datumAxis'.
     */
    public void setDatumAxis(
            final nl.ixvodex.fews.castor.ChartDatumAxisComplexType datumAxis) {
        this._datumAxis = datumAxis;
    }

    /**
     * Sets the value of field 'rightAxis'.
     * 
     * @param rightAxis the value of field 'rightAxis'.
     */
    public void setRightAxis(
            final nl.ixvodex.fews.castor.ChartAxisFormatComplexType rightAxis) {
        this._rightAxis = rightAxis;
    }

}
