package nl.ixvodex.fews.castor;

/**
 * Class BurnInProfileTimeSeriesComplexType.
 */
public class BurnInProfileTimeSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice2 _burnInProfileTimeSeriesComplexTypeChoice2;

    private java.lang.String _parameterId;

    private nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice _burnInProfileTimeSeriesComplexTypeChoice;

    private float _initialValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public BurnInProfileTimeSeriesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'burnInProfileTimeSeriesComplexTypeChoice'.
     * 
     * @return the value of field 'BurnInProfileTimeSeriesComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice getBurnInProfileTimeSeriesComplexTypeChoice(
    ) {
        return this._burnInProfileTimeSeriesComplexTypeChoice;
    }

    /**
     * Returns the value of field 'burnInProfileTimeSeriesComplexTypeChoice2'.
     * 
     * @return the value of field 'BurnInProfileTimeSeriesComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice2 getBurnInProfileTimeSeriesComplexTypeChoice2(
    ) {
        return this._burnInProfileTimeSeriesComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'initialValue'.
     * 
     * @return the value of field 'InitialValue'.
     */
    public float getInitialValue(
    ) {
        return this._initialValue;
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

}
