/*
 * Imports time series from user-chosen XML files as temporary data and shows the result in a new
 * filter in the explorer. run asks for files and creates one task run descriptor for all of them.
 * For each file, parseFile registers a temporary module instance under that run and imports the
 * file into it. run then collects the headers of every series written by the run and turns them
 * into time series sets for a temporary filter, which the region config stores and the GUI
 * selects. The taskRunDescriptor field carries the run from run to parseFile.
 */
package nl.ixvodex.fews;

import java.awt.EventQueue;
import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JFileChooser;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsExplorer;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TemporaryImport {
    private static final Logger log = LogManager.getLogger();
    private FastDateFormat dateTimeFormat = FastDateFormat.getInstance("yyyy-MM-ddHH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    private final FewsExplorerEnvironment environment;
    /**
     * Assigned in run before any parseFile call; parseFile uses it to create its time series view.
     */
    TaskRunDescriptor taskRunDescriptor;

    public TemporaryImport(FewsExplorerEnvironment environment) {
        this.environment = environment;
    }

    public boolean run() throws Exception {
        final JFileChooser fileChooser = FewsGuiUtil.getFileChooser();
        fileChooser.setDialogTitle(Messages.getGlobal().getString("FewsMenuBar.TemporaryImport"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileFilter(new SimpleFileFilter("xml"));
        // Cancelling the dialog returns false before any descriptor, module instance or filter is
        // created.
        if (fileChooser.showOpenDialog(environment.getExplorerFrame()) != JFileChooser.APPROVE_OPTION) return false;

        final File[] selectedFiles = fileChooser.getSelectedFiles();
        if (selectedFiles.length == 0) return false;

        // One file gives its name; several give the parent folder name and the count, e.g. three
        // files in "data" give "data (3 files)".
        final String description = selectedFiles.length == 1
                ? selectedFiles[0].getName()
                : selectedFiles[0].getParentFile().getName() + " (" + selectedFiles.length + " files)";

        // A single descriptor covers all selected files, so the header query below finds series
        // from every file.
        taskRunDescriptor = environment.getLocalTaskDispatcher().createTaskRunDescriptor(createTaskProperties(description),
                SystemActivityType.IFD, environment.getRegionConfig());
        taskRunDescriptor.setForecastMixerRunTime(new TaskRunTime(taskRunDescriptor, environment.getRegionConfig(), environment.getDataStore()));
        // Files are parsed one after another; an exception stops the loop and propagates out of
        // run, and no filter is created.
        for (File file : selectedFiles) parseFile(file);

        final FewsTimeSeriesHeaders headers = environment.createTimeSeriesView()
                .createTimeSeriesHeaders(new SystemActivityDescriptor[]{taskRunDescriptor.getSystemActivityDescriptor()});
        final ArrayList tsSets = new ArrayList<>();
        // Each header's set is copied through its builder, taking the header's location as the
        // original location and adding flag 64.
        headers.forEach((FewsTimeSeriesHeader h) -> tsSets.add(h.getTimeSeriesSet().toBuilder().setOriginalLocations(h.getLocation()).addFlags(64).build()));

        final TimeSeriesSets timeSeriesSets = new TimeSeriesSets(tsSets);
        final RegionConfig regionConfig = environment.getRegionConfig();
        // The id comes from the current filter count, e.g. 5 filters give "temporary5". The given
        // description is used for both name texts.
        Filter filter = new Filter(
                String.format("temporary%d", regionConfig.getFilters().size()),
                description, description, null, null, RelativePeriod.NEVER, 8, null, timeSeriesSets, TimeSeriesFilters.NONE, RelativePeriod.NEVER,
                LocationRelation.clasz.emptyArray(), FlagSourceColumn.NONE, timeSeriesSets.getLocations(environment.getSystemTime()),
                timeSeriesSets.getParameters(),
                Qualifier.NONE, null, TimeSeriesSets.NONE);
        // The new filter has no sub-filters and no parent filter.
        filter.initSubFilters(Filters.NONE);
        filter.initFirstParentFilter(Filter.NONE);

        regionConfig.getFilters().addTemporaryFilter(filter);

        final FewsExplorer explorerFrame = (FewsExplorer) environment.getExplorerFrame();
        final Filters filters = new Filters(new Filter[]{filter});
        // The reload and selection are queued on the Swing event thread, so run returns true
        // before they take effect.
        EventQueue.invokeLater(() -> {
            explorerFrame.reloadFilters();
            environment.getSelection().setSelection(filters, null, null, null);
        });

        return true;
    }


    private void parseFile(File file) throws Exception {
        final String description = file.getName() + " (" + file.getParent() + ")";
        final RegionModuleInstanceDescriptors moduleInstanceDescriptors = environment.getRegionConfig().getModuleInstanceDescriptors();
        // The id suffix is the number of module instances beyond the configured ones, e.g. 10 in
        // total with 8 configured gives "temp_import_2".
        final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.addTemporaryIfAbsent(
                "temp_import_" + (moduleInstanceDescriptors.size() - moduleInstanceDescriptors.getConfiguredSize()), description);
        final TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
        final RegionConfig regionConfig = environment.getRegionConfig();
        final OneToOneIdMap idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), true);
        // The handler writes into the view created for this file's module instance, so each file's
        // series stay under their own module instance.
        final TimeSeriesImportContentHandler timeSeriesImportContentHandler = new TimeSeriesImportContentHandler(environment.getDataStore(), timeSeriesView);
        timeSeriesImportContentHandler.setIdMap(idMap);
        timeSeriesImportContentHandler.setTimeSeriesType(TimeSeriesType.TEMPORARY);
        timeSeriesImportContentHandler.setImportingPi(true);

        FileUtils.parse(file, new PiTimeSeriesParser(), timeSeriesImportContentHandler);

        // The handler is closed after parsing and before the imported series are logged.
        timeSeriesImportContentHandler.close();
        timeSeriesImportContentHandler.logImportedTimeSeries();
    }

    private TaskProperties createTaskProperties(String description) {
        final TaskProperties properties = new TaskProperties("none", 8640000000L);
        // A single task timed at the environment's system time; java.sql.Date is used here as a
        // Date carrying those milliseconds.
        properties.setTaskType(new SingleTask(new Date(environment.getSystemTime())));
        properties.setDescription(description);
        return properties;
    }
}
