/*
 * Exports a module instance state from the data store into a directory for an external model run
 * by the general adapter. The constructor reads the activity configuration: the module instance,
 * optional state locations for a descriptor file, the state selection, loop options and ensemble
 * overrides. run picks the state selection to use, searches the data store and unzips the state
 * archive, records the state time on the adapter and optionally writes a state descriptor file. In
 * loop mode the adapter's last exported time and next imported loop time drive repeated runs of
 * all activities, either stepping by the loop time step toward time0 or producing one intermediate
 * state at the end of the warm search period. Files unzipped into the temp dir are recorded once
 * so later non-loop main-member runs can recycle them instead of unzipping again.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.castor.ExportStateActivityComplexType;
import nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice;
import nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2;
import nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice2Sequence;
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
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectUtils;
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
	 * Module instance whose state is exported; the constructor fails when its id is not among the
	 * region's module instances.
	 */
	private final ModuleInstanceDescriptor stateModuleInstanceDescriptor;
	/**
	 * The descriptor file name, the state locations and their type are all set from the same
	 * config sequence or are all null; a null file name makes run skip writeStateDescriptor.
	 */
	private final String stateDescriptorFileName;
	private final StateLocationsComplexType stateLocationsComplexType;
	private final String stateType;
	private final StateSelection stateSelection;
	private final String stateExportDirectory;
	private final boolean adjustTimeSeriesStartTime;
	/**
	 * Loop modes: a non-null loopTimeStep means a stepping loop toward time0,
	 * writeIntermediateState means a single extra loop, and stateLoop is true in either case.
	 */
	private final TimeStep loopTimeStep;
	private final boolean writeIntermediateState;
	/**
	 * Minimum gap in milliseconds between the exported state and the intermediate state; 0 when
	 * not configured.
	 */
	private final long minimumRunLength;
	private final boolean stateLoop;
	private final String ensembleId;
	private final Pattern ensembleMemberIdSubstringPattern;
	private final String ensembleMemberId;

	/**
	 * Optional fallback module instances passed to exportState; they stay null unless the activity
	 * has its own state selection that names them.
	 */
	private ModuleInstanceDescriptor overrulingColdStateModuleInstance = null;
	private ModuleInstanceDescriptor backupWarmStateModuleInstance;
	/**
	 * End time of the current loop, stored in milliseconds; it stays Long.MIN_VALUE when not
	 * looping and feeds the transient expiry decision in run.
	 */
	private long nextStateTime = Long.MIN_VALUE;

	/**
	 * Paths relative to the temp dir, filled once by recordUnzippedFiles; null means there is
	 * nothing to recycle.
	 */
	private List<String> lastTimeUnzippedFiles = null;
	private List<String> lastTimeUnzippedDirs = null;

	/**
	 * Files produced by the latest unzip; it keeps the previous value when the recycle path skips
	 * the unzip.
	 */
	private File[] exportStateFiles = null;

	public ExportStateActivity(final ExportStateActivityComplexType type, final GeneralAdapter generalAdapter) throws Exception {
		super(type.getDescription(), generalAdapter);

		final RegionModuleInstanceDescriptors moduleInstanceDescriptors = generalAdapter.getRegionConfig().getModuleInstanceDescriptors();
		stateModuleInstanceDescriptor = moduleInstanceDescriptors.get(type.getModuleInstanceId());
		if (stateModuleInstanceDescriptor == null)
			throw new GeneralAdapterException("Can not find module instance " + type.getModuleInstanceId());

		stateExportDirectory = type.getStateExportDir();

		final ExportStateActivityComplexTypeSequence sequence = type.getExportStateActivityComplexTypeSequence();
		if (sequence != null) {
			stateDescriptorFileName = sequence.getStateConfigFile();
			stateLocationsComplexType = sequence.getStateLocations();
			// These asserts run only with assertions enabled, so configs without state locations
			// are not rejected otherwise.
			assert stateLocationsComplexType != null;
			assert stateLocationsComplexType.getStateLocationCount() > 0;
			stateType = stateLocationsComplexType.getType().toString();
			// A directory-type state can be exported to a single location only.
			if (stateType.equalsIgnoreCase("directory") && stateLocationsComplexType.getStateLocationCount() > 1)
				throw new GeneralAdapterException("State stored in multiple directories cannot be exported.");
		} else {
			stateDescriptorFileName = null;
			stateLocationsComplexType = null;
			stateType = null;
		}

		final StateSelectionComplexType selectionComplexType = type.getStateSelection();
		if (selectionComplexType != null) {
			stateSelection = DataStoreCastorUtils.createStateSelectionFromCastor(selectionComplexType, generalAdapter.getConfigFile());
			determineOverrulingColdStateModuleInstanceId(moduleInstanceDescriptors, selectionComplexType);
			determineBackupWarmStateModuleInstanceId(moduleInstanceDescriptors, selectionComplexType);
			log.debug("Configured state selection %s from %s", stateSelection, generalAdapter.getConfigFile());
		} else {
			// Without an activity selection the workflow's selection is used; it may be NONE,
			// which run rejects.
			stateSelection = generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getStateSelection();
			log.debug("Configured state selection %s from workflow descriptor %s", stateSelection, generalAdapter.getTaskRunDescriptor().getRunTime().getWorkflowDescriptor());
		}

		adjustTimeSeriesStartTime = type.getAdjustTimeSeriesStartTime();

		final ExportStateActivityComplexTypeChoice2 choice2 = type.getExportStateActivityComplexTypeChoice2();
		if (choice2 == null) {
			loopTimeStep = null;
			writeIntermediateState = false;
			minimumRunLength = 0;
			stateLoop = false;
		} else {
			// The loop time step is read in GMT using the region's configured time steps.
			if (choice2.getLoopTimeStep() != null) {
				final RegionConfig regionConfig = generalAdapter.getTaskRunDescriptor().getRunTime().getRegionConfig();
				loopTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(choice2.getLoopTimeStep(), regionConfig.getTimeSteps(),
						TimeZoneUtils.GMT, generalAdapter.getConfigFile());
				writeIntermediateState = false;
				minimumRunLength = 0;
				stateLoop = true;
			} else {
				loopTimeStep = null;
				final ExportStateActivityComplexTypeChoice2Sequence seq = choice2.getExportStateActivityComplexTypeChoice2Sequence();
				writeIntermediateState = seq.getWriteIntermediateState();
				minimumRunLength = seq.getMinimumRunLength() == null ? 0 :
						CastorUtils.createTimeSpanFromCastor(seq.getMinimumRunLength(), generalAdapter.getConfigFile());
				// With the intermediate variant, looping happens only when writeIntermediateState
				// is set.
				stateLoop = writeIntermediateState;
			}
		}

		ensembleId = type.getEnsembleId();
		final ExportStateActivityComplexTypeChoice exportStateActivityComplexTypeChoice = type.getExportStateActivityComplexTypeChoice();
		if (exportStateActivityComplexTypeChoice == null || exportStateActivityComplexTypeChoice.getEnsembleMemberIdSubstringPattern() == null)
			ensembleMemberIdSubstringPattern = null;
		else
			try {
				// A malformed pattern is reported as an error in the adapter config file rather
				// than as a raw PatternSyntaxException.
				ensembleMemberIdSubstringPattern = Pattern.compile(exportStateActivityComplexTypeChoice.getEnsembleMemberIdSubstringPattern());
			} catch (final PatternSyntaxException e) {
				throw generalAdapter.getConfigFile().error("Failed to compile ensembleMemberIdSubstringPattern %s %s",
						exportStateActivityComplexTypeChoice.getEnsembleMemberIdSubstringPattern(), e.getMessage());
			}
		ensembleMemberId = exportStateActivityComplexTypeChoice == null ? null : exportStateActivityComplexTypeChoice.getEnsembleMemberId();
		// Lets the adapter know whether this activity drives a state loop.
		generalAdapter.setStateLoopDefined(stateLoop);
	}

	private void determineOverrulingColdStateModuleInstanceId(final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final StateSelectionComplexType selectionComplexType) {
		final String id = selectionComplexType.getOverrulingColdStateModuleInstanceId();
		if (id == null)
			return;
		// The lookup result is stored as returned, with no check here.
		overrulingColdStateModuleInstance = moduleInstanceDescriptors.get(id);
	}

	private void determineBackupWarmStateModuleInstanceId(final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final StateSelectionComplexType selectionComplexType) {
		final StateSelectionComplexTypeChoice choice = selectionComplexType.getStateSelectionComplexTypeChoice();
		if (choice == null)
			return;
		final StateSelectionComplexTypeChoiceSequence sequence = choice.getStateSelectionComplexTypeChoiceSequence();
		if (sequence == null)
			return;
		final String id = sequence.getBackupWarmStateModuleInstanceId();
		if (id == null)
			return;
		// The id sits three optional levels deep in the config, and a missing level leaves the
		// field unset.
		backupWarmStateModuleInstance = moduleInstanceDescriptors.get(id);
	}

	@Override
	public void run() throws Exception {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		if (stateSelection == StateSelection.NONE)
			throw new GeneralAdapterException("When state selection not included in export state activity it should be available in workflow descriptor");

		// In loop mode after the first export, this is a zero-length warm selection at the next
		// loop time.
		final StateSelection activeStateSelection = getActiveStateSelection();

		final State state = searchAndUnzipState(activeStateSelection);
		if (state.isCold())
			log.info("State found %s", state);
		else
			log.debug("State found %s", state);
		assert state != null;

		final TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
		// A cold state after an earlier export in the same loop means the state that the previous
		// loop should have produced is missing. The search time is time0 plus the start of the
		// zero-length search window.
		if (stateLoop && generalAdapter.getLastExportedStateTime() != Long.MIN_VALUE && state.isCold()) {
			assert activeStateSelection instanceof WarmStateSelection;
			assert activeStateSelection.getWarmStateRelativeSearchPeriod().getDuration() == 0;
			final long searchTime = taskRunDescriptor.getTime0() + activeStateSelection.getWarmStateRelativeSearchPeriod().getRelativeStartTime();
			throw new GeneralAdapterException("State at " + new Date(searchTime) + " that is expected to be created by this GA run in previous loop not found");
		}
		generalAdapter.setColdStatedExported(state.isCold());

		// The state time may be shifted to time0 before it is stored as the last exported time.
		final long stateTime = getStateTime(state);
		if (adjustTimeSeriesStartTime)
			generalAdapter.setOverrulingStartTime(stateTime);
		// This must run before the expiry decision below because it sets nextStateTime.
		updateLastExportStateAndNextImportedState(stateTime);

		final RelativePeriod warmStateRelativeSearchPeriod = stateSelection.getWarmStateRelativeSearchPeriod();
		assert stateSelection != StateSelection.NONE;
		final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
		// A workflow run is a single task that has its own state selection and a non-blank user
		// id.
		final boolean workflowRun = taskProperties.getTaskType() instanceof SingleTask &&
				taskProperties.getStateSelection() != StateSelection.NONE &&
				TextUtils.trimToNull(taskProperties.getUserId()) != null;
		// Transient expiry applies only to non-workflow loop runs with a configured expiry and a
		// search period, and only when the next loop state lies after the end of the warm search
		// window; otherwise Long.MAX_VALUE is used. For example, time0 is day 10 at 12:00 and the
		// window ends one day before, on day 9 at 12:00; a next state on day 9 at 18:00 gets the
		// transient expiry.
		generalAdapter.setNextImportedStateExpiryTimeMillis(!workflowRun && stateLoop &&
				stateSelection.getTransientStateExpiryTimeMillis() != Long.MAX_VALUE && warmStateRelativeSearchPeriod != RelativePeriod.NEVER &&
				nextStateTime > taskRunDescriptor.getTime0() + warmStateRelativeSearchPeriod.getRelativeEndTime() ?
				stateSelection.getTransientStateExpiryTimeMillis() : Long.MAX_VALUE);

		if (stateDescriptorFileName != null)
			writeStateDescriptor(state);

		// A cold state has no creating task run, so "none" is logged instead.
		final String createdByTaskRun = state.isCold() ? "none" : state.getTaskRunDescriptor().getId();
		final String stateDescription = getStateDescription(state);
		log.debug("GA.Export.State.Finished: Export of %s state for module instance %s finished successfully for time %s created by task run %s",
				stateDescription, stateModuleInstanceDescriptor.getId(), new Date(generalAdapter.getLastExportedStateTime()), createdByTaskRun);

	}

	private State searchAndUnzipState(final StateSelection activeStateSelection) throws Exception {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		// A cold state may be returned when not looping or on the first export; later loops insist
		// on warm states.
		final boolean coldState = !stateLoop || generalAdapter.getLastExportedStateTime() == Long.MIN_VALUE;
		final TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
		for (; ; ) {
			// The intermediate-state flag is passed only on the first pass of the loop.
			final State state = generalAdapter.getDataStore().getStates().exportState(taskRunDescriptor, generalAdapter.getModuleInstanceDescriptor(),
					stateModuleInstanceDescriptor, overrulingColdStateModuleInstance, backupWarmStateModuleInstance,
					getStateEnsemble(), activeStateSelection, coldState, writeIntermediateState && generalAdapter.getLastExportedStateTime() == Long.MIN_VALUE);
			// Each retry calls exportState again with the same arguments. The loop ends only when
			// unzip succeeds or another exception propagates.
			try {
				unzipState(state);
				return state;
			} catch (final WarmStateDeletedException e) {
				log.debug("Warm state is deleted, continue searching older state");
				//ignore continue search for older warm state
			}
		}
	}

	private long getStateTime(final State state) {
		final TaskRunDescriptor taskRunDescriptor = getGeneralAdapter().getTaskRunDescriptor();
		// For example, with shifting enabled, a state from 06:00 exported for a time0 of 12:00 is
		// reported as 12:00.
		if (!taskRunDescriptor.getRunTime().getWorkflowDescriptor().isShiftAllExportedStatesToTime0()) return state.getTime();
		log.debug("State %tc shifted to time0", state.getTime());
		return taskRunDescriptor.getTime0();
	}

	private String getStateDescription(final State state) {
		// The cold check with insertColdState comes first so that the copy to warm states is
		// mentioned.
		if (stateSelection.isInsertColdState() && state.isCold()) return "cold (now copied to warm states)";
		if (state.isCold()) return "cold";
		return "warm";
	}

	private Ensemble getStateEnsemble() throws Exception {
		final Ensemble activeEnsemble = getGeneralAdapter().getActiveEnsemble();
		// Without ensemble overrides the active ensemble is used unchanged; any override requires
		// exactly one active member.
		if (ensembleId == null && ensembleMemberIdSubstringPattern == null) return activeEnsemble;
		if (activeEnsemble.size() != 1)
			throw new GeneralAdapterException("export activity ensemble id and or ensembleMemberIdSubstringPattern only allowed when running in an ensemble loop");
		String ensembleIdToUse = TextUtils.defaultIfNull(ensembleId, activeEnsemble.getEnsembleId());
		// An explicit member id takes precedence over the pattern.
		if (ensembleMemberId != null) {
			return new Ensemble(ensembleIdToUse, ensembleMemberId);
		}
		// With only an ensembleId configured, the active member id is kept under that ensemble id.
		final String id = activeEnsemble.get(0).getId();
		if (ensembleMemberIdSubstringPattern == null)
			return new Ensemble(ensembleIdToUse, id);
		// find searches anywhere in the id. For example, pattern (\d+)$ on member ens_07 yields
		// group "07", so the exported member is 07.
		final Matcher matcher = ensembleMemberIdSubstringPattern.matcher(id);
		if (!matcher.find())
			throw new GeneralAdapterException(String.format("ensembleMemberIdSubstringPattern %s is not matching with active member id %s",
					ensembleMemberIdSubstringPattern.pattern(), id));
		// groupCount counts the groups in the pattern, not in the match, so a pattern with two
		// groups fails even when it matches.
		if (matcher.groupCount() != 1)
			throw new GeneralAdapterException(String.format("ensembleMemberIdSubstringPattern %s applied to %s should contain one regular expression group",
					ensembleMemberIdSubstringPattern.pattern(), id));

		final String memberIdSubstring = matcher.group(1);
		log.info("ensembleMemberIdSubstringPattern %s applied to %s resolved to %s",
				ensembleMemberIdSubstringPattern.pattern(), id, memberIdSubstring);
		return new Ensemble(ensembleIdToUse, memberIdSubstring);
	}

	private void writeStateDescriptor(final State state) throws Exception {
		if (stateDescriptorFileName == null)
			throw new IllegalStateException("this.stateDescriptorFileName is null.");
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final File stateDescriptorFile = getExportFile();
		generalAdapter.ensureDirExists(stateDescriptorFile.getParentFile());

		final PiStateDescriptor.Builder descriptor = new PiStateDescriptor.Builder();
		// The descriptor time is the stored export time plus the adapter's external time shift.
		descriptor.setTime(generalAdapter.getLastExportedStateTime() + generalAdapter.getExternalTimeShift());
		if (state.isCold())
			descriptor.setId(state.getColdStateGroupId());
		else
			descriptor.setId("warm");
		// Every location gets the same state type, and read and write paths are resolved against
		// the state export directory.
		final int size = stateLocationsComplexType.getStateLocationCount();
		for (int i = 0; i < size; i++) {
			final StateLocationComplexType c = stateLocationsComplexType.getStateLocation(i);
			final File readFile = resolveStateLocation(c.getReadLocation());
			final File writeFile = resolveStateLocation(c.getWriteLocation());
			descriptor.addLocation(new StateLocation(readFile, writeFile, stateType));
		}
		descriptor.build().writeTo(stateDescriptorFile, generalAdapter.getTimeZone());
	}

	private void unzipState(final State state) throws Exception {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final File exportStateDir = getExportStateDir();
		generalAdapter.ensureDirExists(exportStateDir);
		// Recycling is tried only for the main member outside loops; if any file fails to recycle,
		// a full unzip follows.
		if (state.getEnsembleMember() == EnsembleMember.MAIN && !stateLoop && recycleLastTimeUnzippedFiles()) {
			return;
		}
		final TaskRunDescriptor taskRunDescriptor = generalAdapter.getTaskRunDescriptor();
		// The result is assigned to a field because a lambda cannot assign a local variable.
		state.consume((InputStream inputStream) -> {
			// The wrapper adds the time spent reading and closing the data store stream to the
			// run's data store access time.
			final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream) {
				@Override
				public synchronized int read(final byte[] b, final int off, final int len) throws IOException {
					final ElapsedTime ticks = ElapsedTime.start();
					final int result = super.read(b, off, len);
					taskRunDescriptor.getRunTime().incrementDataStoreAccessTime(ticks);
					return result;
				}

				@Override
				public void close() throws IOException {
					final ElapsedTime ticks = ElapsedTime.start();
					super.close();
					taskRunDescriptor.getRunTime().incrementDataStoreAccessTime(ticks);
				}
			};
			try (final ZipInputStream zis = new ZipInputStream(bufferedInputStream)) {
				// try-with-resources closes the zip stream, and therefore the timed wrapper, even
				// on failure.
				exportStateFiles = ZipUtils.unzipFiles(zis, exportStateDir);
			} catch (final IOException exception) {
				throw new GeneralAdapterException("Error unzipping module instance state file to directory: "
						+ exportStateDir + " " + ExceptionUtils.getMessage(exception), exception);
			}
		});
		// Recording happens after the unzip, and only the first qualifying unzip is recorded.
		recordUnzippedFiles(exportStateFiles, exportStateDir);
	}

	private void recordUnzippedFiles(final File[] unzippedFiles, final File baseDir) throws Exception {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final File tempDir = generalAdapter.getTempDir();
		// An earlier recording is kept, so later unzips are never recorded again.
		if (lastTimeUnzippedFiles != null) return;
		// we only mark files for recycling if the base directory is temp
		if (tempDir == null) return;
		// Files are recorded only for a real ensemble with at most one member.
		if (generalAdapter.getEnsemble() == Ensemble.ONLY_MAIN) return;
		if (generalAdapter.getEnsemble().size() > 1) return;
		// This is a string prefix test on the path.
		if (!baseDir.getPath().startsWith(tempDir.getPath())) return;
		// unzip is writing files to temp
		// all will be recycled in next run time
		lastTimeUnzippedFiles = new ArrayList<>();
		lastTimeUnzippedDirs = new ArrayList<>();
		for (int i = 0; i < unzippedFiles.length; i++) {
			final File file = unzippedFiles[i];
			if (!file.getPath().startsWith(tempDir.getPath()))
				throw new Exception("Stated file created outside temp dir\n" + file);
			// The +1 drops the separator after the temp path. For example, temp /tmp/ga and file
			// /tmp/ga/state/a.bin give state/a.bin.
			final String filePath = file.getPath().substring(tempDir.getPath().length() + 1);
			if (file.isDirectory())
				lastTimeUnzippedDirs.add(filePath);
			else
				lastTimeUnzippedFiles.add(filePath);
		}
	}

	/**
	 * Tries to recycle files that where unzipped last time
	 *
	 * @return <i>true</i> if all files successfully recycled
	 */
	private boolean recycleLastTimeUnzippedFiles() {
		if (lastTimeUnzippedFiles == null) return false;
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		final File tempDir = generalAdapter.getTempDir();
		final int dirs = lastTimeUnzippedDirs.size();
		// Directories are recreated first so that empty ones exist too; the results of mkdirs are
		// deliberately ignored.
		for (int i = 0; i < dirs; i++)
			ObjectUtils.ignoreResult(new File(tempDir, lastTimeUnzippedDirs.get(i)).mkdirs());
		final int files = lastTimeUnzippedFiles.size();
		for (int i = 0; i < files; i++) {
			final File file = new File(tempDir, lastTimeUnzippedFiles.get(i));
			// Each file's parent directory is created again in case it was not among the recorded
			// directories.
			ObjectUtils.ignoreResult(file.getParentFile().mkdirs());
			// The first failure stops the loop, so later files are not recycled and the caller
			// unzips everything again.
			if (!generalAdapter.recycle(file))
				return false;
		}
		return true;
	}

	private StateSelection getActiveStateSelection() {
		if (!stateLoop) {
			return stateSelection;
		}
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		// The first loop pass uses the configured selection, which may return a cold state.
		if (generalAdapter.getLastExportedStateTime() == Long.MIN_VALUE) {
			//first State
			return stateSelection;
		}
		final long nextTime;
		if (loopTimeStep != null) {
			// For example, with a 6h loop step, last export at 00:00 and time0 at 12:00, nextTime
			// is 06:00, so the search period runs from -6h to -6h relative to time0.
			nextTime = loopTimeStep.nextTime(generalAdapter.getLastExportedStateTime());
		} else {
			assert writeIntermediateState;
			// In intermediate mode the second pass looks for the state produced at the end of the
			// configured warm search window.
			nextTime = stateSelection.getWarmStateRelativeSearchPeriod().
					getPeriod(generalAdapter.getTaskRunDescriptor().getTime0()).getEndTime();
		}
		final RelativePeriod relativePeriod = new Period(nextTime, nextTime).toRelativePeriod(generalAdapter.getTaskRunDescriptor().getTime0());
		final WarmStateSelection activeStateSelection = new WarmStateSelection(relativePeriod);
		// The search is a zero-length warm window, which run's cold-state check relies on.
		assert activeStateSelection.isSearchForTransientStates();
		return activeStateSelection;
	}

	private void updateLastExportStateAndNextImportedState(final long stateTime) {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		// The previous value is read before it is overwritten; it serves the assertion and detects
		// the first loop.
		final long lastExportedStateTime = generalAdapter.getLastExportedStateTime();
		generalAdapter.setLastExportedStateTime(stateTime);
		if (!stateLoop) return;
		if (loopTimeStep != null) {
			assert lastExportedStateTime == Long.MIN_VALUE || stateTime == loopTimeStep.nextTime(lastExportedStateTime);
			nextStateTime = calculateNextLoopStateTime(stateTime);
			generalAdapter.setNextImportedLoopStateTime(nextStateTime);
			log.debug("GA.Export.State:End time of current state loop will be %tc", nextStateTime);
			// Looping stops once the next state reaches time0; otherwise the adapter reruns all
			// activities.
			final boolean lastLoop = nextStateTime >= generalAdapter.getTaskRunDescriptor().getTime0();
			if (lastLoop)
				log.debug("GA.Export.State:The produced state of the next loop will be at time 0, this is the last loop");
			else {
				log.debug("GA.Export.State:After running all activities start all activities again, the produced state in the next loop will be before time0");
				generalAdapter.runActivitiesAgainAfterFinishingAll();
			}
		} else {
			//intermediate
			assert writeIntermediateState;
			final boolean firstLoop = lastExportedStateTime == Long.MIN_VALUE;
			// The second intermediate pass needs no further loop, so the next imported state is at
			// time0.
			if (!firstLoop) {
				//last loop, intermediate state should be produced already
				nextStateTime = generalAdapter.getTaskRunDescriptor().getTime0();
				generalAdapter.setNextImportedLoopStateTime(nextStateTime);
			} else {
				nextStateTime = stateSelection.getWarmStateRelativeSearchPeriod().getPeriod(generalAdapter.getTaskRunDescriptor().getTime0()).getEndTime();
				// For example, a state at 00:00, a window ending at 06:00 and a minimum of 12h
				// give a gap of 6h, which is below 12h, so the intermediate state is skipped and
				// the run goes straight to time0.
				if (nextStateTime - stateTime < minimumRunLength) {
					if (log.isInfoEnabled())
						log.info("No intermediate state will be produced because the run length will be shorter than the specified minimum run length of %s",
								DateUtils.formatTimeSpanMillis(minimumRunLength));
					nextStateTime = generalAdapter.getTaskRunDescriptor().getTime0();
					generalAdapter.setNextImportedLoopStateTime(nextStateTime);
					return;
				}
				log.debug("GA.Export.State:After running all activities start all activities again to produce an intermediate state at the end of the state search period %tc",
						nextStateTime);
				generalAdapter.setNextImportedLoopStateTime(nextStateTime);
				// Both the next imported time and the rerun request are set, so the first pass
				// produces the intermediate state.
				generalAdapter.runActivitiesAgainAfterFinishingAll();
			}
		}
	}

	private long calculateNextLoopStateTime(final long stateTime) {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		// The step is capped at time0 and then moved forward to a valid model time. For example, a
		// 24h step from 00:00 capped to a time0 of 10:30 becomes 11:00 with an hourly model step,
		// which can exceed time0 and make the next loop the last.
		final long nextTime = Math.min(loopTimeStep.nextTime(stateTime), generalAdapter.getTaskRunDescriptor().getTime0());
		final TimeStep timeStep = generalAdapter.getModelTimeStep();
		if (timeStep != null) {
			//set the next state time a valid time step from the model time step
			if (!timeStep.isValidTime(nextTime)) return timeStep.nextTime(nextTime);
		}
		return nextTime;
	}

	private File resolveStateLocation(final String location) {
		// State locations resolve against the export dir as a root file, not through
		// resolveExportFile.
		final File baseDir = getGeneralAdapter().resolveRootFile(stateExportDirectory);
		return getGeneralAdapter().resolveFile(baseDir, location);
	}

	@Override
	public File getExportFile() {
		// Null when no descriptor file is configured.
		return stateDescriptorFileName == null ? null : getGeneralAdapter().resolveExportFile(stateDescriptorFileName);
	}

	public File[] getExportStateFiles() {
		// Throws until the first unzip has run.
		if (exportStateFiles == null)
			throw new IllegalStateException("this.exportStateFiles not initialized yet.");
		return exportStateFiles;
	}

	private File getExportStateDir() {
		return getGeneralAdapter().resolveExportFile(stateExportDirectory);
	}

	@Override
	public boolean isRunEnsembleMemberLoopRequired() {
		final GeneralAdapter generalAdapter = getGeneralAdapter();
		// A member index tag in either the state export dir or the descriptor file name requires a
		// per-member loop.
		if (generalAdapter.exportFileContainsEnsembleMemberIndexTag(stateExportDirectory)) return true;
		return stateDescriptorFileName != null && generalAdapter.fileContainsEnsembleMemberIndexTag(stateDescriptorFileName);
	}

	@Override
	public FileType getExportFileType() {
		return FileType.STATE;
	}

	@Override
	public String toString() {
		final List<Object> parts = new ArrayList<>(4);
		parts.add("ExportStateActivity:");
		parts.add(stateModuleInstanceDescriptor.getId());
		// Shows the descriptor file when configured, otherwise the state export directory.
		if (stateDescriptorFileName != null) parts.add(getExportFile());
		else parts.add(getExportStateDir());
		parts.add(stateSelection);
		return TextUtils.join(parts, ' ');
	}

}
