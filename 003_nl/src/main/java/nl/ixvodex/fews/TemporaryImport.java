/*
 * Lets the user pick one or more PI XML time series files, imports each into the data store under
 * a single new task run, and then shows the imported series as a temporary filter in the explorer.
 * run creates the task run descriptor and stores it in a field. parseFile reads that field, so run
 * must set it before any file is parsed. After every file is imported, the headers for the run's
 * activity are read back and turned into the filter's time series sets. The explorer reload and
 * selection are deferred to the Swing event queue.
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TemporaryImport {

	private static final Logger log = LogManager.getLogger();

	private FastDateFormat dateTimeFormat = FastDateFormat
			.getInstance("yyyy-MM-ddHH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

	private final FewsExplorerEnvironment environment;

	/**
	 * Set once per run call and shared by every parseFile call, so all selected files write their
	 * series under the same task run.
	 */
	TaskRunDescriptor taskRunDescriptor;

	public TemporaryImport(FewsExplorerEnvironment environment) {
		this.environment = environment;
	}

	/**
	 * Returns false when the chooser yields no files, as happens on cancel. Returns true once the
	 * temporary filter is registered. Parse failures propagate as exceptions before any filter is
	 * created.
	 */
	public boolean run() throws Exception {
		JFileChooser chooser = FewsGuiUtil.getFileChooser();
		chooser.setDialogTitle(Messages.getGlobal().getString("FewsMenuBar.TemporaryImport"));

		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileFilter(new SimpleFileFilter("xml"));

		chooser.showOpenDialog(environment.getExplorerFrame());

		File[] files = chooser.getSelectedFiles();
		if(files.length == 0)
			return false;

		// One file "a.xml" gives "a.xml"; three files in folder "data" give "data (3 files)". The
		// result is used both for the task description and for the filter names.
		final String description = files.length == 1 ? files[0].getName()
			: files[0].getParentFile().getName() + " (" + files.length + " files)";

		taskRunDescriptor = environment.getLocalTaskDispatcher().createTaskRunDescriptor(createTaskProperties(description),
				SystemActivityType.IFD, environment.getRegionConfig());
		taskRunDescriptor.setForecastMixerRunTime(new TaskRunTime(taskRunDescriptor, environment.getRegionConfig(), environment.getDataStore()));

		for (File file : files)
			parseFile(file);

		// Headers are requested for this task run's system activity descriptor, which ties the
		// filter to the series written by the loop above.
		FewsTimeSeriesHeaders headers = environment.createTimeSeriesView().createTimeSeriesHeaders(new SystemActivityDescriptor[] { taskRunDescriptor.getSystemActivityDescriptor() });

		// build the filter's time series sets from the imported headers
		ArrayList<TimeSeriesSet> set = new ArrayList<>();
		// Each set is rebuilt from its header with the header's own location as original location
		// and flag 64 added before it goes into the filter.
		headers.forEach(header -> set.add(header.getTimeSeriesSet().toBuilder().setOriginalLocations(header.getLocation()).addFlags(64).build()));
		TimeSeriesSets timeSeriesSets = new TimeSeriesSets(set);

		RegionConfig regionConfig = environment.getRegionConfig();
		// The id is numbered by the current filter count, so with 5 filters registered the new one
		// is "temporary5".
		Filter filter = new Filter(String.format("temporary%d", regionConfig.getFilters().size()), description, description, null,
				null, RelativePeriod.NEVER, 8, null, timeSeriesSets, TimeSeriesFilters.NONE,
				RelativePeriod.NEVER, LocationRelation.clasz.emptyArray(), FlagSourceColumn.NONE, timeSeriesSets.getLocations(environment.getSystemTime()),
				timeSeriesSets.getParameters(), Qualifier.NONE, null, TimeSeriesSets.NONE);

		// A temporary filter has no sub-filters or parent, so both links are initialised to NONE
		// before the filter is registered.
		filter.initSubFilters(Filters.NONE);
		filter.initFirstParentFilter(Filter.NONE);
		regionConfig.getFilters().addTemporaryFilter(filter);
		final FewsExplorer explorerFrame = (FewsExplorer) environment.getExplorerFrame();
		final Filters filters = new Filters(new Filter[]{filter});
		// Both steps run on the event dispatch thread, and the new filter is selected only after
		// the filter list has been reloaded.
		EventQueue.invokeLater(() -> {
			explorerFrame.reloadFilters();
			environment.getSelection().setSelection(filters, null, null, null);
		});
		return true;
	}

	private void parseFile (File file) throws Exception {
		String description = file.getName() + " (" + file.getParent() + ")";
		RegionModuleInstanceDescriptors moduleInstanceDescriptors = environment.getRegionConfig().getModuleInstanceDescriptors();
		// The number of temporary descriptors already added becomes the suffix: 10 descriptors
		// with 8 configured gives "temp_import_2".
		int count = moduleInstanceDescriptors.size() - moduleInstanceDescriptors.getConfiguredSize();
		String moduleInstanceId = "temp_import_" + count;
		ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.addTemporaryIfAbsent(moduleInstanceId,
				description);
		TimeSeriesView view = environment.getDataStore().createTimeSeriesView(taskRunDescriptor,
				moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
		RegionConfig regionConfig = environment.getRegionConfig();
		// Ids in the file are mapped against the region's own locations, parameters and
		// qualifiers.
		OneToOneIdMap map = new OneToOneIdMap(regionConfig.getLocations(),regionConfig.getParameters(),
				regionConfig.getQualifiers(), true);
		TimeSeriesImportContentHandler handler = new TimeSeriesImportContentHandler(environment.getDataStore(), view);
		handler.setIdMap(map);
		// Series are stored as TEMPORARY and parsed as PI input.
		handler.setTimeSeriesType(TimeSeriesType.TEMPORARY);
		handler.setImportingPi(true);
		FileUtils.parse(file, (Parser) new PiTimeSeriesParser(), handler);
		// The handler is closed after the whole file is parsed and before its imported series are
		// logged.
		handler.close();
		handler.logImportedTimeSeries();
	}

	private TaskProperties createTaskProperties(String description) {
		// The duration is 100 days in milliseconds: 100*24*3600 = 8,640,000 still fits an int, and
		// multiplying by 1000L makes the result the long 8,640,000,000, so it does not overflow.
		TaskProperties taskProperties = new TaskProperties("none", 100 * 24 * 3600 * 1000L);

		// create single task
		taskProperties.setTaskType(new SingleTask(new Date(environment.getSystemTime())));
		taskProperties.setDescription(description);
		return taskProperties;
	}
}
