/*
 * Describes one task run used for skill scores: its id, its time zero in milliseconds and its
 * optional forecast task run details, plus the threshold events gathered for it. The workflow,
 * scenario, description and module getters pass through to the forecast task run when one is
 * present and fall back to fixed text when it is null. Events are appended through addEvent and
 * read back as the same live list, and the included flag is a plain switch the caller toggles.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;

/**
 * This class holds some basic information about a SkillScore task run.
 */
public class SkillScoreTaskRunDescriptor {
    /**
     * Shared marker instance with no task run details and the smallest possible time zero.
     * getWorkflowName shows "non existing task run" only for this exact instance, because
     * getNonExistingInfo compares by reference.
     */
    public static final SkillScoreTaskRunDescriptor NONE = new SkillScoreTaskRunDescriptor("none", Long.MIN_VALUE, null);

    private final String taskRunId;
    private final long taskRunIdTimeZero;
    private final ForecastTaskRun taskRunInfo;
    /**
     * Filled only through addEvent; getEvents hands out this same list, so changes made by callers
     * show up here.
     */
    private final ArrayList<ThresholdSkillScoreEvent> events = new ArrayList<ThresholdSkillScoreEvent>();
    /**
     * Every descriptor starts out included until setIncluded(false) is called.
     */
    private boolean included = true;


    /**
     * Only taskRunId is checked; taskRunInfo may be null, and then the getters below return
     * fallback text instead of failing.
     */
    public SkillScoreTaskRunDescriptor(String taskRunId, long taskRunIdTimeZero, ForecastTaskRun taskRunInfo) {
        if (taskRunId == null)
            throw new IllegalArgumentException("Argument 'taskRunId' is null !");
        this.taskRunId = taskRunId;
        this.taskRunIdTimeZero = taskRunIdTimeZero;
        this.taskRunInfo = taskRunInfo;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public boolean isIncluded() {
        return included;
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public long getTaskRunTimeZero() {
        return taskRunIdTimeZero;
    }

    public String getWorkflowName() {
        // Unlike the other getters, this one uses getNonExistingInfo, so NONE shows "non existing
        // task run" here while every other descriptor without details gets "".
        if (taskRunInfo == null) return getNonExistingInfo();
        return taskRunInfo.getWorkflowName();
    }

    public String getWhatifScenName() {
        if (taskRunInfo == null) return getNonExistingTaskRunInfo();
        return taskRunInfo.getWhatifScenName();
    }

    public String getDescription() {
        if (taskRunInfo == null) return getNonExistingTaskRunInfo();
        return taskRunInfo.getDescription();
    }

    public String getFdoName() {
        if (taskRunInfo == null) return getNonExistingTaskRunInfo();
        return taskRunInfo.getFdoName();
    }

    private String getNonExistingTaskRunInfo() {
        return "";
    }

    private String getNonExistingInfo() {
        if (this == NONE)
            return "non existing task run";
        return "";
    }

    public void addEvent(ThresholdSkillScoreEvent event) {
        events.add(event);
    }

    public ArrayList<ThresholdSkillScoreEvent> getEvents() {
        return events;
    }

    /**
     * Returns an identifier made of the task run id and the formatted task run time zero, separated by a comma.
     *
     * @param dateTimeFormat The format used for the time zero.
     */
    public String getUniqueIdentifier(DateFormat dateTimeFormat) {
        // The result has the form "<taskRunId>,<formatted time zero>", for example id "run1" gives
        // "run1," followed by whatever dateTimeFormat produces for that instant.
        char columnSeparatorCharacter = ',';
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getTaskRunId());
        stringBuilder.append(columnSeparatorCharacter);
        stringBuilder.append(dateTimeFormat.format(new Date(getTaskRunTimeZero())));
        return stringBuilder.toString();
    }

}
