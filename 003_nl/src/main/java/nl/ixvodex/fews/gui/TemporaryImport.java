/*
 * Imports user-chosen PI XML or NetCDF files as temporary time series and shows them in the
 * explorer under a new temporary filter. The run method asks for files, then importTimeSeriesSets
 * creates a task run and a module instance, parses each file into one shared content handler and
 * turns the resulting headers into time series sets. run wraps those sets in a filter, registers
 * it with the region config, then on the event dispatch thread reloads the explorer filters,
 * selects the new filter and brings a table viewer forward. The parsers are chosen per file by
 * extension, and for NetCDF by whether any variable has both X and Y axis dimensions.
 */
package nl.ixvodex.fews.gui;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorer;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesTableViewer;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.FewsInstance;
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
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.NetcdfTimeSeriesParser;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.constants.AxisType;
import ucar.nc2.dataset.CoordinateAxis;
import ucar.nc2.dataset.NetcdfDataset;

public class TemporaryImport {
    private final FewsEnvironment environment;
    /**
     * Set by each call to importTimeSeriesSets and read back within that same call, so it always
     * holds the task run of the latest import.
     */
    private TaskRunDescriptor taskRunDescriptor = null;

    public TemporaryImport(FewsEnvironment environment) {
        this.environment = environment;
    }

    public boolean run() throws Exception {
        JFileChooser fc = FewsGuiUtil.getFileChooser();
        fc.setDialogTitle(Messages.get("FewsMenuBar.TemporaryImport"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);
        fc.addChoosableFileFilter(new FileNameExtensionFilter("Import formats (*.xml, *.nc)", "xml", "nc", "nc4"));
        fc.addChoosableFileFilter(new FileNameExtensionFilter("PI xml (*.xml)", "xml"));
        fc.addChoosableFileFilter(new FileNameExtensionFilter("NetCDF (*.nc)", "nc", "nc4"));

        fc.showOpenDialog(environment.getExplorerFrame());
        File[] files = fc.getSelectedFiles();

        // The dialog's return value is not checked, so this empty check is what ends the flow when
        // nothing was chosen.
        if (files.length == 0) return false;

        // One file gives its own name; several give the first file's folder name and a count, e.g.
        // three files in "data" give "data (3 files)".
        String name = files.length == 1 ? files[0].getName() :
                files[0].getParentFile().getName() + " (" + files.length + " files)";
        TimeSeriesSets timeSeriesSets = importTimeSeriesSets(files, name);
        RegionConfig regionConfig = environment.getRegionConfig();
        // The id counts the filters already present, e.g. with 3 filters the id is "temporary3";
        // the display name and description both use the name built above, and locations are taken
        // at the current system time.
        Filter filter = new Filter(String.format("temporary%d", regionConfig.getFilters().size()), name, name, null, null, RelativePeriod.NEVER, 8, null, timeSeriesSets, TimeSeriesFilters.NONE, RelativePeriod.NEVER, LocationRelation.clasz.emptyArray(), FlagSourceColumn.NONE, timeSeriesSets.getLocations(environment.getSystemTime()), timeSeriesSets.getParameters(), Qualifier.NONE, null, TimeSeriesSets.NONE);
        filter.initSubFilters(Filters.NONE);
        filter.initFirstParentFilter(Filter.NONE);

        regionConfig.getFilters().addTemporaryFilter(filter);
        FewsExplorer explorerFrame = (FewsExplorer) environment.getExplorerFrame();
        Filters filters = new Filters(new Filter[]{filter});
        // Selection and viewer changes are deferred to the event dispatch thread, after the filter
        // has been added to the region config so that the reload can find it.
        EventQueue.invokeLater(() -> {
            explorerFrame.reloadFilters();
            environment.getSelection().setSelection(filters, null, null, null);
            showDataBaseViewer();
        });
        return true;
    }

    /**
     * Creates a task run for this import, parses the files in the given order into one view, then
     * builds one set per header of that run. Any parse exception propagates out, and later files
     * are not parsed.
     */
    public TimeSeriesSets importTimeSeriesSets(File[] files, String name) throws Exception {
        taskRunDescriptor = environment.getLocalTaskDispatcher().createTaskRunDescriptor(createTaskProperties(name), SystemActivityType.IFD, environment.getRegionConfig());
        taskRunDescriptor.setForecastMixerRunTime(new TaskRunTime(taskRunDescriptor, environment.getRegionConfig(), environment.getDataStore()));

        // Built from the first and last file as given, e.g. "a.nc..c.nc", used as the module
        // instance description.
        String fileRangeName = files.length == 1 ? files[0].getName() : files[0].getName() + ".." + files[files.length - 1].getName();
        RegionModuleInstanceDescriptors moduleInstanceDescriptors = environment.getRegionConfig().getModuleInstanceDescriptors();
        ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.addTemporaryIfAbsent(
                "temp_import_" + (moduleInstanceDescriptors.size() - moduleInstanceDescriptors.getConfiguredSize()), fileRangeName);
        TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
        TimeSeriesImportContentHandler timeSeriesImportContentHandler = new TimeSeriesImportContentHandler(environment.getDataStore(), timeSeriesView);
        for (File file : files) {
            parseFile(file, timeSeriesImportContentHandler);
        }
        // Closed only after every file is parsed, and before the headers are read from the view
        // below.
        timeSeriesImportContentHandler.close();
        timeSeriesImportContentHandler.logImportedTimeSeries();
        // Only headers written by this import's system activity are returned.
        FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(new SystemActivityDescriptor[] {taskRunDescriptor.getSystemActivityDescriptor()});

        ArrayList<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
        // Each header becomes a set pinned to that header's own location.
        headers.forEach(h->timeSeriesSets.add(h.getTimeSeriesSet().toBuilder().setOriginalLocations(h.getLocation()).addFlags(64).build()));

        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * Reuses the first open table viewer if there is one, otherwise launches a new one, so
     * repeated imports do not stack viewers.
     */
    private void showDataBaseViewer() {
        for (final Component display : environment.getAllDisplays()) {
            if (display instanceof TimeSeriesTableViewer) {
                ((TimeSeriesTableViewer) display).toFront();
                return;
            }
        }
        final TimeSeriesTableViewer tableViewer = new TimeSeriesTableViewer();
        FewsInstance.getLauncher().launchFewsExplorerPlugin(tableViewer, null, tableViewer.getTitle(), TimeSeriesTableViewer.getIcon(), false);
    }

    private void parseFile(File file, TimeSeriesImportContentHandler contentHandler) throws Exception {
        final RegionConfig regionConfig = environment.getRegionConfig();
        // The id map and series type are set again before every file, so each file is parsed with
        // the same settings whatever the previous file did to the handler.
        contentHandler.setIdMap(new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), true));
        contentHandler.setTimeSeriesType(TimeSeriesType.TEMPORARY);
        // Extension matching ignores case, so "DATA.XML" is read as PI XML; any other extension
        // throws and ends the whole import.
        switch (FileUtils.getFileExt(file).toLowerCase()) {
            case "xml":
                parsePiXmlFile(file, contentHandler);
                break;
            case "nc":
            case "nc4":
                parseNetcdfFile(file, contentHandler);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + FileUtils.getFileExt(file).toLowerCase());
        }
    }

    private static void parsePiXmlFile(File file, TimeSeriesImportContentHandler contentHandler) throws IOException {
        contentHandler.setImportingPi(true);
        FileUtils.parse(file, new PiTimeSeriesParser(), contentHandler);
    }

    private static void parseNetcdfFile(File file, TimeSeriesImportContentHandler contentHandler) throws IOException {
        // Grid files are read as grid references, anything else as CF time series.
        String formatId = isNetcdfCFGrid(file) ? "NETCDF-CF_GRID_REFERENCES" : "NETCDF-CF_TIMESERIES";
        NetcdfTimeSeriesParser parser = new NetcdfTimeSeriesParser(formatId);
        parser.setProperties(new Properties.Builder()
                .addBoolean("layerIndexAsLocationId", true)
                .build());
        FileUtils.parse(file, parser, contentHandler);
    }

    /**
     * Returns true as soon as one variable has both an X and a Y axis dimension; the two names are
     * reset per variable, so X on one variable and Y on another does not count. Both file handles
     * are closed when the check ends.
     */
    private static boolean isNetcdfCFGrid(File file) throws IOException {
        try (NetcdfFile netcdfFile = NetcdfDataset.openFile(file.getAbsolutePath(), null);
             NetcdfDataset dataset = new NetcdfDataset(netcdfFile)) {
            for (Variable variable : dataset.getVariables()) {
                List<Dimension> dimensions = variable.getDimensions();
                String xAxisName = null;
                String yAxisName = null;

                for (Dimension dim : dimensions) {
                    String name = getDimensionCFAxisName(dataset, dim);
                    if ("X".equalsIgnoreCase(name)) xAxisName = name;
                    if ("Y".equalsIgnoreCase(name)) yAxisName = name;
                    if (xAxisName != null && yAxisName != null) return true;
                }
            }
            return false;
        }
    }

    /**
     * Matches by object identity, returning the CF axis name of the first coordinate axis that
     * uses this dimension, or null when no axis uses it or the axis has no type.
     */
    private static String getDimensionCFAxisName(NetcdfDataset dataset, Dimension dim) {
        for (CoordinateAxis coordAx : dataset.getCoordinateAxes()) {
            for (Dimension axisDim : coordAx.getDimensions()) {
                if (axisDim == dim) {
                    AxisType axisType = coordAx.getAxisType();
                    return axisType != null ? axisType.getCFAxisName() : null;
                }
            }
        }
        return null;
    }

    private TaskProperties createTaskProperties(final String name) {
        final TaskProperties taskProperties = new TaskProperties("none", 8640000000L);
        // The task is a single task at the environment's current system time.
        taskProperties.setTaskType(new SingleTask(new Date(environment.getSystemTime())));
        taskProperties.setDescription(name);

        return taskProperties;
    }
}
