/*
 * Wraps a SetTimesPanel in a modeless, non-resizable dialog and forwards nearly every query and
 * update to it, so the panel holds all time-setting state. The panel is loaded lazily: the first
 * show or today() call loads it and packs the dialog. The window's own close action is disabled,
 * and closing calls the panel's cancel instead.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.WindowClosingAdapter;

public final class SetTimesDialog extends JDialog {

	private final SetTimesPanel panel;

	public SetTimesDialog(final Window owner, final FastDateFormat dateFormat, final String title) {
		this(owner, new SetTimesPanel(dateFormat), title);
	}

	public SetTimesDialog(final Window owner, final SetTimesPanel panel, final String title) {
		super(owner, title, ModalityType.MODELESS);

		this.panel = panel;

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

		// The default close action is turned off so that the close button's only effect is the
		// panel's cancel call below.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowClosingAdapter(e -> panel.cancel()));

		setResizable(false);
	}

	public void setVisible(final boolean b) {
		// Loading happens only once, and pack follows it so the dialog is sized to the fields the
		// load has just built.
		if (b && !panel.isLoaded()) {
			panel.load();
			pack();
		}

		super.setVisible(b);
	}

	public void hideDisplayTimeFields() {
		panel.hideDisplayTimeFields();
	}

	public long getDisplayTime() {
		return panel.getDisplayTime();
	}

	public RelativePeriod getRelativePeriod() {
		return panel.getRelativePeriod();
	}

	public TimeUnit getStartTimeUnit() {
		return panel.getStartTimeUnit();
	}

	public TimeUnit getEndTimeUnit() {
		return panel.getEndTimeUnit();
	}

	public Period getPeriod() {
		return panel.getPeriod();
	}

	public boolean updateDisplayTime(final long displayTime) {
		return panel.updateDisplayTime(displayTime);
	}

	public boolean updateRelativePeriod(final RelativePeriod relativePeriod) {
		return panel.updateRelativePeriod(relativePeriod);
	}

	public void setApplyListener(final ActionListener applyListener) {
		panel.setApplyListener(applyListener);
	}

	public void setManualDisplayTime(final long displayTime) {
		panel.setManualDisplayTime(displayTime);
	}

	public boolean setManualRelativePeriod(final RelativePeriod relativePeriod) {
		return panel.setManualRelativePeriod(relativePeriod);
	}

	public void resetRelativePeriod(final RelativePeriod relativePeriod) {
		panel.resetRelativePeriod(relativePeriod);
	}

	public boolean isRelativePeriodManual() {
		return panel.isRelativePeriodManual();
	}

	public boolean isRelativeStartManual() {
		return panel.isRelativeStartManual();
	}

	public boolean isRelativeEndManual() {
		return panel.isRelativeEndManual();
	}

	public boolean isManual() {
		return panel.isManual();
	}

	public void reset() {
		panel.reset();
	}

    /**
     * A dialog's owner is fixed at construction, so a different frame means disposing this dialog
     * and building a new one around the same panel; callers must keep the returned instance.
     */
    public SetTimesDialog updateOwner(final JFrame graphFrame) {
        if (getOwner() == graphFrame) return this;
        else {
            dispose();
            return new SetTimesDialog(graphFrame, panel, getTitle());
        }
    }

    public void today() {
        // Loads and packs as in setVisible, so today() works even before the dialog was ever
        // shown.
        if (!panel.isLoaded()){
            panel.load();
            pack();
        }
        panel.today();
    }
    
    public boolean isToday(){
    	return panel.isToday();
    }

	public void updateTimeZone() {
		// Does nothing until the panel has been loaded.
		if (panel.isLoaded()) panel.updateTimeZone();
	}
}
