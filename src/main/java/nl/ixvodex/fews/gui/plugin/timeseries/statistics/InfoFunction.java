/*
 * Answers one piece of information about a time series, chosen by the function type: the series
 * itself, its location ID or name, its parameter ID, the name of the first module instance
 * descriptor, or the parameter text. Every case except INFO returns null on a null series or
 * header. Types without a case also give null.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class InfoFunction extends DescriptiveStatisticalFunction {

    protected InfoFunction(String groupName, FunctionType functionType) {
        super(groupName, functionType, 0.0, false);
    }

    public Object calculate(final TimeSeriesArray source) {
        final FunctionType functionType = getFunctionType();

                switch (functionType) {
                    case INFO:
                        // INFO passes the series through, even when it is null.
                        return source;
                    case INFOLOCATIONID:
                        if (source == null || source.getHeader() == null)
                            return null;
                        return source.getHeader().getLocationId();
                    case INFOLOCATIONNAME:
                        if (source == null || source.getHeader() == null)
                            return null;
                        return source.getHeader().getLocationName();
                    case INFOMODULEINSTANCE:
                        if (source == null || source.getHeader() == null)
                            return null;
                        // The module instance and parameter cases need the header to be a
                        // FewsTimeSeriesHeader; any other header type gives null.
                        if (!(source.getHeader() instanceof FewsTimeSeriesHeader))
                            return null;
                        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) source.getHeader();
                        // A missing time series set or an empty descriptor list gives null, so
                        // get(0) below runs only on a non-empty list.
                        if (header.getTimeSeriesSet() == null || header.getTimeSeriesSet().getModuleInstanceDescriptors() == null || header.getTimeSeriesSet().getModuleInstanceDescriptors().size() == 0)
                            return null;

                        return header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0).getName();
                    case INFOPARAMETERID:
                        if (source == null || source.getHeader() == null)
                            return null;
                        return source.getHeader().getParameterId();
                    case INFOPARAMETERNAME:
                        if (source == null || source.getHeader() == null)
                            return null;
                        if (!(source.getHeader() instanceof FewsTimeSeriesHeader))
                            return null;
                        FewsTimeSeriesHeader header2 = (FewsTimeSeriesHeader) source.getHeader();
                        // The text comes from the header's Parameter object through toString, not
                        // from getParameterName.
                        return header2.getParameter().toString();
                    default:
                        return null;
                }
    }

}
