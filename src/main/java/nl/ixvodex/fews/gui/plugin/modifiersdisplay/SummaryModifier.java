package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

/**
 * SummaryModifier
 */


public interface SummaryModifier {

    /**
     * String applied to the property 'summary' of the TimeSeriesModifier $TimeseriesModifier type="nl.ixvodex.util.timeseries.AbstractQualifierModifier"
      <property name="constant" type="double">
      <property name="summary" type="String">
     *
     * @return summary of the modification
     */
    String getSummary();
}
