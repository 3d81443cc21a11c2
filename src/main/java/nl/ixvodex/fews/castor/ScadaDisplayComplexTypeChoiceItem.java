package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Holds the two alternatives of one choice: an inline panel or a panel id. The class accepts both
 * being set at once; the choice rule is enforced only by its descriptor during validation and
 * marshalling.
 */
@SuppressWarnings("ALL")
public class ScadaDisplayComplexTypeChoiceItem implements Serializable {
    private ScadaPanelComplexType _scadaPanel;

    private String _scadaPanelId;

    public ScadaDisplayComplexTypeChoiceItem() {
        super();
    }

    /**
     * Returns the value of field 'scadaPanel'.
     * 
     * @return the value of field 'ScadaPanel'.
     */
    public ScadaPanelComplexType getScadaPanel() {
        return this._scadaPanel;
    }

    /**
     * Returns the value of field 'scadaPanelId'.
     * 
     * @return the value of field 'ScadaPanelId'.
     */
    public String getScadaPanelId() {
        return this._scadaPanelId;
    }

    /**
     * Sets the value of field 'scadaPanel'.
     * 
     * @param scadaPanel the value of field 'scadaPanel'.
     */
    public void setScadaPanel(ScadaPanelComplexType scadaPanel) {
        this._scadaPanel = scadaPanel;
    }

    /**
     * Sets the value of field 'scadaPanelId'.
     * 
     * @param scadaPanelId the value of field 'scadaPanelId'.
     */
    public void setScadaPanelId(String scadaPanelId) {
        this._scadaPanelId = scadaPanelId;
    }

}
