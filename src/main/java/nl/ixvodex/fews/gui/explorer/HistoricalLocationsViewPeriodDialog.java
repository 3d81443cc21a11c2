/*
 * A modeless dialog for choosing the start and end of a historical locations view period, with two
 * date choosers whose spinners step by the given time step. OK and Apply both pass the current
 * choice to the listener set through setApplyListener; OK also closes the dialog. The listener
 * reads the chosen period back with getPeriod, and setPeriod lets the owner refresh the choosers
 * while the dialog stays open.
 */
package nl.ixvodex.fews.gui.explorer;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.TimeStep;

public class HistoricalLocationsViewPeriodDialog extends JDisposableDialog {
    private final JDateChooser startTimeChooser;
    private final JDateChooser endTimeChooser;
    /**
     * Null until setApplyListener is called, and the OK and Apply handlers call it without a
     * check, so it must be set before either button is used.
     */
    private ActionListener applyListener = null;

    /**
     * The listener runs before dispose, so it can still read the period from the choosers.
     */
    private void okButtonActionListener(ActionEvent actionEvent) {
        // The event's source is this dialog, so the listener can cast it and call getPeriod.
        applyListener.actionPerformed(new ActionEvent(this, 0, ""));
        this.dispose();
    }

    private void applyButtonListener(ActionEvent actionEvent) {
        applyListener.actionPerformed(new ActionEvent(this, 0, ""));
    }

    HistoricalLocationsViewPeriodDialog(Window owner, FastDateFormat dateFormat, TimeStep timeStep, Period viewPeriod) {
        super(owner, Dialog.ModalityType.MODELESS);
        setTitle(Messages.get("FewsExplorer.HistoricalLocationDialogTitle"));
        addWindowListener(new WindowClosingAdapter(e -> dispose()));
        // Each chooser gets its own spinner model, so changing one date does not move the other.
        final FewsSpinnerDateEditor startSpinnerDateEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeStep), dateFormat);
        final FewsSpinnerDateEditor endSpinnerDateEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(timeStep), dateFormat);
        this.endTimeChooser = new JDateChooser(null, null, dateFormat.toPattern(), endSpinnerDateEditor);
        endTimeChooser.setDateFormatString(dateFormat.toPattern());
        this.startTimeChooser = new JDateChooser(null, null, dateFormat.toPattern(), startSpinnerDateEditor);
        startTimeChooser.setDateFormatString(dateFormat.toPattern());
        endTimeChooser.setDate(viewPeriod.getEndDate());
        startTimeChooser.setDate(viewPeriod.getStartDate());
        final JLabel startLabel = new JLabel(Messages.get("FewsExplorer.HistoricalLocationStartTime"));
        final JLabel endLabel = new JLabel(Messages.get("FewsExplorer.HistoricalLocationEndTime"));


        final JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new FlowLayout());
        centerPanel.add(startLabel);
        centerPanel.add(startTimeChooser);
        centerPanel.add(endLabel);
        centerPanel.add(endTimeChooser);

        final JButtonPanel buttonPanel = new JButtonPanel(this.getRootPane());
        buttonPanel.addOkButton(this::okButtonActionListener);
        buttonPanel.addCancelButton(new WindowClosingAdapter(e -> dispose()));
        buttonPanel.addApplyButton(this::applyButtonListener);
        setLayout(new BorderLayout());
        add(centerPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        setResizable(false);
        pack();
    }

    public void setPeriod(Period viewPeriod) {
        startTimeChooser.setDate(viewPeriod.getStartDate());
        endTimeChooser.setDate(viewPeriod.getEndDate());
    }

    public void setApplyListener(ActionListener applyListener) {
        this.applyListener = applyListener;
    }

    /**
     * Both choosers must hold a date, as getTime is called on each. The period is built from the
     * chosen start and end in milliseconds.
     */
    public Period getPeriod() {
        long startTime = startTimeChooser.getDate().getTime();
        long endTime = endTimeChooser.getDate().getTime();
        return new Period(startTime, endTime);
    }
}
