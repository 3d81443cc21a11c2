/*
 * Checks each point of a series against a location's hard and soft limits, which may vary with
 * time. Points past a hard limit are set unreliable and points past only a soft limit are set
 * doubtful. The fields keep the most extreme max and min violations found so far, and getViolation
 * returns them. The fields are never reset, so results add up over repeated validate calls on one
 * instance.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Validator class for extreme value.
 */
class ExtremValueValidator implements Validator {

    /**
     * Once "hard", it stays "hard" for this instance, and later soft violations can no longer
     * replace the stored violations.
     */
    private String violationType = "";
    private Violation violationMax = null;
    private Violation violationMin = null;

    public boolean validate(ValidationRuleSet config, TimeSeriesArray series) {
        Location location =   ((FewsTimeSeriesHeader) series.getHeader()).getLocation();
        int index = config.getExtremeValueIndex(location);
        // An index of -1 means the location has no extreme-value rule, so nothing is checked or
        // flagged.
        if (index == -1) {
            return false;
        }

        boolean violation = false;
        int n = series.size();
        for (int i = 0; i < n; i++) {
            // A nonzero flag source means the point's flag was set elsewhere, and that flag is
            // kept.
            if (series.getFlagSource(i) != 0) continue;   //keep original validation
            byte flag = series.getFlag(i); 
            float value = series.getValue(i);
            if (TimeSeriesArray.isUnreliable(flag))  continue; 

            long time = series.getTime(i);
            // Hard limits are tested before soft ones, so a value beyond both is marked unreliable
            // rather than doubtful.
            if (value > config.getHardMax(index, time)) {
                // Hard max boundary violated
                series.setValueUnreliable(i);
                violation = true;
                violationType = "hard";
                // Only a larger value replaces the stored max, so the peak exceedance is kept.
                if (violationMax == null || value > violationMax.getValue()) {
                    violationMax = new Violation("HardLimit", "max", config.getHardMax(index, time), value, time);
                }
            } else if (value < config.getHardMin(index, time)) {
                // Hard min boundary violated
                series.setValueUnreliable(i);
                violationType = "hard";
                violation = true;
                if (violationMin == null || value < violationMin.getValue() ) {
                    violationMin = new Violation("HardLimit", "min", config.getHardMin(index, time), value, time);
                }
            } else if (value > config.getSoftMax(index, time)) {
                // Soft max boundary violated
                series.setValueDoubtful(i); //set to doubtful
                // With soft max 10 and hard max 20, values 25 then 15 give a stored hard violation
                // at 25; 15 is still marked doubtful, but it is not stored.
                if (!violationType.equalsIgnoreCase("hard")) {
                    violationType = "soft";
                    if (violationMax == null || value > violationMax.getValue()) {
                        violationMax = new Violation("SoftLimit", "max", config.getSoftMax(index, time), value, time);
                    }
                }
                violation = true;
            } else if (value < config.getSoftMin(index, time)) {
                // Soft min boundary violated
                series.setValueDoubtful(i); //set to doubtful
                if (!violationType.equalsIgnoreCase("hard")) {
                    violationType = "soft";
                    if (violationMin == null || value < violationMin.getValue()) {
                        violationMin = new Violation("SoftLimit", "min", config.getSoftMin(index, time), value, time);
                    }
                }
                violation = true;

            }
        }
        return violation;
    }

    /**
     * Returns zero to two entries, with the max violation before the min violation.
     */
    public Violation[] getViolation() {
        ArrayList list = new ArrayList();
        if (violationMax!=null) list.add(violationMax);
        if (violationMin!=null) list.add(violationMin);
        return (Violation[])   list.toArray(new Violation[list.size()]);
    }

    public String toString() {
        return this.getClass().getName();
    }
}
