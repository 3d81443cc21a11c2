package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;

/**
 * Header of a series of a historical event: the header of the series it is shown with, plus the
 * name of the event. Headers of different events are not equal.
 */
public class HistoricalEventHeader extends FewsTimeSeriesHeader {
    private final String name;

    public HistoricalEventHeader(FewsTimeSeriesHeader header, String name) {
        super(header);
        if (name == null) throw new IllegalArgumentException("name == null");
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(FewsTimeSeriesHeader that) {
        if (!super.equals(that)) return false;
        return name.equals(((HistoricalEventHeader) that).name);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + name.hashCode();
    }
}
