/*
 * Holds one WaterCoach script: its time zone, data window, display start, the shift from data time
 * to display time, and either a list of stories or a set of scheduled workflows.
 * getScriptFromCastor reads the configuration, fills defaults for a missing time zone, data stop
 * and display start, then takes one of three content branches; the private constructor derives the
 * time shift. The public constructor and setters let a script be assembled by hand, in which case
 * the times must be set before getDisplayStop or getNextEventTime is called. activate,
 * executeInbox and getNextEventTime pass each call on to the stories in list order.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ScheduledWorkflowComplexType;
import nl.ixvodex.fews.castor.ScriptType;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * A WaterCoach view presenting on or more stories.
 * <p>
 * A script contains one or more story elements that each define a single complete story to be presented to the
 * forecaster. The time frame from for the series in the stories is represented by the dataStart and
 * dataStop elements. The script activation times are displayed in the displayStart and
 * displayStop elements. For instance, dataStart might be 14-12-07 02:00 and dataStop be
 * 16-12-07 02:00, and displayStart might be 18-12-07 02:00 while displayStop becomes 20-12-07 02:00.
 */

public class Script {

    /**
     * The time zone in which the times refer to.
     */
    private TimeZone timeZone;
    /**
     * Start of the selected time window.
     */
    private FastGregorianCalendar dataStart;
    /**
     * End of the selected time window.
     */
    private FastGregorianCalendar dataStop;
    /**
     * Time at which the SCRIPT becomes active. Note that the dataStart time and the displayStart time do not have
     * to be in the same time zone
     */
    private FastGregorianCalendar displayStart;
    /**
     * Stop time of the script, computed by dataStop + (displayStart-dataStart);
     */
    private FastGregorianCalendar displayStop;
    /**
     * Time shift with is added to start and items in the script to determine the plot time.
     */
    private long timeShiftFromDataToDisplay;
    /**
     * The stories that are part of this script.
     */
    private final List<Story> stories;

    /**
     * Defaults to NONE, so a script built from stories still returns a non-null, empty collection.
     */
    private ScheduledWorkflows scheduledWorkflows = ScheduledWorkflows.NONE;


    public static Script getScriptFromCastor(final ScriptType castor, final String uiLanguage,
                                             final RegionConfig regionConfig) throws Exception {
        Arguments.require.notNull(castor).notNull(regionConfig);
        // A script without a time zone falls back to GMT below.
        TimeZone timeZone = WaterCoachUtils.parseTimeZone(castor);

        if (timeZone == null) {
            timeZone = TimeZoneUtils.GMT;
        }

        FastGregorianCalendar dataStart = WaterCoachUtils.combineDateAndTime(
                castor.getDataStart().getDate(), castor.getDataStart().getTime(), timeZone
        );
        FastGregorianCalendar dataStop;
        if (castor.getDataStop() != null) {
            dataStop = WaterCoachUtils.combineDateAndTime(
                    castor.getDataStop().getDate(), castor.getDataStop().getTime(), timeZone
            );
        } else {
            // Without a configured stop, the data window ends one calendar day after dataStart,
            // measured in the JVM default zone, so a daylight-saving change in that zone makes the
            // window 23 or 25 hours long.
            Calendar calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
            calendar.setTimeInMillis(dataStart.getTimeInMillis());
            calendar.add(Calendar.DATE, 1);
            dataStop = (FastGregorianCalendar) calendar;
        }
        FastGregorianCalendar plotStart;
        if (castor.getDisplayStart() != null) {
            plotStart = WaterCoachUtils.combineDateAndTime(
                    castor.getDisplayStart().getDate(), castor.getDisplayStart().getTime(), timeZone
            );
        } else {
            // Without a configured display start, display begins at dataStart, which gives a time
            // shift computed from equal instants.
            Calendar calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
            calendar.setTimeInMillis(dataStart.getTimeInMillis());
            plotStart = (FastGregorianCalendar) calendar;
        }
        List<Story> storyList;
        ScheduledWorkflows scheduledWorkflows;

        // No content choice gives an empty story list and no scheduled workflows.
        if (castor.getScriptTypeChoice() == null) {
            storyList = new ArrayList<Story>(0);
            scheduledWorkflows = ScheduledWorkflows.NONE;
        } else if (castor.getScriptTypeChoice().getStories() != null) {
            scheduledWorkflows = ScheduledWorkflows.NONE;
            storyList = new ArrayList<Story>(castor.getScriptTypeChoice().getStories().getStoryCount());
            if (castor.getScriptTypeChoice().getStories().getInbox() != null) {
                storyList.add(Story.getStoryFromInboxCastor(
                        castor.getScriptTypeChoice().getStories().getInbox(), uiLanguage, timeZone, dataStart, dataStop
                ));
            }
            for (int i = 0; i < castor.getScriptTypeChoice().getStories().getStoryCount(); i++) {
                storyList.add(
                        Story.getStoryFromCastor(
                                castor.getScriptTypeChoice().getStories().getStory(i), i, uiLanguage,
                                timeZone, dataStart, dataStop
                        )
                );
            }
        } else {
            // In the workflow branch the story list stays empty, so activate, executeInbox and
            // getNextEventTime have no stories to reach.
            storyList = new ArrayList<Story>(0);
            ScheduledWorkflowComplexType[] scheduledWorkflowCastors = castor.getScriptTypeChoice().getWorkflow();
            scheduledWorkflows = ScheduledWorkflows.createFromCastor(scheduledWorkflowCastors, timeZone, regionConfig);
        }

        return new Script(timeZone, dataStart, dataStop, plotStart, storyList, scheduledWorkflows);
    }


    private Script(final TimeZone timeZone, final FastGregorianCalendar dataStart,
                   final FastGregorianCalendar dataStop, final FastGregorianCalendar plotStart,
                   final List<Story> storyList, final ScheduledWorkflows scheduledWorkflows) {
        this.timeZone = timeZone;
        this.dataStart = dataStart;
        this.dataStop = dataStop;
        this.displayStart = plotStart;
        // displayStop is not set here; getDisplayStop computes it on first use.
        this.timeShiftFromDataToDisplay = WaterCoachUtils.computeTimeShiftFromDataToDisplay(dataStart, plotStart);
        this.stories = storyList;
        this.scheduledWorkflows = scheduledWorkflows;
    }


    /**
     * Only stories and scheduledWorkflows are initialised; the time zone and all calendars stay
     * null until their setters are called.
     */
    public Script() {
        this.stories = new ArrayList<Story>();
        this.scheduledWorkflows = ScheduledWorkflows.NONE;
    }


    public void setTimeZone(final TimeZone timeZone) {
        this.timeZone = timeZone;
    }


    public TimeZone getTimeZone() {
        return timeZone;
    }


    public void setDataStart(final FastGregorianCalendar dataStart) {
        this.dataStart = dataStart;
    }


    public FastGregorianCalendar getDataStart() {
        return dataStart;
    }


    public void setDataStop(final FastGregorianCalendar dataStop) {
        this.dataStop = dataStop;
    }


    public Calendar getDataStop() {
        return dataStop;
    }


    public void setDisplayStart(final FastGregorianCalendar start) {
        this.displayStart = start;
    }


    public Calendar getDisplayStart() {
        return displayStart;
    }


    /**
     * Display stop is display start plus the length of the data window, taken as a difference of
     * instants. For example, data 14-12-07 02:00 to 16-12-07 02:00 is 48 h, so a display start of
     * 18-12-07 02:00 gives 20-12-07 02:00.
     */
    public void setDisplayStop() {
        long dataStartMillis = dataStart.getTimeInMillis();
        long dataStopMillis = dataStop.getTimeInMillis();
        long displayStartMillis = displayStart.getTimeInMillis();

        long displayStopMillis = displayStartMillis + dataStopMillis - dataStartMillis;
        displayStop = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        displayStop.setTimeZone(timeZone);
        displayStop.setTimeInMillis(displayStopMillis);
    }


    public Calendar getDisplayStop() {
        // Computed only once, so later changes to the data or display times are not reflected
        // until setDisplayStop is called again.
        if (displayStop == null) {
            setDisplayStop();
        }
        return displayStop;
    }


    /**
     * Stored as given; changing dataStart or displayStart later does not recompute it.
     */
    public void setTimeShiftFromDataToDisplay(final long timeShiftFromDataToPlot) {
        this.timeShiftFromDataToDisplay = timeShiftFromDataToPlot;
    }


    public long getTimeShiftFromDataToDisplay() {
        return timeShiftFromDataToDisplay;
    }


    public void addStory(final Story storyIn) {
        stories.add(storyIn);
    }


    /**
     * Package-private, so scheduled workflows can only be replaced from this package.
     */
    void setScheduledWorkflows(final ScheduledWorkflows scheduledWorkflows) {
        this.scheduledWorkflows = scheduledWorkflows;
    }


    public void activate(final Calendar activationTime) {
        for (Story story : stories) {
            story.activate(activationTime);
        }
    }


    /**
     * Only inbox stories are visited, and within them only frames whose title equals the given
     * title are executed.
     */
    public void executeInbox(final String title) {
        for (Story story : stories) {
            if (story.isInbox()) {
                story.execute(title);
            }
        }
    }


    public int getNrStories() {
        return stories.size();
    }


    public Story getStory(final int storyNr) {
        return stories.get(storyNr);
    }


    public List<Story> getStories() {
        return stories;
    }


    public ScheduledWorkflows getScheduledWorkflows() {
        return scheduledWorkflows;
    }


    /**
     * True as soon as any story is flagged as the inbox.
     */
    public boolean hasInbox() {
        for (Story story : stories) {
            if (story.isInbox()) return true;
        }
        return false;
    }


    public Calendar getNextEventTime(final Calendar now) {

        // Starting from a copy keeps dataStop itself out of the chain, so whatever the stories do
        // with the candidate, or the caller does with the result, leaves the field unchanged.
        Calendar nextEventTime = (Calendar) dataStop.clone();

        for (Story story : stories) {
            // Each story receives the candidate returned by the previous one, so the result
            // reflects all stories in order; with no stories the result equals dataStop.
            nextEventTime = story.getNextEventTime(now, nextEventTime);
        }
        return nextEventTime;
    }

}
