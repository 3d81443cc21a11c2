/*
 * Opens a dialog for choosing the SCADA display time and view period when its button fires, and
 * applies the choice to the ScadaDisplay. The dialog is created on the first action and wired so
 * that its apply listener calls setDisplayTimeDialogApply. On every show it is re-owned by the
 * display's current parent frame. Applying compares the chosen time and period with the display's
 * current ones. Only when something changed does it push the time into the display, slider and
 * time navigator, pausing any running animation around the update. dispose releases the dialog if
 * it was ever created.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.scada.Messages;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.WindowUtils;

public final class SetDisplayTimeButtonListener implements ActionListener, Disposable  {
    private final ScadaDisplay scadaDisplay;
    /**
     * Created lazily by showSetDisplayTimeDialog and reused across clicks, so dialog state carries
     * over between openings.
     */
    private SetTimesDialog setDisplayTimeDialog = null;

    public SetDisplayTimeButtonListener(ScadaDisplay scadaDisplay) {
        this.scadaDisplay = scadaDisplay;
    }

    /**
     * Reached only through the dialog's apply listener, so setDisplayTimeDialog is already
     * non-null here.
     */
    private void setDisplayTimeDialogApply() {
        boolean hasTimeNavigatorToolbar = scadaDisplay.hasTimeNavigatorToolbar();

        // Gives the dialog the display's current system time and re-applies its own relative
        // period before the values below are read back.
        setDisplayTimeDialog.updateDisplayTime(scadaDisplay.getSystemTime());
        setDisplayTimeDialog.updateRelativePeriod(setDisplayTimeDialog.getRelativePeriod());

        long newDisplayTime = setDisplayTimeDialog.getDisplayTime();
        long currentDisplayTime = scadaDisplay.getDisplayTime();
        RelativePeriod newRelativeViewPeriod = setDisplayTimeDialog.getRelativePeriod();
        // Must be computed before setOverrulingViewPeriod below, because it compares against the
        // overruling period still in effect.
        boolean viewPeriodUpdated = isViewPeriodUpdated(newRelativeViewPeriod);
        // The chosen period is stored as the overruling view period even when nothing changed.
        scadaDisplay.setOverrulingViewPeriod(newRelativeViewPeriod);

        TimeNavigatorToolbar timeNavigatorToolbar = scadaDisplay.getTimeNavigatorToolbar();

        boolean restartAnimation = false;
        // Example: an unchanged display time with a period that differs from the old one still
        // counts as a change and triggers the update.
        if (newDisplayTime != currentDisplayTime || viewPeriodUpdated) {
            // Only a running animation on an existing toolbar is stopped and restarted; without a
            // toolbar this stays false and the toolbar is never touched.
            restartAnimation = hasTimeNavigatorToolbar && timeNavigatorToolbar.isAnimating();

            scadaDisplay.setDisplayTime(newDisplayTime);

            if (!hasTimeNavigatorToolbar) {
                scadaDisplay.setSliderTime(newDisplayTime);
            }
            else {
                // The animation is stopped first, so the navigator and slider are updated while it
                // is halted.
                if (restartAnimation)
                    timeNavigatorToolbar.stopAnimation();

                scadaDisplay.updateTimeNavigator(newDisplayTime);
                scadaDisplay.setSliderTime(newDisplayTime);
            }
            // The model is marked dirty only when the time or period changed, while validateModel
            // below runs in every case.
            scadaDisplay.markModelDirty();
        }
        scadaDisplay.validateModel();

        // Restarted after validation, so the animation resumes from the newly set state.
        if (restartAnimation)
            timeNavigatorToolbar.startAnimation();
    }

    /**
     * Compares against the overruling period if one is set, otherwise against the time navigator's
     * own relative period; newRelativeViewPeriod is dereferenced, so it must not be null.
     */
    private boolean isViewPeriodUpdated(RelativePeriod newRelativeViewPeriod) {
        RelativePeriod oldRelativeViewPeriod = scadaDisplay.getOverrulingViewPeriod();
        if (oldRelativeViewPeriod != null)
            return !newRelativeViewPeriod.equals(oldRelativeViewPeriod);
        else
            return !newRelativeViewPeriod.equals(scadaDisplay.getTimeNavigatorRelativePeriod());
    }

    private void showSetDisplayTimeDialog(Component source) {
        if (setDisplayTimeDialog == null) {
            FewsEnvironment fewsEnvironment = scadaDisplay.getFewsEnvironment();
            setDisplayTimeDialog = new SetTimesDialog(
                WindowUtils.getParentFrame(scadaDisplay),
                fewsEnvironment.getDateFormat(),
                Messages.get("SchematicStatusDisplay.SetTimesDialogTitle")
            );
            setDisplayTimeDialog.setApplyListener(event -> setDisplayTimeDialogApply());
        }
        // updateOwner returns the dialog to keep, which replaces the cached one and keeps it
        // attached to whatever frame currently holds the display.
        setDisplayTimeDialog = setDisplayTimeDialog.updateOwner(WindowUtils.getParentFrame(scadaDisplay));

        long displayTime = scadaDisplay.getDisplayTime();
        RelativePeriod relativePeriod = scadaDisplay.getOverrulingViewPeriod();
        // Uses the same fallback as isViewPeriodUpdated: when no overruling period exists, the
        // dialog shows the navigator's period.
        if (relativePeriod == null)
            relativePeriod = scadaDisplay.getTimeNavigatorRelativePeriod();

        setDisplayTimeDialog.updateDisplayTime(scadaDisplay.getSystemTime());
        setDisplayTimeDialog.updateRelativePeriod(relativePeriod);
        // A manual time is set only when the display has moved away from system time; otherwise
        // the dialog keeps the system time given above.
        if (scadaDisplay.getDisplayTime() != scadaDisplay.getSystemTime())
            setDisplayTimeDialog.setManualDisplayTime(displayTime);
        setDisplayTimeDialog.setLocationRelativeTo(source);
        Point location = setDisplayTimeDialog.getLocation();
        setDisplayTimeDialog.setLocation(location);
        setDisplayTimeDialog.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source is cast to Component for positioning the dialog, so this listener must
        // be attached to a component.
        showSetDisplayTimeDialog((Component) e.getSource());
    }

    @Override
    public void dispose() {
        if (setDisplayTimeDialog != null)
            setDisplayTimeDialog.dispose();
    }
}
