/*
 * Lets a user search an archive catalogue for data set metadata by area, data set type, source and
 * time range, show the hits in a sortable, filterable table, and download the selected ones,
 * optionally followed by an import. Work is split across three loops that share state through
 * flags. The toolbar listeners raise AtomicBoolean requests. Two background threads poll those
 * requests every 100 ms, one running the catalogue search and one downloading. A Swing timer moves
 * finished search results into the table model when guiDirty is set. The constructor starts only
 * the timer, so startThreads must be called before the buttons have any effect, and dispose ends
 * all three. For snapshot and config data sets, the import path unzips the download and launches a
 * separate application JVM on it before running the import workflow.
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
import java.io.IOException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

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
import javax.swing.Timer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.catalogue.DownloadModule;
import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.config.Areas;
import nl.ixvodex.archive.config.Source;
import nl.ixvodex.archive.config.Sources;
import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.config.ConfigMetaDataRecord;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.messages.MessagesMetaDataRecord;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataRecord;
import nl.ixvodex.archive.util.metadata.ratingcurve.RatingCurvesMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.snapshot.SnapShotMetaDataRecord;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.event.ArchiveModulePanel;
import nl.ixvodex.fews.gui.plugin.event.config.ArchiveModulePanelConfig;
import nl.ixvodex.fews.gui.plugin.event.panels.ArchiveWorkflowRunner;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.WrappingLayout;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.log4j.Logger;

/**
 * Implements Disposable so that its owner can stop the timer and both worker threads; those
 * threads are started only by startThreads.
 */
public class DataSetsSearchSelectionPanel extends JPanel implements Disposable {
	private static final Logger log = Logger.getLogger(DataSetsSearchSelectionPanel.class);
	/**
	 * Every label, tooltip and dialog text below is looked up by key in this bundle, which is
	 * loaded from the package of ArchiveModulePanel.
	 */
	private static final Messages MESSAGES = Messages.initLanguage(ArchiveModulePanel.class.getPackage().getName(), "messages");
	private static final Pattern ARGUMENT_SPLIT_PATTERN = Pattern.compile("\\s"); // split command line argument on white space

	/**
	 * Set in initLayout from the workflow descriptor and the configuration. dataSetActionListener
	 * ANDs it into the button state, so a change of data set type cannot enable
	 * download-and-import when the configuration forbids it.
	 */
	private boolean enableDownloadAndImportButton = false;

	private JDateChooser startTimeChooser;
	private JDateChooser endTimeChooser;

	private JComboBox<Area> areaComboBox;
	private JComboBox<ArchiveDataSetType> dataSetComboBox;
	private JComboBox sourceIdComboBox;
	private ArchiveServer catalogue = null;

	private final FewsEnvironment environment;
	/**
	 * Compared against NONE to decide whether download-and-import is offered, and handed to the
	 * import workflow run in importData.
	 */
	private WorkflowDescriptor workflowDescriptor = WorkflowDescriptor.NONE;
	private DownloadModule downloadModule = null;
	private ArchiveDataSetsTableModel dataModel;
	private JTablePlus tablePlus;

	/**
	 * Request flags that the button listeners set and the worker threads consume with
	 * getAndSet(false). Several clicks before a thread wakes therefore collapse into one run.
	 */
	private final AtomicBoolean startDownloadingData = new AtomicBoolean();
	private final AtomicBoolean startSearchData = new AtomicBoolean();
	/**
	 * Cleared by dispose. Both worker loops test it on every pass, so they leave the loop after
	 * their current step and 100 ms sleep.
	 */
	private boolean alive = true;
	/**
	 * Chosen by the button listener before the request flag is raised. The download thread passes
	 * it to importData as runWorkflow: true for download-and-import, false for download only.
	 */
	private boolean downloadData = false;
	/**
	 * Set by search on the search thread and consumed by the timer. The table model is therefore
	 * refreshed from the timer, not from the search thread.
	 */
	private final AtomicBoolean guiDirty = new AtomicBoolean(false);
	/**
	 * Replaced as a whole by search. addFilterRecord also appends its extra record to this same
	 * list and removes it again.
	 */
	private List<DataSetRecord> list = new ArrayList<DataSetRecord>();
	/**
	 * Base URL against which importData resolves each record's relative URLs before downloading.
	 */
	private final String fileServerUrl;
	/**
	 * Formats a snapshot's creation time as year-month-day, in the JVM default time zone, for the
	 * new instance's title postfix.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * One instance is shared as the sorter's row filter, as the cell renderers' argument, as the
	 * target of double-click toggles, and as the factory for the extra filter record.
	 */
	private final DataSetTableFilter dataSetTableFilter = new DataSetTableFilter();
	private JLabel startTimeLabel;
	/**
	 * The record last appended by addFilterRecord, kept so it can be taken out before a new one is
	 * added; null when none was added.
	 */
	private DataSetRecord filterRecord = null;
	private JButton downloadAndImportButton;

	/**
	 * Removes any earlier filter record from the list. Then, if the model has rows but the row
	 * filter hides all of them, it appends a new record built by the filter and pushes the list to
	 * the model. Example: 5 records, all hidden, gives 0 view rows, so a sixth record is added.
	 */
	private void addFilterRecord() {
		if (filterRecord != null) {
			list.remove(filterRecord);
		}

		if (dataModel.getRowCount() > 0 && tablePlus.getRowCount() == 0) {
			filterRecord = dataSetTableFilter.createFilterRecord();
			list.add(filterRecord);
			dataModel.setDataSet(list);
		}
	}

	/**
	 * Runs on the event dispatch thread every 100 ms from the constructor until dispose. While the
	 * panel is hidden, guiDirty stays set, so the pending result is applied the first time the
	 * panel shows again.
	 */
	private final Timer timer = new Timer(100, new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (!DataSetsSearchSelectionPanel.this.isShowing()) {
				return; // only update when visible
			}

			// getAndSet consumes the flag, so each search result is pushed once. addFilterRecord
			// runs after setDataSet so its row counts reflect the new data.
			if (DataSetsSearchSelectionPanel.this.guiDirty.getAndSet(false)) {
				dataModel.setDataSet(DataSetsSearchSelectionPanel.this.list);
				addFilterRecord();
			}
		}
	});

	/**
	 * alive is cleared first so that both polling loops fall out of their while condition.
	 */
	public void dispose() {
		alive = false;
		timer.stop();
		ThreadUtils.stop(downloadThread, searchThread);
	}

	/**
	 * Polls the search flag every 100 ms. Exceptions are logged and the loop keeps going. The
	 * finally block resets the cursor on every pass, including passes where no search ran.
	 */
	private final Thread searchThread = new Thread("_DataSetsPanelSearchThread") {
		public void run() {
			while (alive) {
				try {
					if (startSearchData.getAndSet(false)) {
						DataSetsSearchSelectionPanel.this.setCursor(Cursors.ARROW_WAIT);
						search();
					}
				} catch (Exception e) {
					log.error("Error while trying to search for data:" + e.getMessage(), e);
				} finally {
					setCursor(null);
				}
				try {
					// The search button interrupts this sleep, which ends the wait early; the flag
					// is checked again on the next pass.
					Thread.sleep(100);
				} catch (InterruptedException e) {// Ignore
				}
			}
		}
	};

	/**
	 * Same polling scheme as the search thread but without the cursor change. IOExceptions, and
	 * RuntimeExceptions from directory creation or process start, are logged and the loop
	 * continues.
	 */
	private final Thread downloadThread = new Thread("_DataSetsPanelDownloadThread") {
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
					Thread.sleep(100);
				} catch (InterruptedException e) {// Ignore
				}
			}
		}
	};

	/**
	 * downloadData is written before the flag is raised so that the thread sees the mode of this
	 * request; the interrupt only shortens the thread's sleep.
	 */
	private final ActionListener downloadAndImportActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			downloadData = true;
			downloadThread.interrupt();
			startDownloadingData.set(true);
		}
	};

	/**
	 * Same as the listener above, but requests a plain download without the import workflow.
	 */
	private final ActionListener downloadActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			downloadData = false;
			downloadThread.interrupt();
			startDownloadingData.set(true);
		}
	};

	/**
	 * Fires when the data set type changes. Because it is added after the combo box is filled, it
	 * does not fire during construction. It disables download-and-import for states, modifiers,
	 * reports and simulated_time_series, and renames the start-time label per type. It also
	 * enables the source box only for types that carry a source.
	 */
	private final ActionListener dataSetActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			GeoNetworkMetaDataWrapper.MetaDataType metaDataType = ((ArchiveDataSetType) dataSetComboBox.getSelectedItem()).getMetaDataType();

			downloadAndImportButton.setEnabled(metaDataType != GeoNetworkMetaDataWrapper.MetaDataType.states &&
					metaDataType != GeoNetworkMetaDataWrapper.MetaDataType.modifiers &&
					metaDataType != GeoNetworkMetaDataWrapper.MetaDataType.reports &&
					metaDataType != GeoNetworkMetaDataWrapper.MetaDataType.simulated_time_series &&
					enableDownloadAndImportButton);


			String text = null;
			// Example: observed gives the DataSet.TimeSeries text plus the searchFrom text, with
			// the source box enabled. Disabling the source box does not reset its selection;
			// search reads the selected source either way.
			switch (metaDataType) {
				case forecasterNotes:
					text = MESSAGES.getString("DataSet.CreationTime");
					sourceIdComboBox.setEnabled(false);
					break;
				case ratingcurves:
					text = MESSAGES.getString("DataSet.CreationTime");
					sourceIdComboBox.setEnabled(false);
					break;
				case simulated:
				case reports :
				case modifiers:
				case simulated_time_series:
				case states :
					text = MESSAGES.getString("DataSet.TimeZero");
					sourceIdComboBox.setEnabled(true);
					break;
				case observed:
					text = MESSAGES.getString("DataSet.TimeSeries");
					sourceIdComboBox.setEnabled(true);
					break;
				case externalForecast:
					sourceIdComboBox.setEnabled(true);
					text = MESSAGES.getString("DataSet.ExternalForecastTime");
					break;
				case config:
					text = MESSAGES.getString("DataSet.CreationTime");
					sourceIdComboBox.setEnabled(false);
					break;
				case snapshot:
					text = MESSAGES.getString("DataSet.CreationTime");
					sourceIdComboBox.setEnabled(false);
					break;
				case products:
					text = MESSAGES.getString("DataSet.CreationTime");
					sourceIdComboBox.setEnabled(true);
					break;
			}
			String searchFromText = MESSAGES.getString("DataSet.searchFrom");
			startTimeLabel.setText(text + " " + searchFromText);

			// Config allows one row only, because importData keeps just the last record's URLs for
			// config and snapshot types.
			if (metaDataType == GeoNetworkMetaDataWrapper.MetaDataType.config) {
				tablePlus.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			} else {
				tablePlus.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			}
		}
	};

	/**
	 * Runs on the download thread. It maps the selected view rows to model records, downloads each
	 * record's files, and, when runWorkflow is true, may launch a separate instance for config or
	 * snapshot types. It then starts the archive import workflow for every type.
	 */
	private void importData(final boolean runWorkflow) throws IOException {
		int[] rowIndexes = tablePlus.getSelectedRows();

		// An empty selection returns without any message to the user.
		if (rowIndexes.length == 0) {
			return; // no record selected
		}

		DataSetRecord[] records = getDataSetRecords(rowIndexes);
		// All rows come from one search of one type, so the first record decides the handling for
		// the whole batch.
		GeoNetworkMetaDataWrapper.MetaDataType metaDataType = records[0].getType();
		URL[] snapShotUrls = null;
		// Sentinel that is only replaced for snapshot and config rows; downloadConfig does not use
		// it.
		long snapShotTime = Long.MIN_VALUE;
		for (DataSetRecord record : records) {
			URL[] urls = ArchiveUtil.createUrlsFromRelativeUrls(record.getRelativeUrls(), fileServerUrl);
			// Each matching row overwrites these, so with several rows only the last row's URLs
			// and creation time reach the launch step.
			if (metaDataType == GeoNetworkMetaDataWrapper.MetaDataType.snapshot || metaDataType == GeoNetworkMetaDataWrapper.MetaDataType.config) {
				snapShotUrls = urls;
				snapShotTime = record.getDataSetCreationTime();
			}
			// Every selected record is downloaded, whatever its type, before any unpacking or
			// launch.
			downloadModule.download(urls, metaDataType);
		}

		// A plain download stops here and leaves the files in the download module's folder.
		if (!runWorkflow) {
			return;
		}

		// Config and snapshot each launch a separate application process first; the import
		// workflow below still runs in this instance afterwards.
		if (metaDataType == GeoNetworkMetaDataWrapper.MetaDataType.config) {
			downloadConfig(snapShotUrls);
		}

		if (metaDataType == GeoNetworkMetaDataWrapper.MetaDataType.snapshot) {
			downloadSnapShot(snapShotUrls, snapShotTime);
		}

		// start the import workflow
		ArchiveWorkflowRunner.runArchiveImportWorkflow(environment.getLocalTaskDispatcher(), workflowDescriptor, environment.getRegionConfig(), true);
	}

	/**
	 * Handles only .zip URLs. The zip is found in the download folder under its path relative to
	 * the catalogue URL. An existing localDataStore directory is reused; only a failing mkdir
	 * aborts with a RuntimeException.
	 */
	private void downloadSnapShot(URL[] snapShotUrls, final long creationTime) throws IOException {
		File downloadFolder = downloadModule.getDownloadFolder(GeoNetworkMetaDataWrapper.MetaDataType.snapshot);
		// importData returns early on an empty selection and sets this array for every snapshot
		// row, so it is non-null here.
		assert snapShotUrls != null;
		for (URL snapShotUrl : snapShotUrls) {
			// URLs that are not zips are skipped: they were downloaded but are not unpacked or
			// launched.
			if (snapShotUrl.getPath().endsWith(".zip")) { // this is a zip file
				String zipFileAbsolutePath = ArchiveUtil.getRelativeURL(snapShotUrl, new URL(downloadModule.getCatalogueURL()));
				File zipFile = new File(downloadFolder, zipFileAbsolutePath);
				// Every zip in the loop is unpacked into the same localDataStore directory, on top
				// of anything already in it.
				File unzippedSnapShotDirectory = new File(downloadFolder, "localDataStore");
				if (!unzippedSnapShotDirectory.isDirectory() && !unzippedSnapShotDirectory.mkdir()) {
					throw new RuntimeException("Could not create directory " + unzippedSnapShotDirectory.getAbsolutePath());
				}

				ZipUtils.unzipFiles(zipFile, unzippedSnapShotDirectory);
				Date date = new Date(creationTime);
				String localStoreArgument = "-DsnapshotDir=" + unzippedSnapShotDirectory.getAbsolutePath();
				String titleArgument = "-DtitlePostFix=(Snapshot_" + format.format(date) + ')';
				// The child process is started before the cleanup below. The cleanup keeps
				// localDataStore, the directory handed to the child as snapshotDir.
				startNewFEWSInstance(new String[]{localStoreArgument, titleArgument, "-DautoRollingBarrel=false", "-DallPermissions=true"});

				// delete the directories in the download folder, except the download folder itself and the local data store
				IOFileFilter fileFilterFalse = new IOFileFilter() {

					public boolean accept(File file, String string) {
						return false;
					}

					public boolean accept(File file) {
						return false;
					}
				};
				// The false file filter together with this always-true directory filter makes
				// listFilesAndDirs return the download folder itself and every directory beneath
				// it, but no plain files.
				IOFileFilter directoryFileFilterTrue = new IOFileFilter() {

					public boolean accept(File file, String string) {
						return true;
					}

					public boolean accept(File file) {
						return true;
					}
				};

				for (File file : (Collection<File>) FileUtils.listFilesAndDirs(downloadFolder, fileFilterFalse, directoryFileFilterTrue)) {
					// Only direct children of the download folder are passed to delete, except
					// localDataStore. Example: children a, a/x and localDataStore give a single
					// delete, of a; a/x is skipped because its parent is a.
					if (!TextUtils.equals(file.getAbsolutePath(), downloadFolder.getAbsolutePath()) && TextUtils.equals(file.getParentFile().getAbsolutePath(), downloadFolder.getAbsolutePath()) && !TextUtils.equals(file.getName(), "localDataStore") && file.exists()) {
						nl.ixvodex.util.FileUtils.delete(file);
					}
				}
			}
		}
	}

	/**
	 * Unzips the config into tempConfig and creates an empty localDataStore. It then starts a new
	 * instance that overrules its config with tempConfig. Existing directories are reused; a
	 * failing mkdir aborts with a RuntimeException.
	 */
	private void downloadConfig(URL[] snapShotUrls) throws IOException {
		// Runs only for the config type on the download-and-import path, after importData has
		// downloaded every selected zip.
		File downloadFolder = downloadModule.getDownloadFolder(GeoNetworkMetaDataWrapper.MetaDataType.config);
		assert snapShotUrls != null;
		for (URL snapShotUrl : snapShotUrls) {
			if (snapShotUrl.getPath().endsWith(".zip")) { // this is a zip file
				// Reused when present, so a second config is unzipped over the files of the
				// previous one.
				File unzippedConfigDirectory = new File(downloadFolder, "tempConfig");
				if (!unzippedConfigDirectory.isDirectory() && !unzippedConfigDirectory.mkdir()) {
					throw new RuntimeException("Could not create directory " + unzippedConfigDirectory.getAbsolutePath());
				}

				String zipFileAbsolutePath = ArchiveUtil.getRelativeURL(snapShotUrl, new URL(downloadModule.getCatalogueURL()));
				File zipFile = new File(downloadFolder, zipFileAbsolutePath);

				ZipUtils.unzipFiles(zipFile, unzippedConfigDirectory);
				// Created empty only when absent. A localDataStore left by an earlier snapshot
				// keeps its content and is passed to the new instance.
				File unzippedSnapShotDirectory = new File(downloadFolder, "localDataStore");
				if (!unzippedSnapShotDirectory.isDirectory() && !unzippedSnapShotDirectory.mkdir()) {
					throw new RuntimeException("Could not create directory " + unzippedSnapShotDirectory.getAbsolutePath());
				}

				String configArgument = "-DoverrulingTempConfigDir=" + unzippedConfigDirectory.getAbsolutePath();
				String localStoreArgument = "-DsnapshotDir=" + unzippedSnapShotDirectory.getAbsolutePath();
				startNewFEWSInstance(new String[]{configArgument, localStoreArgument, "-DtitlePostFix=(Snapshot_Overruling_Config_Directory)", "-DautoRollingBarrel=false", "-DallPermissions=true"});
				// Removes the config subfolder of the download folder right after the launch,
				// without waiting for the child. tempConfig and localDataStore stay in place.
				nl.ixvodex.util.FileUtils.delete(new File(downloadFolder, "config"));
			}
		}
	}

	/**
	 * The table is sorted and filtered, so view rows differ from model rows. Without this
	 * conversion, view row 0 after a sort could return model row 3's neighbour instead of the
	 * clicked record.
	 */
	private DataSetRecord[] getDataSetRecords(int[] rowIndexes) {
		DataSetRecord[] records = new DataSetRecord[rowIndexes.length];
		int i = 0;
		for (int rowIndex : rowIndexes) {
			int modelIndex = tablePlus.convertRowIndexToModel(rowIndex);
			records[i++] = dataModel.getRecord(modelIndex);
		}
		return records;
	}

	/**
	 * Starts javaw from this JRE's bin directory, with this process's classpath and working
	 * directory and a 1050 MB heap cap. Failures are thrown to the caller as a RuntimeException.
	 */
	private static void startNewFEWSInstance(final String[] commandLineArguments) {
		// Builds the path java.home/bin/javaw, so the child runs on the same Java installation as
		// this process.
		File javaw = new File(System.getProperty("java.home") + System.getProperty("file.separator") + "bin", "javaw");
		File workingDir = new File(System.getProperty("user.dir"));
		Process process;
		try {
			String jvmArguments = "-mx1050m";
			String regionDir = FewsInstance.getRegionDir().getAbsolutePath();
			List<String> javaArgumentList = assembleJavaArguments("nl.ixvodex.fews.gui.explorer.Application", jvmArguments, regionDir);
			// Inserts the -D options just before the last two entries, the main class and the
			// region directory, so the child receives them as JVM system properties. Example:
			// [-cp, cp, -mx1050m, App, region] has size 5; inserting at 3 gives [-cp, cp,
			// -mx1050m, -DsnapshotDir=…, App, region].
			javaArgumentList.addAll(javaArgumentList.size() - 2, Arrays.asList(commandLineArguments));
			String[] javaArguments = javaArgumentList.toArray(new String[javaArgumentList.size()]);
			process = SystemUtils.exec(javaw, javaArguments, Clasz.strings.emptyArray(), workingDir);
			// The child is not waited for; the log only records whether it was alive right after
			// starting.
			log.info("Process: " + process + " alive: " + process.isAlive());
		} catch (Exception e) {
			// On the download thread this exception is caught and logged by the loop, so the user
			// gets no dialog.
			throw new RuntimeException("Starting new FEWS instance failed", e);
		}
	}

	/**
	 * Builds the child's argument list: -cp and this JVM's classpath, the JVM options, the main
	 * class, then the region directory. Example: options "-mx1050m -DautoRollingBarrel=false" give
	 * ["-cp", classpath, "-mx1050m", "-DautoRollingBarrel=false", className, regionDir]. The
	 * options are split on whitespace here, so an option containing whitespace becomes several
	 * tokens.
	 */
	private static List<String> assembleJavaArguments(String className, String jvmArguments, String regionHome) {
		// get java classpath of this java invocation
		String classpath = System.getProperty("java.class.path");

		// create the argument list for the new process
		List<String> argList = new ArrayList<String>();

		// classpath
		argList.add("-cp");
		argList.add(classpath);

		// jvm arguments
		Collections.addAll(argList, ARGUMENT_SPLIT_PATTERN.split(jvmArguments));

		//class
		argList.add(className);

		//region directory
		argList.add(regionHome);

		return argList;
	}

	/**
	 * Runs on the search thread. It checks start ≤ end, reads the criteria, queries the catalogue
	 * with times in epoch milliseconds, and replaces list. It then sets guiDirty so the timer
	 * redraws the table; equal start and end times are accepted.
	 */
	private void search() {
		if (startTimeChooser.getDate().getTime() > endTimeChooser.getDate().getTime()) {
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "Start time must be before or equal to the end time!", "Data search panel", JOptionPane.ERROR_MESSAGE);
			return;
		}
		Area area = (Area) areaComboBox.getSelectedItem();
		Source source = (Source) sourceIdComboBox.getSelectedItem();
		// The "none" ids are the placeholders inserted by createAreaComboBox and
		// createSourceComboBox; the query receives null instead of them.
		String areaId = area.getAreaId().equals("none") ? null : area.getAreaId();
		String sourceId = source.getSourceId().equals("none") ? null : source.getSourceId();
		final ArchiveDataSetType dataSetType = (ArchiveDataSetType) dataSetComboBox.getSelectedItem();
		log.info("Start searching for datasets of type:" + dataSetType);
		List<MetaDataRecord> dataSets = catalogue.searchForMetaData(areaId, dataSetType.getMetaDataType(), startTimeChooser.getDate().getTime(),endTimeChooser.getDate().getTime() + 0, sourceId);
		// A result of exactly 10000 records is treated as the query limit and triggers the
		// maximum-query-size warning, but the records are still shown.
		if (dataSets.size() == 10000) {
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), MESSAGES.getString("DataSet.maximumQuerySize"), "Data search panel", JOptionPane.WARNING_MESSAGE);
		}

		// The new list does not contain the previous filterRecord, so the next addFilterRecord
		// removal does nothing and only re-checks the counts.
		list = convertToDataSetRecords(dataSetType, dataSets);
		log.info("Finished searching. In total there were " + dataSets.size() + " data sets found");
		guiDirty.set(true);
	}

	/**
	 * Wraps each catalogue record in the table record class for the searched type. Each record is
	 * cast, so the catalogue must return the metadata class matching that type, or a
	 * ClassCastException ends the search. The five simulation-like types share
	 * SimulatedDataSetTableRecord, and types without a case give an empty list.
	 */
	private static ArrayList<DataSetRecord> convertToDataSetRecords(final ArchiveDataSetType dataSetType, final List<MetaDataRecord> list) {
		ArrayList<DataSetRecord> dataSet = new ArrayList<DataSetRecord>();
		switch (dataSetType.getMetaDataType()) {
			case simulated:
			case reports:
			case modifiers:
			case simulated_time_series:
			case states:
				dataSet.addAll(list.stream().map(metaDataRecord -> new SimulatedDataSetTableRecord((SimulatedMetaDataRecord) metaDataRecord)).collect(Collectors.toList()));
				break;
			case observed:
				dataSet.addAll(list.stream().map(metaDataRecord -> new ObservedDataSetTableRecord((ObservedMetaDataRecord) metaDataRecord)).collect(Collectors.toList()));
				break;
			case externalForecast:
				dataSet.addAll(list.stream().map(metaDataRecord -> new ExternalForecastDataSetTableRecord((ExternalForecastMetaDataRecord) metaDataRecord)).collect(Collectors.toList()));
				break;
			case ratingcurves:
				dataSet.addAll(list.stream().map(metaDataRecord -> new RatingCurvesDataSetTableRecord((RatingCurvesMetaDataRecord) metaDataRecord)).collect(Collectors.toList()));
				break;
			case forecasterNotes:
				dataSet.addAll(list.stream().map(metaDataRecord -> new MessagesDataSetTableRecord((MessagesMetaDataRecord) metaDataRecord)).collect(Collectors.toList()));
				break;
			case config:
				dataSet.addAll(list.stream().map(metaDataRecord -> new ConfigDataSetTableRecord((ConfigMetaDataRecord) metaDataRecord)).collect(Collectors.toList()));
				break;
			case snapshot:
				dataSet.addAll(list.stream().map(metaDataRecord -> new SnapShotDataSetTableRecord((SnapShotMetaDataRecord) metaDataRecord)).collect(Collectors.toList()));
				break;
			case products :
				dataSet.addAll(list.stream().map(metaDataRecord -> new ProductsDataSetTableRecord((ProductsMetaDataRecord)metaDataRecord)).collect(Collectors.toList()));
		}
		return dataSet;
	}


	/**
	 * Reads the file server URL from the data store's system config, builds the whole UI, and
	 * starts the timer. The worker threads wait for startThreads, and the download buttons are
	 * enabled unless the panel config disables them.
	 */
	public DataSetsSearchSelectionPanel(final ArchiveServer catalogue, final WorkflowDescriptor workflowDescriptor
			, DownloadModule downloadModule, FewsEnvironment environment,ArchiveModulePanelConfig archiveModulePanelConfig) {
		fileServerUrl = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive().getFileServerUrl();
		this.catalogue = catalogue;
		this.downloadModule = downloadModule;
		this.environment = environment;
		this.workflowDescriptor = workflowDescriptor;
		initLayout(catalogue, workflowDescriptor,archiveModulePanelConfig
				,environment.getDateFormat(), environment.getSystemTime(), new ArchiveDataSetsTypes(), !archiveModulePanelConfig.isDisableDownloadButtons());
		timer.start();
	}

	/**
	 * Order matters. Each add method uses earlier components as SpringLayout anchors: areaComboBox
	 * before the start label, startTimeChooser before the data set label, and dataSetComboBox
	 * before the source box. createToolBar and createTable also fill downloadAndImportButton and
	 * tablePlus, which dataSetActionListener uses later.
	 */
	private void initLayout(final ArchiveServer catalogue, final WorkflowDescriptor workflowDescriptor, final ArchiveModulePanelConfig archiveModulePanelConfig, final  FastDateFormat fastDateFormat,final long systemTime, final ArchiveDataSetsTypes dataSetsTypes, boolean enableDownloadButtons) {
		SpringLayout spring = new SpringLayout();
		JPanel northPanel = new JPanel();
		northPanel.setLayout(spring);
		String downloadAndImportPanelText = MESSAGES.getString("DataSet.CreationTime");

		startTimeLabel = new JLabel(downloadAndImportPanelText + " " + MESSAGES.getString("DataSet.searchFrom"));
		JLabel endTimeLabel = new JLabel(MESSAGES.getString("DataSet.searchEnd"));
		final JLabel areaLabel = new JLabel(MESSAGES.getString("Global.Area"));
		final JLabel dataSetLabel = new JLabel(MESSAGES.getString("Global.DataSets"));
		final JLabel sourceIdLabel = new JLabel(MESSAGES.getString("Global.SourceId"));
		final Areas archiveAreas = createAreaComboBox(catalogue);

		final ArchiveDataSetType[] dataSetTypes = getArchiveDataSetTypes(archiveModulePanelConfig, dataSetsTypes);

		dataSetComboBox = new JComboBox<ArchiveDataSetType>(dataSetTypes);
		dataSetComboBox.addActionListener(dataSetActionListener);
		final Sources archiveSources = catalogue.getArchiveConfig().getSources();
		final Source[] sources = archiveSources.toArray();
		DefaultComboBoxModel<Source> sourcesDefaultComboBoxModel = new DefaultComboBoxModel<Source>(sources);
		sourceIdComboBox = new JComboBox<Source>(sourcesDefaultComboBoxModel);
		createSourceComboBox(sourcesDefaultComboBoxModel, MESSAGES.getString("Global.NoSourceSelected"));
		// Both date choosers step their time spinner in fifteen-minute steps and show dates in the
		// environment's date format.
		FewsSpinnerDateEditor fewsSpinnerDateEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES), fastDateFormat);
		endTimeChooser = new JDateChooser(null, null, fastDateFormat.toPattern(),fewsSpinnerDateEditor);
		endTimeChooser.setDate(new Date(systemTime));

		addCatchmentLabel(spring, northPanel, areaLabel);



		addCatchmentComboBox(spring, northPanel, areaLabel);

		addStartTimeLabel(spring, northPanel);

		FewsSpinnerDateEditor fewsSpinnerDateEditor1 = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES), fastDateFormat);
		startTimeChooser = new JDateChooser(null, null, fastDateFormat.toPattern(), fewsSpinnerDateEditor1);
		// The default search window runs from ten day steps before the system time up to the
		// system time itself.
		startTimeChooser.setDate(new Date(systemTime - SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() * 10));
		spring.putConstraint(SpringLayout.WEST, startTimeChooser, 5, SpringLayout.EAST, startTimeLabel);
		// Tying the east edge to its own west edge fixes the chooser's width at 180 pixels.
		spring.putConstraint(SpringLayout.EAST, startTimeChooser, 180, SpringLayout.WEST, startTimeChooser);
		spring.putConstraint(SpringLayout.NORTH, startTimeChooser, 5, SpringLayout.NORTH, this);
		northPanel.add(startTimeChooser);

		addEndTimeChooser(spring, northPanel);

		addDataSetLabel(spring, northPanel, dataSetLabel);

		addDataSetComboBox(spring, northPanel, dataSetLabel);

		addSourcesLabel(spring, northPanel, dataSetLabel, sourceIdLabel);

		addSourcesComboBox(spring, northPanel, dataSetLabel, sourceIdLabel);

		northPanel.setPreferredSize(new Dimension(900, 350));
		northPanel.setBorder(BorderFactory.createTitledBorder("select data sets to download"));
		// Same rule as the download-and-import enabling in createToolBar: a workflow must be
		// configured and the download buttons must be allowed.
		enableDownloadAndImportButton = workflowDescriptor != WorkflowDescriptor.NONE && enableDownloadButtons;

		JToolBarPlus buttonPanel = createToolBar(workflowDescriptor, enableDownloadButtons);
		setLayout(new BorderLayout());
		// The table model gets the catalogue's Areas and Sources objects. The combo boxes hold
		// their own models, which add the "none" placeholders.
		JScrollPane scrollPane = createTable(fastDateFormat, archiveAreas, archiveSources);
		createSplitPane(northPanel, buttonPanel, scrollPane);
	}

	/**
	 * Places the source box to the right of its label, one row under the data set label, and fixes
	 * its width at 200 pixels.
	 */
	private void addSourcesComboBox(SpringLayout spring, JPanel northPanel, JLabel dataSetLabel, JLabel sourceIdLabel) {
		spring.putConstraint(SpringLayout.WEST, sourceIdComboBox, 5, SpringLayout.EAST, sourceIdLabel);
		spring.putConstraint(SpringLayout.EAST, sourceIdComboBox, 0, SpringLayout.EAST, dataSetComboBox);
		spring.putConstraint(SpringLayout.EAST, sourceIdComboBox, 200, SpringLayout.WEST, sourceIdComboBox);
		spring.putConstraint(SpringLayout.NORTH, sourceIdComboBox, 10, SpringLayout.SOUTH, dataSetLabel);
		northPanel.add(sourceIdComboBox);
	}

	/**
	 * Puts the end chooser under the start-time label, aligned with the start chooser, which also
	 * starts right of that label.
	 */
	private void addEndTimeChooser(SpringLayout spring, JPanel northPanel) {
		spring.putConstraint(SpringLayout.WEST, endTimeChooser, 5, SpringLayout.EAST, startTimeLabel);
		spring.putConstraint(SpringLayout.EAST, endTimeChooser, 180, SpringLayout.WEST, endTimeChooser);
		spring.putConstraint(SpringLayout.NORTH, endTimeChooser, 10, SpringLayout.SOUTH, startTimeLabel);
		northPanel.add(endTimeChooser);
	}

	/**
	 * Starts the second column of the first row to the right of the start chooser.
	 */
	private void addDataSetLabel(SpringLayout spring, JPanel northPanel, JLabel dataSetLabel) {
		spring.putConstraint(SpringLayout.WEST, dataSetLabel, 5, SpringLayout.EAST, startTimeChooser);
		spring.putConstraint(SpringLayout.NORTH, dataSetLabel, 5, SpringLayout.NORTH, this);
		northPanel.add(dataSetLabel);
	}

	private void addDataSetComboBox(SpringLayout spring, JPanel northPanel, JLabel dataSetLabel) {
		spring.putConstraint(SpringLayout.WEST, dataSetComboBox, 5, SpringLayout.EAST, dataSetLabel);
		spring.putConstraint(SpringLayout.EAST, dataSetComboBox, 200, SpringLayout.WEST, dataSetComboBox);
		spring.putConstraint(SpringLayout.NORTH, dataSetComboBox, 5, SpringLayout.NORTH, this);
		northPanel.add(dataSetComboBox);
	}

	/**
	 * Right-aligns the source label with the data set label and places it 10 pixels below, so the
	 * two labels line up in one column.
	 */
	private static void addSourcesLabel(SpringLayout spring, JPanel northPanel, JLabel dataSetLabel, JLabel sourceIdLabel) {
		spring.putConstraint(SpringLayout.EAST, sourceIdLabel, 0, SpringLayout.EAST, dataSetLabel);
		spring.putConstraint(SpringLayout.NORTH, sourceIdLabel, 10, SpringLayout.SOUTH, dataSetLabel);
		northPanel.add(sourceIdLabel);
	}

	/**
	 * The start-time label follows the area combo box in the first row.
	 */
	private void addStartTimeLabel(SpringLayout layout, JPanel northPanel) {
		layout.putConstraint(SpringLayout.WEST, startTimeLabel, 5, SpringLayout.EAST, areaComboBox);
		layout.putConstraint(SpringLayout.NORTH, startTimeLabel, 5, SpringLayout.NORTH, this);
		northPanel.add(startTimeLabel);
	}

	/**
	 * The area combo box sits directly right of the area label at the top of the criteria panel.
	 */
	private void addCatchmentComboBox(final SpringLayout layout, final JPanel panel, final JLabel label) {
		layout.putConstraint(SpringLayout.WEST, areaComboBox, 5, SpringLayout.EAST, label);
		layout.putConstraint(SpringLayout.NORTH, areaComboBox, 5, SpringLayout.NORTH, panel);
		panel.add(areaComboBox);
	}

	/**
	 * The area label is the left anchor of the first row: 5 pixels from the panel's west and north
	 * edges.
	 */
	private static void addCatchmentLabel(final SpringLayout layout, final JPanel panel, final JLabel areaLabel) {
		layout.putConstraint(SpringLayout.WEST, areaLabel, 5, SpringLayout.WEST, panel);
		layout.putConstraint(SpringLayout.NORTH, areaLabel, 5, SpringLayout.NORTH, panel);
		panel.add(areaLabel);
	}

	/**
	 * Top half: the toolbar on the left and the search criteria in the centre. Bottom half: the
	 * result table. The divider starts 100 pixels from the top.
	 */
	private void createSplitPane(JPanel northPanel, JToolBarPlus buttonPanel, JScrollPane scrollPane) {
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.add(scrollPane, JSplitPane.BOTTOM);
		JPanel jPanel = new JPanel();
		jPanel.setLayout(new BorderLayout());
		jPanel.add(buttonPanel, BorderLayout.WEST);
		jPanel.add(northPanel, BorderLayout.CENTER);
		splitPane.add(jPanel, JSplitPane.TOP);
		add(splitPane, BorderLayout.CENTER);
		splitPane.setDividerLocation(100);
	}

	/**
	 * The sorter starts sorted on column 0; its first toggleSortOrder call gives ascending order.
	 * The shared filter hides rows, and both renderers receive the same filter.
	 */
	private JScrollPane createTable(final FastDateFormat fastDateFormat, final Areas areas, final Sources sources) {
		tablePlus = new JTablePlus();
		dataModel = new ArchiveDataSetsTableModel(areas, sources);
		TableRowSorter<ArchiveDataSetsTableModel> rowTableSorter = new TableRowSorter<ArchiveDataSetsTableModel>(dataModel);
		tablePlus.setRowSorter(rowTableSorter);
		tablePlus.getRowSorter().toggleSortOrder(0);
		tablePlus.setDefaultRenderer(Object.class, new DateCellRenderer(fastDateFormat,dataSetTableFilter));
		tablePlus.setDefaultRenderer(java.util.Date.class, new DateCellRenderer(fastDateFormat,dataSetTableFilter));
		rowTableSorter.setRowFilter(dataSetTableFilter);
		tablePlus.setModel(dataModel);

		JScrollPane scrollPane = new JScrollPane(tablePlus);

		TableColumnModel columnModel = tablePlus.getColumnModel();
		// The model needs at least eight columns; column 7 is held to 100 pixels.
		columnModel.getColumn(7).setPreferredWidth(100);
		columnModel.getColumn(7).setMaxWidth(100);

		// Acts on the selected row, not the row under the pointer, and only on double clicks. Each
		// double click toggles a filter value and then refreshes the model so the row filter runs
		// again.
		tablePlus.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int columnIndex = tablePlus.columnAtPoint(e.getPoint());
				// A click outside any column returns -1 and is ignored.
				if (columnIndex == -1) {
					return;
				}
				int rowIndex = tablePlus.getSelectedRow();

				// No selected row means there is no cell value to toggle.
				if (rowIndex == -1) {
					return;
				}

				final int modelRowIndex = tablePlus.convertRowIndexToModel(rowIndex);

				// double click toggles a filter on the value of the clicked cell
				if (e.getClickCount() == 2) {
					dataSetTableFilter.toggleValue(columnIndex, dataModel.getValueAt(modelRowIndex, columnIndex));
					addFilterRecord();
					dataModel.fireTableDataChanged();
				}
			}
		});
		return scrollPane;
	}

	/**
	 * Builds the three toolbar buttons. The search listener copies the selected type into the
	 * table filter at click time; the search thread reads the combo box again when it runs.
	 */
	private JToolBarPlus createToolBar(final WorkflowDescriptor workflowDescriptor, boolean enableDownloadButtons) {
		JToolBarPlus buttonPanel;
		buttonPanel = new JToolBarPlus();
		buttonPanel.setLayout(new WrappingLayout(FlowLayout.LEFT, 1, 1));
		buttonPanel.setOrientation(JToolBarPlus.HORIZONTAL);
		buttonPanel.setFloatable(false);
		buttonPanel.setIconResource(ArchiveModulePanel.class, "icons");


		ActionListener searchData = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				searchThread.interrupt();
				ArchiveDataSetType selectedItem = (ArchiveDataSetType) dataSetComboBox.getSelectedItem();
				dataSetTableFilter.setArchiveDataSetType(selectedItem);
				startSearchData.set(true);
			}
		};

		buttonPanel.add("search.png", MESSAGES.getString("ToolTip.searchDataSets"), null, searchData);
		// The button reference is kept so dataSetActionListener can switch it on or off per data
		// set type.
		downloadAndImportButton = buttonPanel.add("download_and_run.png", MESSAGES.getString("ToolTip.downloadAndImport"), null, downloadAndImportActionListener);
		buttonPanel.add("download.png", MESSAGES.getString("ToolTip.downloadData"), "", downloadActionListener);
		// Download-and-import needs a configured workflow and allowed buttons; plain download
		// needs only allowed buttons.
		buttonPanel.setEnabled(downloadAndImportActionListener, workflowDescriptor != WorkflowDescriptor.NONE && enableDownloadButtons);
		buttonPanel.setEnabled(downloadActionListener, enableDownloadButtons);
		return buttonPanel;
	}

	/**
	 * The "none" placeholder at index 0 is selected, and the box stays disabled until a type that
	 * uses sources enables it.
	 */
	private void createSourceComboBox(DefaultComboBoxModel<Source> sourcesDefaultComboBoxModel,String noSource) {
		Source source = new Source("none", noSource);
		sourcesDefaultComboBoxModel.insertElementAt(source, 0);
		sourceIdComboBox.setSelectedIndex(0);
		sourceIdComboBox.setEnabled(false);
	}

	/**
	 * Inserts a "none" placeholder at index 0 and selects it. Returns the catalogue's Areas so the
	 * table model can resolve area ids.
	 */
	private Areas createAreaComboBox(ArchiveServer archiveServer) {
		final Areas archiveAreas = archiveServer.getArchiveConfig().getAreas();
		final Area[] areas = archiveAreas.toArray();
		DefaultComboBoxModel<Area> areaDefaultComboBoxModel = new DefaultComboBoxModel<Area>(areas);
		areaComboBox = new JComboBox<Area>(areaDefaultComboBoxModel);
		String noAreaSelected = MESSAGES.getString("Global.NoAreaSelected");
		Area area = new Area("none", noAreaSelected);
		areaComboBox = new JComboBox<Area>(areaDefaultComboBoxModel);
		areaDefaultComboBoxModel.insertElementAt(area, 0);
		areaComboBox.setSelectedIndex(0);
		return archiveAreas;
	}

	/**
	 * Must be called once. A second call throws IllegalThreadStateException, because each thread
	 * object can be started only one time.
	 */
	public void startThreads() {
		downloadThread.start();
		searchThread.start();
	}

	/**
	 * A null type list in the config keeps all types. Otherwise a type is kept when its enum name,
	 * with underscores replaced by spaces, appears in the list; for example simulated_time_series
	 * matches "simulated time series". Order follows dataSetsTypes, and an empty list leaves no
	 * types.
	 */
	private static ArchiveDataSetType[] getArchiveDataSetTypes(final ArchiveModulePanelConfig archiveModulePanelConfig, final ArchiveDataSetsTypes dataSetsTypes) {
		ArchiveDataSetType[] dataSetTypes = dataSetsTypes.getDataSets();
		String[] types = archiveModulePanelConfig.getSearchDataTypes();
		if (types != null) {
			List<ArchiveDataSetType> list = new ArrayList<ArchiveDataSetType>();
			for (ArchiveDataSetType type : dataSetTypes) {
				if (StringArrayUtils.contains(types, type.getMetaDataType().toString().replace("_", " "))) {
					list.add(type);
				}
			}
			dataSetTypes = list.toArray(new ArchiveDataSetType[list.size()]);
		}
		return dataSetTypes;
	}


}
