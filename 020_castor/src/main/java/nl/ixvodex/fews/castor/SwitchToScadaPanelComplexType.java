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

}
