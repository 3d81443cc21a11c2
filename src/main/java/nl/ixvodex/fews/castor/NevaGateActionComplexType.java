package nl.ixvodex.fews.castor;

/**
 * Class NevaGateActionComplexType.
 */
public class NevaGateActionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _gateId;

    private double _time;


      //----------------/
     //- Constructors -/
    //----------------/

    public NevaGateActionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.NevaGateActionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gateId'.
     * 
     * @return the value of field 'GateId'.
     */
    public java.lang.String getGateId(
    ) {
        return this._gateId;
    }

    /**
     * Returns the value of field 'time'.
     * 
     * @return the value of field 'Time'.
     */
    public double getTime(
    ) {
        return this._time;
    }

    /**
     * Sets the value of field 'gateId'.
     * 
     * @param gateId the value of field 'gateId'.
     */
    public void setGateId(
            final java.lang.String gateId) {
        this._gateId = gateId;
    }

    /**
     * Sets the value of field 'time'.
     * 
     * @param time the value of field 'time'.
     */
    public void setTime(
            final double time) {
        this._time = time;
    }

}
