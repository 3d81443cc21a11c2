/*
 * Edits a display time and, optionally, a period given as relative start and end offsets around
 * it, and reports changes to an apply listener. The constructor picks one of two modes. The Dialog
 * and Frame constructors build their own spinners in init and leave panel null; the Window
 * constructors wrap a SetTimesPanel and leave dateFormat and timeStep null. getPeriod,
 * getDisplayTime and setApplyListener test panel to choose a mode, while the other panel methods
 * assume a panel and the widget methods assume the spinners exist. OK and Apply both send an
 * "apply" ActionEvent to the listener set through setApplyListener; OK also sets amOk and disposes
 * the dialog.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.awt.Window;
import javax.swing.JFrame;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * A dialog that allows setting of a current from and to time
 */
public class SetTimesDialog extends JDialog
{
    private static final Messages MESSAGES =
        Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    private ActionListener applyListener = null;
    private Date systemTime = null;
    private static final String[] TIME_UNITS = {
        MESSAGES.getString("Global.Months"),
        MESSAGES.getString("Global.Weeks"),
        MESSAGES.getString("Global.Days"),
        MESSAGES.getString("Global.Hours"),
        MESSAGES.getString("Global.Minutes")
    };

    /**
     * Each entry is the number of seconds in the TIME_UNITS label at the same index, so one combo
     * box index selects both. A month is counted as 30 days, and the values are multiplied by 1000
     * where they are turned into milliseconds.
     */
    private static final long[] TIME_MULTIPLIERS = {
        30L * 24L * 3600L, // Month
        7L * 24L * 3600L, // Week
        24L * 3600L, // Day
        3600L, // Hours
        60L // Minutes
    };
    private JPanel timePanel;

    private JComboBox startTimeUnitComboBox;
    private JComboBox endTimeUnitComboBox;

    private JSpinner displayTimeSpinner;
    private JSpinner startSpinner;
    private JSpinner endSpinner;

    private JLabel displayTimeLabel;
    private JLabel startLabel;
    private JLabel endLabel;

    private JButtonPanel okCancelApplyButtonPanel;

    private SpinnerDateModel dateModel;

    private SpinnerNumberModel positiveModel;
    private SpinnerNumberModel negativeModel;

    private JButtonPanel resetButtonPanel;

    private boolean periodSelectable = true;
    private Object storedValueStartTimeUnit;
    private Object storedValueEndTimeUnit;
    private int oldStartIndex;
    private int oldEndIndex;
    /**
     * This is true only after OK; cancel and the window cross set it back to false.
     */
    private boolean amOk = false;
    private final SimpleDateFormat dateFormat;
    private final TimeStep timeStep;

    /**
     * A new dialog
     *
     * @param owner          owner dialog
     * @param dateFormat     a date format for the display time spinner
     * @param timeStep       the date time step for date selection
     * @param periodSelectable if true then both the display time and the period can be edited, otherwise only the display time can be edited
     */
    public SetTimesDialog(Dialog owner, boolean modal, SimpleDateFormat dateFormat, TimeStep timeStep, boolean periodSelectable)
    {
        super(owner, modal);
        // A null panel selects the widget mode in the methods that check it.
        this.panel = null;
        this.dateFormat = dateFormat;
        this.timeStep = timeStep;
        this.periodSelectable = periodSelectable;

        init();
    }

    /**
     * A new dialog
     *
     * @param owner      owner frame
     * @param dateFormat a date format for the display time spinner (e.g. HH:mm)
     * @param timeStep   the date time step for date selection
     * @param periodSelectable if true then both the display time and the period can be edited, otherwise only the display time can be edited
     */
    public SetTimesDialog(Frame owner, boolean modal, SimpleDateFormat dateFormat, TimeStep timeStep, boolean periodSelectable)
    {
        super(owner, modal);
        this.panel = null;
        this.dateFormat = dateFormat;
        this.timeStep = timeStep;
        this.periodSelectable = periodSelectable;

        init();
    }

    /**
     * Panel based dialog (grid display): a modeless dialog around a SetTimesPanel with manual and
     * relative start, display and end times. The other members hand on to the panel.
     */
    public SetTimesDialog(final Window owner, final DateFormat dateFormat, final String title)
    {
        // The format must be a FastDateFormat or a SimpleDateFormat. Any other kind is rebuilt
        // from its pattern and time zone with the default locale, which means it is cast to
        // SimpleDateFormat first.
        this(owner, new SetTimesPanel(dateFormat instanceof FastDateFormat ? (FastDateFormat) dateFormat
                : FastDateFormat.getInstance(((SimpleDateFormat) dateFormat).toPattern(), dateFormat.getTimeZone(), Locale.getDefault(), null)), title);
    }

    public SetTimesDialog(final Window owner, final SetTimesPanel panel, final String title)
    {
        // init is not called in this mode, so the spinners, combo boxes and date model stay null
        // and only the panel-delegating methods apply.
        super(owner, title, ModalityType.MODELESS);
        this.dateFormat = null;
        this.timeStep = null;
        this.panel = panel;

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // The window cross is routed to panel.cancel(). This listener does not dispose the dialog.
        addWindowListener(new WindowClosingAdapter(e -> panel.cancel()));

        setResizable(false);
    }

    /**
     * Initialize dialog.
     */
    private void init()
    {
        setTitle(MESSAGES.getString("SetTimesDialog.0"));
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(windowClosingAndCancelButtonListener);

        timePanel = new JPanel();
        timePanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 0.5;
        constraints.weighty = 0.5;
        constraints.anchor = GridBagConstraints.LINE_END;
        constraints.insets = new Insets(5, 5, 5, 5);

        // The date model snaps the display time to timeStep, so timeStep must be non-null in this
        // mode.
        dateModel = new CustomSpinnerModel();
        positiveModel = new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1);
        // The start offset is kept at or below zero and the end offset at or above zero, so the
        // period surrounds the display time. With the defaults -4 and 1 and the Hours unit, it
        // runs from four hours before the display time to one hour after it.
        negativeModel = new SpinnerNumberModel(-4, Integer.MIN_VALUE, 0, 1);

        // The start row is built only when the period is selectable. Otherwise startSpinner and
        // startTimeUnitComboBox stay null, and getPeriod, setPeriod, saveStartValues and reset
        // cannot be used.
        if (periodSelectable)
        {
            startLabel = new JLabel(MESSAGES.getString("Global.RelativeStartTime"));
            startSpinner = new JSpinner(negativeModel);
            startLabel.setLabelFor(startSpinner);

            startTimeUnitComboBox = new JComboBox(TIME_UNITS);

            // Index 3 is Hours in TIME_UNITS and TIME_MULTIPLIERS, and oldStartIndex mirrors it.
            startTimeUnitComboBox.setSelectedIndex(3);
            oldStartIndex = 3;

            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.fill = GridBagConstraints.NONE;
            timePanel.add(startLabel, constraints);

            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            timePanel.add(startSpinner, constraints);

            constraints.gridx = 2;
            constraints.gridy = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            timePanel.add(startTimeUnitComboBox, constraints);
        }

        displayTimeLabel = new JLabel(MESSAGES.getString("Global.DisplayTime"));
        displayTimeSpinner = new JSpinner(dateModel);

        // Apply label font to display time spinner
        Font font = UIManager.getFont("Label.font");
        // UIManager returns null when the look and feel has no such key, and then the spinner
        // keeps its own font.
        if (font != null)
            displayTimeSpinner.setFont(font);
        displayTimeLabel.setLabelFor(displayTimeSpinner);
        displayTimeLabel.getInputMap().remove(KeyStroke.getKeyStroke("ENTER"));

        resetButtonPanel = new JButtonPanel(getRootPane());
        resetButtonPanel.addButton(resetButtonActionListener, MESSAGES.getString("Global.Reset"), MESSAGES.getMnemonic("Global.Reset"));

        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.NONE;
        timePanel.add(displayTimeLabel, constraints);

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        timePanel.add(displayTimeSpinner, constraints);

        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        timePanel.add(resetButtonPanel, constraints);

        // The editor takes its pattern from dateFormat, so this mode needs a non-null format.
        displayTimeSpinner.setEditor(new JSpinner.DateEditor(displayTimeSpinner, dateFormat.toPattern()));

        if (periodSelectable)
        {
            endLabel = new JLabel(MESSAGES.getString("Global.RelativeEndTime"));
            endSpinner = new JSpinner(positiveModel);
            endLabel.setLabelFor(endSpinner);

            endTimeUnitComboBox = new JComboBox(TIME_UNITS);

            endTimeUnitComboBox.setSelectedIndex(3);
            oldEndIndex = 3;

            constraints.gridx = 0;
            constraints.gridy = 2;
            timePanel.add(endLabel, constraints);

            constraints.gridx = 1;
            constraints.gridy = 2;
            timePanel.add(endSpinner, constraints);

            constraints.gridx = 2;
            constraints.gridy = 2;
            timePanel.add(endTimeUnitComboBox, constraints);
        }

        okCancelApplyButtonPanel = new JButtonPanel(getRootPane());
        okCancelApplyButtonPanel.addOkButton(okButtonActionListener);
        okCancelApplyButtonPanel.addCancelButton(windowClosingAndCancelButtonListener);
        okCancelApplyButtonPanel.addApplyButton(applyButtonListener);

        constraints.gridx = 0;
        constraints.gridy = 3;
        // The button row spans all three columns. It is set last because constraints are reused
        // and the width would otherwise carry into the earlier rows.
        constraints.gridwidth = 3;
        timePanel.add(okCancelApplyButtonPanel, constraints);

        getContentPane().add(timePanel, BorderLayout.CENTER);

        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        addWindowListener(windowListener);
        setResizable(false);

        // pack sizes the dialog to whichever rows were built, which is one row fewer or three rows
        // fewer depending on periodSelectable.
        pack();
    }

    /**
     * @return true if the user has pressed OK button, false if the user has
     *         pressed the cancel button or the window cross
     */
    public boolean isOk()
    {
        return amOk;
    }

    /**
     * @return the period around the display time selected with the relative start and end time
     */
    public Period getPeriod()
    {
        if (panel != null) return panel.getPeriod();
        // Worked example: a start of -4 with Hours gives -4 * 3600 * 1000 = -14,400,000 ms, and an
        // end of 1 with Hours gives 3,600,000 ms.
        long multiplier = TIME_MULTIPLIERS[startTimeUnitComboBox.getSelectedIndex()];
        long timeStart = negativeModel.getNumber().longValue() * multiplier * 1000;
        multiplier = TIME_MULTIPLIERS[endTimeUnitComboBox.getSelectedIndex()];
        long timeEnd = positiveModel.getNumber().longValue() * multiplier * 1000;
        RelativePeriod relativePeriod = new RelativePeriod(timeStart, timeEnd);
        // The two offsets are handed to RelativePeriod together with the current spinner display
        // time, so the result moves with the display time.
        return relativePeriod.getPeriod(getDisplayTime());
    }

    /**
     * @return the selected display time in milliseconds
     */
    public long getDisplayTime()
    {
        if (panel != null) return panel.getDisplayTime();
        long timeMs = dateModel.getDate().getTime();
        return timeMs;
    }

    /**
     * Sets the time period to for instance the period and time that is
     * displayed in the TimeSeriesDisplay
     */
    public void setPeriod(Period period)
    {
        // This reverses getPeriod using the units currently selected, so the display time must be
        // set first. The integer division truncates toward zero: with a display time of 12:00, a
        // start of 08:30 and Hours, -12,600,000 / 3,600,000 gives -3.
        long multiplier = TIME_MULTIPLIERS[startTimeUnitComboBox.getSelectedIndex()];

        long start = (period.getStartTime() - getDisplayTime()) / (multiplier * 1000);

        multiplier = TIME_MULTIPLIERS[endTimeUnitComboBox.getSelectedIndex()];

        long end = (period.getEndTime() - getDisplayTime()) / (multiplier * 1000);

        // The counts are cast to int to fit the Integer models, so a long outside the int range
        // does not keep its value.
        negativeModel.setValue(Integer.valueOf((int) start));
        positiveModel.setValue(Integer.valueOf((int) end));

        // Selecting the item that is already selected leaves each unit unchanged. JComboBox still
        // fires an action event to any listeners.
        startTimeUnitComboBox.setSelectedItem(startTimeUnitComboBox.getSelectedItem());
        endTimeUnitComboBox.setSelectedItem(endTimeUnitComboBox.getSelectedItem());
    }

    /**
     * @param displayTime the display time in milliseconds
     */
    public void setDisplayTime(long displayTime)
    {
        // The value goes through CustomSpinnerModel.setValue, which moves an off-step time back to
        // the previous step time.
        dateModel.setValue(new Date(displayTime));
    }

    /**
     * @param systemTime the system time
     */
    public void setSystemTime(Date systemTime)
    {
        this.systemTime = systemTime;
    }

    public ActionListener getApplyListener()
    {
        return applyListener;
    }

    public void setApplyListener(ActionListener applyListener)
    {
        this.applyListener = applyListener;
        // In panel mode the listener is also given to the panel, so both paths notify the same
        // receiver.
        if (panel != null) panel.setApplyListener(applyListener);
    }

    /**
     * @return whether the user can edit the period
     */
    public boolean isPeriodSelectable()
    {
        return periodSelectable;
    }

    public void setPeriodSelectable(boolean periodSelectable)
    {
        // Changing this after construction does not add or remove the rows that init already
        // built.
        this.periodSelectable = periodSelectable;
    }

    public void setTitle(String title)
    {
        super.setTitle(title);
    }

    public void setDisplayTimeLabelText(String text)
    {
        displayTimeLabel.setText(text);
    }

    private ActionListener okButtonActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            // amOk is set before the listener runs, so a listener that reads isOk() on the source
            // dialog sees true.
            amOk = true;
            ActionEvent event = new ActionEvent(SetTimesDialog.this, 0, "apply");
            // An apply listener must have been set before OK or Apply is pressed, because it is
            // called without a null check.
            SetTimesDialog.this.applyListener.actionPerformed(event);

            dispose();
        }
    };

    private WindowListener windowClosingAndCancelButtonListener = new WindowAdapter()
    {
        public void windowClosing(WindowEvent e)
        {
            amOk = false;
            dispose();
        }
    };

    private ActionListener applyButtonListener = new ActionListener()
    {

        public void actionPerformed(ActionEvent e)
        {
            // Apply notifies the listener but keeps the dialog open and leaves amOk as it is.
            applyListener.actionPerformed(new ActionEvent(SetTimesDialog.this,
                                                          0, "apply"));
        }
    };

    private ActionListener resetButtonActionListener = new ActionListener()
    {

        public void actionPerformed(ActionEvent e)
        {
            resetValues();
        }
    };

    public void saveStartValues()
    {
        // This snapshot must be taken before the Reset button is used, since resetValues restores
        // exactly these values. It also needs the period rows, because it reads both spinners.
        storedValueStartTimeUnit = startSpinner.getValue();
        storedValueEndTimeUnit = endSpinner.getValue();
        storedIndexStartTimeUnitComboBox = startTimeUnitComboBox.getSelectedIndex();
        storedIndexEndTimeUnitComboBox = endTimeUnitComboBox.getSelectedIndex();
        savedValueDateModel = dateModel.getValue();
    }

    private int storedIndexStartTimeUnitComboBox;
    private int storedIndexEndTimeUnitComboBox;
    private Object savedValueDateModel;

    private void resetValues()
    {
        startSpinner.setValue(storedValueStartTimeUnit);
        endSpinner.setValue(storedValueEndTimeUnit);
        startTimeUnitComboBox.setSelectedIndex(storedIndexStartTimeUnitComboBox);
        endTimeUnitComboBox.setSelectedIndex(storedIndexEndTimeUnitComboBox);
        // The restored date goes through the model's setValue, so it is snapped to the time step
        // again.
        dateModel.setValue(savedValueDateModel);
    }


    private WindowAdapter windowListener = new WindowAdapter()
    {
        public void windowClosing(WindowEvent e)
        {
            amOk = false;
            dispose();
        }
    };

    /**
     * A date model that ties the display time to timeStep: values are read and written on step
     * times, and stepping follows timeStep when the minute field is the one being stepped.
     */
    private class CustomSpinnerModel extends SpinnerDateModel
    {
        public Object getNextValue()
        {
            Calendar cal = Calendar.getInstance();

            cal.setTime(getDate());
            // For the minute field one click moves a whole time step; for any other calendar field
            // it moves one unit of that field.
            if (getCalendarField() == Calendar.MINUTE)
                cal.setTimeInMillis(timeStep.nextTime(cal.getTimeInMillis()));
            else
                cal.add(getCalendarField(), 1);

            Date next = cal.getTime();
            // Returning null tells the spinner that there is no next value, which happens when the
            // end bound would be passed.
            return ((getEnd() == null) || (getEnd().compareTo(next) >= 0))
                   ? next : null;
        }

        public Object getPreviousValue()
        {
            Calendar cal = Calendar.getInstance();

            cal.setTime(super.getDate());
            if (getCalendarField() == Calendar.MINUTE)
                cal.setTimeInMillis(timeStep.previousTime(cal.getTimeInMillis()));
            else
            {
                // The date is snapped to the nearest step before one field unit is subtracted. The
                // result is therefore measured from a step time rather than from the raw value.
                cal.setTimeInMillis(timeStep.nearestTime(cal.getTimeInMillis()));
                cal.add(getCalendarField(), -1);
            }

            Date prev = cal.getTime();
            return ((getEnd() == null) || (getEnd().compareTo(prev) <= 0))
                   ? prev : null;
        }

        public Date getDate()
        {
            return (Date) getValue();
        }

        public Object getValue()
        {
            Date date = super.getDate();

            // Reading snaps an off-step value back to the previous step time, so callers never see
            // a value between steps.
            if (!timeStep.isValidTime(date.getTime()))
                date = new Date(timeStep.previousTime(date.getTime()));

            return date;
        }

        public void setValue(Object value)
        {
            // A null or non-Date value is rejected with IllegalArgumentException instead of being
            // stored.
            if ((value != null) && (value instanceof Date))
            {
                Date date = (Date) value;

                if (!timeStep.isValidTime(date.getTime()))
                    date = new Date(timeStep.previousTime(date.getTime()));

                super.setValue(date);
            }
            else
                throw new IllegalArgumentException("null value");
        }
    }

    /**
     * This is null in widget mode and fixed for the life of the dialog.
     */
    private final SetTimesPanel panel;

    @Override
    public void setVisible(final boolean b)
    {
        // The panel is loaded lazily on the first show, and pack runs afterwards because loading
        // changes the size of the content.
        if (panel != null && b && !panel.isLoaded())
        {
            panel.load();
            pack();
        }
        super.setVisible(b);
    }

    /**
     * Panel mode only: this method and the delegating methods after it use panel without a null
     * check, so they need a dialog built by a Window constructor.
     */
    public void hideDisplayTimeFields()
    {
        panel.hideDisplayTimeFields();
    }

    public RelativePeriod getRelativePeriod()
    {
        return panel.getRelativePeriod();
    }

    public boolean updateDisplayTime(final long displayTime)
    {
        return panel.updateDisplayTime(displayTime);
    }

    public boolean updateRelativePeriod(final RelativePeriod relativePeriod)
    {
        return panel.updateRelativePeriod(relativePeriod);
    }

    public void setManualDisplayTime(final long displayTime)
    {
        panel.setManualDisplayTime(displayTime);
    }

    public boolean setManualRelativePeriod(final RelativePeriod relativePeriod)
    {
        return panel.setManualRelativePeriod(relativePeriod);
    }

    public void resetRelativePeriod(final RelativePeriod relativePeriod)
    {
        panel.resetRelativePeriod(relativePeriod);
    }

    public boolean isRelativePeriodManual()
    {
        return panel.isRelativePeriodManual();
    }

    public boolean isRelativeStartManual()
    {
        return panel.isRelativeStartManual();
    }

    public boolean isRelativeEndManual()
    {
        return panel.isRelativeEndManual();
    }

    public boolean isManual()
    {
        return panel.isManual();
    }

    public void reset()
    {
        panel.reset();
    }

    public SetTimesDialog updateOwner(final JFrame graphFrame)
    {
        // When the owner differs, this dialog is disposed and a new one wraps the same panel, so
        // the caller must keep the returned instance.
        if (getOwner() == graphFrame) return this;
        dispose();
        return new SetTimesDialog(graphFrame, panel, getTitle());
    }

    public void today()
    {
        // The panel is loaded first so that today() acts on initialised fields even if the dialog
        // has never been shown.
        if (!panel.isLoaded())
        {
            panel.load();
            pack();
        }
        panel.today();
    }

    public boolean isToday()
    {
        return panel.isToday();
    }

    public void updateTimeZone()
    {
        // An unloaded panel is skipped here; it will pick up the time zone when it loads.
        if (panel.isLoaded()) panel.updateTimeZone();
    }
}
