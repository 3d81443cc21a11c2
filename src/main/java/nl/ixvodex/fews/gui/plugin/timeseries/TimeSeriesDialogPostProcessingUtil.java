package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;

/**
 * Post-processing of the series that a time series display shows.
 */
public final class TimeSeriesDialogPostProcessingUtil {

    private TimeSeriesDialogPostProcessingUtil() {
    }

    /**
     * The headers with every U/V pair (a header whose post-processing names an amplitude
     * parameter, followed directly by its V header) replaced by an amplitude header and then a
     * direction header; other headers pass through in order.
     */
    public static FewsTimeSeriesHeaders convertUVToAmplitudeDirection(FewsTimeSeriesHeaders headers) {
        FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(headers.size());
        int index = 0;
        while (index < headers.size()) {
            FewsTimeSeriesHeader uHeader = headers.get(index++);
            CoveragePostProcessing postProcessing = uHeader.getTimeSeriesSet().getCoveragePostProcessing();
            if (postProcessing.getAmplitudeParameter() == Parameter.NONE) {
                result.add(uHeader);
                continue;
            }
            // Consumes the V partner.
            index++;
            result.add(uHeader.createCopyNewParameter(postProcessing.getAmplitudeParameter()));
            result.add(uHeader.createCopyNewParameter(postProcessing.getDirectionParameter()));
        }
        return result;
    }
}
