/*
 * Brings a SCADA display into line with the environment's time zero whenever an action event
 * arrives. If the display's system time differs from time zero, it resets system and display time,
 * clears the overruling view period, repositions the time navigator and slider, and marks the
 * model dirty. A dirty model is then updated. A running animation is stopped for the reset and
 * started again after the update. Nothing happens while the display has events disabled.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;

public final class SystemTimeChangeActionListener implements ActionListener{

	private final ScadaDisplay scadaDisplay;

	private void updateUIAfterSystemTimeChanged() {
		// This returns before any work, so a model that is already dirty is not updated either.
		if (scadaDisplay.hasEventsDisabled()) {
			return;
		}

		boolean temporarilyStopAnimating = false;

		boolean hasTimeNavigatorToolbar = scadaDisplay.hasTimeNavigatorToolbar();
		TimeNavigatorToolbar timeNavigatorToolbar = scadaDisplay.getTimeNavigatorToolbar();

		long systemTime = scadaDisplay.getSystemTime();
		FewsEnvironment fewsEnvironment = scadaDisplay.getFewsEnvironment();
		if (systemTime != fewsEnvironment.getTimeZero()) {
			// The flag is true only when a toolbar exists and is animating; it controls stopping,
			// slider placement and the later restart.
			temporarilyStopAnimating = hasTimeNavigatorToolbar && timeNavigatorToolbar.isAnimating();

			systemTime = fewsEnvironment.getTimeZero();
			scadaDisplay.setSystemTime(systemTime);
			scadaDisplay.setDisplayTime(systemTime);
			scadaDisplay.setOverrulingViewPeriod( null);

			// Read before the navigator reset so the slider can be put back where it was.
			long previousSliderTime = scadaDisplay.getSliderTime();
			if (!hasTimeNavigatorToolbar) {
				scadaDisplay.resetSliderTime(systemTime);
			}
			else {
				if (temporarilyStopAnimating)
					timeNavigatorToolbar.stopAnimation();

				scadaDisplay.resetTimeNavigator( systemTime);
				// The slider jumps to the new time only when the display follows system time and
				// no animation was interrupted; otherwise the earlier slider time is restored.
				if (scadaDisplay.isFollowSystemTime() && !temporarilyStopAnimating) {
					scadaDisplay.resetSliderTime( systemTime);
				}
				else {
					scadaDisplay.resetSliderTime( previousSliderTime);
				}
			}

			scadaDisplay.setModelDirty(true);
		}

		// Checked outside the time-change branch, so a model made dirty elsewhere is updated even
		// when time zero has not moved.
		if (scadaDisplay.isModelDirty()) {
			scadaDisplay.updateModel();
		}

		// The restart comes after updateModel, so the animation resumes on the updated model.
		if (temporarilyStopAnimating) {
			timeNavigatorToolbar.startAnimation();
		}
	}

    @Override
	public void actionPerformed(ActionEvent e) {
		updateUIAfterSystemTimeChanged();
	}

	public SystemTimeChangeActionListener( ScadaDisplay scadaDisplay) {
		this.scadaDisplay = scadaDisplay;
	}

}
