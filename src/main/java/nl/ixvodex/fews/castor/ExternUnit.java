package nl.ixvodex.fews.castor;

/**
 * Class ExternUnit.
 */
public class ExternUnit implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterId;

    private boolean _cumulativeSum;

    private java.lang.String _unit;

    private boolean _cumulativeMean;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternUnit() {
        super();
    } //-- nl.ixvodex.fews.castor.ExternUnit()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'cumulativeMean'.
     * 
     * @return the value of field 'CumulativeMean'.
     */
    public boolean getCumulativeMean(
    ) {
        return this._cumulativeMean;
    }

    /**
     * Returns the value of field 'cumulativeSum'.
     * 
     * @return the value of field 'CumulativeSum'.
     */
    public boolean getCumulativeSum(
    ) {
        return this._cumulativeSum;
    }

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

    /**
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'Unit'.
     */
    public java.lang.String getUnit(
    ) {
        return this._unit;
    }

}
