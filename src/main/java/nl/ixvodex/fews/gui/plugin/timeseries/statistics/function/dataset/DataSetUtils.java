/*
 * Static helpers for statistics datasets: an order-independent comparison of two collections'
 * headers, and a multi-line caption built from one series header.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class DataSetUtils {

    private DataSetUtils() {}

    /**
     * True only for two non-null collections of equal size where every header of the first is
     * found in the second through its header lookup; positions are not compared.
     */
    public static boolean headersEqualsIgnoreOrder(TimeSeriesArrays dataSet1, TimeSeriesArrays dataSet2) {
        if (dataSet1 == null || dataSet2 == null) return false;
        if (dataSet1.size() != dataSet2.size()) return false;
        for (int i = 0; i < dataSet1.size(); i++) {
            if (dataSet2.get(dataSet1.get(i).getHeader()) == null) return false;
        }
        return true;
    }

    /**
     * Parts separated by "\n" and "\r": parameter, unit in brackets, location, location id, then
     * ensemble id and member for non-main ensembles. The final substring drops the last character,
     * i.e. the separator after the location id or the space after the member id.
     */
    public static String getTimeSeriesHeaderCaption(TimeSeriesHeader header) {
        FewsEnvironment environment = FewsInstance.getEnvironment();
        StringBuilder caption = new StringBuilder(20);
        caption.append(environment.getIdNameDescription(header.getParameterId(), header.getParameterName(), null)
                + "\n");
        caption.append("(" + header.getUnit() + ")\r");
        caption.append(environment.getIdNameDescription(null, header.getLocationName(), header.getLocationDescription())
                + "\n");
        caption.append(header.getLocationId() + "\r");
        if (!header.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId())) {
            caption.append(header.getEnsembleId());
            caption.append("\n" + header.getEnsembleMemberId() + " ");
        }
        return caption.substring(0, caption.length() - 1);
    }
}
