package nl.ixvodex.fews.gui.plugin.timeseries.table;

import nl.ixvodex.util.Period;

/**
 * Context to be shared between table models with a time of validity axis.
 */
public class TimeOfValidityContext {
    /**
     * The fields are package-private, so table models in this package read and write them
     * directly.
     */
    Period zoomPeriod;

    long timeOfValidity = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE means there has been no update yet. The constructor does not set it.
     */
    long updatedTimeOfValidity = Long.MIN_VALUE;
    byte flagSourceColumn;
    byte customFlagSource;

    /**
     * One instance is shared by several table models, so a change made through one model is seen
     * by all of them.
     */
    public TimeOfValidityContext(Period zoomPeriod, long timeOfValidity, byte flagSourceColumn, byte customFlagSource) {
        this.zoomPeriod = zoomPeriod;
        this.timeOfValidity = timeOfValidity;
        this.flagSourceColumn = flagSourceColumn;
        this.customFlagSource = customFlagSource;
    }

    public void setZoomPeriod(Period zoomPeriod) {
        this.zoomPeriod = zoomPeriod;
    }

    /**
     * Sets the time of validity.
     *
     * @param timeOfValidity the time of validity or MIN_VALUE when no there is no current time of validity
     */
    public void setTimeOfValidity(long timeOfValidity) {
        this.timeOfValidity = timeOfValidity;
    }

    public void setFlagSourceColumn(byte flagSourceColumn) {
        this.flagSourceColumn = flagSourceColumn;
    }

    public void setCustomFlagSource(byte customFlagSource) {
        this.customFlagSource = customFlagSource;
    }

    public Period getZoomPeriod() {
        return zoomPeriod;
    }

    /**
     * Returns the time of validity.
     *
     * @return the time of validity or MIN_VALUE when no there is no current time of validity
     */
    public long getTimeOfValidity() {
        return timeOfValidity;
    }

    public byte getFlagSourceColumn() {
        return flagSourceColumn;
    }

    public byte getCustomFlagSource() {
        return customFlagSource;
    }

    /**
     * Returns the updated time of validity. Whenever the time of validity was updated, this must be set
     * to the new time of validity.
     *
     * @return the updated time of validity or MIN_VALUE when this was not yet updated
     */
    public long getUpdatedTimeOfValidity() {
        return updatedTimeOfValidity;
    }

    /**
     * Sets the updated time of validity. This must be called on the model on which the time of validity was updated
     * right after the current time of validity is updated.
     *
     * @param updatedTimeOfValidity the updated time of validity or MIN_VALUE when this should be ignored for now
     */
    public void setUpdatedTimeOfValidity(long updatedTimeOfValidity) {
        this.updatedTimeOfValidity = updatedTimeOfValidity;
    }
}
