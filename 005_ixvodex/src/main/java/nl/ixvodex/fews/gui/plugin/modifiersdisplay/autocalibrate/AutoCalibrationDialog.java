/*
 * Lets a user pick the workflow start, calibration period and OpenDA loop limits for a segment's
 * workflow, then calibrates on a background thread that swaps files with an external OpenDA Java
 * process. A polling thread builds the time series view once the data store is ready; calibration
 * waits for it and for any earlier run thread, which is shared with the caller through a
 * one-element array. The worker writes configs under Modules/OpenDA/runDir, runs the workflow once
 * and exports series to NetCDF. Then, on each FewsCanRun.sig, it reads parameters, saves
 * modifiers, reruns the workflow, rewrites results.nc and creates OpenDACanRun.sig. setSegmentNode
 * and setAutoCalibrationParameterSettings must be called before autoCalibrate.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.autocalibrate;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.AutoCalibrationParameterSettings;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AutoCalibrationTimeSeriesProvider;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.netcdf.NetcdfScalarTimeSeriesSerializer;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.JavaProcess;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog for configuring and starting an OpenDA auto calibration of the workflow of the selected segment node.
 */
public class AutoCalibrationDialog extends JDisposableDialog
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Fully qualified main class started in a separate JVM from the OpenDA bin dir, with the .oda
	 * file path as its only argument.
	 */
	public static final String MAIN_CLASS_NAME = "org.openda.application.OpenDaApplication";

	/**
	 * Supplies the data store, task dispatcher, date format, system time and segment selection
	 * used by both the dialog and the worker thread.
	 */
	private final FewsEnvironment environment;
	/**
	 * Added to the form only in a development environment; elsewhere nothing selects it, so
	 * isDebugRun is false and an OpenDA process is started.
	 */
	private JCheckBox debugOpenDACheckBox;
	/**
	 * These three fields hold free text that the translator inserts into SCE.xml as typed; the
	 * text is parsed as an int only when dispose saves the settings.
	 */
	private JTextField numberOfComplexesInput;
	private JTextField maxOuterLoop;
	private JTextField maxInnerLoop;
	/**
	 * Called with a null event after every change to the parameter values, so the modifiers are
	 * saved before the workflow runs with them.
	 */
	private final ActionListener saveModifierActionListener;
	/**
	 * Invoked on the event thread with a null event once the worker ends, whether it completed,
	 * returned early or threw.
	 */
	private final ActionListener selectAutoCalibratedModifierActionListener;
	/**
	 * Built in the constructor in step with simulationFilters: entry i of both comes from the same
	 * modifier type.
	 */
	private final TimeSeriesFilters observedFilters;
	private final TimeSeriesFilters simulationFilters;
	/**
	 * Must be set before autoCalibrate, which reads its workflow descriptor without a null check.
	 */
	private SegmentNode segmentNode = null;
	/**
	 * Written by the dispatcher's finish listener and polled every 100 ms by the worker thread,
	 * hence volatile; both flags are reset to false before each dispatch, so a previous run's
	 * result cannot end the next wait.
	 */
	private volatile boolean calibrationTaskFinished = false;
	private volatile boolean calibrationTaskSuccessful = false;
	private JDateChooser workflowStartChooser;
	/**
	 * Ordered settings array; line i of each parameter file maps to entry i, so this array's order
	 * and length fix the file layout.
	 */
	private AutoCalibrationParameterSettings[] autoCalibrationParameterSettings = null;
	private TimeSeriesView timeSeriesView = null;
	/**
	 * Created once and started at most once by run(), because a Java thread can only be started
	 * from the NEW state.
	 */
	private final Thread initTimeSeriesViewThread = ThreadUtils.newThread(this::initTimeSeriesViewRunnable, "_OpenDACalibrationPanel.initTimeSeriesViewThread");
	/**
	 * This field and the other File fields below stay null until initFiles runs at the start of
	 * each calibration, and every worker method relies on them being set.
	 */
	private File fewsSigFile = null;
	private File externalSigFile = null;
	private File finalModelParFile = null;
	private JDateChooser calibrationPeriodEndChooser;
	private JDateChooser calibrationPeriodStartChooser;
	private File modelParFile = null;
	private File odaFile = null;
	private File modelResultsFile = null;
	private File openDABinDir = null;
	private File openDARunDir = null;
	private File openDALogFile = null;
	/**
	 * Set once by the polling thread and read on the event thread by autoCalibrate, hence
	 * volatile.
	 */
	private volatile boolean timeSeriesViewInitialized = false;
	/**
	 * Caller-supplied one-element array holding the calibration thread, so anyone else holding the
	 * same array can see whether a calibration is still alive.
	 */
	private Thread[] autoCalibrationThreadPlaceholder = null;
	/**
	 * Filled by resolveCalibrationTimeSeries; the loop reads simulationSets again after each run
	 * to export the latest simulated values.
	 */
	private TimeSeriesSets observedSets = null;
	private TimeSeriesSets simulationSets = null;


	/**
	 * Polls every 500 ms until the runs have finished their initial refresh, no repair and defrag
	 * is running and the dialog is showing. It then builds a view that overrules the view period
	 * and drops duplicate series. An Interruption only skips one attempt; any other exception ends
	 * the thread as a RuntimeException, leaving timeSeriesViewInitialized false so autoCalibrate
	 * keeps refusing to start.
	 */
	private void initTimeSeriesViewRunnable()
	{
		try
		{
			while(!this.timeSeriesViewInitialized)
			{
			try
			{
				if(this.environment.getDataStore().getRuns().isInitialRefreshFinished())
				{
					// Requiring isShowing means the view is created only once run() has made the
					// dialog visible; earlier polls just sleep again.
					if(!this.environment.isRepairAndDefragRunning() && isShowing())
					{
						this.timeSeriesView = this.environment.createTimeSeriesView();
						this.timeSeriesView.setOverruleViewPeriodAlways(true);
						this.timeSeriesView.setRemoveDuplicateTimeSeries(true);
						// Set last, so autoCalibrate never sees the flag before the view field is
						// assigned.
						timeSeriesViewInitialized = true;
					}
				}
			}
			catch(Interruption e)
			{
				log.debug("Init time series view interrupted by " + e.getMessage(), e);
			}
				ThreadUtils.sleep(500);
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Collects one observed and one simulation filter per named modifier type that provides auto
	 * calibration series, skipping other types and those whose observed filter is null. Example:
	 * for names A, B and C, where only A and C are providers and C's observed filter is null, both
	 * filter lists end up holding only A's entry.
	 */
	public AutoCalibrationDialog(final Window parent, final String segmentTitle, final FewsEnvironment environment,
								 final ActionListener saveModifierActionListener, final ActionListener selectAutoCalibratedModifierActionListener,
								 final Set<String> modifierNames, final Thread[] threadPlaceholder)
	{
		super(parent, segmentTitle, Dialog.ModalityType.MODELESS);
		// Rejects a null placeholder or one whose length is not 1, since index 0 is the only slot
		// used.
		Arguments.require.notNullAndLengthOf(1, threadPlaceholder);
		this.environment = environment;
		this.saveModifierActionListener = saveModifierActionListener;
		this.selectAutoCalibratedModifierActionListener = selectAutoCalibratedModifierActionListener;
		this.autoCalibrationThreadPlaceholder = (Thread[]) ObjectUtils.unsafe(threadPlaceholder);

		final ModifierTypes modifierTypes = environment.getRegionConfig().getModifierTypes();
		final ArrayBuilder observedArrayBuilder = TimeSeriesFilter.clasz.newArrayBuilder();
		final ArrayBuilder simulationArrayBuilder = TimeSeriesFilter.clasz.newArrayBuilder();
		for(String modifierName : modifierNames)
		{
			final ModifierType modifierType = modifierTypes.getModifierType(modifierName);
			if(!(modifierType instanceof AutoCalibrationTimeSeriesProvider))
				continue;
			final AutoCalibrationTimeSeriesProvider timeSeriesProvider = (AutoCalibrationTimeSeriesProvider)modifierType;
			final TimeSeriesFilter observedFilter = timeSeriesProvider.provideAutoCalibrationObservedTimeSeries();
			if(observedFilter == null)
				continue;
			observedArrayBuilder.add(observedFilter);
			simulationArrayBuilder.add(timeSeriesProvider.provideAutoCalibrationSimulationTimeSeries());
		}

		observedFilters = new TimeSeriesFilters((TimeSeriesFilter[])observedArrayBuilder.build());
		simulationFilters = new TimeSeriesFilters((TimeSeriesFilter[])simulationArrayBuilder.build());

		this.setLayout(new BorderLayout());
		// Closing hides the dialog instead of disposing it, so run() can show the same instance
		// again with the values already entered.
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		initGui(environment);
	}

	/**
	 * Starts the view polling thread on the first call only and shows the dialog; later calls just
	 * show it again.
	 */
	public void run()
	{
		if(!this.timeSeriesViewInitialized && this.initTimeSeriesViewThread.getState() == Thread.State.NEW)
			this.initTimeSeriesViewThread.start();
		this.setVisible(true);
	}

	/**
	 * Builds labels and inputs in matching order, so label i sits beside input i in the aligned
	 * panel; each input starts from the value stored in UserSettings under the AutoCalibration
	 * group.
	 */
	private void initGui(final FewsEnvironment environment)
	{
		final FastDateFormat fastDateFormat = environment.getDateFormat();
		long systemTime = environment.getSystemTime();
		final JLabel workflowStartTime = new JLabel("Workflow start time:");
		workflowStartChooser = createDateChooser(fastDateFormat);
		// Default when nothing is stored: the system time minus TimeUnit.YEAR's minimum millis.
		// The calibration start uses the same default, and the end defaults to the system time
		// itself.
		long userWorkflowStartTime = UserSettings.getTime("AutoCalibration", "workflowStartTime", systemTime - TimeUnit.YEAR.getMinimumMillis());
		workflowStartChooser.setDate(new Date(userWorkflowStartTime));

		final JLabel calibrationStartTime = new JLabel("Calibration start time:");
		calibrationPeriodStartChooser = createDateChooser(fastDateFormat);
		long userCalibrationPeriodStart = UserSettings.getTime("AutoCalibration", "calibrationStartTime", systemTime - TimeUnit.YEAR.getMinimumMillis());
		calibrationPeriodStartChooser.setDate(new Date(userCalibrationPeriodStart));

		final JLabel calibrationEndTime = new JLabel("Calibration end time:");
		calibrationPeriodEndChooser = createDateChooser(fastDateFormat);
		long userCalibrationPeriodEnd = UserSettings.getTime("AutoCalibration", "calibrationEndTime", systemTime);
		calibrationPeriodEndChooser.setDate(new Date(userCalibrationPeriodEnd));

		debugOpenDACheckBox = new JCheckBox();

		final JLabel maxIterationsInnerLoop = new JLabel("Max Iterations Inner Loop");
		maxInnerLoop = new JTextField();
		// Defaults are 5 inner iterations, 10 outer iterations and 1 complex, shown as editable
		// text.
		int userMaxIterationsInnerLoop = UserSettings.getInt("AutoCalibration", "maxIterationsInnerLoop", 5);
		maxInnerLoop.setText(String.valueOf(userMaxIterationsInnerLoop));

		final JLabel maxIterationsOuterLoop = new JLabel("Max Iterations Outer Loop");
		maxOuterLoop = new JTextField();
		int userMaxIterationsOuterLoop = UserSettings.getInt("AutoCalibration", "maxIterationsOuterLoop", 10);
		maxOuterLoop.setText(String.valueOf(userMaxIterationsOuterLoop));

		final JLabel numberOfComplexes = new JLabel("Number of complexes");
		numberOfComplexesInput = new JTextField();
		int userNumberOfComplexes = UserSettings.getInt("AutoCalibration", "numberOfComplexes", 1);
		numberOfComplexesInput.setText(String.valueOf(userNumberOfComplexes));

		// A missing jar file for FewsInstance's class counts as a development environment; only
		// then is the OpenDA Debug row added, to both lists, so they keep the same length.
		boolean isDevelopmentEnvironment = SystemUtils.getJarFile(FewsInstance.class) == null;

		final ArrayBuilder labelsBuilder = new ArrayBuilder(Clasz.get(Component.class));
		labelsBuilder.add(workflowStartTime);
		labelsBuilder.add(calibrationStartTime);
		labelsBuilder.add(calibrationEndTime);
		labelsBuilder.add(maxIterationsInnerLoop);
		labelsBuilder.add(maxIterationsOuterLoop);
		labelsBuilder.add(numberOfComplexes);
		if(isDevelopmentEnvironment)
			labelsBuilder.add(new JLabel("OpenDA Debug"));

		final ArrayBuilder inputsBuilder = new ArrayBuilder(Clasz.get(Component.class));
		inputsBuilder.add(workflowStartChooser);
		inputsBuilder.add(calibrationPeriodStartChooser);
		inputsBuilder.add(calibrationPeriodEndChooser);
		inputsBuilder.add(maxInnerLoop);
		inputsBuilder.add(maxOuterLoop);
		inputsBuilder.add(numberOfComplexesInput);
		if(isDevelopmentEnvironment)
			inputsBuilder.add(debugOpenDACheckBox);

		final JPanel optionsPanel = SwingUtils.alignLabelsAndInputs((Component[])labelsBuilder.build(), (Component[])inputsBuilder.build());

		final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		// The button only starts the background work; the cancel button hides the dialog and keeps
		// its state for the next run().
		buttonPanel.addButton(event -> autoCalibrate(), "Auto calibrate");
		buttonPanel.addCancelButton(event -> AutoCalibrationDialog.this.setVisible(false));

		this.add(optionsPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);

		this.pack();
		setResizable(false);
	}

	/**
	 * Builds a chooser with no initial date whose display pattern and spinner editor both follow
	 * the environment's date format; callers set the date afterwards.
	 */
	private static JDateChooser createDateChooser(final FastDateFormat fastDateFormat)
	{
		final JDateChooser workflowStartChooser = new JDateChooser(null, null, fastDateFormat.toPattern(),
				new FewsSpinnerDateEditor(new SpinnerDateModel(), fastDateFormat));
		workflowStartChooser.setDateFormatString(fastDateFormat.toPattern());
		return workflowStartChooser;
	}

	/**
	 * Runs on the event thread: checks the preconditions, prepares the files and the translator,
	 * then hands the long work to a new thread and hides the dialog.
	 */
	private void autoCalibrate()
	{
		// A live thread from an earlier calibration blocks a new one; a finished thread is simply
		// replaced below.
		if(autoCalibrationThreadPlaceholder[0] != null && autoCalibrationThreadPlaceholder[0].isAlive())
		{
			JOptionPane.showMessageDialog(this, "Can not start new auto calibration when previous is still running.");
			return;
		}

		// The worker reads every series through timeSeriesView, which stays null until the polling
		// thread has finished.
		if(!this.timeSeriesViewInitialized)
		{
			JOptionPane.showMessageDialog(this, "Can not start auto calibration while time series are still being loaded, please try again later.");
			return;
		}

		final WorkflowDescriptor workflowDescriptor = this.segmentNode.getWorkflowDescriptor();
		log.info("Auto Calibrating " + workflowDescriptor.getName());
		final long systemTime = this.environment.getSystemTime();
		// The first workflow run uses a cold state named Default at the chosen workflow start
		// time; the same selection is reused for every later run driven by OpenDA parameters.
		final TaskProperties taskProperties = new TaskProperties(workflowDescriptor, systemTime);
		final long workflowStartTime = workflowStartChooser.getDate().getTime();
		final ColdStateSelection coldStateSelection = new ColdStateSelection("Default", workflowStartTime, false);
		taskProperties.setStateSelection(coldStateSelection);
		final LocalTaskDispatcher taskDispatcher = environment.getLocalTaskDispatcher();
		try
		{
			// Must run before BinDirClassLoader.close below, because it assigns openDABinDir and
			// the other file fields.
			initFiles();
		}
		catch(IOException e)
		{
			log.error("Failed to run auto calibration because of exception in setting up files for OpenDA run dir due to " + e.getMessage(), e);
			return;
		}
		// Copied to a local, so a later setAutoCalibrationParameterSettings call cannot change
		// which array the running calibration fills.
		final AutoCalibrationParameterSettings[] autoCalibrationParameterSettings = this.autoCalibrationParameterSettings;
		final Translator translator = getTranslator(autoCalibrationParameterSettings);
		if(autoCalibrationThreadPlaceholder[0] != null)
			ThreadUtils.stop(autoCalibrationThreadPlaceholder[0]); //previous might still be active
		try
		{
			// Releases OpenDA classes loaded from the bin dir; if that fails, the calibration is
			// not started.
			BinDirClassLoader.close(openDABinDir);
		}
		catch(Exception e)
		{
			log.error("Failed to unload OpenDA from bin dir " + openDABinDir + " due to " + e.getMessage(), e);
			return;
		}
		// The workflow, times, dispatcher, settings and translator are captured here on the event
		// thread; the file fields, filters and view are read from the dialog itself.
		autoCalibrationThreadPlaceholder[0] = ThreadUtils.newThread("_runCalibrationWorkflow", () -> delegateToOpenDA(workflowDescriptor,
																									systemTime, taskProperties, coldStateSelection, taskDispatcher, autoCalibrationParameterSettings, translator));
		autoCalibrationThreadPlaceholder[0].start();

		// Hidden, not disposed, so the entered settings survive for the next run.
		this.setVisible(false);
	}

	/**
	 * collect time series, delegate to openDa start the workflow that will generate parameters afterwards read those parameters and save modifiers.
	 */
	private void delegateToOpenDA(final WorkflowDescriptor workflowDescriptor, final long systemTime, final TaskProperties taskProperties, final ColdStateSelection coldStateSelection, final LocalTaskDispatcher taskDispatcher, final AutoCalibrationParameterSettings[] autoCalibrationParameterSettings, final Translator translator)
	{
		try
		{
			// Auto calibration mode stays on for the whole run and is switched off in the finally
			// block, even on an early return or a failure.
			environment.getSegmentSelection().setAutoCalibrationMode(true);
			final long startTime = System.currentTimeMillis();
			// SCE.xml receives the loop limits and parameter ranges; the other four files are
			// copied unchanged from class path resources.
			writeSCEFile(openDARunDir, translator);
			writeStaticOpenDAConfigFile(openDARunDir, "calibrate.oda", "calibrate.xml");
			writeStaticOpenDAConfigFile(openDARunDir, "ExternalFileModelFactory.xml", "ExternalFileModelFactory.xml");
			writeStaticOpenDAConfigFile(openDARunDir, "observationUncertainties.xml", "observationUncertainties.xml");
			writeStaticOpenDAConfigFile(openDARunDir, "stochObsConfig.xml", "stochObsConfig.xml");
			// The current parameter values are written one per line before any workflow run or
			// OpenDA start.
			writeModelParFile(this.modelParFile, autoCalibrationParameterSettings);

			// Saves the current values as modifiers before the first workflow run.
			this.saveModifierActionListener.actionPerformed(null);

			// Needs exactly one observed and one simulated series; otherwise it returns, and the
			// finally block still resets the mode and notifies the listener.
			if(!resolveCalibrationTimeSeries(systemTime)) return;
			// One run with the user's task properties produces the simulated series exported as
			// results.nc next.
			runWorkflow(workflowDescriptor, taskProperties, taskDispatcher);
			exportTimeSeriesAsNetcdfScalar(openDARunDir, observedSets, "observed.nc");
			exportTimeSeriesAsNetcdfScalar(openDARunDir, simulationSets, "results.nc");

			// A leftover final parameters file that cannot be deleted stops the run, because
			// processFinalResults later treats that file's presence as OpenDA's result.
			if(checkPreviousFinalParFile()) return;

			JavaProcess openDAProcess = null;
			try
			{
				final boolean isDebugRun = debugOpenDACheckBox.isSelected();
				// In a debug run no process is started here, so openDAProcess stays null.
				openDAProcess = isDebugRun? null : getOpenDAProcess(openDABinDir, odaFile);

				// The loop returns once the OpenDA process has ended; the final results are then
				// judged from its exit code and the final parameters file.
				loopOverIntermediateOpenDAGeneratedParameters(workflowDescriptor, systemTime, coldStateSelection, taskDispatcher, modelParFile, modelResultsFile,
					autoCalibrationParameterSettings, simulationSets, openDAProcess, isDebugRun, saveModifierActionListener);
				processFinalResults(workflowDescriptor, systemTime, coldStateSelection, taskDispatcher, autoCalibrationParameterSettings, openDAProcess,
					saveModifierActionListener);
			}
			finally
			{
				// Destroys the process even when the loop or the final processing throws.
				if(openDAProcess != null)
					openDAProcess.destroy();
			}

			final long duration = System.currentTimeMillis() - startTime;
			log.info("$$$----Auto calibration finished in " + TimeSpan.formatTimeSpan(duration) + " ----$$$");
		}
		catch(Exception e)
		{
			// Any exception is only logged here; it never reaches the event thread.
			log.error("Auto calibration failed due to " + e.getMessage(), e);
		}
		finally
		{
			environment.getSegmentSelection().setAutoCalibrationMode(false);
			// Posted to the event thread because this method runs on the calibration worker
			// thread.
			SwingUtilities.invokeLater(() -> selectAutoCalibratedModifierActionListener.actionPerformed(null));
		}
	}

	/**
	 * Turns the chosen calibration dates into offsets from the system time, filters the segment's
	 * display group series through the observed and simulation filters, and limits both to that
	 * period. Example: system time T, start T minus 10 days and end T give a relative period from
	 * -864,000,000 ms to 0. Returns true only when each filtered set reads exactly one series.
	 */
	private boolean resolveCalibrationTimeSeries(final long systemTime) throws DataStoreException
	{
		final DataStore dataStore = this.environment.getDataStore();

		final RelativePeriod calibrationPeriod = RelativePeriod.create(calibrationPeriodStartChooser.getDate().getTime() - systemTime,
			calibrationPeriodEndChooser.getDate().getTime() - systemTime);

		final TimeSeriesSets timeSeriesSets = ModifiersUtil.getDisplayGroupsTimeSeriesSets(segmentNode, dataStore,
			this.environment.getRegionConfig(), systemTime, false, this.environment.isShowLocationsOutsideVisibilityPeriod());

		observedSets = ModifiersUtil.filterTimeSeriesSets(timeSeriesSets, systemTime, observedFilters).createForRelativeViewPeriod(calibrationPeriod);
		simulationSets = ModifiersUtil.filterTimeSeriesSets(timeSeriesSets, systemTime, simulationFilters).createForRelativeViewPeriod(calibrationPeriod);

		final boolean observedTSFound = logTimeSeries(observedSets, "observed");
		final boolean simulatedTSFound = logTimeSeries(simulationSets, "simulated");

		// logTimeSeries runs for both kinds before this check, so every matching series is logged
		// even when one kind has already failed.
		if(!observedTSFound || !simulatedTSFound)
		{
			log.error("Not exactly one observed or one simulated time series was found. Please review the time series definitions" +
				" in all the Auto Calibration modifiers in the ModifierTypes file" +
				" so only one observed and one simulated time series will be found.");
			return false;
		}
		return true;
	}

	/**
	 * Copies a class path resource stored beside this class into the run dir under a new name; the
	 * bytes are decoded with the platform default charset.
	 */
	private static void writeStaticOpenDAConfigFile(final File openDARunDir, final String filename, final String resource) throws IOException
	{
		try(InputStream resourceAsStream = AutoCalibrationDialog.class.getResourceAsStream(resource))
		{
			final String text = new String(resourceAsStream.readAllBytes());
			FileUtils.writeText(new File(openDARunDir, filename), text);
		}
	}

	/**
	 * Returns true when the caller must stop because an earlier final parameters file exists and
	 * cannot be deleted; a missing file or a successful delete returns false.
	 */
	private boolean checkPreviousFinalParFile()
	{
		if(finalModelParFile.exists())
		{
			if(!finalModelParFile.delete())
			{
				log.error("Failed to start auto calibration  becasue unable to delete previous final parameters file: " + finalModelParFile);
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the previous run's outputs, namely every entry in exchangeDir and the plain files
	 * directly in runDir, leaving subdirectories of runDir in place. It then recreates both
	 * folders and points the file fields at fixed names inside them.
	 */
	private void initFiles() throws IOException
	{
		final File modulesDir = new File(FewsInstance.getRegionDir(), "Modules");
		final File openDADir = new File(modulesDir, "OpenDA");
		openDABinDir = new File(openDADir, "bin");
		openDARunDir = new File(openDADir, "runDir");
		// exchangeDir holds both parameter files and the two signal files used for the handshake
		// in the loop.
		final File exchangeFolderDir = new File(openDARunDir, "exchangeDir");

		if(exchangeFolderDir.exists())
			FileUtils.delete(exchangeFolderDir.listFiles());

		if(openDARunDir.exists())
			FileUtils.delete(openDARunDir.listFiles(File::isFile));

		FileUtils.ensureDirExists(openDARunDir);
		FileUtils.ensureDirExists(exchangeFolderDir);

		modelParFile = new File(exchangeFolderDir, "modelParFile.txt");
		finalModelParFile = new File(exchangeFolderDir, "finalModelParFile.txt");
		fewsSigFile = new File(exchangeFolderDir, "FewsCanRun.sig");
		externalSigFile = new File(exchangeFolderDir, "OpenDACanRun.sig");

		// This results.nc is the same file exportTimeSeriesAsNetcdfScalar writes first and the
		// loop rewrites after every run.
		odaFile = new File(openDARunDir, "calibrate.oda");
		openDALogFile = new File(openDARunDir, "openda_log.m");
		modelResultsFile = new File(openDARunDir, "results.nc");
	}

	/**
	 * If final par file exists, read the final parameters values, set those values to the modifiers and run the workflow one final time.
	 */
	private void processFinalResults(final WorkflowDescriptor workflowDescriptor, final long systemTime, final ColdStateSelection coldStateSelection,
									 final LocalTaskDispatcher taskDispatcher, final AutoCalibrationParameterSettings[] autoCalibrationParameterSettings,
									 final JavaProcess openDAProcess, final ActionListener saveModifierActionListener) throws Exception
	{
		// Read after the loop has seen the process end. A non-zero code logs the process's stored
		// exception when there is one, otherwise the code itself, and no parameters are applied.
		final int exitValue = openDAProcess.exitValue();
		if(exitValue != 0)
		{
			final Exception exception = openDAProcess.getException();
			if(exception != null)
			{
				log.error("OpenDA failed due to " + exception.getMessage(), exception);
				return;
			}
			log.error("OpenDA failed with exit code " + exitValue);
			return;
		}

		log.info("OpenDA finished successfully.");
		// On success the rounded final values are saved as modifiers and the workflow runs once
		// more with them.
		if(finalModelParFile.exists())
		{
			readFinalModelParFile(autoCalibrationParameterSettings);
			saveModifierActionListener.actionPerformed(null);

			runWorkflowWithOpenDAGeneratedParameters(workflowDescriptor, systemTime, coldStateSelection, taskDispatcher);
		}
		else if(openDALogFile.length() < 1024 * 1024)
		{
			// Without a final file, a log under 1 MiB (1,048,576 bytes) is read and searched for
			// the algorithm step error text to choose the warning; larger logs only get a generic
			// warning.
			if(FileUtils.readText(openDALogFile).contains("Error running algorithm step"))
				log.warn("OpenDA failed due to an error, please see OpenDA logging: " + openDALogFile);
			else
			{
				log.warn("OpenDA could not find a minimum cost function for the parameters included in the optimization. The last set of parameters tested is used as the final set." +
					"\nMore detailed technical information can be found in the OpenDA logging: " + openDALogFile);
			}
		}
		else
		{
			log.warn("No final parameters found, please see OpenDA logging: " + openDALogFile);
		}
	}

	/**
	 * Reads the sets through the shared view and logs the location, parameter, qualifiers, time
	 * step and module instance of each series found. Returns false when none is found and true
	 * only when exactly one is; two or more are all logged but still give false.
	 */
	private boolean logTimeSeries(final TimeSeriesSets sets, final String kind) throws DataStoreException
	{
		final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(sets);
		if(timeSeriesArrays.isEmpty())
		{
			log.error("No " + kind + " time series found for auto calibration");
			return false;
		}

		for(int i = 0; i < timeSeriesArrays.size(); i++)
		{
			final FewsTimeSeriesHeader timeSeriesMetaData = (FewsTimeSeriesHeader)timeSeriesArrays.get(i).getHeader();
			final StringJoiner timeSeriesMetaDataStringJoiner = StringJoiner.newSkipMissing(" ")
				.add(String.format("Location: %s;  ", timeSeriesMetaData.getLocationId()))
				.add(String.format("Parameter: %s;  ", timeSeriesMetaData.getParameterId()))
				.add(String.format("Qualifiers: %s;  ", timeSeriesMetaData.getQualifierSet()))
				.add(String.format("TimeStep: %s;  ", timeSeriesMetaData.getTimeStep()))
				.add(String.format("Module Instance: %s;  ", timeSeriesMetaData.getModuleInstanceId()));
			log.info("Used " + kind + " time series for auto calibration: " + timeSeriesMetaDataStringJoiner);
		}
		return timeSeriesArrays.size() == 1;
	}

	/**
	 * Reads one value per non-empty line into the settings in order and truncates each toward zero
	 * at five decimals. Example: 1.2345678 times 100000 is 123456.78, the long cast gives 123456,
	 * and dividing back gives 1.23456; -0.0000099 becomes 0.0. More lines than settings throw
	 * ArrayIndexOutOfBoundsException, fewer leave the rest unchanged, and a non-numeric line
	 * throws NumberFormatException.
	 */
	private void readFinalModelParFile(AutoCalibrationParameterSettings[] autoCalibrationParameterSettings) throws IOException
	{
		log.info("reading " + finalModelParFile);
		try(final LineReader lineReader = new LineReader(finalModelParFile, Charset.defaultCharset()))
		{
			lineReader.setSkipEmptyLines(true);
			String line = lineReader.readLine();
			int autoCalibrationParameterSettingsIndex = 0;
			while(line != null)
			{
				final double parameterValue = (long)(100000 * Double.parseDouble(line)) / 100000d; //removing decimals to get a round result.
				autoCalibrationParameterSettings[autoCalibrationParameterSettingsIndex++].setValue(parameterValue);
				line = lineReader.readLine();
			}
		}
	}

	/**
	 * If fewsSigFile exists, read the parameters values, and run the workflow.
	 */
	private void loopOverIntermediateOpenDAGeneratedParameters(final WorkflowDescriptor workflowDescriptor, final long systemTime, final ColdStateSelection coldStateSelection, final LocalTaskDispatcher taskDispatcher,
															   final File modelParFile, final File modelResultsFile, final AutoCalibrationParameterSettings[] autoCalibrationParameterSettings,
															   final TimeSeriesSets simulationSets, final JavaProcess openDAProcess,
															   final boolean isDebugRun, ActionListener saveModifierActionListener) throws Exception
	{
		// Counts workflow runs for the log only.
		int runCount = 0;
		// Each pass is one handshake round: wait for FewsCanRun.sig, consume it, apply the
		// parameters, run the workflow, replace results.nc and create OpenDACanRun.sig. In a debug
		// run the process checks below never fire, so only the results.nc retry limit or an
		// exception ends the loop.
		while(isDebugRun || openDAProcess.isAlive())
		{
			log.info("openda still alive");
			// Polls every 100 ms and returns as soon as the process has died, so the caller goes
			// on to judge its exit value.
			while(!fewsSigFile.exists())
			{
				if(!isDebugRun && !openDAProcess.isAlive()) // debug runs have not attached process.
					return;
				ThreadUtils.sleep(100);
			}

			if(fewsSigFile.exists())
			{
				log.info("FewsCanRun.sig found");
				// The signal is deleted before the parameters are read, so the next round waits
				// for a fresh signal.
				boolean fewsSigDeleted = fewsSigFile.delete();
				while(!fewsSigDeleted)
				{
					if(!isDebugRun && !openDAProcess.isAlive()) // debug runs have not attached process.
						return;
					fewsSigDeleted = fewsSigFile.delete();
				}
			}

			// Intermediate values are applied unrounded, unlike the final set.
			readModelParFile(modelParFile, autoCalibrationParameterSettings);
			saveModifierActionListener.actionPerformed(null);
			NetcdfScalarTimeSeriesSerializer netcdfScalarTimeSeriesSerializer;
			log.info("Starting run number " + ++runCount);
			runWorkflowWithOpenDAGeneratedParameters(workflowDescriptor, systemTime, coldStateSelection, taskDispatcher);
			if(modelResultsFile.exists())
			{
				boolean deleted = modelResultsFile.delete();
				// Retries up to ten times with pauses growing from 100 ms to 1000 ms, 5.5 s in
				// total, then logs and returns; a file that disappears by itself also ends the
				// retries.
				for(int retry = 1; !deleted && modelResultsFile.exists(); retry++)
				{
					if(retry > 10)
					{
						log.error("Can not delete " + modelResultsFile);
						return;
					}
					if(!isDebugRun && !openDAProcess.isAlive())
						return;
					ThreadUtils.sleep(100 * retry);
					deleted = modelResultsFile.delete();
				}

				log.debug("Model results file deleted");
			}

			// The simulated series just produced are read again and written to results.nc before
			// the signal is created, so the file is already written when OpenDACanRun.sig appears.
			final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(simulationSets);
			netcdfScalarTimeSeriesSerializer = new NetcdfScalarTimeSeriesSerializer();
			FileUtils.write(modelResultsFile, new SimpleTimeSeriesContent(timeSeriesArrays), netcdfScalarTimeSeriesSerializer);

			// createNewFile returns false if the signal still exists from an earlier round; that
			// result is only logged.
			final boolean createdExternalSigFile = externalSigFile.createNewFile();
			log.debug("OpenDA can run file created: " + createdExternalSigFile);
		}
	}

	/**
	 * Start the workflow, wait for it to finish, check if it was finished successfully.
	 */
	private void runWorkflowWithOpenDAGeneratedParameters(WorkflowDescriptor workflowDescriptor, long systemTime, ColdStateSelection coldStateSelection, LocalTaskDispatcher taskDispatcher) throws Exception
	{
		TaskDescriptor taskDescriptor;
		try
		{
			calibrationTaskFinished = false;
			calibrationTaskSuccessful = false;
			// Builds fresh task properties for each run with the same system time and cold state,
			// whereas runWorkflow takes its properties from the caller.
			final TaskProperties taskProperties = new TaskProperties(workflowDescriptor, systemTime);
			taskProperties.setStateSelection(coldStateSelection);
			taskDescriptor = taskDispatcher.dispatch(taskProperties, SystemActivityType.IFD, environment.getRegionConfig());
			// The listener is registered under this dialog so removeListeners can drop it after
			// the wait; the lambda compares each finished run against this dispatch's descriptor.
			taskDispatcher.addTaskRunFinishedListener(this, runObject -> taskRunFinishedListener((TaskRun)runObject, taskDescriptor));
		}
		catch(TaskDispatcherException e)
		{
			throw new Exception("Running calibration workflow " + workflowDescriptor.getId() + " failed due to " + e.getMessage(), e);
		}

		// Blocks the worker thread with no time limit until the matching task run reports back.
		while(!calibrationTaskFinished)
			ThreadUtils.sleep(100);
		log.info("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$----Calibration task finished ----$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		taskDispatcher.removeListeners(this);
		// A run that is not fully successful counts as a failure and ends the calibration through
		// the caller's catch block.
		if(!calibrationTaskSuccessful)
			throw new Exception("Running calibration workflow " + workflowDescriptor.getId() + " failed, auto calibration stopped.");
	}

	/**
	 * @see #readFinalModelParFile(AutoCalibrationParameterSettings[])
	 */
	private static void readModelParFile(final File modelParFile, final AutoCalibrationParameterSettings[] autoCalibrationParameterSettings) throws IOException
	{
		log.info("reading " + modelParFile);
		try(final LineReader lineReader = new LineReader(modelParFile, Charset.defaultCharset()))
		{
			lineReader.setSkipEmptyLines(true);
			String line = lineReader.readLine();
			int autoCalibrationParameterSettingsIndex = 0;
			while(line != null)
			{
				// Same one-value-per-line format as the final file but without rounding; line i
				// sets entry i, with the same index and parse failures.
				final double parameterValue = Double.parseDouble(line);
				autoCalibrationParameterSettings[autoCalibrationParameterSettingsIndex++].setValue(parameterValue);
				line = lineReader.readLine();
			}
		}
	}

	/**
	 * Launches the OpenDA main class from the bin dir with the .oda file path as its argument, and
	 * wraps any failure in a message naming the class, argument and dir.
	 */
	private static JavaProcess getOpenDAProcess(final File openDABinDir, File odaFile) throws Exception
	{
		final String[] args = {odaFile.getPath()};
		try
		{
			return JavaProcess.exec(openDABinDir, MAIN_CLASS_NAME, args, 10);
		}
		catch(Exception e)
		{
			throw new Exception("Running OpenDA class " + MAIN_CLASS_NAME + " with argument " + args[0] + " from bin dir " + openDABinDir + " failed due to " + e.getMessage(), e);
		}
	}

	/**
	 * Reads the sets through the view and writes them as a scalar NetCDF file in the run dir; an
	 * empty read throws, so the calibration stops before OpenDA starts.
	 */
	private void exportTimeSeriesAsNetcdfScalar(final File openDAWorkflowRunDir, final TimeSeriesSets timeSeriesSets, final String fileName) throws Exception
	{
		final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
		if(timeSeriesArrays.isEmpty())
			throw new Exception("No auto calibration time series found to export for " + fileName + ". Please check whether the auto calibration time series " +
				"are present in the Displays Groups for this node. ");
		final NetcdfScalarTimeSeriesSerializer netcdfScalarTimeSeriesSerializer = new NetcdfScalarTimeSeriesSerializer();
		final SimpleTimeSeriesContent simpleTimeSeriesContent = new SimpleTimeSeriesContent(timeSeriesArrays);
		final File out = new File(openDAWorkflowRunDir, fileName);
		FileUtils.write(out, simpleTimeSeriesContent, netcdfScalarTimeSeriesSerializer);
		log.info("Exported: " + out);
	}

	/**
	 * Start the workflow, wait for it to finish, check if it was finished successfully.
	 */
	private void runWorkflow(WorkflowDescriptor workflowDescriptor, TaskProperties taskProperties, LocalTaskDispatcher taskDispatcher) throws Exception
	{
		TaskDescriptor taskDescriptor;
		try
		{
			calibrationTaskFinished = false;
			calibrationTaskSuccessful = false;
			// Dispatches the caller's task properties as an IFD activity; the flags were reset
			// just before, so the wait below ends only for this run.
			taskDescriptor = taskDispatcher.dispatch(taskProperties, SystemActivityType.IFD, environment.getRegionConfig());
			taskDispatcher.addTaskRunFinishedListener(this, runObject -> taskRunFinishedListener((TaskRun)runObject, taskDescriptor));
		}
		catch(TaskDispatcherException e)
		{
			throw new Exception("Running calibration workflow " + workflowDescriptor.getId() + " failed due to " + e.getMessage(), e);
		}

		while(!calibrationTaskFinished)
			ThreadUtils.sleep(100);
		log.info("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$----Calibration workflow finished ----$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		taskDispatcher.removeListeners(this);
		if(!calibrationTaskSuccessful)
			throw new Exception("Running calibration workflow " + workflowDescriptor.getId() + " failed, auto calibration stopped.");
	}

	/**
	 * @see #readFinalModelParFile(AutoCalibrationParameterSettings[])
	 */
	private static void writeModelParFile(final File modelParFile, final AutoCalibrationParameterSettings[] autoCalibrationParameterSettings) throws IOException
	{
		// Writes each setting's current value via String.valueOf, one per line in array order, the
		// layout readModelParFile and readFinalModelParFile read back.
		try(final LineWriter openDAModelParFileWriter = new LineWriter(modelParFile, Charset.defaultCharset()))
		{
			for(AutoCalibrationParameterSettings setting : autoCalibrationParameterSettings)
				openDAModelParFileWriter.writeLine(String.valueOf(setting.getValue()));
		}
	}

	/**
	 * Fills tags delimited by '@' in the SCE template through the translator and writes SCE.xml;
	 * IO and parse failures are rethrown as a plain Exception with the same message. Example: with
	 * the complexes field set to 2, the OUTER_LOOP_N_COMPLEX tag becomes 2.
	 */
	private static void writeSCEFile(final File openDARunDir, final Translator translator) throws Exception
	{
		try(final InputStream resourceAsStream = AutoCalibrationDialog.class.getResourceAsStream("SCE_template.xml"))
		{
			final String originTemplate = new String(resourceAsStream.readAllBytes());
			final String sceXmlTemplate = TextUtils.replaceTags(originTemplate, '@', '@', translator);
			FileUtils.writeText(new File(openDARunDir, "SCE.xml"), sceXmlTemplate);
		}
		catch(IOException | ParseException e)
		{
			throw new Exception(e.getMessage(), e);
		}
	}

	/**
	 * Field text is read when a tag is translated, not when the translator is built, so it
	 * reflects the fields at the moment writeSCEFile runs. The range tags join each setting's
	 * boundary in array order with ',' inside brackets, for example [0.1,5.0] for two settings;
	 * any other key is returned unchanged.
	 */
	private Translator getTranslator(final AutoCalibrationParameterSettings[] autoCalibrationParameterSettings)
	{
		return key ->
		{
			switch(key)
			{
				case "OUTER_LOOP_N_COMPLEX":
					return numberOfComplexesInput.getText();
				case "OUTER_LOOP_MAX_ITERATIONS":
					return maxOuterLoop.getText();
				case "INNER_LOOP_NUM_ITERATION":
					return maxInnerLoop.getText();
				case "PARAMETER_RANGE_MIN":
					return "[" + TextUtils.join(autoCalibrationParameterSettings,
						element -> String.valueOf(element.getParseLowerBoundary()), ',', '\0') + "]";
				case "PARAMETER_RANGE_MAX":
					return "[" + TextUtils.join(autoCalibrationParameterSettings,
						element -> String.valueOf(element.getParseUpperBoundary()), ',', '\0') + "]";
				default:
					return key;
			}
		};
	}

	/**
	 * Ignores finished runs of other tasks. Success is recorded before the finished flag, so the
	 * waiting thread, once it sees finished, also sees the matching result.
	 */
	private void taskRunFinishedListener(TaskRun taskRun, TaskDescriptor taskDescriptor)
	{
		final TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
		if(!taskRunDescriptor.getTaskDescriptor().equals(taskDescriptor))
		{
			return;
		}
		calibrationTaskSuccessful = taskRunDescriptor.getStatus().isFullySuccessful();
		calibrationTaskFinished = true;
		log.info("Task run finished " + taskDescriptor);
	}

	public void setSegmentNode(final SegmentNode segmentNode)
	{
		this.segmentNode = segmentNode;
	}

	/**
	 * The calibration writes parameter values into the elements of the array held here.
	 */
	public void setAutoCalibrationParameterSettings(final AutoCalibrationParameterSettings[] autoCalibrationParameterSettings)
	{
		this.autoCalibrationParameterSettings = (AutoCalibrationParameterSettings[])ObjectUtils.unsafe(autoCalibrationParameterSettings);
	}

	/**
	 * The three dates are stored before the try, so they are kept even when a number field fails
	 * to parse; the next dialog starts from the stored values.
	 */
	@Override
	public void dispose()
	{
		UserSettings.setTime("AutoCalibration", "workflowStartTime", workflowStartChooser.getDate().getTime());
		UserSettings.setTime("AutoCalibration", "calibrationStartTime", calibrationPeriodStartChooser.getDate().getTime());
		UserSettings.setTime("AutoCalibration", "calibrationEndTime", calibrationPeriodEndChooser.getDate().getTime());
		try
		{
			// Non-numeric text in these fields makes parseInt throw, but super.dispose() still runs.
			UserSettings.setInt("AutoCalibration", "maxIterationsInnerLoop", Integer.parseInt(maxInnerLoop.getText()));
			UserSettings.setInt("AutoCalibration", "maxIterationsOuterLoop", Integer.parseInt(maxOuterLoop.getText()));
			UserSettings.setInt("AutoCalibration", "numberOfComplexes", Integer.parseInt(numberOfComplexesInput.getText()));
		}
		finally
		{
			super.dispose();
		}
	}
}
