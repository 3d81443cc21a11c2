/*
 * Swing panel that searches an archive catalogue for data sets by area, data set type, source and
 * time range, lists the hits in a sortable, filterable table, and downloads the selected rows,
 * optionally importing them too. Toolbar buttons only set atomic flags and interrupt one of two
 * worker threads; each thread polls its flag every 100 ms and then runs search() or importData().
 * The search thread replaces the shared list and marks guiDirty, and a Swing Timer on the event
 * thread pushes that list into the table model while the panel is showing. The owner constructs
 * the panel, calls startThreads() to begin the worker loops, and calls dispose() to end them and
 * stop the timer. For config and snapshot data sets, download-and-import unzips each archive into
 * a temporary region home and launches a new application instance, then runs the import workflow.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.catalogue.DownloadModule;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.config.Areas;
import nl.ixvodex.archive.config.Source;
import nl.ixvodex.archive.config.Sources;
import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper.MetaDataType;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.messages.MessagesMetaDataRecord;
import nl.ixvodex.archive.util.metadata.netcdf.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataRecord;
import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurvesMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.snapshot.SnapShotMetaDataRecord;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.config.ArchiveModulePanelConfig;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveWorkflowRunnerUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.RootConfigUtils;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.JOptionPanePlus;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.WrappingLayout;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static javax.swing.SpringLayout.EAST;
import static javax.swing.SpringLayout.NORTH;
import static javax.swing.SpringLayout.SOUTH;
import static javax.swing.SpringLayout.WEST;

public class DataSetsSearchSelectionPanel extends JPanel implements Disposable {
	private static final Logger log = LogManager.getLogger();

	private static final Messages MESSAGES = Messages.initLanguage(ArchiveModulePanel.class.getPackage().getName(), "messages");
	private static final Pattern COMPILE = Pattern.compile("\\s");
	private static final Pattern PATTERN = Pattern.compile("\\s");
	/**
	 * Set once in initLayout from the workflow and configuration, then ANDed into every
	 * type-driven enable decision in dataSetActionListener, so changing the type can never turn
	 * the download-and-import button on when configuration keeps it off.
	 */
	private boolean enableDownloadAndImportButton = false;
	private JDateChooser startTimeChooser;
	private JDateChooser endTimeChooser;
	private JComboBox<Area> areaComboBox;
	private JComboBox<ArchiveDataSetType> dataSetComboBox;
	private JComboBox sourceIdComboBox;
	private ArchiveServer catalogue = null;
	private final FewsEnvironment environment;
	private WorkflowDescriptor workflowDescriptor = WorkflowDescriptor.NONE;
	private DownloadModule downloadModule = null;
	private ArchiveDataSetsTableModel dataModel;
	private JTablePlus tablePlus;
	/**
	 * Raised by the download listeners and consumed with getAndSet(false) by the download thread,
	 * so several clicks before the next poll collapse into a single run.
	 */
	private final AtomicBoolean startDownloadingData = new AtomicBoolean();
	/**
	 * Raised by the search listener and consumed with getAndSet(false) by the search thread, so
	 * repeated clicks before the next poll start only one search.
	 */
	private final AtomicBoolean startSearchData = new AtomicBoolean();
	private boolean alive = true;
	/**
	 * Chooses between download only (false) and download plus import (true); each listener writes
	 * it before raising startDownloadingData, so the thread reads the mode belonging to that
	 * click.
	 */
	private boolean downloadData = false;
	/**
	 * Set by the search thread once list has been replaced; the timer clears it and refreshes the
	 * model on the event thread.
	 */
	private final AtomicBoolean guiDirty = new AtomicBoolean(false);
	/**
	 * Rows currently behind the table: replaced as a whole by search(), with at most one filter
	 * placeholder row appended or removed by addFilterRecord().
	 */
	private List<DataSetRecord> list = new ArrayList<DataSetRecord>();
	/**
	 * Base URL used to turn each record's relative URLs into absolute download locations in
	 * importData().
	 */
	private final String fileServerUrl;
	/**
	 * Formats a snapshot's creation time as yyyy-MM-dd for the window title suffix of the launched
	 * instance.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The same filter instance is the sorter's row filter, is handed to both cell renderers, and
	 * is toggled by double clicks, so one change affects both filtering and rendering.
	 */
	private final DataSetTableFilter dataSetTableFilter = new DataSetTableFilter();
	private JLabel startTimeLabel;
	/**
	 * Placeholder row built from the filter when every real row is filtered out; kept so it can be
	 * removed again before the next check.
	 */
	private DataSetRecord filterRecord = null;
	private JButton downloadAndImportButton;

	/**
	 * Removes the old placeholder and reloads the model first, so the visible row count below is
	 * measured without it; a new one is added only when the model has rows but the filtered view
	 * has none. Example: five records, all hidden by the filter, give view 0 and model 5, so one
	 * placeholder is appended and list holds six entries.
	 */
	private void addFilterRecord() {
		if (filterRecord != null) {
			list.remove(filterRecord);
			dataModel.setDataSet(list);
		}
		if (dataModel.getRowCount() > 0 && tablePlus.getRowCount() == 0) { // If we have data, but non visible due to filter, create filter record.
			filterRecord = dataSetTableFilter.createFilterRecord();
			list.add(filterRecord);
			dataModel.setDataSet(list);
		}
	}

	/**
	 * Runs every 100 ms on the event dispatch thread so model updates never happen on the search
	 * thread. When the panel is not showing it returns before reading guiDirty, so the flag stays
	 * set and the refresh happens as soon as the panel is shown.
	 */
	private final Timer timer = new Timer(100, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			if (!isShowing())
				return;
			if (guiDirty.getAndSet(false)) {
				dataModel.setDataSet(list);
				addFilterRecord();
			}
		}
	});

	/**
	 * Polling loop that ends once alive is false. The search button interrupts it so the 100 ms
	 * sleep ends early; the InterruptedException is swallowed and the loop simply goes on. The
	 * finally resets the cursor on every pass, whether or not a search ran, and a failing search
	 * is logged without stopping the loop.
	 */
	private final Thread searchThread = new Thread("_DataSetsPanelSearchThread") {
		public void run() {
			while (alive) {
				try {
					if (startSearchData.getAndSet(false)) {
						setCursor(Cursors.ARROW_WAIT);
						search();
					}
				} catch (Exception e) {
					log.error("Error while trying to search for data:" + e.getMessage(), e);
				} finally {
					setCursor(null);
				}
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
				}
			}
		}
	};

	/**
	 * Same polling pattern as the search thread, but without a cursor change; any exception from
	 * importData is logged and the loop keeps running.
	 */
	private final Thread downloadThread = new Thread("_DataSetsPanelDownloadThread") {
		@Override
		public void run() {
			while (alive) {
				try {
					if (startDownloadingData.getAndSet(false)) {
						importData(downloadData);
					}
				} catch (Exception e) {
					log.error("Error while trying to download data:" + e.getMessage(), e);
				}
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
				}
			}
		}
	};

	@Override
	public void dispose() {
		alive = false;
		timer.stop();
		ThreadUtils.stop(downloadThread, searchThread);
	}

	/**
	 * Sets the mode before the interrupt and the flag, so the woken thread imports after
	 * downloading.
	 */
	private final ActionListener downloadAndImportActionListener = event -> {
		downloadData = true;
		downloadThread.interrupt();
		startDownloadingData.set(true);
	};

	/**
	 * Same sequence as above, but the thread only downloads.
	 */
	private final ActionListener downloadActionListener = event -> {
		downloadData = false;
		downloadThread.interrupt();
		startDownloadingData.set(true);
	};

	/**
	 * Runs on every data set combo selection, including the setSelectedIndex(0) at the end of
	 * initLayout, which sets the first state of the label, button, source combo and selection
	 * mode. The download-and-import button stays off for states, modifiers, reports and simulated
	 * time series whatever the configuration. The source combo is enabled only for observed, the
	 * simulated group, external forecasts and products; disabling it does not reset its selection,
	 * and search() reads the selected source either way.
	 */
	private void dataSetActionListener(final ActionEvent event) {
		final MetaDataType metaDataType = ((ArchiveDataSetType) dataSetComboBox.getSelectedItem()).getMetaDataType();
		downloadAndImportButton.setEnabled(metaDataType != MetaDataType.states && metaDataType != MetaDataType.modifiers && metaDataType != MetaDataType.reports && metaDataType != MetaDataType.simulated_time_series
				&& enableDownloadAndImportButton);
		final String labelText;
		switch (metaDataType) {
		case forecasterNotes:
			labelText = MESSAGES.getString("DataSet.CreationTime");
			sourceIdComboBox.setEnabled(false);
			break;
		case ratingcurves:
			labelText = MESSAGES.getString("DataSet.CreationTime");
			sourceIdComboBox.setEnabled(false);
			break;
		case observed:
			labelText = MESSAGES.getString("DataSet.TimeSeries");
			sourceIdComboBox.setEnabled(true);
			break;
		case simulated: // fall through
		case reports: // fall through
		case modifiers: // fall through
		case simulated_time_series: // fall through
		case states:
			labelText = MESSAGES.getString("DataSet.TimeZero");
			sourceIdComboBox.setEnabled(true);
			break;
		case externalForecast:
			sourceIdComboBox.setEnabled(true);
			labelText = MESSAGES.getString("DataSet.ExternalForecastTime");
			break;
		case config:
			labelText = MESSAGES.getString("DataSet.CreationTime");
			sourceIdComboBox.setEnabled(false);
			break;
		case snapshot:
			labelText = MESSAGES.getString("DataSet.CreationTime");
			sourceIdComboBox.setEnabled(false);
			break;
		case products:
			labelText = MESSAGES.getString("DataSet.CreationTime");
			sourceIdComboBox.setEnabled(true);
			break;
		default:
			labelText = null;
		}
		final String searchFromText = MESSAGES.getString("DataSet.searchFrom");
		startTimeLabel.setText(labelText + ' ' + searchFromText);

		// Config allows one selected row only, so a download-and-import of config launches
		// instances from a single record's archives.
		if (metaDataType == MetaDataType.config) {
			tablePlus.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		} else {
			tablePlus.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
	}

	/**
	 * Runs on the download thread. With no rows selected it shows a message and stops. Every
	 * selected record is downloaded to the download module, whatever the type. Only when download
	 * is true does it go on: config and snapshot archives are unzipped and launched in new
	 * instances, and after that the import workflow runs for every type.
	 */
	private void importData(boolean download) throws Exception {
		final int[] selectedRows = tablePlus.getSelectedRows();
		if (selectedRows.length == 0) {
			JOptionPanePlus.showMessageDialog(WindowUtils.getContainingWindow(WindowUtils.findTopWindow()), MESSAGES.getString("Error.NoDataSetsSelected"));
			return;
		}

		final DataSetRecord[] dataSetRecords = getDataSetRecords(selectedRows);
		// The type of the first selected record stands for all of them, since a single search
		// fills the table with records of one data set type.
		final MetaDataType metaDataType = dataSetRecords[0].getType();
		URL[] urls = null;
		long dataSetCreationTime = Long.MIN_VALUE;
		for (final DataSetRecord dataSetTableRecord : dataSetRecords) {
			final URL[] locations = ArchiveUtil.createUrlsFromRelativeUrls(dataSetTableRecord.getRelativeUrls(), fileServerUrl);
			// For config and snapshot the URLs of all selected records are collected; only the last
			// record's creation time survives the loop. Config is limited to single selection.
			if (metaDataType == MetaDataType.snapshot || metaDataType == MetaDataType.config) {
				urls = urls == null ? locations : Stream.concat(Arrays.stream(urls), Arrays.stream(locations)).toArray(URL[]::new);
				dataSetCreationTime = dataSetTableRecord.getDataSetCreationTime();
			}
			downloadModule.download(locations, metaDataType);
		}
		if (!download)
			return;

		if (metaDataType == MetaDataType.config) {
			unzipToTempRegionHomeAndLaunchNewInstance(urls, downloadModule.getDownloadFolder(MetaDataType.config), "Config", "(Snapshot_Overruling_Config_Directory)");
		}
		if (metaDataType == MetaDataType.snapshot) {
			unzipToTempRegionHomeAndLaunchNewInstance(urls, downloadModule.getDownloadFolder(MetaDataType.snapshot), "localDataStore", "(Snapshot_" + format.format(new Date(dataSetCreationTime)) + ')');
		}
		ArchiveWorkflowRunnerUtil.runArchiveImportWorkflow(environment.getLocalTaskDispatcher(), workflowDescriptor, environment.getRegionConfig(), true);
	}

	/**
	 * For each URL ending in .zip, a unique temp file name is made under tempRegionHomes in the
	 * download folder and then deleted, so that path can serve as a new directory holding
	 * folderName. The zip is located inside the download folder by its path relative to the
	 * catalogue URL, unzipped into that folder, and one new instance is launched per zip; URLs
	 * without .zip are skipped.
	 */
	private void unzipToTempRegionHomeAndLaunchNewInstance(final URL[] urls, final File downloadFolder, final String folderName, final String titlePostFix) throws Exception {
		assert urls != null;
		for (final URL url : urls) {
			if (url.getPath().endsWith(".zip")) {
				final File tempRegionHome = File.createTempFile("fews", ".tmp", new File(downloadFolder, "tempRegionHomes"));
				FileUtils.delete(tempRegionHome);
				final File tempDataFolder = FileUtils.ensureDirExists(tempRegionHome, folderName);
				final String relativeURL = ArchiveUtil.getRelativeURL(url, new URL(downloadModule.getCatalogueURL()));
				ZipUtils.unzipFiles(new File(downloadFolder, relativeURL), tempDataFolder);
				launchNewInstance(tempRegionHome, titlePostFix);
			}
		}
	}

	/**
	 * Collects the new instance's arguments in insertion order, adds the locale provider setting
	 * only on Windows, and copies the running patch jar into the region home so the new instance
	 * starts from that copy.
	 */
	private static void launchNewInstance(final File regionHome, final String titlePostFix) throws Exception {
		final LinkedHashMap<String, String> customArguments = new LinkedHashMap<String, String>();
		CollectionUtils.extend(customArguments, "titlePostFix", titlePostFix);
		CollectionUtils.extend(customArguments, "database.upgrade.disabled", "true");
		if (SystemUtils.IS_MS_WINDOWS)
			CollectionUtils.extend(customArguments, "java.locale.providers", "SPI,JRE");
		CollectionUtils.extend(customArguments, "autoRollingBarrel", "false");
		CollectionUtils.extend(customArguments, "allPermissions", "true");
		CollectionUtils.extend(customArguments, "deleteRegionHomeOnExit", "true");
		final File patchJar = SystemUtils.getPatchJar();
		assert patchJar != null;
		final File patchJarCopy = new File(regionHome, "patch.jar");
		FileUtils.copy(patchJar, patchJarCopy);
		Application.launchNewInstance(BaseBuildUtils.getLoadedBinDir(), patchJarCopy, regionHome, false, customArguments, RootConfigUtils.getJvmOptions(FewsInstance.getRegionDir()));
	}

	/**
	 * Converts each selected view index to a model index before lookup, because the sorter
	 * reorders rows and the filter hides them; reading the model with view indices would return
	 * the wrong records.
	 */
	private DataSetRecord[] getDataSetRecords(int[] selectedRows) {
		final DataSetRecord[] dataSetTableRecords = new DataSetRecord[selectedRows.length];
		int index = 0;
		for (final int selectedRow : selectedRows) {
			final int convertRowIndexToModel = tablePlus.convertRowIndexToModel(selectedRow);
			final DataSetRecord dataSetTableRecord = dataModel.getRecord(convertRowIndexToModel);
			dataSetTableRecords[index++] = dataSetTableRecord;
		}
		return dataSetTableRecords;
	}

	/**
	 * Runs on the search thread. A start time equal to the end time passes the check; a later
	 * start time shows an error and nothing is searched. The "none" entries that
	 * createAreaComboBox and createSourceComboBox insert at index 0 are sent to the catalogue as
	 * null area or source. The result replaces list, and guiDirty hands the table refresh to the
	 * timer.
	 */
	private void search() {
		if (startTimeChooser.getDate().getTime() > endTimeChooser.getDate().getTime()) {
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "Start time must be before or equal to the end time!", "Data search panel", JOptionPane.ERROR_MESSAGE);
			return;
		}
		final Area selectedCatchment = (Area) areaComboBox.getSelectedItem();
		final Source selectedSourceId = (Source) sourceIdComboBox.getSelectedItem();
		final String areaId = selectedCatchment.getAreaId().equals("none") ? null : selectedCatchment.getAreaId();
		final String sourceId = selectedSourceId.getSourceId().equals("none") ? null : selectedSourceId.getSourceId();

		final ArchiveDataSetType selectedDataset = (ArchiveDataSetType) dataSetComboBox.getSelectedItem();
		log.info("Start searching for datasets of type:" + selectedDataset);

		final List<MetaDataRecord> metaDataRecord = catalogue.searchForMetaData(areaId, selectedDataset.getMetaDataType(), startTimeChooser.getDate().getTime(),
				endTimeChooser.getDate().getTime(),
				sourceId);

		// the catalogue returns at most 10000 records
		if (metaDataRecord.size() == 10000) {

			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), MESSAGES.getString("DataSet.maximumQuerySize"), "Data search panel", JOptionPane.WARNING_MESSAGE);
		}
		list = convertToDataSetRecords(selectedDataset, metaDataRecord);

		log.info("Finished searching. In total there were " + metaDataRecord.size() + " data sets found");

		guiDirty.set(true);
	}

	/**
	 * Wraps each catalogue record in the table record class for the selected type, casting it to
	 * the matching metadata class; the simulated group shares one record class, as in
	 * dataSetActionListener. A type not listed in the switch yields an empty list.
	 */
	private static ArrayList<DataSetRecord> convertToDataSetRecords(ArchiveDataSetType selectedDataset, List<MetaDataRecord> metaDataRecord) {
		final ArrayList<DataSetRecord> records = new ArrayList<DataSetRecord>();
		switch (selectedDataset.getMetaDataType()) {
		case forecasterNotes:
			records.addAll(metaDataRecord.stream().map(record -> new MessagesDataSetTableRecord((MessagesMetaDataRecord) record)).collect(Collectors.toList()));
			break;
		case ratingcurves:
			records.addAll(metaDataRecord.stream().map(record -> new RatingCurvesDataSetTableRecord((RatingCurvesMetaDataRecord) record)).collect(Collectors.toList()));
			break;
		case observed:
			records.addAll(metaDataRecord.stream().map(record -> new ObservedDataSetTableRecord((ObservedMetaDataRecord) record)).collect(Collectors.toList()));
			break;
		case simulated: // fall through
		case reports: // fall through
		case modifiers: // fall through
		case simulated_time_series: // fall through
		case states:
			records.addAll(metaDataRecord.stream().map(record -> new SimulatedDataSetTableRecord((SimulatedMetaDataRecord) record)).collect(Collectors.toList()));
			break;
		case externalForecast:
			records.addAll(metaDataRecord.stream().map(record -> new ExternalForecastDataSetTableRecord((ExternalForecastMetaDataRecord) record)).collect(Collectors.toList()));
			break;
		case config:
			records.addAll(metaDataRecord.stream().map(record -> new ConfigDataSetTableRecord((ConfigMetaDataRecord) record)).collect(Collectors.toList()));
			break;
		case snapshot:
			records.addAll(metaDataRecord.stream().map(record -> new SnapShotDataSetTableRecord((SnapShotMetaDataRecord) record)).collect(Collectors.toList()));
			break;
		case products:
			records.addAll(metaDataRecord.stream().map(record -> new ProductsDataSetTableRecord((ProductsMetaDataRecord) record)).collect(Collectors.toList()));
			break;
		}
		return records;
	}

	/**
	 * Builds the whole UI and starts the refresh timer, but not the worker threads; startThreads()
	 * has to be called before any button has an effect. Download buttons are disabled when the
	 * configuration turns them off for the operator client.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public DataSetsSearchSelectionPanel(ArchiveServer catalogue, WorkflowDescriptor workflowDescriptor, DownloadModule downloadModule, FewsEnvironment environment, final ArchiveModulePanelConfig config) {
		fileServerUrl = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive().getFileServerURL();
		this.catalogue = catalogue;
		this.downloadModule = downloadModule;
		this.environment = environment;
		this.workflowDescriptor = workflowDescriptor;

		initLayout(catalogue, workflowDescriptor, config, FastDateFormat.get(environment.getDateFormat()), environment.getSystemTime(), ArchiveDataSetsTypes.createFromMetaDataTypes(), !config.isDisableDownloadButtonsAtOperatorClient());

		timer.start();
	}

	/**
	 * Order matters because SpringLayout constraints refer to components made earlier: the area
	 * combo must exist before the start time label is placed, the start chooser before the data
	 * set label, and the data set combo before the source combo. The start date defaults to ten
	 * times the day step's maximum length before the system time, and the end date to the system
	 * time; both choosers step in fifteen-minute increments.
	 */
	private void initLayout(ArchiveServer catalogue, WorkflowDescriptor workflowDescriptor, final ArchiveModulePanelConfig config, FastDateFormat dateFormat, long now, ArchiveDataSetsTypes archiveDataSetsTypes,
			boolean downloadEnabled) {
		final SpringLayout springLayout = new SpringLayout();
		final JPanel panel = new JPanel();
		panel.setLayout(springLayout);
		final String creationTimeText = MESSAGES.getString("DataSet.CreationTime");
		startTimeLabel = new JLabel(creationTimeText + ' ' + MESSAGES.getString("DataSet.searchFrom"));
		@SuppressWarnings("unused")
		final JLabel endTimeLabel = new JLabel(MESSAGES.getString("DataSet.searchEnd"));
		final JLabel areaLabel = new JLabel(MESSAGES.getString("Global.Area"));
		final JLabel dataSetLabel = new JLabel(MESSAGES.getString("Global.DataSets"));
		final JLabel sourceIdLabel = new JLabel(MESSAGES.getString("Global.SourceId"));

		final Areas areas = createAreaComboBox(catalogue);
		final ArchiveDataSetType[] dataSetTypes = getArchiveDataSetTypes(config, archiveDataSetsTypes);
		dataSetComboBox = new JComboBox<ArchiveDataSetType>(dataSetTypes);
		dataSetComboBox.addActionListener(event -> dataSetActionListener(event));
		final Sources sources = catalogue.getArchiveConfig().getSources();
		final Source[] sortedSource = sources.toArray();
		final DefaultComboBoxModel sourceComboBoxModel = new DefaultComboBoxModel(sortedSource);
		sourceIdComboBox = new JComboBox(sourceComboBoxModel);
		createSourceComboBox(sourceComboBoxModel, MESSAGES.getString("Global.NoSourceSelected"));
		final FewsSpinnerDateEditor editor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES), dateFormat);
		endTimeChooser = new JDateChooser(null, null, dateFormat.toPattern(), editor);
		endTimeChooser.setDate(new Date(now));
		addCatchmentLabel(springLayout, panel, areaLabel);
		addCatchmentComboBox(springLayout, panel, areaLabel);
		addStartTimeLabel(springLayout, panel);
		final FewsSpinnerDateEditor editor1 = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES), dateFormat);
		startTimeChooser = new JDateChooser(null, null, dateFormat.toPattern(), editor1);
		startTimeChooser.setDate(new Date(now - 10 * SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()));
		springLayout.putConstraint(WEST, startTimeChooser, 5, EAST, startTimeLabel);
		springLayout.putConstraint(EAST, startTimeChooser, 180, WEST, startTimeChooser);
		springLayout.putConstraint(NORTH, startTimeChooser, 5, NORTH, this);
		panel.add(startTimeChooser);
		addEndTimeChooser(springLayout, panel);
		addDataSetLabel(springLayout, panel, dataSetLabel);
		addDataSetComboBox(springLayout, panel, dataSetLabel);
		addSourcesLabel(springLayout, panel, dataSetLabel, sourceIdLabel);
		addSourcesComboBox(springLayout, panel, dataSetLabel, sourceIdLabel);

		panel.setPreferredSize(new Dimension(900, 350));
		panel.setBorder(BorderFactory.createTitledBorder("select data sets to download"));

		// Must be set before the selection at the end of this method, because
		// dataSetActionListener reads it.
		enableDownloadAndImportButton = workflowDescriptor != WorkflowDescriptor.NONE && downloadEnabled;
		final JToolBarPlus toolBar = createToolBar(workflowDescriptor, downloadEnabled);

		setLayout(new BorderLayout());
		createSplitPane(panel, toolBar, createTable(dateFormat, areas, sources));
		// Selecting index 0 fires the action listener even though the first item is already
		// selected; it comes last because the listener needs the button, the table and the flag
		// created above. With no configured types the listener never runs, and the label keeps the
		// creation-time text.
		if (dataSetComboBox.getItemCount() > 0)
			dataSetComboBox.setSelectedIndex(0);
	}

	/**
	 * Places the source combo right of its label, one row below the data set label.
	 */
	private void addSourcesComboBox(final SpringLayout springLayout, final JPanel panel, final JLabel dataSetLabel, final JLabel sourceIdLabel) {
		springLayout.putConstraint(WEST, sourceIdComboBox, 5, EAST, sourceIdLabel);
		springLayout.putConstraint(EAST, sourceIdComboBox, 0, EAST, dataSetComboBox);
		springLayout.putConstraint(EAST, sourceIdComboBox, 200, WEST, sourceIdComboBox);
		springLayout.putConstraint(NORTH, sourceIdComboBox, 10, SOUTH, dataSetLabel);
		panel.add(sourceIdComboBox);
	}

	/**
	 * Puts the end chooser directly under the start time label row, sharing the start chooser's
	 * left edge and 180 pixel width.
	 */
	private void addEndTimeChooser(final SpringLayout springLayout, final JPanel panel) {
		springLayout.putConstraint(WEST, endTimeChooser, 5, EAST, startTimeLabel);
		springLayout.putConstraint(EAST, endTimeChooser, 180, WEST, endTimeChooser);
		springLayout.putConstraint(NORTH, endTimeChooser, 10, SOUTH, startTimeLabel);
		panel.add(endTimeChooser);
	}

	/**
	 * Starts the second column of the form to the right of the start chooser.
	 */
	private void addDataSetLabel(final SpringLayout springLayout, final JPanel panel, final JLabel dataSetLabel) {
		springLayout.putConstraint(WEST, dataSetLabel, 5, EAST, startTimeChooser);
		springLayout.putConstraint(NORTH, dataSetLabel, 5, NORTH, this);
		panel.add(dataSetLabel);
	}

	private void addDataSetComboBox(final SpringLayout springLayout, final JPanel panel, final JLabel dataSetLabel) {
		springLayout.putConstraint(WEST, dataSetComboBox, 5, EAST, dataSetLabel);
		springLayout.putConstraint(EAST, dataSetComboBox, 200, WEST, dataSetComboBox);
		springLayout.putConstraint(NORTH, dataSetComboBox, 5, NORTH, this);
		panel.add(dataSetComboBox);
	}

	/**
	 * Aligns the source label's right edge with the data set label's, so both labels end in one
	 * column.
	 */
	private static void addSourcesLabel(final SpringLayout springLayout, final JPanel panel, final JLabel dataSetLabel, final JLabel sourceIdLabel) {
		springLayout.putConstraint(EAST, sourceIdLabel, 0, EAST, dataSetLabel);
		springLayout.putConstraint(NORTH, sourceIdLabel, 10, SOUTH, dataSetLabel);
		panel.add(sourceIdLabel);
	}

	/**
	 * Depends on areaComboBox, which createAreaComboBox must have set beforehand.
	 */
	private void addStartTimeLabel(final SpringLayout springLayout, final JPanel panel) {
		springLayout.putConstraint(WEST, startTimeLabel, 5, EAST, areaComboBox);
		springLayout.putConstraint(NORTH, startTimeLabel, 5, NORTH, this);
		panel.add(startTimeLabel);
	}

	private void addCatchmentComboBox(final SpringLayout springLayout, final JPanel panel, final JLabel areaLabel) {
		springLayout.putConstraint(WEST, areaComboBox, 5, EAST, areaLabel);
		springLayout.putConstraint(NORTH, areaComboBox, 5, NORTH, panel);
		panel.add(areaComboBox);
	}

	private static void addCatchmentLabel(final SpringLayout springLayout, final JPanel panel, final JLabel areaLabel) {
		springLayout.putConstraint(WEST, areaLabel, 5, WEST, panel);
		springLayout.putConstraint(NORTH, areaLabel, 5, NORTH, panel);
		panel.add(areaLabel);
	}

	/**
	 * Puts the search form and toolbar in the top half of a vertical split and the result table in
	 * the bottom half, with the divider at 100 pixels.
	 */
	private void createSplitPane(final JPanel panel, final JToolBarPlus toolBar, final JScrollPane table) {
		final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.add(table, "bottom");

		final JPanel toolBarPanel = new JPanel();
		toolBarPanel.setLayout(new BorderLayout());
		toolBarPanel.add(toolBar, "West");
		toolBarPanel.add(panel, "Center");
		splitPane.add(toolBarPanel, "top");
		add(splitPane, "Center");
		splitPane.setDividerLocation(100);

	}

	/**
	 * The sorter carries the shared filter, and the first sort toggle makes column 0 the initial
	 * ascending sort. Column 7 is fixed at 100 pixels, so the model must expose at least eight
	 * columns or getColumn throws.
	 */
	private JScrollPane createTable(FastDateFormat dateFormat, Areas areas, Sources sources) {
		tablePlus = new JTablePlus();
		dataModel = new ArchiveDataSetsTableModel(areas, sources);

		final TableRowSorter<ArchiveDataSetsTableModel> sorter = new TableRowSorter<ArchiveDataSetsTableModel>(dataModel);
		tablePlus.setRowSorter(sorter);
		tablePlus.setDefaultRenderer(Object.class, new DateCellRenderer(dateFormat, dataSetTableFilter));
		tablePlus.setDefaultRenderer(java.util.Date.class, new DateCellRenderer(dateFormat, dataSetTableFilter));
		sorter.setRowFilter(dataSetTableFilter);
		tablePlus.setModel(dataModel);
		tablePlus.getRowSorter().toggleSortOrder(0);
		final JScrollPane scrollPane = new JScrollPane(tablePlus);

		final TableColumnModel columnModel = tablePlus.getColumnModel();
		columnModel.getColumn(7).setPreferredWidth(100);
		columnModel.getColumn(7).setMaxWidth(100);
		// double click toggles a filter on the clicked cell's value
		tablePlus.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				final int columnAtPoint = tablePlus.convertColumnIndexToModel(tablePlus.columnAtPoint(event.getPoint()));
				if (columnAtPoint == -1)
					return;

				// The row comes from the current selection rather than from the click point; the
				// first click of a double click has already selected the clicked row.
				final int selectedRow = tablePlus.getSelectedRow();
				if (selectedRow == -1)
					return;
				int convertRowIndexToModel = tablePlus.convertRowIndexToModel(selectedRow);
				if (event.getClickCount() == 2) {
					final Object value = dataModel.getValueAt(convertRowIndexToModel, columnAtPoint);
					dataSetTableFilter.toggleValue(columnAtPoint, value);
					// Firing a data change makes the sorter apply the toggled filter again before
					// addFilterRecord checks whether any row remains visible.
					dataModel.fireTableDataChanged();
					addFilterRecord();
				}
			}
		});
		return scrollPane;
	}

	/**
	 * Only the download-and-import button is kept in a field, because dataSetActionListener
	 * switches it on and off when the type changes.
	 */
	private JToolBarPlus createToolBar(WorkflowDescriptor workflowDescriptor, boolean downloadEnabled) {
		final JToolBarPlus toolBar = new JToolBarPlus();
		toolBar.setLayout(new WrappingLayout(FlowLayout.LEFT, 1, 1));
		toolBar.setOrientation(SwingConstants.HORIZONTAL);
		toolBar.setFloatable(false);

		toolBar.setIconResource(ArchiveModulePanel.class, "icons");

		// Gives the filter the selected type before raising the flag, so the filter matches the
		// type of the records the search will return.
		final ActionListener searchActionListener = event -> {
			searchThread.interrupt();
			final ArchiveDataSetType selectedDataset = (ArchiveDataSetType) dataSetComboBox.getSelectedItem();
			dataSetTableFilter.setArchiveDataSetType(selectedDataset);
			startSearchData.set(true);
		};

		toolBar.add("search.png", MESSAGES.getString("ToolTip.searchDataSets"), null, searchActionListener);
		downloadAndImportButton = toolBar.add("download_and_run.png", MESSAGES.getString("ToolTip.downloadAndImport"), null, downloadAndImportActionListener);
		toolBar.add("download.png", MESSAGES.getString("ToolTip.downloadData"), "", downloadActionListener);
		toolBar.setEnabled(downloadAndImportActionListener, workflowDescriptor != WorkflowDescriptor.NONE && downloadEnabled);
		toolBar.setEnabled(downloadActionListener, downloadEnabled);
		return toolBar;
	}

	/**
	 * Puts a "none" source at index 0 and selects it, then disables the combo until a data set
	 * type that takes a source enables it.
	 */
	private void createSourceComboBox(DefaultComboBoxModel areaComboBoxModel, String noSourceText) {
		areaComboBoxModel.insertElementAt(new Source("none", noSourceText), 0);
		sourceIdComboBox.setSelectedIndex(0);
		sourceIdComboBox.setEnabled(false);
	}

	/**
	 * Puts a "none" area at index 0 and selects it; the returned Areas are also handed to the
	 * table model.
	 */
	private Areas createAreaComboBox(ArchiveServer catalogue) {

		final Areas areas = catalogue.getArchiveConfig().getAreas();
		final Area[] sortedAreas = areas.toArray();
		final DefaultComboBoxModel areaComboBoxModel = new DefaultComboBoxModel<Area>(sortedAreas);
		areaComboBox = new JComboBox<Area>(areaComboBoxModel);
		final String noAreaText = MESSAGES.getString("Global.NoAreaSelected");
		final Area area = new Area("none", noAreaText);
		areaComboBox = new JComboBox<Area>(areaComboBoxModel);
		areaComboBoxModel.insertElementAt(area, 0);
		areaComboBox.setSelectedIndex(0);
		return areas;
	}

	/**
	 * Call exactly once after construction: Thread.start on a thread that has already started
	 * throws IllegalThreadStateException, and after dispose the loops end right away.
	 */
	public void startThreads() {
		downloadThread.start();
		searchThread.start();
	}

	/**
	 * A null configured list keeps every type. Otherwise a type is kept when its name, with
	 * underscores replaced by spaces, appears in the list, in the order of getAll(); for example
	 * simulated_time_series matches "simulated time series". An empty result leaves the combo
	 * empty.
	 */
	private static ArchiveDataSetType[] getArchiveDataSetTypes(final ArchiveModulePanelConfig config, ArchiveDataSetsTypes archiveDataSetsTypes) {
		ArchiveDataSetType[] dataSetTypes = archiveDataSetsTypes.getAll();
		final String[] typesToDisplay = config.getSearchDataTypes();
		if (typesToDisplay != null) {
			final List<ArchiveDataSetType> list = new ArrayList<>();
			for (final ArchiveDataSetType dataSetType : dataSetTypes) {
				if (StringArrayUtils.contains(typesToDisplay, dataSetType.getMetaDataType().toString().replace("_", " "))) {
					list.add(dataSetType);
				}
			}
			dataSetTypes = list.toArray(new ArchiveDataSetType[list.size()]);
		}
		return dataSetTypes;
	}
}
