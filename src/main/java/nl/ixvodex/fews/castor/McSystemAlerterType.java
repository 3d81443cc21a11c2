package nl.ixvodex.fews.castor;

/**
 * Class McSystemAlerterType.
 */
public class McSystemAlerterType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _alerts.
     */
    private nl.ixvodex.fews.castor.AlertsType _alerts;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'alerts'.
     * 
     * @return the value of field 'Alerts'.
     */
    public nl.ixvodex.fews.castor.AlertsType getAlerts() {
        return this._alerts;
    }

    /**
     * Sets the value of field 'alerts'.
     * 
     * @param alerts the value of field 'alerts'.
     */
    public void setAlerts(final nl.ixvodex.fews.castor.AlertsType alerts) {
        this._alerts = alerts;
    }

}
