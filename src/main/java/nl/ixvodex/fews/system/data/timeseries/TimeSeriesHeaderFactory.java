package nl.ixvodex.fews.system.data.timeseries;

import java.util.EnumSet;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.util.None;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * The header factory of a time series view as the web services use it: the view period that
 * overrules the view periods of the headers, and a filter on the headers that the view creates for
 * filters (TimeSeriesView.createTimeSeriesHeaders(Filters), forEachHeader, forEachSingleHeader).
 * The view makes its headers itself; the factory hands the view period on to it.
 */
public final class TimeSeriesHeaderFactory {
    private final TimeSeriesView view;
    private FactoryFilter factoryFilter = FactoryFilter.NONE;

    TimeSeriesHeaderFactory(TimeSeriesView view) {
        this.view = view;
    }

    public void setOverrulingViewPeriod(Period overrulingViewPeriod) {
        view.setOverrulingViewPeriod(overrulingViewPeriod);
    }

    public void setOverruleViewPeriodAlways(boolean overruleViewPeriodAlways) {
        view.setOverruleViewPeriodAlways(overruleViewPeriodAlways);
    }

    FactoryFilter getFactoryFilter() {
        return factoryFilter;
    }

    void setFactoryFilter(FactoryFilter factoryFilter) {
        assert factoryFilter != null;
        this.factoryFilter = factoryFilter;
    }

    /**
     * Restricts the headers to the given value types, time series types, locations, parameters,
     * qualifiers (NONE: only sets without qualifiers, else at least one shared), module instances,
     * time step (or a step length in ms ignoring the time zone; 0 is irregular), ensemble and member;
     * null restricts nothing. Row ids (local int ids of the stored rows) limit the view period of a
     * header to the period of its rows among them (the view applies them when it creates a header);
     * with skipHeaderWithoutRowIds a header without such rows is left out.
     */
    public static final class FactoryFilter implements None {

        private static final FactoryFilter NONE = new FactoryFilter(null, false, null, null, null, null, null, null, null, Long.MIN_VALUE, null, null);

        private final RowIdSet rowIds;
        private final boolean skipHeaderWithoutRowIds;
        private final EnumSet<TimeSeriesValueType> valueTypes;
        private final EnumSet<TimeSeriesType> timeSeriesTypes;
        private final Locations locations;
        private final Parameters parameters;
        private final Qualifiers qualifiers;
        private final ModuleInstanceDescriptors moduleInstances;
        private final TimeStep timeStep;
        private final long timeStepMillisIgnoreTimeZone;
        private final String ensembleId;
        private final String ensembleMemberId;

        public FactoryFilter(RowIdSet rowIds, boolean skipHeaderWithoutRowIds) {
            this(rowIds, skipHeaderWithoutRowIds, null, null, null, null, null, null, null, Long.MIN_VALUE, null, null);
        }

        public FactoryFilter(RowIdSet rowIds, boolean skipHeaderWithoutRowIds, EnumSet<TimeSeriesValueType> valueTypes,
                             Locations locations, Parameters parameters, Qualifiers qualifiers) {
            this(rowIds, skipHeaderWithoutRowIds, valueTypes, null, locations, parameters, qualifiers, null, null, Long.MIN_VALUE, null, null);
        }

        public FactoryFilter(RowIdSet rowIds, boolean skipHeaderWithoutRowIds,
                             EnumSet<TimeSeriesValueType> valueTypes,
                             EnumSet<TimeSeriesType> timeSeriesTypes,
                             Locations locations, Parameters parameters, Qualifiers qualifiers,
                             ModuleInstanceDescriptors moduleInstances, TimeStep timeStep, long timeStepMillisIgnoreTimeZone,
                             String ensembleId, String ensembleMemberId) {
            this.rowIds = rowIds;
            this.skipHeaderWithoutRowIds = skipHeaderWithoutRowIds;
            this.valueTypes = valueTypes;
            this.timeSeriesTypes = timeSeriesTypes;
            this.locations = locations;
            this.parameters = parameters;
            this.qualifiers = qualifiers;
            this.moduleInstances = moduleInstances;
            this.timeStep = timeStep;
            this.timeStepMillisIgnoreTimeZone = timeStepMillisIgnoreTimeZone;
            this.ensembleId = ensembleId;
            this.ensembleMemberId = ensembleMemberId;
        }

        RowIdSet getRowIds() {
            return rowIds;
        }

        boolean isSkipHeaderWithoutRowIds() {
            return skipHeaderWithoutRowIds;
        }

        boolean accepts(FewsTimeSeriesHeader header) {
            if (this == NONE) return true;
            final TimeSeriesSet set = header.getTimeSeriesSet();
            if (valueTypes != null && !valueTypes.contains(set.getValueType())) return false;
            if (timeSeriesTypes != null && !timeSeriesTypes.contains(set.getTimeSeriesType())) return false;
            if (locations != null && locations.indexOf(header.getLocation()) == -1) return false;
            if (parameters != null && parameters.indexOf(header.getParameter()) == -1) return false;
            if (qualifiers != null && (qualifiers.isNone() ? !header.getQualifierSet().isNone() : !header.getQualifierSet().containsAny(qualifiers))) return false;
            if (moduleInstances != null && !moduleInstances.contains(header.getModuleInstanceDescriptor())) return false;
            if (!contains(header.getTimeStep())) return false;
            if (ensembleId != null && !TextUtils.equals(ensembleId, header.getEnsembleMember().getEnsembleId())) return false;
            return ensembleMemberId == null || TextUtils.equals(ensembleMemberId, header.getEnsembleMember().getId());
        }

        /**
         * An explicit time step must be equal. Otherwise a step in milliseconds applies: irregular
         * matches only 0, and a step with differing minimum and maximum length never matches.
         */
        private boolean contains(TimeStep timeStep) {
            if (this.timeStep != null) return this.timeStep.equals(timeStep);
            if (timeStepMillisIgnoreTimeZone == Long.MIN_VALUE) return true;
            if (timeStep == IrregularTimeStep.INSTANCE) return timeStepMillisIgnoreTimeZone == 0L;
            final long min = timeStep.getMinimumStepMillis();
            final long max = timeStep.getMaximumStepMillis();
            if (min != max) return false;
            return min == timeStepMillisIgnoreTimeZone;
        }

        @Override
        public boolean isNone() {
            return this == NONE;
        }
    }
}
