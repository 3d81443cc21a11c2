/*
 * Wraps a time series header with an equality that can ignore the location. Two headers are equal
 * when their key fields match, with or without the location as chosen at construction, and their
 * module instance ids match. Any FewsTimeSeriesHeader can be compared, not only this subclass.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesHeaderUtils;

public class TSDTimeSeriesHeader extends FewsTimeSeriesHeader {
    private final boolean locationSignificant;

    public TSDTimeSeriesHeader(FewsTimeSeriesHeader source, boolean locationSignificant) {
        super(source);
        this.locationSignificant = locationSignificant;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (!(o instanceof FewsTimeSeriesHeader)) return false;
        FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) o;
        if (locationSignificant) {
            if (!TimeSeriesHeaderUtils.keysEquals(this, h)) return false;
        } else {
            if (!TimeSeriesHeaderUtils.keysEqualsIgnoreLocation(this, h)) return false;
        }
        // The module instance id is compared in addition to the key fields in both modes.
        return TextUtils.equals(getModuleInstanceDescriptor().getId(), h.getModuleInstanceDescriptor().getId());
    }
}
