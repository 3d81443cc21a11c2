package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.FrameType;
import nl.ixvodex.fews.castor.InboxType;
import nl.ixvodex.fews.castor.StoryType;
import nl.ixvodex.fews.castor.TitleType;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.WaterCoachUtils;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.CastorUtils;

/**
 * Collection of frames to be presented to the forecaster.
 * <p>
 * Each story can contain a single story for presentation to the forecaster. The colour attribute defines the color
 * in which all graphs will be drawn by default.
 * <p>
 * Each story contains an array of frames.
 */

public class Story {

    /**
     * Story title.
     */
    private String title;
    /**
     * Indicates whether this story is the inbox.
     */
    private boolean inbox;
    /**
     * An array of time series frames.
     */
    private final List<Frame> frames;


    /**
     * Creates an instance of the Story class for a specified story in the configuration file.
     *
     * @param storyCastor The Castor data bean.
     * @param storyNr     The requested story.
     * @param uiLanguage  The language used for the title.
     * @param time0       The dataStart time.
     * @param time1       The dataStop time.
     */
    public static Story getStoryFromCastor(final StoryType storyCastor, final int storyNr, final String uiLanguage, final TimeZone timeZone,
                                           final Calendar time0, final Calendar time1) throws Exception {
        return createStory(storyCastor.getTitle(), storyCastor.getColor(), storyCastor.getFrame(), storyNr, uiLanguage,
                timeZone, time0, time1
        );
    }


    public static Story getStoryFromInboxCastor(final InboxType inboxCastor, final String uiLanguage, final TimeZone timeZone,
                                                final Calendar time0, final Calendar time1) throws Exception {
        return createStory(inboxCastor.getTitle(), inboxCastor.getColor(), inboxCastor.getFrame(), -1, uiLanguage,
                timeZone, time0, time1
        );
    }


    /**
     * storyNr is the frame-independent story index. The value -1 is reserved for the inbox.
     */
    private static Story createStory(final TitleType[] titles, final String color, final FrameType[] frames, final int storyNr,
                                     final String uiLanguage, final TimeZone timeZone, final Calendar time0,
                                     final Calendar time1) throws Exception {

        String title = WaterCoachUtils.getCastorStringForLanguage(titles, uiLanguage);
        // A regular story must never be given -1, or it would be treated as the inbox.
        boolean inbox = storyNr == -1;
        Color colorDef = null;
        // Without a color, frames receive null.
        if (color != null) {
            colorDef = CastorUtils.createColorFromCastor(color);
        }
        int nrFrames = frames.length;
        List<Frame> frameItems = new ArrayList<Frame>(nrFrames);
        for (int i = 0; i < nrFrames; i++) {
            Frame frame = Frame.getFrameFromCastor(frames[i], i, uiLanguage, timeZone, time0, time1, colorDef);
            // Every frame inherits the story's inbox flag.
            frame.setInbox(inbox);
            frameItems.add(frame);
        }
        return new Story(title, inbox, frameItems);
    }


    private Story(final String title, final boolean inbox, final List<Frame> frames) {
        this.title = title;
        this.inbox = inbox;
        this.frames = frames;
    }


    public Story() {
        this.title = null;
        this.inbox = false;
        this.frames = new ArrayList<Frame>();
    }


    public void setTitle(final String title) {
        this.title = title;
    }


    public String getTitle() {
        return title;
    }


    /**
     * Frames already added keep their old flag, so set this before calling addFrame.
     */
    public void setInbox(final boolean inbox) {
        this.inbox = inbox;
    }


    public boolean isInbox() {
        return inbox;
    }


    public void addFrame(final Frame frame) {
        frame.setInbox(inbox);
        frames.add(frame);
    }


    public void activate(final Calendar activationTime) {
        for (Frame frame : frames) {
            frame.activate(activationTime);
        }
    }


    public void execute() {
        for (Frame frame : frames) {
            frame.execute();
        }
    }


    /**
     * Every frame needs a non-null title here. All frames with that title run.
     */
    public void execute(final String title) { //used for inbox text item execution
        for (Frame frame : frames) {
            if (frame.getTitle().equals(title)) {
                frame.execute();
            }
        }
    }


    /**
     * The running next event time is passed through every frame in order, and each frame may
     * replace it.
     */
    public Calendar getNextEventTime(final Calendar now, Calendar nextEventTime) {
        for (Frame frame : frames) {
            nextEventTime = frame.getNextEventTime(now, nextEventTime);
        }
        return nextEventTime;
    }


    public List<String> getActiveFrameTitles() {
        List<String> activeTitles = new ArrayList<>();
        for (final Frame frame : frames) {
            // Lists a frame only when it is active and its condition is fulfilled.
            if (frame.isActive() && frame.conditionIsFulfilled()) activeTitles.add(frame.getTitle());
        }
        return activeTitles;
    }


    public List<Frame> getFrames() {
        return frames;
    }
}
