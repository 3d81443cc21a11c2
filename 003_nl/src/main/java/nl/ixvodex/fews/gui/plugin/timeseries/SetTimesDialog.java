/*
 * Wraps a SetTimesPanel in a modeless, non-resizable dialog and passes nearly every query, update,
 * listener and reset call straight through to that panel, so all time state lives in the panel.
 * The panel is loaded lazily the first time the dialog is shown. Closing the window cancels the
 * panel instead of disposing the dialog. Because the panel can outlive a dialog, updateOwner can
 * rebuild the dialog around the same panel under a new frame and keep what the user entered.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.WindowClosingAdapter;

public final class SetTimesDialog extends JDisposableDialog {

	/**
	 * Holds all the dialog's state; updateOwner hands the same instance to a replacement dialog.
	 */
	private final SetTimesPanel panel;

	public SetTimesDialog(final Window owner, final FastDateFormat format, final String title) {
		this(owner, new SetTimesPanel(format), title);
	}

	public SetTimesDialog(final Window owner, final SetTimesPanel panel, final String title) {
		super(owner, title, Dialog.ModalityType.MODELESS);
		this.panel = panel;
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		// Closing from the window decoration does nothing by itself; the listener below turns it
		// into panel.cancel(), so the panel decides what closing means.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowClosingAdapter(l -> panel.cancel()));
		setResizable(false);
	}

	@Override
	public void setVisible(final boolean visible) {
		// Loading waits until the first show, and pack() runs after it so the dialog is sized to
		// the loaded contents; later shows skip both steps.
		if (visible && !panel.isLoaded()) {
			panel.load();
			pack();
		}
		super.setVisible(visible);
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

	public void setStartTimeUnit(final TimeUnit timeUnit) {
		panel.setStartTimeUnit(timeUnit);
	}

	public TimeUnit getEndTimeUnit() {
		return panel.getEndTimeUnit();
	}

	public void setEndTimeUnit(final TimeUnit timeUnit) {
		panel.setEndTimeUnit(timeUnit);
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

	public void updateFrom(final SetTimesDialog dialog) {
		// Reads the other dialog's private panel field, which Java allows between instances of the
		// same class.
		panel.updateFrom(dialog.panel);
	}

	public void setApplyListener(final ActionListener applyListener) {
		panel.setApplyListener(applyListener);
	}

	public void addApplyListener(final ActionListener applyListener) {
		panel.addApplyListener(applyListener);
	}

	public void setSaveListener(final ActionListener saveListener) {
		panel.setSaveListener(saveListener);
	}

	public void addSaveListener(final ActionListener saveListener) {
		panel.addSaveListener(saveListener);
	}

	public void fireApplyActionEvent() {
		panel.fireApplyActionEvent();
	}

	public void fireSaveActionEvent() {
		panel.fireSaveActionEvent();
	}

	public void setManualDisplayTime(long displayTime) {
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

	public boolean isDisplayTimeManual() {
		return panel.isDisplayTimeManual();
	}

	public boolean isManual() {
		return panel.isManual();
	}

	public void reset() {
		panel.reset();
	}

	public SetTimesDialog updateOwner(JFrame jFrame) {
		// An AWT window's owner is fixed when it is built, so a different frame means disposing
		// this dialog and building a new one around the same panel and title; callers must keep
		// the returned instance. With the same frame, this dialog is returned unchanged.
		if (getOwner() == jFrame) {
			return this;
		} else {
			dispose();
			return new SetTimesDialog(jFrame, panel, getTitle());
		}
	}

	public void today() {
		panel.today();
	}

	public boolean isToday() {
		return panel.isToday();
	}

	public void updateTimeZone() {
		// Does nothing until the panel has been loaded by the first show.
		if (panel.isLoaded())
			panel.updateTimeZone();
	}
}
