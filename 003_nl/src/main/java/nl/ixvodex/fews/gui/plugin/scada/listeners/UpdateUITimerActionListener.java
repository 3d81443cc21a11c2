/*
 * Refreshes on each timer tick to keep a ScadaDisplay in step with the environment's system time
 * and time zone. A tick does nothing while the display is hidden, a local task is running, or
 * events are disabled. After the display's first refresh completes, the tick initialises the time
 * navigator once. When the system time or time zone has changed, it resets the display time to
 * system time, drops any overruling view period, updates the slider and navigator, and marks the
 * model dirty. The model is validated on every tick that gets past the early checks.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;

public class UpdateUITimerActionListener implements ActionListener
{
    private final ScadaDisplay scadaDisplay;
    /**
     * Latches on the first tick that finds the display's initial refresh done, so
     * initTimeNavigatorTimes runs at most once per listener.
     */
    private final AtomicBoolean initialRefreshCompleted = new AtomicBoolean(false);

    public UpdateUITimerActionListener(ScadaDisplay scadaDisplay)
    {
        this.scadaDisplay = scadaDisplay;
    }

    private void updateUI()
    {
        if (!scadaDisplay.isShowing())
            return;

        if (scadaDisplay.getFewsEnvironment().isLocalTaskRunning())
            return;

        if (scadaDisplay.hasEventsDisabled())
            return;

        // getAndSet tests and sets the flag in one step, so later ticks skip the navigator
        // initialisation.
        if (scadaDisplay.isInitialRefreshCompleted() && !initialRefreshCompleted.getAndSet(true))
        {
            scadaDisplay.initTimeNavigatorTimes();
        }

        boolean restartAnimation = false;
        boolean hasTimeNavigatorToolbar = scadaDisplay.hasTimeNavigatorToolbar();
        TimeNavigatorToolbar timeNavigatorToolbar = scadaDisplay.getTimeNavigatorToolbar();
        long oldSystemTime = scadaDisplay.getSystemTime();
        TimeZone oldSystemTimeZone = scadaDisplay.getTimeZone();
        FewsEnvironment fewsEnvironment = scadaDisplay.getFewsEnvironment();
        // Either a new system time or a changed time zone in the date format counts as a change.
        if (oldSystemTime != fewsEnvironment.getSystemTime() ||
            !fewsEnvironment.getDateFormat().getTimeZone().equals(oldSystemTimeZone))
        {
            restartAnimation = hasTimeNavigatorToolbar && timeNavigatorToolbar.isAnimating();

            long newSystemTime = fewsEnvironment.getSystemTime();
            scadaDisplay.setSystemTime(newSystemTime);
            scadaDisplay.setDisplayTime(newSystemTime);
            // Clearing the overruling period discards a view period chosen in the set-times dialog
            // whenever system time or time zone changes.
            scadaDisplay.setOverrulingViewPeriod(null);
            scadaDisplay.setTimeZone(fewsEnvironment.getDateFormat().getTimeZone());

            if (!hasTimeNavigatorToolbar)
            {
                scadaDisplay.setSliderTime(newSystemTime);
            }
            else
            {
                // Read before the navigator is updated so the slider can be put back where it was.
                long oldSliderUpdatePeriodCursorTime = scadaDisplay.getSliderTime();

                if (restartAnimation)
                    timeNavigatorToolbar.stopAnimation();

                scadaDisplay.updateTimeNavigator(newSystemTime);

                // Example: with follow-system-time on and no animation, the slider jumps to the
                // new system time; while animating or not following, it stays at its old position.
                if (scadaDisplay.isFollowSystemTime() && !restartAnimation)
                    scadaDisplay.setSliderTime(newSystemTime);
                else
                    scadaDisplay.setSliderTime(oldSliderUpdatePeriodCursorTime);
            }
            scadaDisplay.markModelDirty();
        }
        scadaDisplay.validateModel();

        // Restarted only after validation, pairing with the stop above.
        if (restartAnimation)
            timeNavigatorToolbar.startAnimation();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        updateUI();
    }
}
