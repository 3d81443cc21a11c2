/*
 * Turns an array of task run descriptors into a PI TaskRuns XML document. serialize asks
 * getPiCastorObject for a TaskRunsComplexType. That method stamps the version and time zone,
 * converts each descriptor through loadTaskRun and drops any for which no PI status comes back.
 * The result is then marshalled against pi_taskruns.xsd. The timeZone field is shared by every
 * date-time written, so setTimeZone must be called before serialize to affect the output;
 * otherwise GMT is used.
 */
package nl.ixvodex.webservice.serializers;

import java.io.IOException;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.castor.pi.TaskRunComplexType;
import nl.ixvodex.fews.castor.pi.TaskRunsComplexType;
import nl.ixvodex.fews.castor.pi.types.TaskRunStatusEnumStringType;
import nl.ixvodex.fews.castor.pi.types.UsedStateEnumStringType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.StateSelectionType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.XmlSerializer;

public class PiXmlTaskRunsSerializer implements XmlSerializer<TaskRunDescriptor[]> {
	/**
	 * Consulted only for forecast runs, to decide whether a run is the current forecast.
	 */
	private final ModuleRunDescriptors moduleRunDescriptors;
	private final PiVersion piVersion;
	private TimeZone timeZone = TimeZoneUtils.GMT;

	public PiXmlTaskRunsSerializer(ModuleRunDescriptors moduleRunDescriptors, PiVersion piVersion) {
		Arguments.require.notNull(moduleRunDescriptors);
		this.moduleRunDescriptors = moduleRunDescriptors;
		// A null version falls back to PI 1.21, so later version formatting never sees null.
		this.piVersion = (piVersion == null) ? PiVersion.VERSION_1_21 : piVersion;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public void serialize(TaskRunDescriptor[] content, XMLStreamWriter streamWriter, String virtualFileName) throws Exception {
		TaskRunsComplexType castorObject = getPiCastorObject(content);
		PiCastorUtils.marshal(streamWriter, "taskRuns.xml", castorObject, "TaskRuns", "pi_taskruns.xsd");
	}

	private TaskRunsComplexType getPiCastorObject(TaskRunDescriptor[] taskRunDescriptors) throws IOException {
		TaskRunsComplexType res = new TaskRunsComplexType();

		res.setVersion(PiXmlUtils.getValidVersionString(piVersion.toString(), PiVersion.VERSION_1_21));
		res.setTimeZoneChoice(PiCastorUtils.createTimeZoneChoice(timeZone));

		// Task runs are appended in the order of the input array.
		for(TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			TaskRunComplexType taskRun = loadTaskRun(taskRunDescriptor);
			if(taskRun != null)
				res.addTaskRun(taskRun);
		}
		return res;
	}

	private TaskRunComplexType loadTaskRun(TaskRunDescriptor taskRunDescriptor) {
		TaskRunStatusEnumStringType status = TaskRunSerializerUtil.getStatus(taskRunDescriptor);
		if(status == null)
			return null;

		TaskRunComplexType res = new TaskRunComplexType();
		res.setTaskRunId(taskRunDescriptor.getId());
		res.setWorkflowId(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
		res.setDescription( TextUtils.trimToNull(taskRunDescriptor.getTaskDescriptor().getDescription()));
		boolean forecast = taskRunDescriptor.isForecast();
		// The current flag is set only for forecast runs; for other runs it is left unset.
		if (forecast)
			res.setCurrent(moduleRunDescriptors.isForecastCurrent(taskRunDescriptor));
		res.setForecast(forecast);
		res.setUser( TextUtils.trimToNull(taskRunDescriptor.getTaskDescriptor().getUserId()));
		String fssId = TextUtils.trimToNull(taskRunDescriptor.getConcatenatedForecastingShellIds());
		// A blank shell id list and the literal "none" both mean no forecasting shell, so no fssId
		// is written.
		if (fssId != null && ! fssId.equals("none"))
			res.setFssId(fssId);
		// times are rounded to whole seconds
		if (taskRunDescriptor.getDispatchTime() != Long.MIN_VALUE)
			res.setDispatchTime(PiCastorUtils.createPiDateTime(DateUtils.roundTime(taskRunDescriptor.getDispatchTime(), 0L, 1000L), timeZone));
		if (taskRunDescriptor.getCompletionTime() != Long.MIN_VALUE)
			res.setCompletionTime(PiCastorUtils.createPiDateTime(DateUtils.roundTime(taskRunDescriptor.getCompletionTime(), 0L, 1000L), timeZone));

		// Unlike dispatch and completion time, time zero is written unrounded and without a
		// sentinel check.
		res.setTime0(PiCastorUtils.createPiDateTime(taskRunDescriptor.getTime0(), timeZone));

		Period timeSeriesOutputPeriod = taskRunDescriptor.getTimeSeriesOutputPeriod();
		// These are identity checks against the ANY_TIME and NEVER sentinels, so output start and
		// end are written only for a bounded period.
		if( timeSeriesOutputPeriod != Period.ANY_TIME && timeSeriesOutputPeriod != Period.NEVER){
			res.setOutputStartTime(PiCastorUtils.createPiDateTime(timeSeriesOutputPeriod.getStartTime(), timeZone));
			res.setOutputEndTime(PiCastorUtils.createPiDateTime(timeSeriesOutputPeriod.getEndTime(), timeZone));
		}

		res.setStatus(status);
		res.setUsedState(getUsedState(taskRunDescriptor));

		return res;
	}

	/**
	 * Reports which kind of state a successful forecast started from, and returns null for runs
	 * that are not fully or partly successful or are not forecasts. Checks go in priority order:
	 * backup warm state, then the task's state selection, then whether an unexpected cold state
	 * occurred. For example, a successful forecast with WARM selection and an unexpected cold
	 * state other than NONE gets VALUE_1. The same run with a selection that is neither COLD nor
	 * WARM gets VALUE_3.
	 */
	private UsedStateEnumStringType getUsedState( final TaskRunDescriptor taskRunDescriptor) {
		final TaskRunStatus taskRunStatus = taskRunDescriptor.getStatus();

		if (! taskRunStatus.isFullyOrPartlySuccessful())
			return null;
		if (! taskRunDescriptor.isForecast())
			return null;


		// A backup warm state wins over every other setting, including a COLD selection.
		if (taskRunDescriptor.isBackupWarmStateUsed())
            return UsedStateEnumStringType.VALUE_5;
		
		final UnexpectedColdState unexpectedColdState = taskRunDescriptor.getUnexpectedColdState();
		final StateSelectionType overrulingStateSelection = taskRunDescriptor.getTaskDescriptor().getStateSelectionType();


		if (overrulingStateSelection == StateSelectionType.COLD)
			return UsedStateEnumStringType.VALUE_0;

		// With WARM selected, VALUE_2 is returned only when no unexpected cold state occurred;
		// otherwise the result is VALUE_1.
		if (overrulingStateSelection == StateSelectionType.WARM) {
            if (unexpectedColdState == UnexpectedColdState.NONE)
                return UsedStateEnumStringType.VALUE_2;
            else
                return UsedStateEnumStringType.VALUE_1;
		}

		// Reached when the selection is neither COLD nor WARM, including null, and the same NONE
		// test picks VALUE_4 or VALUE_3.
		if (unexpectedColdState == UnexpectedColdState.NONE)
			return UsedStateEnumStringType.VALUE_4;
		else
			return UsedStateEnumStringType.VALUE_3;
	}
}
