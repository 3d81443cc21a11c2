/*
 * Writes task runs as pretty-printed JSON of the form {"taskRuns":[...]}, one object per run whose
 * status TaskRunSerializerUtil can resolve. Each object carries id, forecast and current flags,
 * status, workflow id, time0, user and description, plus dispatch, completion, forecasting shell
 * and output period fields only when they are set. All times are rounded to whole seconds and
 * formatted in GMT.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.util.Locale;

import nl.ixvodex.fews.castor.pi.types.TaskRunStatusEnumStringType;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.webservice.serializers.TaskRunSerializerUtil;

public class PiJsonTaskRunsSerializer implements TextSerializer<TaskRunDescriptor[]>
{
	/**
	 * Read only to tell whether each forecast run is the current one.
	 */
	private ModuleRunDescriptors moduleRunDescriptors;
	/**
	 * The pattern gives second-precision timestamps with a literal Z, which matches the GMT zone
	 * it formats in.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);

	public PiJsonTaskRunsSerializer(ModuleRunDescriptors moduleRunDescriptors)
	{
		Arguments.require.notNull(moduleRunDescriptors);
		this.moduleRunDescriptors = moduleRunDescriptors;
	}

	@Override
	public void serialize(TaskRunDescriptor[] content, LineWriter lineWriter, String virtualFileName) throws Exception
	{
		JsonFactory factory = new JsonFactory();
		// Closing the generator flushes the JSON and, under Jackson's default auto-close setting,
		// also closes lineWriter.
		try (JsonGenerator taskRuns = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter()))
		{
			taskRuns.writeStartObject();
			taskRuns.writeArrayFieldStart("taskRuns");
			for (TaskRunDescriptor taskRunDescriptor : content)
			{
				// Runs with a null status are left out of the array altogether.
				TaskRunStatusEnumStringType status = TaskRunSerializerUtil.getStatus(taskRunDescriptor);
				if (status != null)
				{
					taskRuns.writeStartObject();
					taskRuns.writeStringField("id", taskRunDescriptor.getId());
					taskRuns.writeBooleanField("forecast", taskRunDescriptor.isForecast());
					taskRuns.writeBooleanField("current", moduleRunDescriptors.isForecastCurrent(taskRunDescriptor));
					taskRuns.writeStringField("status", status.toString());
					taskRuns.writeStringField("workflowId", taskRunDescriptor.getTaskDescriptor().getWorkflowId());
					// Long.MIN_VALUE marks an unset time, so the field is omitted instead of being
					// formatted.
					if (taskRunDescriptor.getDispatchTime() != Long.MIN_VALUE)
					{
						taskRuns.writeStringField("dispatchTime", dateFormat.format(DateUtils.roundTimeToWholeSeconds(taskRunDescriptor.getDispatchTime())));
					}
					if (taskRunDescriptor.getCompletionTime() != Long.MIN_VALUE)
					{
						taskRuns.writeStringField("completionTime", dateFormat.format(DateUtils.roundTimeToWholeSeconds(taskRunDescriptor.getCompletionTime())));
					}
					// time0 is always written, with no unset check.
					taskRuns.writeStringField("time0", dateFormat.format(DateUtils.roundTimeToWholeSeconds(taskRunDescriptor.getTime0())));
					// When trimToNull yields null the field is still written, as JSON null, unlike
					// the optional fields that are omitted.
					taskRuns.writeStringField("user", TextUtils.trimToNull(taskRunDescriptor.getTaskDescriptor().getTaskProperties().getUserId()));
					taskRuns.writeStringField("description", TextUtils.trimToNull(taskRunDescriptor.getTaskDescriptor().getDescription()));
					String fssId = TextUtils.trimToNull(taskRunDescriptor.getForecastingShellId());
					// The literal value "none" is treated like a missing shell id and omitted.
					if (fssId != null && !fssId.equals("none"))
					{
						taskRuns.writeStringField("fssId", fssId);
					}
					Period timeSeriesOutputPeriod = taskRunDescriptor.getTimeSeriesOutputPeriod();
					// Reference comparison against the two Period constants; only a concrete
					// output period writes its start and end.
					if (timeSeriesOutputPeriod != Period.ANY_TIME && timeSeriesOutputPeriod != Period.NEVER)
					{
						taskRuns.writeStringField("outputStartTime", dateFormat.format(DateUtils.roundTimeToWholeSeconds(timeSeriesOutputPeriod.getStartTime())));
						taskRuns.writeStringField("outputEndTime", dateFormat.format(DateUtils.roundTimeToWholeSeconds(timeSeriesOutputPeriod.getEndTime())));
					}
					taskRuns.writeEndObject();
				}
			}
			taskRuns.writeEndArray();
			taskRuns.writeEndObject();
		}
	}
}
