/*
 * Builds and holds a WaterCoach script: its time zone, its data and display periods, and either a
 * list of stories or a set of scheduled workflows. getScriptFromCastor reads a Castor ScriptType,
 * fills missing values with defaults and picks one of the two content kinds, so a parsed script
 * never gets both. The private constructor then derives the data-to-display time shift. At run
 * time, activate, executeInbox and getNextEventTime walk the stories in list order, and the
 * display stop is computed on first request from the data duration.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.InboxType;
import nl.ixvodex.fews.castor.ScriptType;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TimeZoneUtils;

public class Script {
    private TimeZone timeZone;
    private Calendar dataStart;
    private Calendar dataStop;
    private Calendar displayStart;
    private Calendar displayStop;

    /**
     * Set from dataStart and displayStart at parse time; the public no-argument constructor leaves
     * it 0 until setTimeShiftFromDataToDisplay is called.
     */
    private long timeShiftFromDataToDisplay;

    private final List<Story> stories;

    /**
     * Starts as the shared empty instance, so a script without workflows returns NONE instead of
     * null.
     */
    private ScheduledWorkflows scheduledWorkflows = ScheduledWorkflows.NONE;

    public static Script getScriptFromCastor(ScriptType script, String scriptDir, RegionConfig config) throws Exception {
        Arguments.require.notNull(script);
        Arguments.require.notNull(config);

        TimeZone timeZone = WaterCoachUtils.parseTimeZone(script);
        // Falls back to GMT when the script names no time zone.
        if (timeZone == null) {
            timeZone = TimeZoneUtils.GMT;
        }
        Calendar dataStart = null;
        if (script.getDataStart() != null) {
            dataStart = WaterCoachUtils.combineDateAndTime(script
                .getDataStart()
                .getDate(), script.getDataStart().getTime(), timeZone);
        }
        Calendar dataStop = null;
        if (script.getDataStop() != null) {
            dataStop = WaterCoachUtils.combineDateAndTime(script
                .getDataStop()
                .getDate(), script.getDataStop().getTime(), timeZone);
        } else {
            // Without an explicit stop, the data period lasts one calendar day; for example, a
            // start at 06:00 gives a stop at 06:00 the next day in the script's zone. This default
            // needs dataStart to be present.
            dataStop = (Calendar) dataStart.clone();
            dataStop.add(Calendar.DATE, 1);
        }
        Calendar displayStart = null;
        if (script.getDisplayStart() != null) {
            displayStart = WaterCoachUtils.combineDateAndTime(script
                .getDisplayStart()
                .getDate(), script.getDisplayStart().getTime(), timeZone);
        } else {
            // Without an explicit display start, the display period starts with the data period.
            displayStart = (Calendar) dataStart.clone();
        }
        List<Story> stories;
        ScheduledWorkflows scheduledWorkflows;
        // The choice element selects the content: no choice gives an empty script, stories give a
        // story list, and anything else is read as workflows.
        if (script.getScriptTypeChoice() == null) {
            scheduledWorkflows = ScheduledWorkflows.NONE;
            stories = new ArrayList<>(0);
        } else if (script.getScriptTypeChoice().getStories() != null) {
            scheduledWorkflows = ScheduledWorkflows.NONE;
            // Capacity is the story count; an inbox adds one more entry beyond it.
            stories = new ArrayList<>(script.getScriptTypeChoice().getStories().getStoryCount());
            InboxType inbox = script.getScriptTypeChoice().getStories().getInbox();
            if (inbox != null) {
                // The inbox story goes first, ahead of the numbered stories, which receive their
                // zero-based position i.
                stories.add(Story.getStoryFromInboxCastor(inbox, scriptDir, timeZone, dataStart, dataStop));
            }
            int storyNr = script.getScriptTypeChoice().getStories().getStoryCount();
            for (int i = 0; i < storyNr; i++) {
                stories.add(Story.getStoryFromCastor(script.getScriptTypeChoice().getStories().getStory(i), i, scriptDir,
                    timeZone, dataStart, dataStop));
            }
        } else {
            stories = new ArrayList<>(0);
            scheduledWorkflows = ScheduledWorkflows.createFromCastor(script.getScriptTypeChoice().getWorkflow(), config);
        }

        return new Script(timeZone, dataStart, dataStop, displayStart, stories, scheduledWorkflows);
    }

    private Script(TimeZone timeZone, Calendar dataStart, Calendar dataStop, Calendar displayStart, List<Story> stories, ScheduledWorkflows scheduledWorkflows) {
        this.timeZone = timeZone;
        this.dataStart = dataStart;
        this.dataStop = dataStop;
        this.displayStart = displayStart;
        this.timeShiftFromDataToDisplay = WaterCoachUtils.computeTimeShiftFromDataToDisplay(dataStart, displayStart);
        this.stories = stories;
        this.scheduledWorkflows = scheduledWorkflows;
    }

    /**
     * Builds an empty script piece by piece. The time fields stay null until their setters run,
     * and setDisplayStop and getNextEventTime need them set.
     */
    public Script() {
        stories = new ArrayList<>();
        scheduledWorkflows = ScheduledWorkflows.NONE;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setDataStart(Calendar dataStart) {
        this.dataStart = dataStart;
    }

    public Calendar getDataStart() {
        return dataStart;
    }

    public void setDataStop(Calendar dataStop) {
        this.dataStop = dataStop;
    }

    public Calendar getDataStop() {
        return dataStop;
    }

    public void setDisplayStart(Calendar displayStart) {
        this.displayStart = displayStart;
    }

    public Calendar getDisplayStart() {
        return displayStart;
    }

    /**
     * Display stop is display start plus the data duration. For example, data from 00:00 to 24:00
     * (86,400,000 ms) with a display start of 12:00 gives a display stop of 12:00 the next day,
     * expressed in the script's time zone.
     */
    public void setDisplayStop() {
        long dataStartMillis = dataStart.getTimeInMillis();
        long dataStopMillis = dataStop.getTimeInMillis();
        long duration = dataStopMillis - dataStartMillis;

        long displayStartMillis = displayStart.getTimeInMillis();
        long displayStopMillis = displayStartMillis + duration;

        displayStop = Calendar.getInstance();
        displayStop.setTimeZone(timeZone);
        displayStop.setTimeInMillis(displayStopMillis);
    }

    public Calendar getDisplayStop() {
        // Computed once on first access; later setter calls do not change it unless setDisplayStop
        // is called again.
        if (displayStop == null) {
            setDisplayStop();
        }
        return displayStop;
    }

    public void setTimeShiftFromDataToDisplay(long timeShiftFromDataToDisplay) {
        this.timeShiftFromDataToDisplay = timeShiftFromDataToDisplay;
    }

    public long getTimeShiftFromDataToDisplay() {
        return timeShiftFromDataToDisplay;
    }

    public void addStory(Story story) {
        stories.add(story);
    }

    void setScheduledWorkflows(ScheduledWorkflows scheduledWorkflows) {
        this.scheduledWorkflows = scheduledWorkflows;
    }

    public void activate(Calendar currentTime) {
        for (Story story : stories) {
            // Every story receives the same current time, in list order.
            story.activate(currentTime);
        }
    }

    public void executeInbox(String inboxDirPath) {
        for (Story story : stories) {
            // Only inbox stories execute; other stories are skipped.
            if (story.isInbox()) {
                story.execute(inboxDirPath);
            }
        }
    }

    public int getNrStories() {
        return stories.size();
    }

    public Story getStory(int index) {
        return stories.get(index);
    }

    public List<Story> getStories() {
        return stories;
    }

    public ScheduledWorkflows getScheduledWorkflows() {
        return scheduledWorkflows;
    }

    public boolean hasInbox() {
        for (Story story : stories) {
            if (story.isInbox()) {
                return true;
            }
        }
        return false;
    }

    public Calendar getNextEventTime(Calendar currentTime) {
        // Starts from a copy of dataStop, so the stored field is never the object handed on. Each
        // story receives the running result as its bound and returns the new one. With no stories,
        // the result equals dataStop.
        Calendar endTime = (Calendar) dataStop.clone();
        for (Story story : stories) {
            endTime = story.getNextEventTime(currentTime, endTime);
        }
        return endTime;
    }
}
