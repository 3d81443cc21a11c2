package nl.ixvodex.fews.gui.plugin.consumers;

import nl.ixvodex.fews.gui.plugin.information.ForecasterAidType;

/**
 * A display that follows the forecaster aid chosen in the explorer; the launcher tells it when
 * another aid is selected.
 */
public interface ForecasterAidSelectionConsumer {
    void setForecastAid(ForecasterAidType aidType);
}
