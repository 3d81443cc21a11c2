/*
 * A plain holder for run information, filled either through Builder or directly by
 * ArchiveRunInfoReader, and read field by field by ArchiveRunInfoWriter. A null string,
 * Long.MIN_VALUE or Integer.MIN_VALUE means "not set", and the writer leaves such values out. The
 * two sets keep insertion order and drop duplicates, using TimeSeriesSource equality for sources.
 */
package nl.ixvodex.archive.util.runinfo;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.util.TripleBox;

/**
 * The runInfo.xml of an archived forecast run: the task run, its workflow, time zero, dispatch
 * time, who ran it with which configuration and version, the task runs its time series come from
 * and the what-if scenarios (id, name, description) applied.
 */
public class ArchiveRunInfo
{
	String taskRunId;
	String workflowId;
	/**
	 * Long.MIN_VALUE is the "not set" marker, so a time equal to it would be left out when
	 * written.
	 */
	long time0 = Long.MIN_VALUE;
	long dispatchTime = Long.MIN_VALUE;
	String userId;
	String description;
	String mcId;
	long forecastLength = Long.MIN_VALUE;
	String configRevisionId;
	String fewsVersion;
	int buildNumber = Integer.MIN_VALUE;
	/**
	 * A source with the same time0, workflow and task run id as one already present is stored
	 * once.
	 */
	final Set<TimeSeriesSource> sources = new LinkedHashSet<>();
	final Set<TripleBox<String, String, String>> whatIfScenarioInfo = new LinkedHashSet<>();

	ArchiveRunInfo()
	{
	}

	public String getTaskRunId()
	{
		return taskRunId;
	}

	public String getWorkflowId()
	{
		return workflowId;
	}

	public long getTime0()
	{
		return time0;
	}

	public long getDispatchTime()
	{
		return dispatchTime;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns a read-only view backed by the set, so sources added later through the same Builder
	 * show up in it.
	 */
	public Set<TimeSeriesSource> getSources()
	{
		return Collections.unmodifiableSet(sources);
	}

	public static class Builder
	{
		/**
		 * Every setter writes into this one instance. build returns it without copying, so builder
		 * calls made after build still change the returned run info.
		 */
		private final ArchiveRunInfo runInfo = new ArchiveRunInfo();

		public Builder taskRunId(String taskRunId)
		{
			runInfo.taskRunId = taskRunId;
			return this;
		}

		public Builder workflowId(String workflowId)
		{
			runInfo.workflowId = workflowId;
			return this;
		}

		public Builder time0(long time0)
		{
			runInfo.time0 = time0;
			return this;
		}

		public Builder dispatchTime(long dispatchTime)
		{
			runInfo.dispatchTime = dispatchTime;
			return this;
		}

		public Builder userId(String userId)
		{
			runInfo.userId = userId;
			return this;
		}

		public Builder description(String description)
		{
			runInfo.description = description;
			return this;
		}

		public Builder mcId(String mcId)
		{
			runInfo.mcId = mcId;
			return this;
		}

		public Builder forecastLength(long forecastLength)
		{
			runInfo.forecastLength = forecastLength;
			return this;
		}

		public Builder configRevisionId(String configRevisionId)
		{
			runInfo.configRevisionId = configRevisionId;
			return this;
		}

		public Builder fewsVersion(String fewsVersion)
		{
			runInfo.fewsVersion = fewsVersion;
			return this;
		}

		public Builder buildNumber(int buildNumber)
		{
			runInfo.buildNumber = buildNumber;
			return this;
		}

		/**
		 * Adds to the sources already present rather than replacing them; two calls give their
		 * union. A null argument makes addAll throw NullPointerException.
		 */
		public Builder addTimeSeriesSource(Set<TimeSeriesSource> sources)
		{
			runInfo.sources.addAll(sources);
			return this;
		}

		public Builder whatIfScenarioInfo(Set<TripleBox<String, String, String>> whatIfScenarioInfo)
		{
			runInfo.whatIfScenarioInfo.addAll(whatIfScenarioInfo);
			return this;
		}

		public ArchiveRunInfo build()
		{
			return runInfo;
		}
	}
}
