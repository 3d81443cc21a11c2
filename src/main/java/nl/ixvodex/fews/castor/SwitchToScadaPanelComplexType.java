package nl.ixvodex.fews.castor;

/**
 * Class SwitchToScadaPanelComplexType.
 */
public class SwitchToScadaPanelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _scadaDisplayInstanceDescriptor;

    private java.lang.String _scadaPanelId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SwitchToScadaPanelComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SwitchToScadaPanelComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'scadaDisplayInstanceDescriptor'.
     * 
     * @return the value of field 'ScadaDisplayInstanceDescriptor'.
     */
    public java.lang.String getScadaDisplayInstanceDescriptor(
    ) {
        return this._scadaDisplayInstanceDescriptor;
    }

    /**
     * Returns the value of field 'scadaPanelId'.
     * 
     * @return the value of field 'ScadaPanelId'.
     */
    public java.lang.String getScadaPanelId(
    ) {
        return this._scadaPanelId;
    }

    /**
     * Sets the value of field 'scadaDisplayInstanceDescriptor'.
     * 
     * @param scadaDisplayInstanceDescriptor the value of field 'scadaDisplayInstanceDescriptor'.
     */
    public void setScadaDisplayInstanceDescriptor(
            final java.lang.String scadaDisplayInstanceDescriptor) {
        this._scadaDisplayInstanceDescriptor = scadaDisplayInstanceDescriptor;
    }

    /**
     * Sets the value of field 'scadaPanelId'.
     * 
     * @param scadaPanelId the value of field 'scadaPanelId'.
     */
    public void setScadaPanelId(
            final java.lang.String scadaPanelId) {
        this._scadaPanelId = scadaPanelId;
    }

}
