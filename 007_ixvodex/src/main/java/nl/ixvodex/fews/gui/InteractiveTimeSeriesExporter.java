/*
 * Runs the interactive export of the explorer's selected time series. run asks the user through a
 * PeriodEditorDialog for a period, module instances, reliability, status and flag source column.
 * It then builds a TimeSeriesView over that period, reads the series, filters them first by flag
 * source column and then by reliability and status, and hands the result to FewsGuiUtil for
 * export. Each failing or empty step shows a message and makes run return false. The public static
 * filters copy matching values, with their flags and per-column flag sources, into a new
 * TimeSeriesArray with the same header.
 */
package nl.ixvodex.fews.gui;

import java.awt.Frame;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.timeseries.PeriodEditorDialog;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.language.Messages;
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

public class InteractiveTimeSeriesExporter {

    private static final Logger log = LogManager.getLogger();

    private Frame parentWindow;
    private DataStore dataStore;
    private RegionConfig regionConfig;

    private FewsExplorerSelection selection;
    private long systemTime;

    private SimpleDateFormat dateFormat;

    /**
     * Everything is taken from the environment once, so system time and date format stay fixed for
     * the life of this exporter.
     */
    public InteractiveTimeSeriesExporter(FewsEnvironment environment) {
        Arguments.require.notNull(environment);

        this.parentWindow = environment.getExplorerFrame();
        this.dataStore = environment.getDataStore();
        this.regionConfig = environment.getRegionConfig();

        this.selection = environment.getSelection();
        this.systemTime = environment.getSystemTime();

        this.dateFormat = environment.getDateFormat();
    }

    /**
     * Returns true only when data reached the export call, and false on an empty selection, a
     * cancel, a view or read failure, or no values left after filtering.
     */
    public boolean run() throws Exception {
        TimeSeriesSets timeSeriesSets = selection.getTimeSeriesSets(true);
        if (timeSeriesSets.size() < 1) {
            JOptionPane.showMessageDialog(parentWindow,
                    Messages.getGlobal().getString("ExportTimeSeries.NoSelection"),
                    Messages.getGlobal().getString("ExportTimeSeries.Title"),
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        String[] modulesList = getModulesList(timeSeriesSets);

        Status[] statusList = new Status[]{Status.ORIGINAL, Status.COMPLETED, Status.CORRECTED};

        PeriodEditorDialog dialog = new PeriodEditorDialog(parentWindow, true, false, regionConfig);
        dialog.setDateTimePattern(dateFormat.toPattern());
        // default period: the last ten days
        dialog.setPeriod(new Period(systemTime - 864000000L, systemTime));
        dialog.setDefaultPeriod(new Period(systemTime - 864000000L, systemTime));
        dialog.setModuleInstanceList(modulesList);

        // The export formats come from the default explorer system config, combined with the
        // region's flag source columns and attribute definitions. They supply the permission names
        // checked below and the settings passed to the export at the end.
        InteractiveExportFormats saeConfig = InteractiveExportFormats.createFromCastor(
                dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER).unmarshal(
                        ExplorerComplexType.class).getInteractiveExportFormats(), regionConfig.getFlagSourceColumns(), regionConfig.getAttributeDefs());
        // RELIABLE and MISSING are always offered. DOUBTFUL and UNRELIABLE appear only when the
        // user holds the permission the explorer config names for them, so a user without it
        // cannot select those values.
        List reliabilityList = new ArrayList();
        reliabilityList.add(Reliability.RELIABLE);
        if (Permissions.getInstance().hasPermission(saeConfig.getExportDoubtfulPermission()))
            reliabilityList.add(Reliability.DOUBTFUL);
        if (Permissions.getInstance().hasPermission(saeConfig.getExportUnreliablePermission()))
            reliabilityList.add(Reliability.UNRELIABLE);
        reliabilityList.add(Reliability.MISSING);

        dialog.setReliabilityList(reliabilityList.toArray());
        dialog.setStatusList(statusList);
        dialog.setVisible(true);

        if (dialog.isCanceled()) {
            return false;
        }

        Period period = dialog.getPeriod();
        String[] selectedModuleInstances = dialog.getSelectedModuleList();
        // The sets are rebuilt only when some modules were deselected: with 3 listed and 2 chosen,
        // they are recreated from the selection's filters restricted to those 2. When all stay
        // selected, the original sets are kept.
        if (selectedModuleInstances.length != modulesList.length) {
            timeSeriesSets = createFilteredTimeSeriesSets(selection, selectedModuleInstances);
        }
        Reliability[] selectedReliability = dialog.getSelectedReliability();
        Status[] selectedStatus = dialog.getSelectedStatus();

        // The wait cursor is reset to null on each return path below.
        parentWindow.setCursor(Cursors.ARROW_WAIT);
        // The chosen absolute period is made relative to system time here and resolved back
        // against the same system time inside createTimeSeriesView.
        TimeSeriesView view = createTimeSeriesView(dataStore, regionConfig, selection, RelativePeriod.toRelativePeriod(period, systemTime), systemTime);
        if (view == null) {
            parentWindow.setCursor(null);
            JOptionPane.showMessageDialog(parentWindow,
                    Messages.getGlobal().getString("ExportTimeSeries.Failed"));
            return false;
        }
        view.setTaskRunSelection(selection.getTaskRunDescriptors());
        view.setRemoveDuplicateTimeSeries(true);
        TimeSeriesArrays tsc = readTimeSeriesArrays(view, period, timeSeriesSets);
        if (tsc == null) {
            parentWindow.setCursor(null);
            JOptionPane.showMessageDialog(parentWindow,
                    Messages.getGlobal().getString("ExportTimeSeries.Failed"));
            return false;
        }
        // The flag source column filter runs first, so reliability and status are then judged only
        // on values that have a non-zero flag source in that column.
        if (dialog.getSelectedFlagSourceColumn() != FlagSourceColumn.NONE) {
            tsc = filterTimeSeriesByFlagSourceColumn(dialog.getSelectedFlagSourceColumn(), tsc);
        }
        tsc = filterTimeSeriesByReliabilityAndStatus(selectedReliability, selectedStatus, tsc);
        parentWindow.setCursor(null);
        if (tsc.size() == 0) {
            JOptionPane.showMessageDialog(parentWindow,
                    Messages.getGlobal().getString("ExportTimeSeries.NoMatchFound"));
            return false;
        }
        if (tsc == null) {
            JOptionPane.showMessageDialog(parentWindow,
                    Messages.getGlobal().getString("ExportTimeSeries.Failed"));
            return false;
        }
        // These two flags tell the export whether unreliable and missing values were part of the
        // user's selection.
        boolean exportUnreliable = Arrays.binarySearch(selectedReliability, Reliability.UNRELIABLE) >= 0;
        boolean exportMissing = Arrays.binarySearch(selectedReliability, Reliability.MISSING) >= 0;
        FewsGuiUtil.exportTimeSeriesFromGui(parentWindow, dataStore.getConfig(), regionConfig, tsc, exportUnreliable,
                exportMissing, dialog.getSelectedFlagSourceColumn(), saeConfig);
        return true;
    }

    /**
     * Series that are empty, or become empty after filtering, are left out, so the result can hold
     * fewer series than the input.
     */
    private TimeSeriesArrays filterTimeSeriesByReliabilityAndStatus(Reliability[] reliability, Status[] status,
                                                                   TimeSeriesArrays tsc) {
        TimeSeriesArrays ts = new TimeSeriesArrays(tsc.getHeaderClass(), tsc.size());
        for (int i = 0, n = tsc.size(); i < n; i++) {
            TimeSeriesArray<?> timeSeries = tsc.get(i);
            if (timeSeries.size() > 0) {
                TimeSeriesArray filteredTs = getTimeSeriesArrayFilteredByFlags(timeSeries, reliability, status);
                if (filteredTs.size() > 0) {
                    ts.add(filteredTs);
                }
            }
        }
        return ts;
    }

    /**
     * Works like the reliability filter: empty input series and series with no value flagged in
     * the column are dropped.
     */
    private TimeSeriesArrays filterTimeSeriesByFlagSourceColumn(FlagSourceColumn selectedFlagSourceColumn,
                                                               TimeSeriesArrays tsc) {
        TimeSeriesArrays ts = new TimeSeriesArrays(tsc.getHeaderClass(), tsc.size());
        for (int i = 0, n = tsc.size(); i < n; i++) {
            TimeSeriesArray<?> timeSeries = tsc.get(i);
            if (timeSeries.size() > 0) {
                TimeSeriesArray filteredTs = getTimeSeriesArrayFilteredByFlagSourceColumn(timeSeries,
                        selectedFlagSourceColumn);
                if (filteredTs.size() > 0) {
                    ts.add(filteredTs);
                }
            }
        }
        return ts;
    }

    /**
     * Produces one entry per distinct module instance descriptor string, in first-seen order. Two
     * sets with the same descriptors give a single entry, so the dialog lists each once.
     */
    private String[] getModulesList(TimeSeriesSets ts) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < ts.size(); i++) {
            String d = ts.get(i).getModuleInstanceDescriptors().toString();
            if (!list.contains(d))
                list.add(d);
        }
        return Clasz.strings.newArrayFrom(list);
    }

    private TimeSeriesSets createTimeSeriesSets(FewsExplorerSelection selection) {
        return selection.getFilters().createTimeSeriesSets(selection.getParameters(), selection.getLocations());
    }

    /**
     * Builds the same sets as the selection would, but restricted to the given module instance
     * list.
     */
    private TimeSeriesSets createFilteredTimeSeriesSets(FewsExplorerSelection selection,
                                                       String[] moduleInstancesList) {
        return selection.getFilters().createTimeSeriesSets(selection.getParameters(), selection.getLocations(), moduleInstancesList);
    }

    /**
     * Returns null after logging a DataStoreException, which run reports as a failed export. The
     * overruling period, applied always, forces the view to the user's period, and missing
     * simulated historical and forecast series are hidden.
     */
    private TimeSeriesView createTimeSeriesView(DataStore dataStore, RegionConfig regionConfig, FewsExplorerSelection selection, RelativePeriod selectedPeriod, long systemTime) {
        TimeSeriesView view;
        try {
            view = dataStore.createTimeSeriesView(selection.getSystemActivityDescriptor(), regionConfig,
                    systemTime);
            view.setOverrulingViewPeriod(selectedPeriod.getPeriod(systemTime));
            view.setOverruleViewPeriodAlways(true);
            view.setMissingSimulatedHistoricalVisible(false);
            view.setMissingSimulatedForecastVisible(false);
            return view;
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Any exception while creating headers or reading is logged and turns into a null result.
     */
    private TimeSeriesArrays readTimeSeriesArrays(TimeSeriesView view, Period period, TimeSeriesSets timeSeriesSets) {
        view.setMaximumViewPeriod(period);
        TimeSeriesArrays tsc = null;
        try {
            FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(timeSeriesSets);
            if (headers.size() > 0) {
                // Caps the steps per series so the total read stays near 100000: with 4 headers
                // each series may hold 25000 steps, and with 3 headers 33333 after integer
                // division. When there are no headers, no cap is set.
                view.setMaxNrOfTimeSteps(100000 / headers.size());
            }
            tsc = view.read(headers);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return tsc;
    }

    /**
     * When as many reliabilities and statuses are selected as the enums define, the input array
     * itself is returned. Otherwise a new array with the same header receives each value whose
     * reliability is selected and whose original, completed or corrected status is also selected.
     * Only the reliable, doubtful and unreliable flags are tested per value; MISSING is not
     * examined here.
     */
    public static TimeSeriesArray getTimeSeriesArrayFilteredByFlags(TimeSeriesArray timeSeriesArray, Reliability[] reliability, Status[] status) {
        if (reliability.length == Reliability.values().length && status.length == Status.values().length) return timeSeriesArray;

        TimeSeriesArray filteredTimeSeriesArray = new TimeSeriesArray(timeSeriesArray.getHeader());

        boolean addReliable = Arrays.binarySearch(reliability, Reliability.RELIABLE) > -1;
        boolean addDoubtful = Arrays.binarySearch(reliability, Reliability.DOUBTFUL) > -1;
        boolean addUnreliable = Arrays.binarySearch(reliability, Reliability.UNRELIABLE) > -1;
        boolean addOriginal = Arrays.binarySearch(status, Status.ORIGINAL) > -1;
        boolean addCompleted = Arrays.binarySearch(status, Status.COMPLETED) > -1;
        boolean addCorrected = Arrays.binarySearch(status, Status.CORRECTED) > -1;

        long[] times = timeSeriesArray.toTimesArray();
        for (int i = 0; i < times.length; i++) {
            if (isAddValue(timeSeriesArray, addReliable, addDoubtful, addUnreliable, addOriginal, addCompleted, addCorrected, i)) {
                filteredTimeSeriesArray.putValue(
                        timeSeriesArray.getTime(i),
                        timeSeriesArray.getValue(i),
                        timeSeriesArray.getFlag(i),
                        timeSeriesArray.getValueSource(i),
                        timeSeriesArray.getFlagSource(i),
                        timeSeriesArray.getOutOfDetectionRangeFlag(i),
                        timeSeriesArray.getState(i),
                        timeSeriesArray.getComment(i),
                        timeSeriesArray.getUser(i),
                        timeSeriesArray.getProperties(i));
                // The value's position in the filtered array is looked up by time rather than
                // reused from i, since skipped values make the two indices differ.
                int index = filteredTimeSeriesArray.indexOfTime(times[i]);
                // Every per-column flag source is copied, so each kept value carries all its
                // column flag sources.
                for (byte col = 0; col < timeSeriesArray.getFlagSourceColumnCount(); col++) {
                    filteredTimeSeriesArray.setColumnFlagSource(index, col, timeSeriesArray.getColumnFlagSource(i, col));
                }
            }
        }
        return filteredTimeSeriesArray;
    }

    /**
     * A value is kept only when its reliability passes and at least one selected status matches
     * it. A reliable value that matches no selected status is dropped.
     */
    private static boolean isAddValue(TimeSeriesArray timeSeriesArray, boolean addReliable, boolean addDoubtful, boolean addUnreliable, boolean addOriginal, boolean addCompleted, boolean addCorrected, int i) {
        if (checkAddValueReliability(timeSeriesArray, addReliable, addDoubtful, addUnreliable, i)
                ) {
            return false;
        }
        return (addOriginal && timeSeriesArray.isValueOriginal(i)) ||
                (addCompleted && timeSeriesArray.isValueCompleted(i)) ||
                (addCorrected && timeSeriesArray.isValueCorrected(i));
    }

    // true when the value's reliability is not among the selected ones
    private static boolean checkAddValueReliability(TimeSeriesArray timeSeriesArray, boolean addReliable, boolean addDoubtful, boolean addUnreliable, int i) {
        return !((addReliable && timeSeriesArray.isValueReliable(i))
                || (addDoubtful && timeSeriesArray.isValueDoubtful(i))
                || (addUnreliable && timeSeriesArray.isValueUnreliable(i)));
    }

    /**
     * Keeps a value only when its flag source in the chosen column, addressed by the column's
     * storage key, is non-zero. Each kept value also gets the flag sources of all its other
     * columns.
     */
    public static TimeSeriesArray getTimeSeriesArrayFilteredByFlagSourceColumn(TimeSeriesArray timeSeriesArray, FlagSourceColumn flagSourceColumn) {
        TimeSeriesArray filteredTimeSeriesArray = new TimeSeriesArray(timeSeriesArray.getHeader());

        long[] times = timeSeriesArray.toTimesArray();
        for (int i = 0; i < times.length; i++) {
            if (timeSeriesArray.getColumnFlagSource(i, flagSourceColumn.getStorageKey()) != 0) {
                filteredTimeSeriesArray.putValue(
                        timeSeriesArray.getTime(i),
                        timeSeriesArray.getValue(i),
                        timeSeriesArray.getFlag(i),
                        timeSeriesArray.getValueSource(i),
                        timeSeriesArray.getFlagSource(i),
                        timeSeriesArray.getOutOfDetectionRangeFlag(i),
                        timeSeriesArray.getState(i),
                        timeSeriesArray.getComment(i),
                        timeSeriesArray.getUser(i),
                        timeSeriesArray.getProperties(i));
                for (byte col = 0; col < timeSeriesArray.getFlagSourceColumnCount(); col++) {
                    byte colFlagSource = timeSeriesArray.getColumnFlagSource(i, col);
                    // Copied through fillCustomFlagSource, which finds the value by its time
                    // rather than by index.
                    fillCustomFlagSource(filteredTimeSeriesArray, times[i], col, colFlagSource);
                }
            }
        }
        return filteredTimeSeriesArray;
    }

    /**
     * Sets the column's flag source for every index the times iterator yields for the single key.
     * Each segment starts at the index returned by next() and spans length() entries, and
     * iteration ends when next() returns -1.
     */
    public static void fillCustomFlagSource(TimeSeriesArray timeSeriesArray, long key, byte column, byte source) {
        long[] keys = new long[1];
        keys[0] = key;
        ArraySegmentIterator partitions = TimeSeriesUtils.createTimesIterator(timeSeriesArray, keys);
        int index;
        while ((index = partitions.next()) != -1) {
            int next = index + partitions.length();
            for (int i = index; i < next; i++) {
                timeSeriesArray.setColumnFlagSource(i, column, source);
            }
        }
    }

}
