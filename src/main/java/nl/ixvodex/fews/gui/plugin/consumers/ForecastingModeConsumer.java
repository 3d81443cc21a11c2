package nl.ixvodex.fews.gui.plugin.consumers;

/**
 * A display that changes with the forecasting mode of the segment selection; the launcher tells it
 * when the mode is switched on or off.
 */
public interface ForecastingModeConsumer {
    void setForecastingMode(boolean forecasting);
}
