/*
 * Lets a user edit a display time and a start and end time relative to it, and keeps a committed
 * copy of that choice in displayTime, relativePeriod, period and three manual flags. Widgets are
 * built lazily by load(); before that, the update and set methods only change the committed
 * fields, and load() later copies those fields into the widgets. Edits in the widgets stay pending
 * until apply() turns them into a new relative period and notifies the apply listener, while
 * cancel() copies the committed state back into the widgets. Programmatic widget changes run while
 * the disableEvents guard is set, and the listeners and setManual return early while it is set, so
 * code-driven updates do not come back as user edits. update() places start and end dates at the
 * display chooser's date plus an offset, so the display chooser must hold the anchor before start
 * or end is redrawn.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public final class SetTimesPanel extends JPanel {
    private static final Logger log = LogManager.getLogger();
    private static final Messages MESSAGES = Messages.initLanguage(SetTimesPanel.class.getPackage().getName(), "messages");

    /**
     * Combo box items are added in this order, so a combo index is also an index into this array;
     * spinner counts are multiplied or divided by the selected unit's getMinimumMillis().
     */
    private static final TimeUnit[] TIME_UNITS = {
        TimeUnit.YEAR,
        TimeUnit.MONTH,
        TimeUnit.WEEK,
        TimeUnit.DAY,
        TimeUnit.HOUR,
        TimeUnit.MINUTE
    };

    private final JCheckBox startCheckBox = new JCheckBox(MESSAGES.getString("Global.StartTime"));
    private final JSpinner startSpinner = new JSpinner();
    private JDateChooser startDateChooser = null;
    private final JComboBox startTimeUnitComboBox = new JComboBox();

    private final JCheckBox displayTimeCheckBox = new JCheckBox(MESSAGES.getString("Global.DisplayTime"));
    private JDateChooser displayTimeChooser = null;

    private final JCheckBox endCheckBox = new JCheckBox(MESSAGES.getString("Global.EndTime"));
    private final JSpinner endSpinner = new JSpinner();
    private JDateChooser endDateChooser = null;
    private final JComboBox endTimeUnitComboBox = new JComboBox();

    private final FastDateFormat dateFormat;

    private JPanel startFields = null;
    private JPanel endFields = null;
    private JPanel displayTimeFields;

    /**
     * Read only in load(), so hideDisplayTimeFields() has an effect only when called before the
     * panel is loaded.
     */
    private boolean hideDisplayTimeFields = false;

    private boolean displayTimeManual = false;

    /**
     * Last time passed to updateDisplayTime, stored even when the display time is manual; today()
     * builds its day from it.
     */
    private volatile long defaultDisplayTime = Long.MIN_VALUE;
    /**
     * The committed state is volatile so the getters can be read off the event thread; several of
     * the methods that change it assert the event dispatch thread.
     */
    private volatile long displayTime = Long.MIN_VALUE;
    private volatile boolean startManual = false;
    private volatile boolean endManual = false;
    private volatile RelativePeriod relativePeriod = RelativePeriod.NEVER;
    private volatile Period period = Period.NEVER;

    private ActionListener applyListener = null;
    /**
     * Set while the code itself changes widgets; listeners and setManual do nothing while it is
     * set.
     */
    private final AutoOff disableEvents = new AutoOff();

    /**
     * Compares dates only when a start or end box is ticked, and then compares both chooser dates,
     * so with one box ticked the unticked chooser's current date still counts. Returns false after
     * warning the user, and apply() then commits nothing.
     */
    private boolean validatePeriod() {
        if ( ! (startCheckBox.isSelected() || endCheckBox.isSelected()))
            return true;
        if (startDateChooser.getDate().getTime() <= endDateChooser.getDate().getTime())
            return true;

        JOptionPane.showMessageDialog(App.getMainWindow(),"Start time should not be after end time",
                "Start time after end time", JOptionPane.WARNING_MESSAGE);
        return false;
    }

    /**
     * Throws away pending widget edits: flags first, then the display chooser, and only then start
     * and end, because their dates are placed relative to the display chooser. Hides the
     * containing window afterwards.
     */
    void cancel() {
        setManual(startCheckBox, startSpinner, startTimeUnitComboBox, startManual);
        setManual(displayTimeCheckBox, displayTimeChooser, displayTimeManual);
        setManual(endCheckBox, endSpinner, endTimeUnitComboBox, endManual);
        update(displayTimeChooser, displayTime);
        update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
        update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());
        WindowUtils.getContainingWindow(this).setVisible(false);
    }

    /**
     * Commits the widgets: a ticked start or end becomes chooser date minus display time, an
     * unticked one keeps its committed offset; display 12:00 with start chooser 06:00 gives a
     * relative start of minus six hours. The widgets are then redrawn from the committed values,
     * which truncates spinner counts to whole units, and the apply listener receives an "apply"
     * event.
     */
    private void apply() {
        if (!validatePeriod())
            return;

        displayTimeManual = displayTimeCheckBox.isSelected();
        startManual = startCheckBox.isSelected();
        endManual = endCheckBox.isSelected();
        // The display chooser is read only when ticked, and the start and end offsets below are
        // measured from this value.
        if (displayTimeManual)
            displayTime = displayTimeChooser.getDate().getTime();
        this.relativePeriod = RelativePeriod.create(
                startManual ? startDateChooser.getDate().getTime() - this.displayTime : relativePeriod.getRelativeStartTime(),
                endManual ? endDateChooser.getDate().getTime() - this.displayTime : relativePeriod.getRelativeEndTime()
        );

        this.period = relativePeriod.toPeriod(this.displayTime);

        update(displayTimeChooser, displayTime);
        update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
        update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());

        applyListener.actionPerformed(new ActionEvent(SetTimesPanel.this, 0, "apply"));
    }

    /**
     * Builds no widgets; they are created later by load().
     */
    SetTimesPanel(final FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public boolean isLoaded() {
        return startDateChooser != null;
    }

    /**
     * The assertion allows a single run. Rows are added top to bottom as start, display time, end
     * and then the buttons, because each init method adds its own row. Committed values are then
     * pushed into the new widgets, and only true manual flags are applied, since the init methods
     * leave every row unticked.
     */
    public void load() {
        assert !isLoaded();
        setLayout(new VerticalLayout());
        startDateChooser = createDateChooser(dateFormat);
        displayTimeChooser = createDateChooser(dateFormat);
        endDateChooser = createDateChooser(dateFormat);

        startFields = initRelativeTimeFields(startCheckBox, startSpinner, startDateChooser, startTimeUnitComboBox);
        displayTimeFields = initDisplayTime();
        displayTimeFields.setVisible(!hideDisplayTimeFields);
        endFields = initRelativeTimeFields(endCheckBox, endSpinner, endDateChooser, endTimeUnitComboBox);

        initButtonPanel();

        // display time is the anchor
        // we need to shift it first, before we calculate start and end times

        final long offset = displayTime - displayTimeChooser.getDate().getTime();
        // Start and end choosers move by the same amount as the display chooser, keeping their
        // distance to it, before the spinners overwrite them from relativePeriod.
        update(displayTimeChooser, displayTime);
        update(startDateChooser, startDateChooser.getDate().getTime() + offset);
        update(endDateChooser, endDateChooser.getDate().getTime() + offset);

        update(startSpinner, startDateChooser    , startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
        update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());

        if (startManual) setManual(startCheckBox, startSpinner, startTimeUnitComboBox, startManual);
        if (displayTimeManual) setManual(displayTimeCheckBox, displayTimeChooser, true);
        if (endManual) setManual(endCheckBox, endSpinner, endTimeUnitComboBox, endManual);
    }

    /**
     * Reset calls reset(), which notifies the listener itself when something was manual, and then
     * sends a reset event of its own. OK applies and hides the window; Cancel calls cancel();
     * Apply commits but leaves the window open.
     */
    private void initButtonPanel() {
        final JButtonPanel panel = new JButtonPanel(getRootPane());
        panel.addButton(event -> {
            reset();
            applyListener.actionPerformed(new ActionEvent(SetTimesPanel.this, 0, "reset"));
        }, MESSAGES.getString("Global.Reset"), MESSAGES.getMnemonic("Global.Reset"));
        panel.addOkButton(event -> {
            apply();
            WindowUtils.getContainingWindow(this).setVisible(false);
        });
        panel.addCancelButtonWithoutEscKeyStroke(event -> cancel());
        panel.addApplyButton(event -> apply());
        add(panel);
    }

    /**
     * Builds the display-time row; moving the display date drags the start and end choosers along
     * with it.
     */
    private JPanel initDisplayTime() {
        displayTimeCheckBox.setPreferredSize(new Dimension(150, displayTimeCheckBox.getPreferredSize().height));
        displayTimeCheckBox.addActionListener(new ActionListenerDecorator(event ->
                setManual(displayTimeCheckBox, displayTimeChooser, displayTimeCheckBox.isSelected())
        ));
        displayTimeChooser.addPropertyChangeListener("date", event -> {
            if (disableEvents.isSet())
                return;
            // The delta between new and old date shifts start and end by the same amount, so their
            // offsets from the display time stay fixed; moving the display one day later moves
            // both one day later.
            final long offset = ((Date)event.getNewValue()).getTime() - ((Date)event.getOldValue()).getTime();
            update(startDateChooser, startDateChooser.getDate().getTime() + offset);
            update(endDateChooser, endDateChooser.getDate().getTime() + offset);
            setManual(displayTimeCheckBox, displayTimeChooser, true);
        });

        ((JSpinner.DefaultEditor)((JSpinnerDateEditor)displayTimeChooser.getDateEditor().getUiComponent()).getEditor()).
            getTextField().addMouseListener(new MouseClickedAdapter( event ->
                setManual(displayTimeCheckBox, displayTimeChooser, true)
        ));

        // Starts unticked with its text field disabled; a click on that field ticks it again
        // through the mouse listener above.
        setManual(displayTimeCheckBox, displayTimeChooser, false);

        JButton button = new JButton(MESSAGES.getString("Global.Today"));
        // Today commits at once through today() and sends a "today" event, without going through
        // apply() or its validation.
        button.addActionListener(new ActionListenerDecorator(event -> {
            today();
            applyListener.actionPerformed(new ActionEvent(SetTimesPanel.this, 0, "today"));
        }));

        final JPanel panel = SwingUtils.alignHorizontal(displayTimeCheckBox, displayTimeChooser, button);
        add(panel);
        return panel;
    }

    /**
     * Builds one start or end row; the spinner holds a count of the selected unit and the chooser
     * holds display time plus that count times the unit's millis.
     */
    private JPanel initRelativeTimeFields(final JCheckBox checkBox,
                                          final JSpinner spinner,
                                          final JDateChooser chooser,
                                          final JComboBox comboBox) {
        for (TimeUnit unit : TIME_UNITS)
            comboBox.addItem(unit.getLocaleName());
        // Rows default to days.
        comboBox.setSelectedIndex(ObjectArrayUtils.indexOfReference(TIME_UNITS, TimeUnit.DAY ));

        // Changing the unit keeps the spinner count and moves the chooser: a count of -3 with DAY
        // gives display time minus three times DAY's getMinimumMillis().
        comboBox.addActionListener(event -> {
            if (disableEvents.isSet())
                return;
            setManual(checkBox, spinner, comboBox, true);
            update(
                    chooser,
                    displayTimeChooser.getDate().getTime() + ((Number) spinner.getValue()).longValue() * TIME_UNITS[comboBox.getSelectedIndex()].getMinimumMillis());
        });

        checkBox.addActionListener(new ActionListenerDecorator(event -> {
            if (disableEvents.isSet())
                return;
            // Unticking also recomputes the chooser from the spinner, so the pending date matches
            // the count even though apply() uses the committed offset for an unticked row.
            setManual(checkBox, spinner, comboBox, checkBox.isSelected());
            update(
                    chooser,
                    displayTimeChooser.getDate().getTime() + ((Number) spinner.getValue()).longValue() * TIME_UNITS[comboBox.getSelectedIndex()].getMinimumMillis());
        }));
        checkBox.setPreferredSize(new Dimension(150, checkBox.getPreferredSize().height));

        ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().addMouseListener(new MousePressedAdapter(event ->
            setManual(checkBox, spinner, comboBox, true)
        ));

        // Any spinner step ticks the row and moves the chooser the same way.
        spinner.addChangeListener(event -> {
            if (disableEvents.isSet())
                return;

            setManual(checkBox, spinner, comboBox, true);
            update(
                    chooser,
                    displayTimeChooser.getDate().getTime() + ((Number) spinner.getValue()).longValue() * TIME_UNITS[comboBox.getSelectedIndex()].getMinimumMillis());
        });

        // A typed date is turned back into an offset; update() truncates the spinner count toward
        // zero but restores the exact date, so minus 36 hours with DAY shows -1 while the chooser
        // keeps minus 36 hours.
        chooser.addPropertyChangeListener("date", event -> {
            if (disableEvents.isSet())
                return;
            setManual(checkBox, spinner, comboBox, true);
            update(spinner, chooser, comboBox, chooser.getDate().getTime() - displayTimeChooser.getDate().getTime());
        });

        comboBox.addMouseListener(new MousePressedAdapter(event ->
                setManual(checkBox, spinner, comboBox, true)
        ));

        // The chooser's second child component is removed and the spinner is inserted first, sized
        // like the removed component, so count and date sit inside one chooser.
        final Component component = chooser.getComponents()[1];
        spinner.setPreferredSize(component.getPreferredSize());
        chooser.remove(component);
        chooser.add(spinner, 0);

        setManual(checkBox, spinner, comboBox, false);

        final JPanel panel = SwingUtils.alignHorizontal(checkBox, chooser, comboBox);
        add(panel);
        return panel;
    }

    /**
     * The pattern is passed to the constructor and set again with setDateFormatString.
     */
    private static JDateChooser createDateChooser(FastDateFormat dateFormat) {
        final JDateChooser chooser = new JDateChooser(null, null, dateFormat.toPattern(), new FewsSpinnerDateEditor(new SpinnerDateModel(), dateFormat));
        chooser.setDateFormatString(dateFormat.toPattern());
        return chooser;
    }

    /**
     * Does nothing while the guard is set, so calls made from inside a code-driven update leave
     * the row as it is. The checkbox is changed under the guard so its own listener does not
     * recompute the chooser. Only the spinner's text field and the combo box are enabled or
     * disabled.
     */
    private void setManual(JCheckBox checkBox, JSpinner spinner, JComboBox comboBox, boolean manual) {
        if (disableEvents.isSet())
            return;
        try (AutoOff off = disableEvents.set()) {
            checkBox.setSelected(manual);
            ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setEnabled(manual);
            comboBox.setEnabled(manual);
        }
    }

    /**
     * Display-row variant: ticks the box and enables the date text field inside the chooser, with
     * the same guard rule.
     */
    private void setManual(JCheckBox checkBox, JDateChooser chooser, boolean manual) {
        if (disableEvents.isSet())
            return;

        try (AutoOff off = disableEvents.set()) {
            checkBox.setSelected(manual);
            ((JSpinner.DefaultEditor) ((JSpinnerDateEditor) chooser.getDateEditor().getUiComponent()).getEditor()).getTextField().setEnabled(manual);
        }
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public RelativePeriod getRelativePeriod() {
        return relativePeriod;
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * Returns true only when the committed display time changed. A manual display time is never
     * moved, but the value is still stored in defaultDisplayTime. Widgets are shifted only when
     * loaded and the box is unticked, so a pending manual edit is left alone; period is recomputed
     * whenever true is returned.
     */
    public boolean updateDisplayTime( long time ) {
        assert ThreadUtils.isEventDispatchThread();
        defaultDisplayTime = time;
        if (displayTime == time)
            return false;
        if (displayTimeManual)
            return false;

        if (isLoaded()  && !displayTimeCheckBox.isSelected()) {
            final long offset = time - displayTimeChooser.getDate().getTime();
            update(displayTimeChooser, time);
            update(startDateChooser, startDateChooser.getDate().getTime() + offset);
            update(endDateChooser, endDateChooser.getDate().getTime() + offset);
        }
        displayTime = time;
        period = relativePeriod.toPeriod(displayTime);
        return true;
    }

    /**
     * An end counts as changed only when it is not committed manual and its offset differs; its
     * widgets are redrawn only if loaded and not ticked. If no end counts, returns false and keeps
     * the stored period; otherwise the whole new period is stored and period recomputed against
     * displayTime.
     */
    public boolean updateRelativePeriod( RelativePeriod period ) {
        assert ThreadUtils.isEventDispatchThread();
        if (relativePeriod.equals(period))
            return false;
        boolean updated = false;
        if (!startManual && relativePeriod.getRelativeStartTime() != period.getRelativeStartTime()) {
            if (isLoaded() && !startCheckBox.isSelected())
                update(startSpinner, startDateChooser, startTimeUnitComboBox, period.getRelativeStartTime());
            updated = true;
        }
        if (!endManual && relativePeriod.getRelativeEndTime() != period.getRelativeEndTime()) {
            if (isLoaded() && !endCheckBox.isSelected())
                update(endSpinner, endDateChooser, endTimeUnitComboBox, period.getRelativeEndTime());
            updated = true;
        }
        if (!updated) return false;
        relativePeriod = period;
        this.period = relativePeriod.toPeriod(displayTime);
        return true;
    }

    /**
     * Sets a date under the guard so the chooser's date listener does not treat it as a user edit.
     */
    private void update(JDateChooser dc, final long time) {
        try (AutoOff off = disableEvents.set()) {
            dc.setDate(new Date(time));
        }
    }

    /**
     * The spinner shows time divided by the unit's millis with Java's truncating long division;
     * the chooser is placed at the display chooser's current date plus the exact offset, so
     * callers set the display chooser first.
     */
    private void update(
        JSpinner spinner, JDateChooser dc, JComboBox comboBox, final long time) {
        TimeUnit unit = TIME_UNITS[comboBox.getSelectedIndex()];
        try (AutoOff off = disableEvents.set()) {
            spinner.setValue(time / unit.getMinimumMillis());
            dc.setDate(new Date(displayTimeChooser.getDate().getTime() + time));
        }
    }

    /**
     * Must be set before apply(), reset(), the Reset button or the Today button run, since they
     * call it without checking for null.
     */
    public void setApplyListener(final ActionListener applyListener) {
        this.applyListener = applyListener;
    }

    /**
     * Does nothing and sends no event when nothing is manual. Clears the ticks and the flags but
     * keeps displayTime and relativePeriod; widget values are not redrawn here.
     */
    void reset() {
        assert ThreadUtils.isEventDispatchThread();
        if (!startManual && !displayTimeManual && !endManual)
            return;
        if (isLoaded()) {
            setManual(startCheckBox, startSpinner, startTimeUnitComboBox, false);
            setManual(endCheckBox, endSpinner, endTimeUnitComboBox, false);
            setManual(displayTimeCheckBox, displayTimeChooser, false);
        }
        startManual = false;
        displayTimeManual = false;
        endManual = false;
        applyListener.actionPerformed(new ActionEvent(SetTimesPanel.this, 0, "reset"));
    }

    /**
     * Commits a fixed day ending at the display time: all three parts become manual, and the start
     * unit switches to hours under the guard so its combo listener does not move the start
     * chooser.
     */
    void today() {
        assert ThreadUtils.isEventDispatchThread();
        displayTimeManual = true;
        startManual = true;
        endManual = true;
        try (AutoOff off = disableEvents.set()) {
            startTimeUnitComboBox.setSelectedIndex(ObjectArrayUtils.indexOfReference(TIME_UNITS, TimeUnit.HOUR));
        }
        setManual(startCheckBox, startSpinner, startTimeUnitComboBox, true);
        setManual(endCheckBox, endSpinner, endTimeUnitComboBox, true);
        setManual(displayTimeCheckBox, displayTimeChooser, true);
        // The calendar comes from dateFormat, so day boundaries follow that format's calendar;
        // from defaultDisplayTime at 14:30 on some day D this yields the midnight that ends D.
        Calendar calendar = dateFormat.getCalendar();
        calendar.setTimeInMillis(defaultDisplayTime);
        DateUtils.setTime(calendar, 0,0,0,0);
        calendar.add(Calendar.DAY_OF_MONTH,1);
        // With isContainsKPart() that midnight itself is used, otherwise one second earlier,
        // 23:59:59 on D.
        displayTime = dateFormat.isContainsKPart() ? calendar.getTimeInMillis() : calendar.getTimeInMillis() - 1000;
        // one day minus one second
        relativePeriod = new RelativePeriod(-86399000L, 0L);
        // The start offset of 86399000 ms is 23 h 59 min 59 s, so with display 23:59:59 the start
        // lands at 00:00:00 on D; the start spinner then shows -23 hours after truncation.
        period = relativePeriod.toPeriod(displayTime);

        update(displayTimeChooser, displayTime);
        update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
        update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());

    }

    /**
     * True only for the offsets today() sets, with all three parts manual and the display time at
     * 23:59:59 of the current VirtualTime day in the format's calendar.
     */
    public boolean isToday() {
        if (!relativePeriod.equals(-86399000L, 0L))
            return false;
        if (!displayTimeManual)
            return false;
        if (!startManual)
            return false;
        if (!endManual)
            return false;
        final Calendar calendar = dateFormat.getCalendar();
        calendar.setTimeInMillis(VirtualTime.currentTimeMillis());
        DateUtils.setTime(calendar, 23,59,59,0);
        return displayTime == calendar.getTimeInMillis();
    }

    /**
     * Commits a manual display time; before load only the fields change. The chooser is set under
     * the guard, so start and end choosers are not shifted, and only when the tick took effect.
     */
    void setManualDisplayTime(long time) {
        displayTime = time;
        displayTimeManual = true;
        if (!isLoaded())
            return;
        setManual(displayTimeCheckBox, displayTimeChooser, true);
        if (displayTimeCheckBox.isSelected())
            update(displayTimeChooser, time);
    }

    /**
     * Sets both start and end manual flags together and reports whether anything changed.
     */
    boolean setManualRelativePeriod(RelativePeriod relativePeriod) {
        return setRelativePeriod(relativePeriod, true);
    }

    void resetRelativePeriod(RelativePeriod relativePeriod) {
        setRelativePeriod(relativePeriod, false);
    }

    /**
     * Returns false only when both flags already equal manual and the period is equal; otherwise
     * commits and, once loaded, redraws both rows relative to the current display chooser.
     */
    private boolean setRelativePeriod(RelativePeriod relativePeriod, boolean manual) {
        assert ThreadUtils.isEventDispatchThread();
        if (startManual == manual && endManual == manual && this.relativePeriod.equals(relativePeriod))
            return false;
        startManual = manual;
        endManual = manual;
        this.relativePeriod = relativePeriod;
        period = relativePeriod.toPeriod(displayTime);
        if (!isLoaded())
            return true;
        setManual(startCheckBox, startSpinner, startTimeUnitComboBox, manual);
        setManual(endCheckBox, endSpinner, endTimeUnitComboBox, manual);
        update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
        update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());
        return true;
    }

    boolean isRelativePeriodManual() {
        return startManual || endManual;
    }

    boolean isRelativeStartManual() {
        return startManual;
    }

    boolean isRelativeEndManual() {
        return endManual;
    }

    public boolean isManual() {
        return startManual || endManual || displayTimeManual;
    }

    void hideDisplayTimeFields() {
        hideDisplayTimeFields = true;
    }

    /**
     * Calling this before load() builds the widgets as a side effect.
     */
    TimeUnit getStartTimeUnit() {
        if (!isLoaded())
            load();
        return TIME_UNITS[startTimeUnitComboBox.getSelectedIndex()];
    }

    TimeUnit getEndTimeUnit() {
        if (!isLoaded())
            load();
        return TIME_UNITS[endTimeUnitComboBox.getSelectedIndex()];
    }

    /**
     * Needs loaded widgets. Each chooser is set to 0 and back to its earlier date, all under the
     * guard, so only the rendering changes and no offsets are recomputed.
     */
    void updateTimeZone() {
        final long startTime = startDateChooser.getDate().getTime();
        final long endTime = endDateChooser.getDate().getTime();
        final long displayTime = displayTimeChooser.getDate().getTime();
        // need to update the DateChooser twice to get rendering correct
        update(startDateChooser, 0);
        update(endDateChooser, 0);
        update(displayTimeChooser, 0);
        update(startDateChooser, startTime);
        update(endDateChooser, endTime);
        update(displayTimeChooser, displayTime);
    }
}
