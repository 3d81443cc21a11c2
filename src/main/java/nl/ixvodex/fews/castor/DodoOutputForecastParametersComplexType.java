package nl.ixvodex.fews.castor;

/**
 * Class DodoOutputForecastParametersComplexType.
 */
public class DodoOutputForecastParametersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _simulatedDischarge;

    private java.lang.String _updatedDischarge;

    private java.lang.String _floodPlainStorage;


      //----------------/
     //- Constructors -/
    //----------------/

    public DodoOutputForecastParametersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DodoOutputForecastParametersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'floodPlainStorage'.
     * 
     * @return the value of field 'FloodPlainStorage'.
     */
    public java.lang.String getFloodPlainStorage(
    ) {
        return this._floodPlainStorage;
    }

    /**
     * Returns the value of field 'simulatedDischarge'.
     * 
     * @return the value of field 'SimulatedDischarge'.
     */
    public java.lang.String getSimulatedDischarge(
    ) {
        return this._simulatedDischarge;
    }

    /**
     * Returns the value of field 'updatedDischarge'.
     * 
     * @return the value of field 'UpdatedDischarge'.
     */
    public java.lang.String getUpdatedDischarge(
    ) {
        return this._updatedDischarge;
    }


    public void setSimulatedDischarge(final java.lang.String simulatedDischarge) {
        this._simulatedDischarge = simulatedDischarge;
    }

    public void setUpdatedDischarge(final java.lang.String updatedDischarge) {
        this._updatedDischarge = updatedDischarge;
    }

    public void setFloodPlainStorage(final java.lang.String floodPlainStorage) {
        this._floodPlainStorage = floodPlainStorage;
    }
}
