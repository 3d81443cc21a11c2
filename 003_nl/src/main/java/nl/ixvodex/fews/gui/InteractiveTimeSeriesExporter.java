/*
 * Runs an interactive export of the time series picked in the explorer. run asks the user for a
 * period, module instances, reliabilities, statuses and a flag source column in a
 * PeriodEditorDialog, then builds a TimeSeriesView and reads the matching headers. It filters the
 * read arrays, first by the chosen flag source column and then by reliability and status, and
 * hands the result to FewsGuiUtil for export in one of the configured formats. The static filter
 * methods copy surviving points into new arrays, keeping each point's flags, comments, column flag
 * sources and ranges.
 */
package nl.ixvodex.fews.gui;

import java.awt.Frame;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.PeriodEditorDialog;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArraySegmentIterator;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Task in charge of actually executing the export of the timeseries.
 */
public class InteractiveTimeSeriesExporter {
    private static final Logger log = LogManager.getLogger();

    private Frame parentWindow;
    private DataStore dataStore;
    private RegionConfig regionConfig;
    private FewsExplorerSelection selection;
    /**
     * The system time is fixed when the exporter is built, so the default period and the relative
     * view period are both measured from that instant.
     */
    private long systemTime;
    private SimpleDateFormat dateFormat;

    /**
     * Copies the environment's frame, data store, region config, selection, system time and date
     * format into fields so run needs nothing more from the environment.
     */
    public InteractiveTimeSeriesExporter(final FewsEnvironment environment) {
        //noinspection ConstantConditions
        Arguments.require.notNull(environment);

        this.parentWindow = environment.getExplorerFrame();
        this.dataStore = environment.getDataStore();
        this.regionConfig = environment.getRegionConfig();
        this.selection = environment.getSelection();
        this.systemTime = environment.getSystemTime();
        this.dateFormat = environment.getDateFormat();
    }

    /**
     * Returns true only once the data has been passed to the export; it returns false when nothing
     * is selected, the dialog is cancelled, the view or read fails, or no point survives the
     * filters.
     */
    public boolean run() throws Exception {
        TimeSeriesSets timeSeriesSets = selection.getTimeSeriesSets(true);
        if(timeSeriesSets.size() < 1) {
            JOptionPane.showMessageDialog(parentWindow, Messages.get("ExportTimeSeries.NoSelection"), Messages.get("ExportTimeSeries.Title"), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // The module list offered in the dialog holds one entry per distinct module-instance
        // descriptor string; its length is later compared with the user's choice.
        final String[] modulesList = getModulesList(timeSeriesSets);
        // All three statuses are preselected; the array is replaced with the user's choice once
        // the dialog closes.
        Status[] selectedStatus = new Status[] {Status.ORIGINAL, Status.COMPLETED, Status.CORRECTED};
        PeriodEditorDialog editor = new PeriodEditorDialog(parentWindow,true,false, regionConfig);
        editor.setDateTimePattern(dateFormat.toPattern());
        // default period: the last ten days
        editor.setPeriod(new Period(systemTime - 864000000L, systemTime));
        editor.setDefaultPeriod(new Period(systemTime - 864000000L, systemTime));
        editor.setModuleInstanceList(modulesList);

        ConfigFile explorerConfigFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
        ExplorerComplexType explorerComplexType = (ExplorerComplexType)explorerConfigFile.unmarshal(ExplorerComplexType.class);
        // Export formats, and the permissions that unlock doubtful and unreliable data, come from
        // the default explorer system config file.
        InteractiveExportFormats exportFormats = InteractiveExportFormats.createFromCastor(explorerComplexType.getInteractiveExportFormats(),regionConfig.getFlagSourceColumns(), regionConfig.getAttributeDefs(), explorerConfigFile);

        // RELIABLE and MISSING are always offered, while DOUBTFUL and UNRELIABLE are added only
        // when the user holds the matching export permission.
        List<Reliability> relList = new ArrayList<Reliability>();
        relList.add(Reliability.RELIABLE);
        if (Permissions.getInstance().hasPermission(exportFormats.getExportDoubtfulPermission())) {
            relList.add(Reliability.DOUBTFUL);
        }
        if (Permissions.getInstance().hasPermission(exportFormats.getExportUnreliablePermission())) {
            relList.add(Reliability.UNRELIABLE);
        }
        relList.add(Reliability.MISSING);

        editor.setReliabilityList(relList.toArray());
        editor.setStatusList(selectedStatus);
        editor.setVisible(true);

        // The choices below are read right after setVisible returns, so the dialog has been closed
        // by then.
        if (editor.isCanceled()) return false;

        Period period = editor.getPeriod();
        String[] modules = editor.getSelectedModuleList();

        Set<String> modulesFilter = null;
        // A module filter is built only when the user left out some modules; with every module
        // kept, the selection's own time series sets are read unfiltered.
        if(modules.length != modulesList.length) {
            modulesFilter = new LinkedHashSet<String>(Arrays.asList(modules));
            timeSeriesSets = createFilteredTimeSeriesSets(selection, modules);
        }
        Reliability[] selReliability = editor.getSelectedReliability();
        selectedStatus = editor.getSelectedStatus();

        // The wait cursor is reset on every exit path below before a message is shown.
        parentWindow.setCursor(Cursors.ARROW_WAIT);
        // The chosen period is turned into a relative period against systemTime and resolved back
        // against the same time inside createTimeSeriesView.
        final TimeSeriesView view = createTimeSeriesView(dataStore, regionConfig, selection, RelativePeriod.toRelativePeriod(period, systemTime), systemTime);
        if(view == null) {
            parentWindow.setCursor(null);
            JOptionPane.showMessageDialog(parentWindow, Messages.get("ExportTimeSeries.Failed"));
            return false;
        }
        view.setTaskRunSelection(selection.getTaskRunDescriptors());
        view.setRemoveDuplicateTimeSeries(true);
        TimeSeriesArrays timeSeriesProperties = readTimeSeriesArrays(view, period, timeSeriesSets, selection.getFilters(), modulesFilter);
        if(timeSeriesProperties == null) {
            parentWindow.setCursor(null);
            JOptionPane.showMessageDialog(parentWindow, Messages.get("ExportTimeSeries.Failed"));
            return false;
        }
        // The flag source column filter runs first, so the reliability and status filter only sees
        // points with a non-zero code in that column.
        if(editor.getSelectedFlagSourceColumn() != FlagSourceColumn.NONE) {
             timeSeriesProperties = filterTimeSeriesByFlagSourceColumn(editor.getSelectedFlagSourceColumn(), timeSeriesProperties);
        }
        timeSeriesProperties = filterTimeSeriesByReliabilityAndStatus(selReliability, selectedStatus, timeSeriesProperties);
        parentWindow.setCursor(null);

        if(timeSeriesProperties.size() == 0) {
            JOptionPane.showMessageDialog(parentWindow, Messages.get("ExportTimeSeries.NoMatchFound"));
            return false;
        }
        if(timeSeriesProperties == null) {
            JOptionPane.showMessageDialog(parentWindow, Messages.get("ExportTimeSeries.Failed"));
            return false;
        }

        boolean canExportDoubtful = Arrays.binarySearch(selReliability, Reliability.UNRELIABLE) >= 0;
        boolean canExportMissing = Arrays.binarySearch(selReliability, Reliability.MISSING) >= 0;

        FewsGuiUtil.exportTimeSeriesFromGui(parentWindow, dataStore.getConfig(), regionConfig,
                timeSeriesProperties, canExportDoubtful, canExportMissing,
                editor.getSelectedFlagSourceColumn(), exportFormats, null);

        return true;
    }

    private TimeSeriesArrays filterTimeSeriesByReliabilityAndStatus(
            Reliability[] reliability, Status[] selectedStatus,
            TimeSeriesArrays data) {
        // Arrays that are empty on input, or that have no points left after filtering, are left
        // out of the result.
        TimeSeriesArrays tsaFlagged = new TimeSeriesArrays(data.getHeaderClass(), data.size());
        for(int i = 0, n = data.size(); i < n; i++) {
            TimeSeriesArray tsa = data.get(i);
            if(tsa.size() > 0) {
                TimeSeriesArray flagged = getTimeSeriesArrayFilteredByFlags(tsa, reliability, selectedStatus);
                if(flagged.size() > 0) tsaFlagged.add(flagged);
            }
        }
        return tsaFlagged;
    }

    private TimeSeriesArrays filterTimeSeriesByFlagSourceColumn(
            FlagSourceColumn flagSourceColumn, 
            TimeSeriesArrays data) {
        // Works like the reliability filter: empty input arrays and arrays with no marked points
        // are dropped.
        TimeSeriesArrays tsaFlagged = new TimeSeriesArrays(data.getHeaderClass(), data.size());
        for(int i = 0, n = data.size(); i < n; i++) {
            TimeSeriesArray tsa = data.get(i);
            if(tsa.size() > 0) {
                TimeSeriesArray flagged = getTimeSeriesArrayFilteredByFlagSourceColumn(tsa, flagSourceColumn);
                if(flagged.size() > 0) tsaFlagged.add(flagged);
            }
        }
        return tsaFlagged;
    }

    /**
     * Keeps the first occurrence of each descriptor string, so the list follows the order of the
     * time series sets.
     */
    private String[] getModulesList(final TimeSeriesSets timeSeriesSets) {
        final ArrayList<String> keys = new ArrayList<String>();
        for(int i = 0; i < timeSeriesSets.size(); i++) {
            final String key = timeSeriesSets.get(i).getModuleInstanceDescriptors().toString();
            if(!keys.contains(key)) keys.add(key);
        }
        return Clasz.strings.newArrayFrom(keys);
    }

    private TimeSeriesSets createTimeSeriesSets(FewsExplorerSelection selection) {
        return selection.getFilters().createTimeSeriesSets(selection.getParameters(), selection.getLocations(), new HashMap<String, int[]>());
    }

    /**
     * Rebuilds the sets from the selection's filters, parameters and locations, limited to the
     * named module instances.
     */
    private TimeSeriesSets createFilteredTimeSeriesSets(FewsExplorerSelection selection, String[] moduleInstances) {
        return selection.getFilters().createTimeSeriesSets(selection.getParameters(), selection.getLocations(), moduleInstances, new HashMap<String, int[]>());
    }

    /**
     * Returns null instead of throwing when the data store cannot create the view; run treats null
     * as a failed export.
     */
    private TimeSeriesView createTimeSeriesView(final DataStore dataStore, final RegionConfig regionConfig, FewsExplorerSelection selection, RelativePeriod viewPeriod, long systemTime) {
        try{
            TimeSeriesView view = dataStore.createTimeSeriesView(selection.getSystemActivityDescriptor(), regionConfig, systemTime);
            // The view period is always overruled by the user's period, geometry and relations are
            // valid at any time, and missing simulated historical and forecast series are hidden.
            view.setOverrulingViewPeriod(viewPeriod.getPeriod(systemTime));
            view.setOverruleViewPeriodAlways(true);
            view.setGeometryAndRelationPeriod(Period.ANY_TIME);
            view.setMissingSimulatedHistoricalVisible(false);
            view.setMissingSimulatedForecastVisible(false);
            return view;
        } catch(DataStoreException e) {
            log.error(e);
            return null;
        }
    }

    /**
     * Returns null when creating headers or reading fails; the error is only logged.
     */
    private TimeSeriesArrays readTimeSeriesArrays(final TimeSeriesView view, Period period, TimeSeriesSets timeSeriesSets, Filters filters, Set<String> modulesFilter) {
        view.setMaximumViewPeriod(period);

        TimeSeriesArrays timeSeriesProperties = null;

        try {
            FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(timeSeriesSets);
            // Only with a module filter are headers from constraint-based filters added, because
            // those filters contribute no time series sets of their own.
            if(modulesFilter != null) determineHeadersFromConstraintBasedFilters(view, filters, modulesFilter, headers, selection.getParameters(), selection.getLocations());
            // The time step budget of 100000 is split over all headers, for example 40 headers
            // give at most 2500 steps each.
            if(!headers.isEmpty()) view.setMaxNrOfTimeSteps(100000 / headers.size());
            timeSeriesProperties = view.read(headers);
        } catch (Exception e) {
            log.error(e);
        }

        return timeSeriesProperties;
    }

    /**
     * Adds headers from filters that define no time series sets; a header is added only if it is
     * not present yet and its parameter, location and module-instance string are all part of the
     * selection.
     */
    private static void determineHeadersFromConstraintBasedFilters(final TimeSeriesView view, 
            final Filters filters, final Set<String> modules, final FewsTimeSeriesHeaders headersCollection,
            final Parameters parameters, final Locations locations) throws DataStoreException {
        for(int i = 0; i < filters.size(); i++) {
            Filter filter = filters.get(i);
            if(filter.getTimeSeriesSets() == TimeSeriesSets.NONE) {
                final FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(new Filters(new Filter[] {filter}));
                for(int px = 0; px < headers.size(); px++) {
                    FewsTimeSeriesHeader header = headers.get(px);
                    if (!headersCollection.contains(header) 
                    		&& parameters.contains(header.getParameter())
                    		&& locations.contains(header.getLocation()) 
                    		&& modules.contains(header.getModuleInstanceDescriptor().toString())
                    		) {
                        headersCollection.add(header);
                    }
                }
            }
        }
    }
    /**
     * Contains the different reliability we can use to export timeseries.
     */
    public enum Reliability {
        /**
         * Declaration order is the natural order Arrays.binarySearch uses, so the reliability
         * arrays searched in this class must be sorted in this order.
         */
        RELIABLE,
        DOUBTFUL,
        UNRELIABLE,
        MISSING,
    }

    /**
     * Status arrays are searched with Arrays.binarySearch too, so they must follow this
     * declaration order.
     */
    public enum Status {
        ORIGINAL,
        COMPLETED,
        CORRECTED
    }

    /**
     * Returns the original array itself when every reliability and every status is selected;
     * otherwise it copies only the points that pass isAddValue into a new array with the same
     * header.
     */
    public static TimeSeriesArray getTimeSeriesArrayFilteredByFlags(TimeSeriesArray original, Reliability[] selReliability, Status[] selStatus) {
        if ((selReliability.length == Reliability.values().length) && (selStatus.length == Status.values().length)) return original;
        
        final TimeSeriesArray result = new TimeSeriesArray(original.getHeader());

        // MISSING is not looked up here; points are judged only on reliable, doubtful and
        // unreliable flags and on status.
        boolean addReliable = Arrays.binarySearch(selReliability, Reliability.RELIABLE) > -1;
        boolean addDoubtful = Arrays.binarySearch(selReliability, Reliability.DOUBTFUL) > -1;
        boolean addUnreliable = Arrays.binarySearch(selReliability, Reliability.UNRELIABLE) > -1;

        boolean addOriginal = Arrays.binarySearch(selStatus, Status.ORIGINAL) > -1;
        boolean addCompleted = Arrays.binarySearch(selStatus, Status.COMPLETED) > -1;
        boolean addCorrected = Arrays.binarySearch(selStatus, Status.CORRECTED) > -1;

        long[] times = original.toTimesArray();
        for(int i = 0; i < times.length; i++) {
            if(isAddValue(original, addReliable, addDoubtful, addUnreliable, addOriginal, addCompleted, addCorrected, i)) {
                result.putValue(original.getTime(i), original.getValue(i), original.getFlag(i), original.getValueSource(i), original.getFlagSource(i),
                                original.getOutOfDetectionRangeFlag(i), original.getState(i), original.getComment(i), original.getUser(i), original.getProperties(i));

                // time series time value is unchanged (index i), but position in result time series may be earlier or later than i, depending on filtered times
                final int ix = result.indexOfTime(times[i]);
                
                // Column flag sources are written at the point's index in the result, because
                // after earlier points are dropped that index can differ from i.
                for(byte p = 0; p < original.getFlagSourceColumnCount(); p++)
                	result.setColumnFlagSource(ix, p, original.getColumnFlagSource(i, p));
                
                if (original.containsRanges()) {
                    // Each range keeps the original array's overall start and end time and this
                    // point's own minimum and maximum.
                    result.setRange(ix, original.getStartTime(), original.getEndTime(), original.getMinFloatValue(i), original.getMaxFloatValue(i));
                }
            }
        }
        return result;
    }

    /**
     * A point is kept when it matches at least one selected reliability and at least one selected
     * status; for example, with only RELIABLE and ORIGINAL selected, a doubtful original point is
     * rejected by the reliability check.
     */
    private static boolean isAddValue(TimeSeriesArray original, boolean addReliable, boolean addDoubtful, boolean addUnreliable, boolean addOriginal, boolean addCompleted, boolean addCorrected, int i) {
        if (checkAddValueReliability(original, addReliable, addDoubtful, addUnreliable, i)) return false;

        return (addOriginal && original.isValueOriginal(i)) ||
               (addCompleted && original.isValueCompleted(i)) ||
               (addCorrected && original.isValueCorrected(i));

    }

    /**
     * Returns true when the point matches none of the selected reliabilities, meaning it must be
     * dropped.
     */
    private static boolean checkAddValueReliability(TimeSeriesArray original, boolean addReliable, boolean addDoubtful, boolean addUnreliable, int i) {
        return (!addReliable || !original.isValueReliable(i)) &&
               (!addDoubtful || !original.isValueDoubtful(i)) &&
               (!addUnreliable || !original.isValueUnreliable(i));
    }

    /**
     * Keeps only points whose code in the chosen flag source column is non-zero and copies every
     * column's code for them.
     */
    public static TimeSeriesArray getTimeSeriesArrayFilteredByFlagSourceColumn(TimeSeriesArray original, FlagSourceColumn customColId) {
        final TimeSeriesArray result = new TimeSeriesArray(original.getHeader());

        long[] times = original.toTimesArray();
        for(int i = 0; i < times.length; i++) {
            if(original.getColumnFlagSource(i, customColId.getStorageKey()) != 0) { 
                result.putValue(original.getTime(i), original.getValue(i), original.getFlag(i), original.getValueSource(i), original.getFlagSource(i),
                                original.getOutOfDetectionRangeFlag(i), original.getState(i), original.getComment(i), original.getUser(i), original.getProperties(i));
                for(int p = 0; p < original.getFlagSourceColumnCount(); p++) {
                	byte code = original.getColumnFlagSource(i, (byte)p);
                	fillCustomFlagSource(result, times[i], (byte)p, code);
                }
            }
        }
        return result;
    }

    /**
     * Sets the code in one flag source column for every index of the array whose time equals the
     * given time; the iterator yields the start of each matching segment and -1 when there are no
     * more.
     */
    public static void fillCustomFlagSource(final TimeSeriesArray tsa, long time, byte storageKey, byte code) {
        long[] times = new long[1];
        times[0] = time;

        final ArraySegmentIterator timesIterator = TimeSeriesUtils.createTimesIterator(tsa, times);
        int i;
        while((i = timesIterator.next()) != -1) {
            int n = i + timesIterator.length();
            for(int index = i; index < n; index++)
            	tsa.setColumnFlagSource(index, storageKey, code);
        }
    }
}
