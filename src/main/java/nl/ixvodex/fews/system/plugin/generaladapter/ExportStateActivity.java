/*
 * Exports a stored module instance state for the external model: unzips it into the state export
 * directory and writes a PI state descriptor giving the state time, its id and its read and write
 * locations. The constructor resolves the state's module instance and builds either a cold state
 * selection from a state group or a warm state selection from a search period. With a loop time
 * step, run() first uses the configured selection, and later passes fetch the state exactly one
 * step after the last exported state time, which the GeneralAdapter keeps between passes. Each
 * looping pass sets the run end to the next step and asks the adapter to repeat all activities
 * while later states still fall at or before time0.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipInputStream;

import nl.ixvodex.fews.castor.ExportStateActivityComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.StateLocationComplexType;
import nl.ixvodex.fews.castor.StateLocationsComplexType;
import nl.ixvodex.fews.pi.PiStateDescriptorWriter;
import nl.ixvodex.fews.pi.StateLocation;
import nl.ixvodex.fews.system.data.config.region.ColdModuleInstanceStateGroup;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunInfo;
import nl.ixvodex.fews.system.data.runs.WarmModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class ExportStateActivity extends ExportActivity {
	private static final Logger log = Logger.getLogger(ExportStateActivity.class);

	private final ModuleInstanceDescriptor stateModuleInstanceDescriptor;
	private final String stateDescriptorFileName;

	private final String stateType;
	private final ModuleInstanceStateSelection stateSelection;
	private final String stateExportDirectory;
	private final StateLocationsComplexType stateLocationsComplexType;
	private final TimeStep loopTimeStep;

	public ExportStateActivity(ExportStateActivityComplexType activityConfig, GeneralAdapter generalAdapter) throws Exception {
		super(activityConfig.getDescription(), generalAdapter);

		// The module instance whose state is exported may differ from the one the adapter runs; an
		// unknown id stops construction.
		stateModuleInstanceDescriptor = generalAdapter.getRegionConfig().getModuleInstanceDescriptors().get(activityConfig.getModuleInstanceId());
		if (stateModuleInstanceDescriptor == null)
			throw new GeneralAdapterException("Can not find module instance " + activityConfig.getModuleInstanceId());
		stateExportDirectory = activityConfig.getStateExportDir();
		stateDescriptorFileName = activityConfig.getStateConfigFile();
		RegionConfig regionConfig = generalAdapter.getTaskRunDescriptor().getRegionConfig();

		stateLocationsComplexType = activityConfig.getStateLocations();
		assert stateLocationsComplexType != null;
		assert stateLocationsComplexType.getStateLocationCount() > 0;
		stateType = stateLocationsComplexType.getType().toString();
		// A state kept as a directory may have only one location; the type name is compared
		// ignoring case.
		if (stateType.equalsIgnoreCase("directory") && stateLocationsComplexType.getStateLocationCount() > 1)
			throw new GeneralAdapterException("State stored in multiple directories cannot be exported.");

		// A cold state element takes precedence; otherwise a warm state element is expected.
		if (activityConfig.getStateSelection().getColdState() != null) {
			String groupId = activityConfig.getStateSelection().getColdState().getGroupId();
			final ColdModuleInstanceStateGroup group;
			// Without a group id the region's default cold state group is used; a given id that is
			// not found is an error.
			if (groupId == null) {
				group = regionConfig.getColdModuleInstanceStateGroups().getDefaultGroup();
			} else {
				group = regionConfig.getColdModuleInstanceStateGroups().get(groupId);
				if (group == null)
					throw new GeneralAdapterException("Can not find the specified cold state group id:" + groupId);
			}
			long timeSpanToTime0 = CastorUtils.createTimeSpanFromCastor(activityConfig.getStateSelection().getColdState().getStartDate());
			// The configured span is negated before it is passed on, so a start date one day from
			// time0 gives an offset of minus one day.
			stateSelection = new ColdModuleInstanceStateSelection(group.getId(), -timeSpanToTime0);
		} else {
			assert activityConfig.getStateSelection().getWarmState() != null;
			RelativePeriod stateSearchPeriod = CastorUtils.createRelativePeriodFromCastor(activityConfig.getStateSelection().getWarmState().getStateSearchPeriod());
			RelativeTimeComplexType castorColdStateTime = activityConfig.getStateSelection().getWarmState().getColdStateTime();
			long coldStateTime;
			// Without an explicit cold state time, the start of the search period is used.
			if (castorColdStateTime == null)
				coldStateTime = stateSearchPeriod.getRelativeStartTime();
			else
				coldStateTime = CastorUtils.getRelativeTimeFromCastor(castorColdStateTime);
			// Inserting the cold state happens only when the element is present and set to true.
			boolean insertColdState = activityConfig.getStateSelection().getWarmState().hasInsertColdState() && activityConfig.getStateSelection().getWarmState().getInsertColdState();
			stateSelection = new WarmModuleInstanceStateSelection(stateSearchPeriod, coldStateTime, insertColdState);
		}
		// The loop step is built in GMT, and the adapter is told a state loop exists.
		loopTimeStep = activityConfig.getLoopTimeStep() == null ? null : CastorUtils.createTimeStepFromCastor(activityConfig.getLoopTimeStep(), regionConfig.getTimeSteps(), DateUtils.GMT);
		if (loopTimeStep != null) getGeneralAdapter().setStateLoopTimeStepDefined(true);
	}

	public void run() throws Exception {
		GeneralAdapter ga = getGeneralAdapter();

		File exportStateDir = getExportStateDir();
		ga.ensureDirExists(exportStateDir);

		File exportFile = getExportFile();
		ga.ensureDirExists(exportFile.getParentFile());

		ModuleRunInfo runInfo = ga.getTaskRunDescriptor().getModuleRunInfo(ga.getModuleInstanceDescriptor());
		long lastExportedStateTime = ga.getLastExportedStateTime();
		ModuleInstanceStateSelection activeStateSelection;
		// The configured selection is used on the first pass, when no state was exported yet, and
		// always when no loop step is set. Later passes search a zero-length period at the next
		// step: with an hourly step and a last export at 06:00, only 07:00 matches.
		if (lastExportedStateTime == Long.MIN_VALUE || loopTimeStep == null)
			activeStateSelection = stateSelection;
		else {
			long time = loopTimeStep.nextTime(lastExportedStateTime);
			Period stateTime = new Period(time, time);
			RelativePeriod relativePeriod = stateTime.toRelativePeriod(ga.getTaskRunDescriptor().getTime0());
			activeStateSelection = new WarmModuleInstanceStateSelection(relativePeriod);
		}

		// The final flag is true exactly when the configured selection is in use.
		State state = ga.getDataStore().getModuleInstanceStates().exportState(
			ga.getTaskRunDescriptor(),
			ga.getModuleInstanceDescriptor(),
			ga.getActiveEnsemble(),
			stateModuleInstanceDescriptor,
			activeStateSelection,
			lastExportedStateTime == Long.MIN_VALUE || loopTimeStep == null);
		// In a loop, the state for the next step must already exist; the error names the time that
		// was searched.
		if (loopTimeStep != null && state == null)
			throw new GeneralAdapterException("State created by this GA run in previous loop not found " + new Date(loopTimeStep.nextTime(lastExportedStateTime)));

		assert state != null;

		assert runInfo.getDefaultStartTime() != Long.MIN_VALUE;
		ModuleRunInfo moduleRunInfo = ga.getTaskRunDescriptor().getModuleRunInfo(ga.getModuleInstanceDescriptor());
		// The time written to the descriptor and remembered for the next pass is the module run's
		// start time.
		long stateTime = moduleRunInfo.getDefaultStartTime();
		if (loopTimeStep != null) {
			if (state == null) throw new GeneralAdapterException("State created by this GA run in previous loop not found " + new Date(loopTimeStep.nextTime(lastExportedStateTime)));
			assert lastExportedStateTime == Long.MIN_VALUE || stateTime == loopTimeStep.nextTime(lastExportedStateTime);
			long nextStateTime = loopTimeStep.nextTime(stateTime);
			// Another pass is queued only if the state produced by the next pass would still be at
			// or before time0: with an hourly step and stateTime 06:00, the next end is 07:00 and
			// the state after that is 08:00, so a time0 of 08:00 repeats while 07:30 makes this
			// the last pass.
			if (loopTimeStep.nextTime(nextStateTime) <= ga.getTaskRunDescriptor().getTime0()) {
				if (log.isDebugEnabled())
					log.debug("GA.Export.State:After running all activities start all activities again, the produced state in the next loop will be at or before time0");
				ga.runActivitiesAgainAfterFinishingAll();
			} else {
				if (log.isDebugEnabled())
					log.debug("GA.Export.State:The produced state of the next loop will be after time 0, this is the last loop");
			}
			if (log.isDebugEnabled())
				log.debug("GA.Export.State:End time of current state loop will be " + new Date(nextStateTime));
			// Ending this run at the next step makes the model advance exactly one loop step.
			runInfo.setDefaultEndTime(nextStateTime);
		}
		assert state != null;
		// Remembered so the next pass selects the state one step later.
		ga.setLastExportedStateTime(stateTime);
		try {
			// Stored state content is a zip archive unpacked into the export directory; the stream
			// is closed even if unzipping fails, and I/O errors are wrapped with the target
			// directory.
			ZipInputStream zipInputStream = new ZipInputStream(state.createInputStream());
			try {
				ZipUtils.unzipFiles(zipInputStream, exportStateDir);
			} finally {
				zipInputStream.close();
			}
		} catch (IOException e) {
			throw new GeneralAdapterException("Error unzipping module instance state file to directory:" + exportStateDir + ' ' + ExceptionUtils.getMessage(e), e);
		}

		PiStateDescriptorWriter piStateDescriptorWriter = new PiStateDescriptorWriter(exportFile);
		try {
			// The state time is shifted by the adapter's external time shift and written in the
			// adapter's time zone.
			piStateDescriptorWriter.writeDateTime(stateTime + ga.getExternalTimeShift(), ga.getTimeZone());
			// A cold state is identified by its group id, and any warm state by the fixed id
			// "warm".
			if (state.isCold()) piStateDescriptorWriter.writeId(state.getColdStateGroupId());
			else piStateDescriptorWriter.writeId("warm");
			for (int i = 0, n = stateLocationsComplexType.getStateLocationCount(); i < n; ++i) {
				StateLocationComplexType stateLocationComplexType = stateLocationsComplexType.getStateLocation(i);
				// Read and write locations are resolved relative to the state export directory,
				// resolved here as a root file.
				File readLocation = resolveStateLocation(stateLocationComplexType.getReadLocation());
				File writeLocation = resolveStateLocation(stateLocationComplexType.getWriteLocation());
				piStateDescriptorWriter.writeStateLocation(new StateLocation(readLocation, writeLocation, stateType));
			}
		} finally {
			piStateDescriptorWriter.close();
		}

		// The creator and the description feed only the debug message.
		String creatorTaskRunId;
		if (state.isCold())
			creatorTaskRunId = "none";
		else
			creatorTaskRunId = state.getTaskRunDescriptor().getSystemActivityDescriptor().getId();
		String stateDescription;
		// A cold state found by a warm selection that inserts cold states is reported as copied to
		// the warm states.
		if (stateSelection.isInsertColdState() && state.isCold())
			stateDescription = "cold (now copied to warm states)";
		else if (state.isCold())
			stateDescription = "cold";
		else
			stateDescription = "warm";
		if (log.isDebugEnabled())
			log.debug("GA.Export.State.Finished: Export of " + stateDescription + " state for module instance " + stateModuleInstanceDescriptor.getId() + " finished successfully for time " + new Date(stateTime) + " created by task run " + creatorTaskRunId);
	}

	private File resolveStateLocation(String stateLocation) throws Exception {
		File stateExportDirectory = getGeneralAdapter().resolveRootFile(this.stateExportDirectory);
		return getGeneralAdapter().resolveFile(stateExportDirectory, stateLocation);
	}

	public File getExportFile() {
		return getGeneralAdapter().resolveExportFile(stateDescriptorFileName);
	}

	private File getExportStateDir() {
		return getGeneralAdapter().resolveExportFile(stateExportDirectory);
	}

	/**
	 * An ensemble member loop is needed if either the state directory or the descriptor file name
	 * holds the member index tag; the two names are checked by different adapter methods.
	 */
	public boolean isRunEnsembleMemberLoopRequired() {
		GeneralAdapter ga = getGeneralAdapter();
		if (ga.exportFileContainsEnsembleMemberIndexTag(stateExportDirectory)) return true;
		return ga.fileContainsEnsembleMemberIndexTag(stateDescriptorFileName);
	}

	public FileType getExportFileType() {
		return FileType.STATE;
	}

	public String toString() {
		List<Object> res = new ArrayList<Object>(4);
		res.add("ExportStateActivity:");
		res.add(stateModuleInstanceDescriptor.getId());
		res.add(getExportFile());
		res.add(stateSelection);
		return TextUtils.join(res.toArray(), ' ');
	}
}
