/*
 * Builds the display name of a lookup-table time series and prepares the time series view used to
 * load such series. Names combine a type label, an optional location and the qualifiers. The view
 * is reused while still current and is reconfigured on every call.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public final class LookupTableDisplayUtils
{
    private LookupTableDisplayUtils()
    {
    }

    /**
     * Example: a rating curve at location short name A with qualifiers q1 and q2 gives "  Rating
     * Curve   A   q1;q2". Other tables use the short names of domain parameter 0 and of the
     * parameter, joined by a dash. The header must be a FewsTimeSeriesHeader.
     */
    public static String getLookupTableName(final TimeSeriesArray timeSeriesArray, final RegionParameters parameters, final boolean showLocation)
    {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
        final String typeName;
        if(timeSeriesArray.isRatingCurve())
            typeName = "  Rating Curve";
        else
            typeName = "  " + parameters.get(header.getDomainParameterId(0)).getShortName() + "-" + header.getParameter().getShortName();
        String name = typeName;
        if(showLocation)
            name += "   " + header.getLocation().getShortName();
        if(header.getQualifierCount() > 0)
            name += "   " + getQualifiers(header);
        return name;
    }

    public static TimeSeriesView updateLookupTablesTimeSeriesView(final TimeSeriesView view,
                                                                      final FewsEnvironment environment,
                                                                      final long systemTime,
                                                                      final boolean displayUnitsUsed,
                                                                      final boolean localDatum) throws DataStoreException
    {
        final SystemActivityDescriptor systemActivityDescriptor = environment.getSelection().getSystemActivityDescriptor();
        final TimeSeriesView updatedView;
        // The view is replaced when there is none, when it was created for another system activity
        // descriptor (compared by reference), or when it has another system time. The settings
        // below are applied in every case.
        if(view == null ||
            view.getCreatorSystemActivityDescriptor() != systemActivityDescriptor ||
            view.getSystemTime() != systemTime)
        {
            updatedView = environment.createTimeSeriesView(systemTime);
        }
        else
            updatedView = view;
        updatedView.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
        updatedView.setOverruleViewPeriodAlways(true);
        updatedView.setDisplayUnitsUsed(displayUnitsUsed);
        updatedView.setLocalDatum(localDatum);
        updatedView.setExtendIrregularTimeStepPeriod(true);
        return updatedView;
    }

    private static String getQualifiers(final FewsTimeSeriesHeader header)
    {
        final String[] qualifierIds = new String[header.getQualifierCount()];
        for(int i = 0; i < header.getQualifierCount(); ++i)
            qualifierIds[i] = header.getQualifierId(i);
        // A single qualifier is returned as is and more are joined with semicolons. This is only
        // called when the count is above zero, so index 0 exists.
        if(qualifierIds.length < 2)
            return qualifierIds[0];
        else
            return TextUtils.join(qualifierIds, ';');
    }
}
