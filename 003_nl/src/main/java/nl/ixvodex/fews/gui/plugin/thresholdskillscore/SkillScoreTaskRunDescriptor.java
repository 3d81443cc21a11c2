/*
 * Groups the ThresholdSkillScoreEvent objects of one task run, which is identified by its system
 * activity descriptor and its time zero. When ForecastTaskRun information is present, it supplies
 * the workflow, what-if scenario, description and FDO names; without it the getters fall back to
 * strings. An included flag, true by default, marks whether the run takes part.
 * getUniqueIdentifier combines the activity id and the formatted time zero into one key.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;

/**
 * Holder class for threshold crossing {@link nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent}s
 * with extra information from the task runs.
 */
public class SkillScoreTaskRunDescriptor implements None
{
    public static final Clasz<SkillScoreTaskRunDescriptor> clasz = Clasz.get(SkillScoreTaskRunDescriptor.class);

    /**
     * The sentinel has a null ForecastTaskRun and time zero Long.MIN_VALUE, so every name getter
     * goes through its fallback.
     */
    public static final SkillScoreTaskRunDescriptor NONE = new SkillScoreTaskRunDescriptor(SystemActivityDescriptor.NONE, Long.MIN_VALUE, null);

    private final SystemActivityDescriptor systemActivityDescriptor;
    private final long taskRunIdTimeZero;
    private final ForecastTaskRun taskRunInfo;
    /**
     * The event list is created empty, filled through addEvent and returned directly by getEvents,
     * so callers share and can change the same list.
     */
    private final ArrayList<ThresholdSkillScoreEvent> events = new ArrayList<ThresholdSkillScoreEvent>();
    private boolean included = true;

    public SkillScoreTaskRunDescriptor(SystemActivityDescriptor systemActivityDescriptor, long taskRunIdTimeZero, ForecastTaskRun taskRunInfo)
    {
        // The activity descriptor is required, while taskRunInfo may be null, and every getter
        // that reads it checks for null first.
        Arguments.require.notNull(systemActivityDescriptor);
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.taskRunIdTimeZero = taskRunIdTimeZero;
        this.taskRunInfo = taskRunInfo;
    }

    public void setIncluded(boolean included)
    {
        this.included = included;
    }

    public boolean isIncluded()
    {
        return included;
    }

    public SystemActivityDescriptor getSystemActivityDescriptor()
    {
        return systemActivityDescriptor;
    }

    public long getTaskRunTimeZero()
    {
        return taskRunIdTimeZero;
    }

    public String getWorkflowName()
    {
        String workflowName;
        // Only the workflow name gives NONE a readable label; a real run without task-run info
        // gets an empty string here, as it does from the other getters.
        if (taskRunInfo == null)
        {
            workflowName = getNonExistingInfo();
        }
        else
        {
            workflowName = taskRunInfo.getWorkflowName();
        }
        return workflowName;
    }

    public String getWhatifScenName()
    {
        String whatifScen;
        if (taskRunInfo == null)
        {
            whatifScen = getNonExistingTaskRunInfo();
        }
        else
        {
            whatifScen = taskRunInfo.getWhatIfScenarioName();
        }
        return whatifScen;
    }

    public String getDescription()
    {
        String description;
        if (taskRunInfo == null)
        {
            description = getNonExistingTaskRunInfo();
        }
        else
        {
            description = taskRunInfo.getDescription();
        }
        return description;
    }

    public String getFdoName()
    {
        String fdoName;
        if (taskRunInfo == null)
        {
            fdoName = getNonExistingTaskRunInfo();
        }
        else
        {
            fdoName = taskRunInfo.getFdoName();
        }
        return fdoName;
    }

    /**
     * This is the fallback used by the what-if, description and FDO getters whenever taskRunInfo
     * is null.
     */
    private String getNonExistingTaskRunInfo()
    {
        return "";
    }

    private String getNonExistingInfo()
    {
        // The identity check means only the shared sentinel, and no other descriptor, returns the
        // label.
        if (this == NONE)
        {
            return "non existing task run";
        }
        else
        {
            return "";
        }
    }

    public void addEvent(ThresholdSkillScoreEvent thresholdSkillScoreEvent)
    {
        events.add(thresholdSkillScoreEvent);
    }

    public ArrayList<ThresholdSkillScoreEvent> getEvents()
    {
        return events;
    }

    /**
     * The result is the activity id, a comma, then the time zero formatted with the given
     * DateFormat; for NONE that is the date for Long.MIN_VALUE.
     */
    public String getUniqueIdentifier(DateFormat dateFormat)
    {
        StringBuilder identifier = new StringBuilder();
        identifier.append(getSystemActivityDescriptor().getId());
        identifier.append(',');
        identifier.append(dateFormat.format(new Date(getTaskRunTimeZero())));
        return identifier.toString();
    }

    public boolean isNone()
    {
        return this == NONE;
    }
}
