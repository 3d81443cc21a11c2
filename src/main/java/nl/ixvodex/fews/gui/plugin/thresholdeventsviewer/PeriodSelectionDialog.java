/*
 * Shows a small dialog with two date-time spinners for a start and an end time and hands the
 * chosen period back to its caller. The constructor builds the whole window, so the spinner models
 * exist before any public method runs. OK and Apply both go through apply, which first requires
 * the start to lie strictly before the end and then notifies the optional apply listener. Only a
 * successful OK clears the canceled flag, while Cancel and closing the window set it and dispose,
 * so callers check isCanceled before reading getPeriod.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

/**
 * Dialog window that allows user to input
 * start time and end time.
 * <p>User's input is available through {@link #getPeriod()}.
 */
public class PeriodSelectionDialog extends JDisposableDialog {
    /**
     * Optional callback run by apply after the period check passes; while null, OK and Apply only
     * validate.
     */
    private ActionListener applyListener = null;

    private JSpinner startTimeSpinner = null;
    private JSpinner endTimeSpinner = null;
    private SpinnerDateModel startTimeModel = null;
    private SpinnerDateModel endTimeModel = null;

    /**
     * Starts as true so a dialog disposed without a successful OK reports itself as canceled.
     */
    private boolean canceled = true;

    public PeriodSelectionDialog(final Frame owner, final boolean modal) {
        super(owner, modal);
        init();
    }

    /**
     * An invalid period keeps the dialog open for correction; canceled is cleared only after the
     * check and the listener have both run.
     */
    private void okButtonActionListener() {
        if (!apply()) return;
        canceled = false;
        dispose();
    }

    private void windowClosingAndCancelButtonListener() {
        canceled = true;
        dispose();
    }

    /**
     * Returns false without notifying anyone when the check fails. The event has this dialog as
     * its source and "apply" as its command, so a listener can read getPeriod from it. The Apply
     * button ignores the result, so an invalid period there simply does nothing.
     */
    private boolean apply() {
        if (!checkPeriod()) return false;
        if (applyListener != null)
            applyListener.actionPerformed(new ActionEvent(this, 0, "apply"));
        return true;
    }

    /**
     * Strict comparison in milliseconds: a start of 10:00:00 and an end of 10:00:00 gives false,
     * so a zero-length period is rejected.
     */
    private boolean checkPeriod() {
        return startTimeModel.getDate().getTime() < endTimeModel.getDate().getTime();
    }

    private void windowClosingListener() {
        canceled = true;
        dispose();
    }

    private void init() {
        setTitle(Messages.get("PeriodSelectionDialog.Title"));
        // Closing is routed through the window listener instead of the default action, so the
        // canceled flag is set before the window is disposed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(e -> windowClosingAndCancelButtonListener()));
        final JPanel rootPanel = new JPanel(new BorderLayout());
        rootPanel.add(getPeriodPanel(), BorderLayout.CENTER);

        // Add button panel
        final JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new BorderLayout());
        final JButtonPanel jButtonPanel = new JButtonPanel(getRootPane());
        jButtonPanel.addOkButton(e -> okButtonActionListener());
        jButtonPanel.addCancelButton(new WindowClosingAdapter(e -> windowClosingAndCancelButtonListener()));
        jButtonPanel.addApplyButton(e -> apply());
        jButtonPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        rootPanel.add(jButtonPanel, BorderLayout.SOUTH);

        setContentPane(rootPanel);

        // Set default behaviour.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(e -> windowClosingListener()));
        setResizable(false);
        pack();
        WindowUtils.centerToOwner(this);
    }

    private JPanel getPeriodPanel() {
        final JPanel periodPanel = new JPanel();
        periodPanel.setLayout(new BorderLayout());
        final JLabel panelNameLabel = MnemonicUtils.createLabel(Messages.get("PeriodSelectionDialog.SelectPeriod"));
        panelNameLabel.setBorder(new EmptyBorder(5, 5, 0, 5));

        // The no-argument models start at the current time with no lower or upper bound; setPeriod
        // replaces their values.
        startTimeModel = new SpinnerDateModel();
        endTimeModel = new SpinnerDateModel();

        final JLabel startTimeLabel = MnemonicUtils.createLabel(Messages.get("PeriodSelectionDialog.StartTime"));
        final JLabel endTimeLabel = MnemonicUtils.createLabel(Messages.get("PeriodSelectionDialog.EndTime"));
        startTimeSpinner = new JSpinner(startTimeModel);
        endTimeSpinner = new JSpinner(endTimeModel);
        startTimeLabel.setLabelFor(startTimeSpinner);
        endTimeLabel.setLabelFor(endTimeSpinner);
        final Font font = UIManager.getFont("Label.font");
        if (font != null) {
            startTimeSpinner.setFont(font);
            endTimeSpinner.setFont(font);
        }
        startTimeLabel.getInputMap().remove(KeyStroke.getKeyStroke("ENTER"));
        endTimeLabel.getInputMap().remove(KeyStroke.getKeyStroke("ENTER"));

        final JSpinner.DateEditor startTimeEditor = new JSpinner.DateEditor(startTimeSpinner, "yyyy-MM-dd HH:mm:ss");
        startTimeSpinner.setEditor(startTimeEditor);
        final JSpinner.DateEditor endTimeEditor = new JSpinner.DateEditor(endTimeSpinner, "yyyy-MM-dd HH:mm:ss");
        endTimeSpinner.setEditor(endTimeEditor);

        final JPanel timePickerPanel = new JPanel();
        timePickerPanel.setLayout(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();

        // One row of four cells: start label, start spinner, end label, end spinner. Labels keep
        // their size and sit at the end of their cell, spinners stretch horizontally, and equal
        // weights share any extra space.
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.anchor = GridBagConstraints.LINE_END;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridx = 0;
        c.gridy = 0;
        c.fill = (GridBagConstraints.NONE);
        timePickerPanel.add(startTimeLabel, c);
        c.gridx = 1;
        c.gridy = 0;
        c.fill = (GridBagConstraints.HORIZONTAL);
        timePickerPanel.add(startTimeSpinner, c);
        c.gridx = 2;
        c.gridy = 0;
        c.fill = (GridBagConstraints.NONE);
        timePickerPanel.add(endTimeLabel, c);
        c.gridx = 3;
        c.gridy = 0;
        c.fill = (GridBagConstraints.HORIZONTAL);
        timePickerPanel.add(endTimeSpinner, c);

        periodPanel.add(SwingUtils.alignVertical(panelNameLabel, timePickerPanel), BorderLayout.CENTER);
        return periodPanel;
    }

    /**
     * Returns <code>true</code> if dialog was canceled either using window close button or
     * by pressing 'Cancel' button.
     *
     * @return <code>true</code> if dialog was canceled either using window close button or
     *         by pressing 'Cancel' button.
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Builds a new Period from the current model values whether or not the dialog was canceled or
     * the check passed.
     */
    public Period getPeriod() {
        return new Period(startTimeModel.getDate(), endTimeModel.getDate());
    }

    /**
     * period must be non-null; its dates go straight into the models without the start-before-end
     * check, which runs only on OK or Apply.
     */
    public void setPeriod(Period period) {
        startTimeModel.setValue(period.getStartDate());
        endTimeModel.setValue(period.getEndDate());
    }

    /**
     * The new editors take the pattern and time zone of the given format; only the display
     * changes, and the models keep the same instants. The window is packed again because a new
     * pattern can change the spinners' preferred widths.
     */
    public void setDateTimeFormat(SimpleDateFormat dateFormat) {
        Arguments.require.notNull(dateFormat);
        JSpinner.DateEditor editor = new JSpinner.DateEditor(startTimeSpinner, dateFormat.toPattern());
        editor.getFormat().setTimeZone(dateFormat.getTimeZone());
        startTimeSpinner.setEditor(editor);
        editor = new JSpinner.DateEditor(endTimeSpinner, dateFormat.toPattern());
        editor.getFormat().setTimeZone(dateFormat.getTimeZone());
        endTimeSpinner.setEditor(editor);
        pack();
    }

    public ActionListener getApplyListener() {
        return applyListener;
    }

    public void setApplyListener(ActionListener applyListener) {
        this.applyListener = applyListener;
    }
}
