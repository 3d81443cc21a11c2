/*
 * Exports a module instance state from the data store into a state directory for an external model
 * run, and optionally writes a state descriptor file that lists the configured read and write
 * locations. The constructor reads the configuration: the state module instance, the descriptor
 * file and locations, the state selection (from the activity or else from the workflow), and the
 * loop mode (a loop time step or an intermediate state). run picks the active selection, searches
 * and unzips a state, records the exported state time on the general adapter, sets the expiry of
 * the next imported state, then writes the descriptor. In loop mode, nextStateTime persists
 * between passes, and the adapter is asked to run all activities again until the loop reaches
 * time0. Unzipped paths under the temp dir may be recorded once and recycled by later main-member,
 * non-loop exports instead of unzipping again.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.castor.ExportStateActivityComplexType;
import nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.ExportStateActivityComplexTypeSequence;
import nl.ixvodex.fews.castor.StateLocationComplexType;
import nl.ixvodex.fews.castor.StateLocationsComplexType;
import nl.ixvodex.fews.castor.StateSelectionComplexType;
import nl.ixvodex.fews.castor.StateSelectionComplexTypeChoice;
import nl.ixvodex.fews.castor.StateSelectionComplexTypeChoiceSequence;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.fews.system.data.WarmStateDeletedException;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportStateActivity extends ExportActivity {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Resolved from the region's module instances in the constructor; construction fails when the
	 * id is unknown, so this is never null afterwards.
	 */
	private final ModuleInstanceDescriptor stateModuleInstanceDescriptor;
	/**
	 * Null when the configuration has no state config sequence; then no descriptor is written and
	 * getExportFile returns null.
	 */
	private final String stateDescriptorFileName;
	 
	/**
	 * Set in the same branch as stateDescriptorFileName, so it is non-null whenever a descriptor
	 * file name exists, which writeStateDescriptor relies on.
	 */
	private final StateLocationsComplexType stateLocationsComplexType;
	private final String stateType;
	/**
	 * Comes from the activity's own state selection, or else from the workflow descriptor; run
	 * rejects StateSelection.NONE.
	 */
	private final StateSelection stateSelection;
	private final String stateExportDirectory;
	/**
	 * When true, the exported state time becomes the adapter's overruling start time for time
	 * series.
	 */
	private final boolean adjustTimeSeriesStartTime;
	/**
	 * Non-null only when the configuration chose a loop time step, and then stateLoop is true.
	 */
	private final TimeStep loopTimeStep;
	private final boolean writeIntermediateState;

	/**
	 * Span in milliseconds, 0 when not configured; used only in intermediate state mode to skip an
	 * intermediate state that would leave too short a run.
	 */
	private final long minimumRunLength;
	/**
	 * True when a loop time step is configured or writeIntermediateState is true; false when the
	 * configuration has no loop choice.
	 */
	private final boolean stateLoop;
	private final String ensembleId;
	/**
	 * Must contain exactly one capture group; group 1 of the first match in the active member id
	 * becomes the member id used for the state search.
	 */
	private final Pattern ensembleMemberIdSubstringPattern;


	/**
	 * Stays null unless the state selection configuration names an id and the region knows that
	 * module instance.
	 */
	private ModuleInstanceDescriptor overrulingColdStateModuleInstance = null;
	private ModuleInstanceDescriptor backupWarmStateModuleInstance = null;
	/**
	 * Long.MIN_VALUE until a loop pass computes the time at which the next pass must find its
	 * state.
	 */
	private long nextStateTime = Long.MIN_VALUE;
	/**
	 * Paths relative to the temp dir, filled once by recordUnzippedFiles; once non-null, no
	 * further recording happens and recycleLastTimeUnzippedFiles can reuse them.
	 */
	private List<String> lastTimeUnzippedFiles = null;
	private List<String> lastTimeUnzippedDirs = null;
	/**
	 * Set by each real unzip; an export that recycles earlier files leaves the previous array in
	 * place.
	 */
	private File[] exportStateFiles = null;


	/**
	 * Throws GeneralAdapterException when the module instance is unknown, when a directory-type
	 * state has more than one location, or when the member id pattern does not compile.
	 */
	public ExportStateActivity(final ExportStateActivityComplexType exportStateActivityComplexType,
			final GeneralAdapter generalAdapter) throws Exception {
		super(exportStateActivityComplexType.getDescription(), generalAdapter);
		final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors = generalAdapter.getRegionConfig()
				.getModuleInstanceDescriptors();
		stateModuleInstanceDescriptor = regionModuleInstanceDescriptors
				.get(exportStateActivityComplexType.getModuleInstanceId());
		if (stateModuleInstanceDescriptor == null)
			throw new GeneralAdapterException(
					"Can not find module instance " + exportStateActivityComplexType.getModuleInstanceId());
		stateExportDirectory = exportStateActivityComplexType.getStateExportDir();

		final ExportStateActivityComplexTypeSequence exportStateActivityComplexTypeSequence = exportStateActivityComplexType
				.getExportStateActivityComplexTypeSequence();
		if (exportStateActivityComplexTypeSequence != null) {
			stateDescriptorFileName = exportStateActivityComplexTypeSequence.getStateConfigFile();
			stateLocationsComplexType = exportStateActivityComplexTypeSequence.getStateLocations();
			// With assertions enabled, a state config sequence must carry at least one state
			// location.
			assert stateLocationsComplexType != null;
			assert stateLocationsComplexType.getStateLocationCount()>0;
			stateType = stateLocationsComplexType.getType().toString();
			// A directory-type state is accepted only with a single location; file-type states may
			// list several.
			if (stateType.equalsIgnoreCase("directory") && stateLocationsComplexType.getStateLocationCount() > 1)
				throw new GeneralAdapterException("State stored in multiple directories cannot be exported.");
		} else {
			stateDescriptorFileName = null;
			stateLocationsComplexType = null;
			stateType = null;
		}

		final StateSelectionComplexType stateSelectionComplexType = exportStateActivityComplexType.getStateSelection();
		if (stateSelectionComplexType != null) {
			stateSelection = DataStoreCastorUtils.createStateSelectionFromCastor(stateSelectionComplexType);
			// Both lookups fill optional module instances that are passed on to the data store
			// search; they are only read from the activity's own state selection.
			determineOverrulingColdStateModuleInstanceId(regionModuleInstanceDescriptors, stateSelectionComplexType);
			determineBackupWarmStateModuleInstanceId(regionModuleInstanceDescriptors, stateSelectionComplexType);
			if (log.isDebugEnabled())
				log.debug("Configured state selection " + stateSelection + " from " + generalAdapter.getConfigFile());
		} else {
			// The workflow descriptor may itself hold StateSelection.NONE, which run rejects.
			stateSelection = generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor()
					.getStateSelection();
			if (log.isDebugEnabled())
				log.debug("Configured state selection " + stateSelection + " from workflow descriptor "
						+ generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor());
		}

		adjustTimeSeriesStartTime = exportStateActivityComplexType.getAdjustTimeSeriesStartTime();
		final ExportStateActivityComplexTypeChoice exportStateActivityComplexTypeChoice = exportStateActivityComplexType
				.getExportStateActivityComplexTypeChoice();
		// The configuration choice sets the loop mode: absent gives a single export, a loop time
		// step gives one pass per loop step up to time0, and otherwise the sequence may request
		// one intermediate state plus a minimum run length.
		if (exportStateActivityComplexTypeChoice == null) {
			loopTimeStep = null;
			writeIntermediateState = false;
			minimumRunLength = 0;
			stateLoop = false;
		} else if (exportStateActivityComplexTypeChoice.getLoopTimeStep() != null) {
			final RegionConfig regionConfig = generalAdapter.getTaskRunDescriptor().getRunTime().getRegionConfig();
			loopTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(
					exportStateActivityComplexTypeChoice.getLoopTimeStep(), regionConfig.getTimeSteps(),
					TimeZoneUtils.GMT);
			writeIntermediateState = false;
			minimumRunLength = 0;
			stateLoop = true;
		} else {
			loopTimeStep = null;
			final ExportStateActivityComplexTypeChoiceSequence exportStateActivityComplexTypeChoiceSequence = exportStateActivityComplexTypeChoice
					.getExportStateActivityComplexTypeChoiceSequence();
			writeIntermediateState = exportStateActivityComplexTypeChoiceSequence.getWriteIntermediateState();
			minimumRunLength = exportStateActivityComplexTypeChoiceSequence.getMinimumRunLength() == null ? 0
					: CastorUtils.createTimeSpanFromCastor(
							exportStateActivityComplexTypeChoiceSequence.getMinimumRunLength());
			// In intermediate mode, looping happens only when an intermediate state is actually
			// requested.
			stateLoop = writeIntermediateState;
		}
		ensembleId = exportStateActivityComplexType.getEnsembleId();
		if (exportStateActivityComplexType.getEnsembleMemberIdSubstringPattern() == null)
			ensembleMemberIdSubstringPattern = null;
		else
			try {
				ensembleMemberIdSubstringPattern = Pattern
						.compile(exportStateActivityComplexType.getEnsembleMemberIdSubstringPattern());
			} catch (PatternSyntaxException pse) {
				throw new GeneralAdapterException(
						"Config.Error: Failed to compile ensembleMemberIdSubstringPattern "
								+ exportStateActivityComplexType.getEnsembleMemberIdSubstringPattern() + " "
								+ pse.getMessage());
			}
		// Tells the adapter whether this export drives a state loop.
		generalAdapter.setStateLoopDefined(stateLoop);
	}

	/**
	 * Leaves overrulingColdStateModuleInstance null when the selection names no id.
	 */
	private void determineOverrulingColdStateModuleInstanceId(
			final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
			final StateSelectionComplexType stateSelectionComplexType) {
		final String overrulingColdStateModuleInstanceId = stateSelectionComplexType
				.getOverrulingColdStateModuleInstanceId();
		if (overrulingColdStateModuleInstanceId == null)
			return;
		overrulingColdStateModuleInstance = regionModuleInstanceDescriptors.get(overrulingColdStateModuleInstanceId);
	}

	/**
	 * Walks the nested choice and sequence; any missing level leaves backupWarmStateModuleInstance
	 * null.
	 */
	private void determineBackupWarmStateModuleInstanceId(
			final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
			final StateSelectionComplexType stateSelectionComplexType) {
		final StateSelectionComplexTypeChoice choice = stateSelectionComplexType.getStateSelectionComplexTypeChoice();
		if (choice == null)
			return;
		final StateSelectionComplexTypeChoiceSequence choiceSequence = choice
				.getStateSelectionComplexTypeChoiceSequence();
		if (choiceSequence == null)
			return;
		final String backupWarmStateModuleInstanceId = choiceSequence.getBackupWarmStateModuleInstanceId();
		if (backupWarmStateModuleInstanceId == null)
			return;
		backupWarmStateModuleInstance = regionModuleInstanceDescriptors.get(backupWarmStateModuleInstanceId);
	}

	/**
	 * Order matters: the state time must be stored on the adapter by
	 * updateLastExportStateAndNextImportedState before the descriptor is written, because
	 * writeStateDescriptor reads getLastExportedStateTime.
	 */
	public void run() throws Exception {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		if (stateSelection == StateSelection.NONE)
			throw new GeneralAdapterException(
					"When state selection not included in export state activity it should be available in workflow descriptor");
		final StateSelection activeStateSelection = getActiveStateSelection();
		final State state = searchAndUnzipState(activeStateSelection);
		if (log.isDebugEnabled())
			log.debug("State found " + state);
		assert state != null;

		final TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
		// In a later loop pass the active selection is a zero-length warm search at the time the
		// previous pass planned, so getting a cold state back means the state from that pass was
		// not found; the error reports that planned time.
		if (stateLoop && generalAdapter.getLastExportedStateTime() != Long.MIN_VALUE && state.isCold()) {
			assert activeStateSelection instanceof WarmStateSelection;
			assert activeStateSelection.getWarmStateRelativeSearchPeriod().getDuration() == 0;
			final long warmStateStartTime = taskRunDescriptor.getTime0()
					+ activeStateSelection.getWarmStateRelativeSearchPeriod().getRelativeStartTime();
			throw new GeneralAdapterException("State at " + new Date(warmStateStartTime)
					+ " that is expected to be created by this GA run in previous loop not found");
		}
		// Recorded before the times are updated so later activities can see whether a cold state
		// was used.
		generalAdapter.setColdStatedExported(state.isCold());
		final long stateTime = getStateTime(state);
		if (adjustTimeSeriesStartTime)
			generalAdapter.setOverrulingStartTime(stateTime);
		updateLastExportStateAndNextImportedState(stateTime);

		final RelativePeriod warmStateRelativeSearchPeriod = stateSelection.getWarmStateRelativeSearchPeriod();
		assert stateSelection != StateSelection.NONE;
		final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
		// True for a single task whose task properties carry a state selection and a non-blank
		// user id.
		final boolean importTimeSeriesState = taskProperties.getTaskType() instanceof SingleTask &&
				taskProperties.getStateSelection() != StateSelection.NONE && TextUtils.trimToNull(taskProperties.getUserId()) != null;
		// The transient expiry is passed on only when all of these hold: not
		// importTimeSeriesState, looping, a finite expiry, a search period other than NEVER, and
		// nextStateTime after the search window end. For example, with time0 = 12:00 and a window
		// ending 6 h earlier, a nextStateTime of 12:00 is after 06:00, so the expiry applies;
		// otherwise Long.MAX_VALUE is set.
		generalAdapter.setNextImportedStateExpiryTimeMillis(!importTimeSeriesState && stateLoop
				&& stateSelection.getTransientStateExpiryTimeMillis() != Long.MAX_VALUE &&
				warmStateRelativeSearchPeriod != RelativePeriod.NEVER
				&& nextStateTime > taskRunDescriptor.getTime0() + warmStateRelativeSearchPeriod.getRelativeEndTime() ?
				stateSelection.getTransientStateExpiryTimeMillis() : Long.MAX_VALUE);

		if (stateDescriptorFileName != null)
			writeStateDescriptor(state);
		// Cold states carry no creating task run, so "none" is logged instead.
		final String createdBy = state.isCold() ? "none" : state.getTaskRunDescriptor().getId();
		final String stateDescription = getStateDescription(state);
		if (log.isDebugEnabled()) {
			log.debug("GA.Export.State.Finished: Export of " + stateDescription + " state for module instance "
					+ stateModuleInstanceDescriptor.getId() + " finished successfully for time "
					+ new Date(generalAdapter.getLastExportedStateTime()) + " created by task run " + createdBy);
		}

	}

	/**
	 * Repeats the data store search until a state unzips. Only WarmStateDeletedException triggers
	 * another search; other exceptions propagate. firstStateLoop is true when not looping or
	 * before the first export. The final argument is true only in intermediate mode before any
	 * state has been exported.
	 */
	private State searchAndUnzipState(final StateSelection activeStateSelection) throws Exception {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final boolean firstStateLoop = !stateLoop || generalAdapter.getLastExportedStateTime() == Long.MIN_VALUE;
		final TaskRunDescriptor ourTaskRunDescriptor = generalAdapter.getTaskRunDescriptor();
		while (true) {
			final State state = generalAdapter.getDataStore().getStates().exportState(
					ourTaskRunDescriptor, generalAdapter.getModuleInstanceDescriptor(),
					stateModuleInstanceDescriptor, overrulingColdStateModuleInstance, backupWarmStateModuleInstance,
					getStateEnsemble(), activeStateSelection, firstStateLoop,
					writeIntermediateState && generalAdapter.getLastExportedStateTime() == Long.MIN_VALUE);
			try {
				unzipState(state);
				return state;
			} catch (WarmStateDeletedException wsde) {
				if (log.isDebugEnabled())
					log.debug("Warm state is deleted, continue searching older state");
			}
		}
	}

	/**
	 * When the workflow shifts all exported states to time0, time0 is returned instead of the
	 * state's own time; for example, a state at 06:00 with time0 12:00 yields 12:00.
	 */
	private long getStateTime(final State state) {
		final TaskRunDescriptor taskRunDescriptor = getGeneralAdapter().getTaskRunDescriptor();
		if (!taskRunDescriptor.getRunTime().getWorkflowDescriptor().isShiftAllExportedStatesToTime0())
			return state.getTime();
		// external network timeshift for shifted states will be accounted when writing state
		// descriptor file, no need to compensate now, start of local timeseries should be time0
		if (log.isDebugEnabled())
			log.debug("State " + new Date(state.getTime()) + " shifted to time0");
		return taskRunDescriptor.getTime0();
	}

	/**
	 * The first check needs both conditions, so a cold state is described as copied only when the
	 * selection inserts cold states.
	 */
	private String getStateDescription(final State state) {
		if (stateSelection.isInsertColdState() && state.isCold())
			return "cold (now copied to warm states)";
		if (state.isCold())
			return "cold";
		return "warm";
	}

	/**
	 * Without an ensemble id or member pattern, the active ensemble is used unchanged. Otherwise
	 * the active ensemble must hold exactly one member, and a one-member ensemble is built from
	 * the configured or active ensemble id. For example, the pattern (\d+)$ applied to member id
	 * run_12 finds 12 and searches the state of member 12.
	 */
	private Ensemble getStateEnsemble() throws Exception {
		final Ensemble activeEnsemble = getGeneralAdapter().getActiveEnsemble();
		if (ensembleId == null && ensembleMemberIdSubstringPattern == null)
			return activeEnsemble;
		if (activeEnsemble.size() != 1)
			throw new GeneralAdapterException(
					"export activity ensemble id and or ensembleMemberIdSubstringPattern only allowed when running in an ensemble loop");
		final String ensId = TextUtils.defaultIfNull(ensembleId, activeEnsemble.getEnsembleId());
		final String activeMemberId = activeEnsemble.get(0).getId();
		if (ensembleMemberIdSubstringPattern == null)
			return new Ensemble(ensId, activeMemberId);
		else {
			final Matcher matcher = ensembleMemberIdSubstringPattern.matcher(activeMemberId);
			// find searches anywhere in the id, so the pattern need not match the whole member id.
			if (!matcher.find())
				throw new GeneralAdapterException(
						"ensembleMemberIdSubstringPattern " + ensembleMemberIdSubstringPattern.pattern()
								+ " is not matching with active member id " + activeMemberId);
			// groupCount counts the groups in the pattern itself, so a pattern with zero or two
			// groups is rejected even when it matches.
			if (matcher.groupCount() != 1)
				throw new GeneralAdapterException("ensembleMemberIdSubstringPattern "
						+ ensembleMemberIdSubstringPattern.pattern() + " applied to " + activeMemberId
						+ " should contain one regular expression group");
			final String ensembleMemberId = matcher.group(1);
			log.info("ensembleMemberIdSubstringPattern " + ensembleMemberIdSubstringPattern.pattern()
					+ " applied to " + activeMemberId + " resolved to " + ensembleMemberId);
			return new Ensemble(ensId, ensembleMemberId);
		}
	}

	/**
	 * The descriptor time is the last exported state time plus the adapter's external time shift.
	 * The id is the cold state group id or "warm", and there is one entry per configured location,
	 * with both paths resolved against the state export directory.
	 */
	private void writeStateDescriptor(final State state) throws Exception {
		if (stateDescriptorFileName == null)
			throw new IllegalStateException("this.stateDescriptorFileName is null.");
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final File stateDescriptorFile = getExportFile();
		generalAdapter.ensureDirExists(stateDescriptorFile.getParentFile());
		final PiStateDescriptor.Builder builder = new PiStateDescriptor.Builder();
		builder.setTime(generalAdapter.getLastExportedStateTime() + generalAdapter.getExternalTimeShift());
		if (state.isCold())
			builder.setId(state.getColdStateGroupId());
		else
			builder.setId("warm");
		final int stateLocationCount = stateLocationsComplexType.getStateLocationCount();
		for (int i = 0; i < stateLocationCount; i++) {
			final StateLocationComplexType stateLocationComplexType = stateLocationsComplexType.getStateLocation(i);
			final File fewsReadLocation = resolveStateLocation(stateLocationComplexType.getReadLocation());
			final File fewsWriteLocation = resolveStateLocation(stateLocationComplexType.getWriteLocation());
			builder.addLocation(new StateLocation(fewsReadLocation, fewsWriteLocation, stateType));
		}
		builder.build().writeTo(stateDescriptorFile, generalAdapter.getTimeZone());
	}

	/**
	 * Unzips the state into the export state directory, creating the directory first. For the main
	 * member outside a state loop, files recorded by an earlier export are recycled instead, and a
	 * failed recycle falls through to a full unzip.
	 */
	private void unzipState(final State state) throws Exception {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final File exportStateDir = getExportStateDir();
		generalAdapter.ensureDirExists(exportStateDir);
		if( state.getEnsembleMember() == EnsembleMember.MAIN && !stateLoop && recycleLastTimeUnzippedFiles() )
			return;
			final TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
		state.consume(fewsInputStream -> {
			// Wraps the data store stream so that the time spent in each read and in close is
			// added to the run's data store access time; the time spent writing unzipped files is
			// not counted.
			BufferedInputStream stream = new BufferedInputStream(fewsInputStream) {
				@Override
				public int read(final byte[] b, final int off, final int len) throws IOException {
					final long start = System.nanoTime();
					final int result = super.read(b, off, len);
					taskRunDescriptor.getRunTime().incrementDataStoreAccessTime(System.nanoTime() - start);
					return result;
				}

				@Override
				public void close() throws IOException {
					final long start = System.nanoTime();
					super.close();
					taskRunDescriptor.getRunTime().incrementDataStoreAccessTime(System.nanoTime() - start);
				}
			};
			try (final ZipInputStream zipInputStream = new ZipInputStream(stream)) {
				// The IOException handler turns unzip failures into a GeneralAdapterException that
				// names the target directory.
				exportStateFiles = ZipUtils.unzipFiles(zipInputStream, exportStateDir);
			} catch (final IOException ioe) {
				throw new GeneralAdapterException("Error unzipping module instance state file to directory: "
						+ exportStateDir + " " + ExceptionUtils.getMessage(ioe), ioe);
			}
		});
		// Runs after every real unzip, but records only the first time the conditions hold.
		recordUnzippedFiles(exportStateFiles, exportStateDir);
	}

	/**
	 * Records only once, only when a temp dir exists, when the adapter ensemble is neither
	 * ONLY_MAIN nor larger than one member, and when the export dir lies under the temp dir.
	 */
	private void recordUnzippedFiles(final File[] exportStateFiles, final File exportStateDir) throws Exception {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final File tempDir = generalAdapter.getTempDir();
		if( lastTimeUnzippedFiles != null  )
			return;
		if( tempDir == null)
			return;
		if( generalAdapter.getEnsemble() == Ensemble.ONLY_MAIN )
			return;
		if(generalAdapter.getEnsemble().size() > 1)
			return;
		if( !exportStateDir.getPath().startsWith(tempDir.getPath()) )
			return;
		lastTimeUnzippedFiles = new ArrayList<>();
		lastTimeUnzippedDirs = new ArrayList<>();
		for( int i=0; i<exportStateFiles.length; i++ ) {
			final File file = exportStateFiles[i];
			// A file outside the temp dir aborts with an exception, because the relative path
			// below could not be formed.
			if( !file.getPath().startsWith(tempDir.getPath()))
				throw new Exception("Stated file created outside temp dir\n" + file);
			// The +1 drops the separator; for temp dir /t and file /t/state/a.bin, the stored path
			// is state/a.bin.
			final String shortPath = file.getPath().substring(tempDir.getPath().length() + 1);
			if( file.isDirectory() )
				lastTimeUnzippedDirs.add(shortPath);
			else
				lastTimeUnzippedFiles.add(shortPath);
		}
	}

	/**
	 * Recreates the recorded directories, then asks the adapter to recycle each file after
	 * creating its parent. The first refusal returns false so the caller unzips normally;
	 * directories already created stay in place.
	 */
	private boolean recycleLastTimeUnzippedFiles() {
		if( lastTimeUnzippedFiles == null )
			return false;
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final File tempDir = generalAdapter.getTempDir();
		final int dirCount = lastTimeUnzippedDirs.size();
		for (int i = 0; i < dirCount; i++)
			new File(tempDir, lastTimeUnzippedDirs.get(i)).mkdirs();
		final int fileCount = lastTimeUnzippedFiles.size();
		for (int i = 0; i < fileCount; i++) {
			File file = new File(tempDir, lastTimeUnzippedFiles.get(i));
			file.getParentFile().mkdirs();
			if (!generalAdapter.recycle(file))
				return false;
		}
		return true;
	}

	/**
	 * Outside a loop, and on the first pass, the configured selection is used. Later passes search
	 * a zero-length warm period at the expected time. For example, with time0 12:00 and a next
	 * time of 06:00, the relative period is -6 h to -6 h.
	 */
	private StateSelection getActiveStateSelection() {
		if (!stateLoop)
			return stateSelection;
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		if (generalAdapter.getLastExportedStateTime() == Long.MIN_VALUE)
			return stateSelection;

		final long nextExportedStateTime;
		if (loopTimeStep != null)
			nextExportedStateTime = nextStateTime;
		else {
			assert writeIntermediateState;
			nextExportedStateTime = stateSelection.getWarmStateRelativeSearchPeriod()
					.getPeriod(generalAdapter.getTaskRunDescriptor().getTime0()).getEndTime();
		}
		final RelativePeriod relativePeriod = new Period(nextExportedStateTime, nextExportedStateTime)
				.toRelativePeriod(generalAdapter.getTaskRunDescriptor().getTime0());
		final WarmStateSelection nextWarmStateSelection = new WarmStateSelection(relativePeriod);
		// With assertions enabled, the zero-length warm selection must also accept transient
		// states produced by an earlier pass.
		assert nextWarmStateSelection.isSearchForTransientStates();
		return nextWarmStateSelection;
	}

	/**
	 * Stores the exported state time on the adapter and, in loop mode, plans the next pass by
	 * setting the next imported loop state time and requesting a rerun of all activities when
	 * needed.
	 */
	private void updateLastExportStateAndNextImportedState(final long stateTime) {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final long lastExportedStateTime = generalAdapter.getLastExportedStateTime();
		generalAdapter.setLastExportedStateTime(stateTime);

		if (!stateLoop)
			return;
		if (loopTimeStep != null) {
			// Each pass must reach the end time planned by the previous pass.
			assert lastExportedStateTime == Long.MIN_VALUE || stateTime == nextStateTime;
			// A rerun is requested only while the planned time is before time0; once it reaches
			// time0 the current pass is the last.
			nextStateTime = calculateNextLoopStateTime(stateTime);
			generalAdapter.setNextImportedLoopStateTime(nextStateTime);
			if (log.isDebugEnabled())
				log.debug("GA.Export.State:End time of current state loop will be " + new Date(nextStateTime));
			if (nextStateTime < generalAdapter.getTaskRunDescriptor().getTime0()) {
				if (log.isDebugEnabled())
					log.debug("GA.Export.State:After running all activities start all activities again, the produced state in the next loop will be before time0");
				generalAdapter.runActivitiesAgainAfterFinishingAll();
			} else if (log.isDebugEnabled())
				log.debug(
						"GA.Export.State:The produced state of the next loop will be at time 0, this is the last loop");
			return;
		}

		// Intermediate mode has two passes: the first ends at the search window end, and the
		// second ends at time0 without a rerun.
		assert writeIntermediateState;
		if (lastExportedStateTime != Long.MIN_VALUE) {
			nextStateTime = generalAdapter.getTaskRunDescriptor().getTime0();
			generalAdapter.setNextImportedLoopStateTime(nextStateTime);
			return;
		}
		nextStateTime = stateSelection.getWarmStateRelativeSearchPeriod()
				.getPeriod(generalAdapter.getTaskRunDescriptor().getTime0()).getEndTime();
		// For example, a state at 00:00, a window end of 06:00 and a minimum of 12 h give 6 h < 12
		// h, so no intermediate pass is planned and the run goes straight to time0.
		if (nextStateTime - stateTime < minimumRunLength) {
			if (log.isInfoEnabled())
				log.info(
						"No intermediate state will be produced because the run length will be shorter than the specified minimum run length of "
								+ DateUtils.formatTimeSpanMillis(minimumRunLength));
			nextStateTime = generalAdapter.getTaskRunDescriptor().getTime0();
			generalAdapter.setNextImportedLoopStateTime(nextStateTime);
		} else {
			if (log.isDebugEnabled())
				log.debug(
						"GA.Export.State:After running all activities start all activities again to produce an intermediate state at the end of the state search period "
								+ new Date(nextStateTime));
			generalAdapter.setNextImportedLoopStateTime(nextStateTime);
			generalAdapter.runActivitiesAgainAfterFinishingAll();
		}
	}

	/**
	 * Takes the next loop step after the state time, capped at time0, then moves it to the next
	 * model time step when it is not a valid model time. For example, with a daily loop step from
	 * day 1 00:00 and time0 at day 1 14:00, the cap gives 14:00; with a 6 h model step that
	 * becomes 18:00.
	 */
	private long calculateNextLoopStateTime(final long stateTime) {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final long nextPossibleStateTime = Math.min(loopTimeStep.nextTime(stateTime),
				generalAdapter.getTaskRunDescriptor().getTime0());
		final TimeStep modelTimeStep = generalAdapter.getModelTimeStep();
		if (modelTimeStep == null || modelTimeStep.isValidTime(nextPossibleStateTime))
			return nextPossibleStateTime;
		return modelTimeStep.nextTime(nextPossibleStateTime);
	}

	/**
	 * The state export directory is resolved against the root on each call, then the location is
	 * resolved relative to it.
	 */
	private File resolveStateLocation(final String locationString) throws Exception {
		final File stateExportDir = getGeneralAdapter().resolveRootFile(stateExportDirectory);
		return getGeneralAdapter().resolveFile(stateExportDir, locationString);
	}

	/**
	 * Null when no descriptor file is configured.
	 */
	@Override
	public File getExportFile() {
		return stateDescriptorFileName == null ? null : getGeneralAdapter().resolveExportFile(stateDescriptorFileName);
	}

	/**
	 * Throws until a real unzip has run, so callers must call this only after run.
	 */
	public File[] getExportStateFiles() {
		if (exportStateFiles == null)
			throw new IllegalStateException("this.exportStateFiles not initialized yet.");
		return exportStateFiles;
	}

	private File getExportStateDir() {
		return getGeneralAdapter().resolveExportFile(stateExportDirectory);
	}

	/**
	 * An ensemble member loop is needed when the state directory or the descriptor file name
	 * contains the ensemble member index tag.
	 */
	public boolean isRunEnsembleMemberLoopRequired() {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		if (generalAdapter.exportFileContainsEnsembleMemberIndexTag(stateExportDirectory))
			return true;
		if (stateDescriptorFileName != null
				&& generalAdapter.fileContainsEnsembleMemberIndexTag(stateDescriptorFileName))
			return true;
		return false;
	}

	public FileType getExportFileType() {
		return FileType.STATE;
	}

	/**
	 * Shows the descriptor file when one is configured, and the state directory otherwise.
	 */
	@Override
	public String toString() {
		final List<Object> objects = new ArrayList<Object>(4);
		objects.add("ExportStateActivity:");
		objects.add(stateModuleInstanceDescriptor.getId());
		if (stateDescriptorFileName != null)
			objects.add(getExportFile());
		else
			objects.add(getExportStateDir());
		objects.add(stateSelection);
		return TextUtils.join(objects, ' ');
	}
}
