/*
 * Lets the user edit a time window made of a display time plus start and end offsets relative to
 * it; each part can follow outside defaults or be fixed by hand. The committed state is
 * displayTime, relativePeriod, the absolute period derived from them, and three manual flags.
 * Callers push defaults through updateDisplayTime and updateRelativePeriod, which only change
 * sides that are not manual. The Swing widgets are built lazily by load, and methods that touch
 * them first check isLoaded, so state can be held and changed before the panel is shown. Widget
 * edits stay uncommitted until apply, while cancel redraws the widgets from the state.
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

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerDateModel;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.App;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public final class SetTimesPanel extends JPanel {

    private static final Logger log = LogManager.getLogger();
    /**
     * The order fixes the unit combo boxes' item indices: initRelativeTimeFields adds items in
     * this order, and TIME_UNITS[getSelectedIndex()] maps a selection back to its unit.
     */
    private static final TimeUnit[] TIME_UNITS = {TimeUnit.YEAR, TimeUnit.MONTH, TimeUnit.WEEK, TimeUnit.DAY, TimeUnit.HOUR, TimeUnit.MINUTE};

    private final JCheckBox startCheckBox = MnemonicUtils.createCheckBox(Messages.get("Global.StartTime"));
    private final JSpinner startSpinner = new JSpinner();
    private JDateChooser startDateChooser = null;
    /**
     * Unit held for the start combo box before load and applied to it there; after load
     * getStartTimeUnit reads the combo box instead.
     */
    private TimeUnit startTimeUnit = TimeUnit.DAY;
    private final JComboBox startTimeUnitComboBox = new JComboBox<String>();
    private final JCheckBox displayTimeCheckBox = MnemonicUtils.createCheckBox(Messages.get("Global.DisplayTime"));
    private JDateChooser displayTimeChooser = null;
    private final JToggleButton todayButton = MnemonicUtils.createToggleButton(Messages.get("Global.Today"));
    private final JCheckBox endCheckBox = MnemonicUtils.createCheckBox(Messages.get("Global.EndTime"));
    private final JSpinner endSpinner = new JSpinner();
    private JDateChooser endDateChooser = null;
    private TimeUnit endTimeUnit = TimeUnit.DAY;
    private final JComboBox endTimeUnitComboBox = new JComboBox<String>();
    
    private final FastDateFormat dateFormat;
    private JPanel startFields = null;
    private JPanel endFields = null;
    private JPanel displayTimeFields;
    /**
     * Read only by load, so it takes effect only when set before the widgets exist.
     */
    private boolean hideDisplayTimeFields = false;
    private boolean displayTimeManual = false;
    /**
     * Latest default pushed through updateDisplayTime, recorded even while the display time is
     * manual; getEndOfDay derives the today window's day from it.
     */
    private volatile long defaultDisplayTime = Long.MIN_VALUE;
    /**
     * Committed display time; relativePeriod offsets are measured from it and period is
     * relativePeriod placed at it.
     */
    private volatile long displayTime = Long.MIN_VALUE;
    /**
     * A manual flag marks a side the user fixed; updateDisplayTime and updateRelativePeriod leave
     * such sides alone.
     */
    private volatile boolean startManual = false;
    private volatile boolean endManual = false;
    private volatile RelativePeriod relativePeriod = RelativePeriod.NEVER;
    private volatile Period period = Period.NEVER;
    private final Listeners<ActionEvent> applyListeners = new Listeners<ActionEvent>();
    private final Listeners<ActionEvent> saveListeners = new Listeners<ActionEvent>();
    /**
     * While set, the widget listeners return early and both setManual methods do nothing, so
     * programmatic widget changes do not feed back into the state or into further widget changes.
     */
    private final AutoOff disableEvents = new AutoOff();

    /**
     * Compares the start and end choosers only when at least one of the two manual check boxes is
     * ticked, and then compares both dates even if only one side is ticked. Equal times pass; a
     * start after the end shows a warning dialog and returns false, which makes apply keep the old
     * state.
     */
    private boolean validatePeriod() {
        if (!startCheckBox.isSelected() && !endCheckBox.isSelected())
            return true;

        if (startDateChooser.getDate().getTime() <= endDateChooser.getDate().getTime())
            return true;
        JOptionPane.showMessageDialog(
            App.getMainWindow(),
            "Start time should not be after end time",
            "Start time after end time",
            JOptionPane.WARNING_MESSAGE
        );
        return false;
    }

    /**
     * Discards uncommitted edits and hides the window holding this panel.
     */
    void cancel() {
        cancelWithoutClose();
        WindowUtils.getContainingWindow(this).setVisible(false);
    }

    /**
     * Redraws the widgets from committed state. The display chooser is restored before the start
     * and end rows because update derives their chooser dates from the display chooser's current
     * date.
     */
    private void cancelWithoutClose() {
        setManual(startCheckBox, startSpinner, startTimeUnitComboBox, startManual);
        setManual(displayTimeCheckBox, displayTimeChooser, displayTimeManual);
        setManual(endCheckBox, endSpinner, endTimeUnitComboBox, endManual);
        update(displayTimeChooser, displayTime);
        update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
        update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());
    }

    /**
     * Also fired by updateFrom after it copies another panel's state.
     */
    void fireApplyActionEvent() {
        applyListeners.fire(new ActionEvent(this, 0, "apply"));
    }

    void fireSaveActionEvent() {
        saveListeners.fire(new ActionEvent(this, 0, "save"));
    }

    /**
     * Manually apply changes in the user interface to this panel and fire the apply listeners
     */
    private void apply() {
        // In today mode the state was already committed by today(), so the widgets are not read
        // back.
        if (todayButton.isSelected())
            return;

        if (!validatePeriod())
            return;

        // The check boxes become the manual flags; the display time is read from its chooser only
        // when that side is manual.
        displayTimeManual = displayTimeCheckBox.isSelected();
        startManual = startCheckBox.isSelected();
        endManual = endCheckBox.isSelected();
        if (displayTimeManual)
            displayTime = displayTimeChooser.getDate().getTime();
        // A manual side takes its offset as chooser date minus the new display time; other sides
        // keep their previous offset. For example, a display time of 12:00 and a manual start
        // chooser at 10:00 give a start offset of minus two hours.
        relativePeriod = RelativePeriod.create(
            startManual ? startDateChooser.getDate().getTime() - displayTime : relativePeriod.getRelativeStartTime(),
            endManual ? endDateChooser.getDate().getTime() - displayTime : relativePeriod.getRelativeEndTime()
        );
        period = relativePeriod.toPeriod(displayTime);
        // Redrawing from the committed state puts each spinner back in whole units of its combo
        // box.
        update(displayTimeChooser, displayTime);
        update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
        update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());
        fireApplyActionEvent();
    }

    SetTimesPanel(FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * startDateChooser is created first in load, so a non-null value marks the widgets as built.
     */
    public boolean isLoaded() {
        return startDateChooser != null;
    }

    /**
     * Meant to run once; it builds the rows in the order start, display time, end, then buttons,
     * which VerticalLayout stacks top to bottom.
     */
    public void load() {
        assert !isLoaded();
        setLayout(new VerticalLayout());

        startDateChooser = createDateChooser(dateFormat);
        startDateChooser.setFont(startTimeUnitComboBox.getFont());
        startDateChooser.getCalendarButton().setIcon(IconUtils.getScaledInstance(startDateChooser.getCalendarButton().getIcon(), SwingUtils.getDisplayScalingPercentage(), "calendar"));
        displayTimeChooser = createDateChooser(dateFormat);
        displayTimeChooser.setFont(startTimeUnitComboBox.getFont());
        displayTimeChooser.getCalendarButton().setIcon(IconUtils.getScaledInstance(displayTimeChooser.getCalendarButton().getIcon(), SwingUtils.getDisplayScalingPercentage(), "calendar"));
        endDateChooser = createDateChooser(dateFormat);
        endDateChooser.setFont(endTimeUnitComboBox.getFont());
        endDateChooser.getCalendarButton().setIcon(IconUtils.getScaledInstance(endDateChooser.getCalendarButton().getIcon(), SwingUtils.getDisplayScalingPercentage(), "calendar"));

        startFields = initRelativeTimeFields(startCheckBox, startSpinner, startDateChooser, startTimeUnitComboBox);
        displayTimeFields = initDisplayTime();
        displayTimeFields.setVisible(!hideDisplayTimeFields);
        endFields = initRelativeTimeFields(endCheckBox, endSpinner, endDateChooser, endTimeUnitComboBox);

        // Math.max turns a negative index, for a unit missing from TIME_UNITS, into 0, the first
        // entry YEAR; running with events disabled keeps the combo listener from marking the row
        // manual.
        disableEvents.runOn(() -> startTimeUnitComboBox.setSelectedIndex(
            Math.max(0, ObjectArrayUtils.indexOfReference(TIME_UNITS, startTimeUnit))
        ));
        disableEvents.runOn(() -> endTimeUnitComboBox.setSelectedIndex(
            Math.max(0, ObjectArrayUtils.indexOfReference(TIME_UNITS, endTimeUnit))
        ));

        initButtonPanel();
        todayButton.setPreferredSize(startTimeUnitComboBox.getPreferredSize());
        // The today toggle is set with events disabled, so its action listener does not call
        // today() or reset() here.
        boolean today = isToday();
        disableEvents.runOn(() -> todayButton.setSelected(today));

        // The display chooser goes first because the two spinner updates below place the start and
        // end choosers relative to its date. The rows were built non-manual, so only manual sides
        // need setManual.
        update(displayTimeChooser, displayTime);
        update(startDateChooser, period.getStartTime());
        update(endDateChooser, period.getEndTime());
        update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
        update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());
        if (startManual)
            setManual(startCheckBox, startSpinner, startTimeUnitComboBox, startManual);
        if (displayTimeManual)
            setManual(displayTimeCheckBox, displayTimeChooser, true);
        if (endManual)
            setManual(endCheckBox, endSpinner, endTimeUnitComboBox, endManual);
    }

    /**
     * Reset redraws the widgets, clears the manual flags and then fires a reset event in every
     * case, in addition to the one reset() fires itself when some flag was set. Ok and Save call
     * apply and then hide the window; Apply commits without closing.
     */
    private void initButtonPanel() {
        JButtonPanel panel = new JButtonPanel(getRootPane());
        panel.addButton(event -> {
            cancelWithoutClose();
            reset();
            applyListeners.fire(new ActionEvent(SetTimesPanel.this, 0, "reset"));
        }, Messages.get("Global.Reset"));
        panel.addOkButton(event -> {
            apply();
            WindowUtils.getContainingWindow(SetTimesPanel.this).setVisible(false);
        });
        panel.addCancelButtonWithoutEscKeyStroke(event -> cancel());
        panel.addApplyButton(event -> apply());
        panel.addSaveButton(event -> {
            apply();
            fireSaveActionEvent();
            WindowUtils.getContainingWindow(SetTimesPanel.this).setVisible(false);
        });
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));
        add(panel);
    }

    /**
     * Builds the display time row. Ticking its check box, clicking its text field or changing its
     * date makes it manual. Selecting the today toggle commits the today window and fires a today
     * event; unselecting it resets all manual flags.
     */
    private JPanel initDisplayTime() {
        displayTimeCheckBox.setPreferredSize(new Dimension(SwingUtils.scale(150), displayTimeCheckBox.getPreferredSize().height));
        displayTimeCheckBox.addActionListener(new ActionListenerDecorator(event -> {
            setManual(displayTimeCheckBox, displayTimeChooser, displayTimeCheckBox.isSelected());
        }));
        displayTimeChooser.addPropertyChangeListener("date", event -> {
            if (disableEvents.isSet())
                return;
            // Moving the display time shifts the start and end choosers by the same delta, so
            // their offsets are kept. For example, moving it one hour later moves both one hour
            // later. displayTime itself changes only on apply.
            long delta = ((Date) event.getNewValue()).getTime() - ((Date) event.getOldValue()).getTime();
            update(startDateChooser, startDateChooser.getDate().getTime() + delta);
            update(endDateChooser, endDateChooser.getDate().getTime() + delta);
            setManual(displayTimeCheckBox, displayTimeChooser, true);
        });
        ((JSpinner.DefaultEditor) ((JSpinnerDateEditor) displayTimeChooser.getDateEditor().getUiComponent()).getEditor()).getTextField().addMouseListener(new MouseClickedAdapter(event -> {
            setManual(displayTimeCheckBox, displayTimeChooser, true);
        }));
        // The row starts non-manual; load switches it afterwards if displayTimeManual is set.
        setManual(displayTimeCheckBox, displayTimeChooser, false);
        
        todayButton.addActionListener(new ActionListenerDecorator(event -> {
            if (disableEvents.isSet())
                return;
            if (todayButton.isSelected()) {
                today();
                applyListeners.fire(new ActionEvent(SetTimesPanel.this, 0, "today"));
            } else {
                reset();
            }
        }));
        JPanel panel = SwingUtils.alignHorizontal(new JComponent[]{displayTimeCheckBox, displayTimeChooser, todayButton});
        add(panel);
        
        return panel;
    }

    /**
     * Builds a start or end row and wires its four widgets. A change to the spinner, unit or check
     * box recomputes the chooser from the display chooser's date, and a change to the chooser
     * recomputes the spinner. Spinner, unit and chooser changes mark the row manual, the check box
     * sets manual to its own state, and each clears the today toggle.
     */
    private JPanel initRelativeTimeFields(final JCheckBox checkBox, final JSpinner spinner, final JDateChooser chooser, final JComboBox unitComboBox) {
        for (TimeUnit unit : TIME_UNITS)
            unitComboBox.addItem(unit.getLocaleName());
        // Items follow TIME_UNITS, so combo index and array index agree; DAY is selected until
        // load picks the stored unit.
        unitComboBox.setSelectedIndex(ObjectArrayUtils.indexOfReference(TIME_UNITS, TimeUnit.DAY));
        unitComboBox.addActionListener(event -> {
            if (disableEvents.isSet())
                return;
            setManual(checkBox, spinner, unitComboBox, true);
            // The chooser becomes the display-time chooser's date plus spinner value times the
            // unit's minimum millis. For example, -2 with DAY puts it 2 × DAY.getMinimumMillis()
            // before that date. Any edit here clears the today button without firing its action.
            update(chooser, displayTimeChooser.getDate().getTime() + ((Number) spinner.getValue()).longValue() * TIME_UNITS[unitComboBox.getSelectedIndex()].getMinimumMillis());
            todayButton.setSelected(false);
        });
        checkBox.addActionListener(new ActionListenerDecorator(event -> {
            if (disableEvents.isSet())
                return;
            setManual(checkBox, spinner, unitComboBox, checkBox.isSelected());
            update(chooser, displayTimeChooser.getDate().getTime() + ((Number) spinner.getValue()).longValue() * TIME_UNITS[unitComboBox.getSelectedIndex()].getMinimumMillis());
            todayButton.setSelected(false);
        }));
        checkBox.setPreferredSize(new Dimension(SwingUtils.scale(150), checkBox.getPreferredSize().height));
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().addMouseListener(new MousePressedAdapter(event -> {
            setManual(checkBox, spinner, unitComboBox, true);
        }));
        spinner.addChangeListener(event -> {
            if (disableEvents.isSet())
                return;
            setManual(checkBox, spinner, unitComboBox, true);
            update(chooser, displayTimeChooser.getDate().getTime() + ((Number) spinner.getValue()).longValue() * TIME_UNITS[unitComboBox.getSelectedIndex()].getMinimumMillis());
            todayButton.setSelected(false);
        });
        chooser.addPropertyChangeListener("date", event -> {
            if (disableEvents.isSet()) {
                return;
            }
            setManual(checkBox, spinner, unitComboBox, true);
            // The offset is chooser date minus display chooser date; update writes it to the
            // spinner in whole units and sets the chooser again to exactly that offset.
            update(spinner, chooser, unitComboBox, chooser.getDate().getTime() - displayTimeChooser.getDate().getTime());
            todayButton.setSelected(false);
        });
        unitComboBox.addMouseListener(new MousePressedAdapter(event -> {
            setManual(checkBox, spinner, unitComboBox, true);
        }));
        // Replaces the chooser's second child with the spinner at the front, giving the spinner
        // that child's preferred size; this depends on the child order the chooser was built with.
        Component component = chooser.getComponents()[1];
        spinner.setPreferredSize(component.getPreferredSize());
        chooser.remove(component);
        chooser.add(spinner, 0);

        // The row starts non-manual; load switches it afterwards if the side's flag is set.
        setManual(checkBox, spinner, unitComboBox, false);
        
        JPanel panel = SwingUtils.alignHorizontal(new JComponent[]{checkBox, chooser, unitComboBox});
        add(panel);
        return panel;
    }

    /**
     * Each call builds a new chooser with its own SpinnerDateModel, so the three rows never share
     * a model.
     */
    private static JDateChooser createDateChooser(FastDateFormat format) {
        JDateChooser chooser = new JDateChooser(null, null, format.toPattern(), new FewsSpinnerDateEditor(new SpinnerDateModel(), format));
        chooser.setDateFormatString(format.toPattern());
        return chooser;
    }

    /**
     * Does nothing while events are disabled, so calls made inside another guarded change are
     * skipped. Otherwise it sets the guard itself, so ticking the check box here does not run the
     * row's listeners. It enables the spinner text and unit box only when manual and colours the
     * spinner by state. Only widgets change; the manual flags in the state stay as they are.
     */
    private void setManual(JCheckBox checkBox, JSpinner spinner, JComboBox unitComboBox, boolean manual) {
        if (disableEvents.isSet())
            return;
        try (AutoOff __ = disableEvents.set()) {
            checkBox.setSelected(manual);
            ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setEnabled(manual);
            unitComboBox.setEnabled(manual);
            spinner.setBackground(manual ? PredefinedColor.GENERAL_BACKGROUND_SELECTED.getColor() : PredefinedColor.GENERAL_BACKGROUND_DISABLED.getColor());
        }
    }

    /**
     * Same as above for the display row; the text field takes the editor's background and is made
     * opaque so that colour shows behind the text.
     */
    private void setManual(final JCheckBox checkBox, final JDateChooser chooser, boolean manual) {
        if (disableEvents.isSet())
            return;
        try (AutoOff __ = disableEvents.set()) {
            checkBox.setSelected(manual);
            JSpinnerDateEditor uiComponent = (JSpinnerDateEditor) chooser.getDateEditor().getUiComponent();
            uiComponent.setBackground(manual ? PredefinedColor.GENERAL_BACKGROUND_SELECTED.getColor() : PredefinedColor.GENERAL_BACKGROUND_DISABLED.getColor());
            JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) uiComponent.getEditor();
            editor.getTextField().setBackground(uiComponent.getBackground());
            editor.getTextField().setOpaque(true);
            editor.getTextField().setEnabled(manual);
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
     * Takes a new default display time and returns true only when the committed display time
     * changed. While the display time is manual it only records the default and refreshes the
     * today toggle, because getEndOfDay depends on the default. Otherwise all three choosers shift
     * by the difference, for example a default one hour later moves each one hour later. They are
     * left unshifted if the user has ticked the display box without applying, but the state is
     * updated either way.
     */
    public boolean updateDisplayTime(long defaultDisplayTime) {
        assert ThreadUtils.isEventDispatchThread();
        if (displayTimeManual) {
            if (this.defaultDisplayTime == defaultDisplayTime)
                return false;
            this.defaultDisplayTime = defaultDisplayTime;
            if (isLoaded()) disableEvents.runOn(() -> todayButton.setSelected(isToday()));
            return false;
        }
        this.defaultDisplayTime = defaultDisplayTime;
        // The default equals the committed display time, so there is nothing to shift or
        // recompute.
        if (displayTime == defaultDisplayTime)
            return false;
        if (isLoaded() && !displayTimeCheckBox.isSelected()) {
            long delta = defaultDisplayTime - displayTimeChooser.getDate().getTime();
            update(displayTimeChooser, defaultDisplayTime);
            update(startDateChooser, startDateChooser.getDate().getTime() + delta);
            update(endDateChooser, endDateChooser.getDate().getTime() + delta);
            disableEvents.runOn(() -> todayButton.setSelected(isToday()));
        }
        displayTime = defaultDisplayTime;
        period = relativePeriod.toPeriod(displayTime);
        return true;
    }

    /**
     * Copies another panel's committed state and redraws, unless equalsPanel finds the two
     * equivalent; time units and the default display time are not copied. The display chooser is
     * set before the start and end rows because those derive from its date. The apply listeners
     * fire only when the widgets exist.
     */
    void updateFrom(final SetTimesPanel panel) {
        if (equalsPanel(panel))
            return;

        displayTime = panel.displayTime;
        displayTimeManual = panel.displayTimeManual;
        startManual = panel.startManual;
        endManual = panel.endManual;
        relativePeriod = panel.relativePeriod;
        period = panel.period;
        if (!isLoaded())
            return;
        if (displayTimeManual)
            update(displayTimeChooser, displayTime);
        setManual(startCheckBox, startSpinner, startTimeUnitComboBox, startManual);
        setManual(endCheckBox, endSpinner, endTimeUnitComboBox, endManual);
        update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
        update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());
        setManual(displayTimeCheckBox, displayTimeChooser, displayTimeManual);
        disableEvents.runOn(() -> todayButton.setSelected(isToday()));
        displayTimeCheckBox.setSelected(displayTimeManual);

        fireApplyActionEvent();
    }

    /**
     * Panels match when their manual flags match and, for each manual side only, the display time
     * or offset matches; values of non-manual sides are ignored since they follow the defaults.
     */
    private boolean equalsPanel(SetTimesPanel panel) {
        if (displayTimeManual != panel.displayTimeManual)
            return false;
        if (displayTimeManual && displayTime != panel.displayTime)
            return false;
        if (startManual != panel.startManual)
            return false;
        if (endManual != panel.endManual)
            return false;
        if (startManual && relativePeriod.getRelativeStartTime() != panel.relativePeriod.getRelativeStartTime())
            return false;
        if (endManual && relativePeriod.getRelativeEndTime() != panel.relativePeriod.getRelativeEndTime())
            return false;
        return true;
    }

    /**
     * Accepts a default period and applies each side only if that side is not manual and differs.
     * For example, with a manual start of minus five days, an incoming period of minus two days to
     * plus one day replaces only the end offset. A side's widgets are redrawn only when its check
     * box is not ticked, so unapplied edits remain. Returns false for null, an equal period, or
     * when no side changed.
     */
    public boolean updateRelativePeriod(RelativePeriod period) {
        assert ThreadUtils.isEventDispatchThread();
        if (period == null || period.equals(this.relativePeriod))
            return false;

        boolean updated = false;
        // Starting from the current offsets lets a manual side keep its own value in the rebuilt
        // period.
        long relativeStartTime = relativePeriod.getRelativeStartTime();
        long relativeEndTime = relativePeriod.getRelativeEndTime();
        if (!this.startManual && relativePeriod.getRelativeStartTime() != period.getRelativeStartTime()) {
            if (isLoaded() && !startCheckBox.isSelected())
                update(startSpinner, startDateChooser, startTimeUnitComboBox, period.getRelativeStartTime());
            updated = true;
            relativeStartTime = period.getRelativeStartTime();
        }
        if (!this.endManual && relativePeriod.getRelativeEndTime() != period.getRelativeEndTime()) {
            if (isLoaded() && !endCheckBox.isSelected())
                update(endSpinner, endDateChooser, endTimeUnitComboBox, period.getRelativeEndTime());
            updated = true;
            relativeEndTime = period.getRelativeEndTime();
        }

        if (!updated) {
            return false;
        }

        if (isLoaded()) disableEvents.runOn(() -> todayButton.setSelected(isToday()));
        relativePeriod = RelativePeriod.create(relativeStartTime, relativeEndTime);
        this.period = relativePeriod.toPeriod(displayTime);
        return true;
    }

    /**
     * Sets a chooser date with events disabled, so its date listener neither marks the row manual
     * nor shifts other choosers.
     */
    private void update(JDateChooser chooser, long date) {
        try (AutoOff __ = disableEvents.set()) {
            chooser.setDate(new Date(date));
        }
    }

    /**
     * Shows an offset on a row. The spinner gets the offset in whole units of the selected unit,
     * truncated toward zero by long division. The chooser gets the display chooser's current date
     * plus the exact offset, so the two disagree when the offset is not a whole number of units.
     * The display chooser's date must already be set.
     */
    private void update(JSpinner spinner, JDateChooser chooser, JComboBox unitComboBox, long relativeTime) {
        TimeUnit unit = TIME_UNITS[unitComboBox.getSelectedIndex()];
        try (AutoOff __ = disableEvents.set()) {
            spinner.setValue(relativeTime / unit.getMinimumMillis());
            chooser.setDate(new Date(displayTimeChooser.getDate().getTime() + relativeTime));
        }
    }

    /**
     * Replaces every apply listener with this one; addApplyListener keeps the existing ones.
     */
    void setApplyListener(ActionListener listener) {
        applyListeners.removeAll();
        applyListeners.add(listener::actionPerformed);
    }

    void addApplyListener(ActionListener listener) {
        applyListeners.add(listener::actionPerformed);
    }

    void setSaveListener(ActionListener listener) {
        saveListeners.removeAll();
        saveListeners.add(listener::actionPerformed);
    }

    /**
     * Adds the action listener to be called when save button is pressed.
     * @param listener listener for the save event
     */
    public void addSaveListener(ActionListener listener) {
        saveListeners.add(listener::actionPerformed);
    }

    /**
     * Overrides any manual changes to start, end or display time
     */
    void reset() {
        // Clears the manual flags and the matching widgets but leaves displayTime and
        // relativePeriod, which later updateDisplayTime and updateRelativePeriod calls may then
        // overwrite. A reset event fires only when some flag was set.
        assert ThreadUtils.isEventDispatchThread();
        if (!startManual && !displayTimeManual && !endManual)
            return;
        if (isLoaded()) {
            setManual(startCheckBox, startSpinner, startTimeUnitComboBox, false);
            setManual(endCheckBox, endSpinner, endTimeUnitComboBox, false);
            setManual(displayTimeCheckBox, displayTimeChooser, false);
            disableEvents.runOn(() -> todayButton.setSelected(false));
        }
        startManual = false;
        displayTimeManual = false;
        endManual = false;
        applyListeners.fire(new ActionEvent(this, 0, "reset"));
    }

    /**
     * Commits a window covering the current day: every side manual, display time at getEndOfDay,
     * end offset zero and start one day minus one second earlier. The start unit becomes HOUR
     * before the spinners are redrawn so the start spinner counts in that unit; isToday requires
     * that unit too.
     */
    void today() {
        assert ThreadUtils.isEventDispatchThread();
        displayTimeManual = true;
        startManual = true;
        endManual = true;
        displayTime = getEndOfDay();
        // one day minus one second up to the display time
        relativePeriod = new RelativePeriod(-86399000L, 0L);
        period  = relativePeriod.toPeriod(displayTime);
        startTimeUnit = TimeUnit.HOUR;
        if (!isLoaded())
            return;
        disableEvents.runOn(() -> todayButton.setSelected(true));
        disableEvents.runOn(() -> startTimeUnitComboBox.setSelectedIndex(
            Math.max(0, ObjectArrayUtils.indexOfReference(TIME_UNITS, TimeUnit.HOUR))
        ));
        update(displayTimeChooser, displayTime);
        update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
        update(endSpinner, endDateChooser, endTimeUnitComboBox, 0L);
        setManual(startCheckBox, startSpinner, startTimeUnitComboBox, true);
        setManual(endCheckBox, endSpinner, endTimeUnitComboBox, true);
        setManual(displayTimeCheckBox, displayTimeChooser, true);
    }

    /**
     * True only for the state today() leaves: its offsets, all three flags manual, start unit HOUR
     * and a display time equal to the current end of day. Once the default display time moves to
     * another day, getEndOfDay changes and this returns false.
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
        if (startTimeUnit != TimeUnit.HOUR)
            return false;
        if (displayTime != getEndOfDay())
            return false;
        return true;
    }

    /**
     * Works from the default display time, not the committed one, in the format's calendar. It
     * takes midnight at the start of that day, adds one day, and returns that midnight when
     * isContainsKPart is true and one second earlier otherwise. For example a default of 14:30
     * gives 00:00 of the next day or 23:59:59 of the same day, so today() starts at 00:00:01 or
     * 00:00:00.
     */
    private long getEndOfDay() {
        Calendar calendar = dateFormat.getCalendar();
        calendar.setTimeInMillis(defaultDisplayTime);
        DateUtils.setTime(calendar, 0, 0, 0, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return dateFormat.isContainsKPart() ? calendar.getTimeInMillis() : calendar.getTimeInMillis() - 1000L;
    }

    /**
     * Fixes the display time without touching the offsets or period. The chooser is updated only
     * if setManual actually ticked the box, which it skips while events are disabled.
     */
    void setManualDisplayTime(long displayTime) {
        this.displayTime = displayTime;
        displayTimeManual = true;
        if (!isLoaded())
            return;
        setManual(displayTimeCheckBox, displayTimeChooser, true);
        if (displayTimeCheckBox.isSelected())
            update(displayTimeChooser, displayTime);
    }

    boolean setManualRelativePeriod(RelativePeriod period) {
        return setRelativePeriod(period, true);
    }

    void resetRelativePeriod(RelativePeriod period) {
        setRelativePeriod(period, false);
    }

    /**
     * Shared by the manual setter and the reset; does nothing when both flags and the period
     * already match. A side becomes manual only if the period has that side. The return value
     * reports a state change, also before load.
     */
    private boolean setRelativePeriod(RelativePeriod relativePeriod, boolean manual) {
        assert ThreadUtils.isEventDispatchThread();
        if (startManual == manual && endManual == manual && this.relativePeriod.equals(relativePeriod))
            return false;
        startManual = manual && relativePeriod.hasStart();
        endManual = manual && relativePeriod.hasEnd();
        this.relativePeriod = relativePeriod;
        period = relativePeriod.toPeriod(displayTime);
        if (!isLoaded())
            return true;
        setManual(startCheckBox, startSpinner, startTimeUnitComboBox, startManual);
        setManual(endCheckBox, endSpinner, endTimeUnitComboBox, endManual);
        update(startSpinner, startDateChooser, startTimeUnitComboBox, relativePeriod.getRelativeStartTime());
        update(endSpinner, endDateChooser, endTimeUnitComboBox, relativePeriod.getRelativeEndTime());
        disableEvents.runOn(() -> todayButton.setSelected(isToday()));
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

    boolean isDisplayTimeManual() {
        return displayTimeManual;
    }

    public boolean isManual() {
        return startManual || endManual || displayTimeManual;
    }

    void hideDisplayTimeFields() {
        hideDisplayTimeFields = true;
    }

    /**
     * Stores the unit and, once loaded, selects it with events disabled, so the spinner keeps its
     * number and the row is not made manual; a unit missing from TIME_UNITS falls back to YEAR as
     * in load.
     */
    void setStartTimeUnit(TimeUnit startTimeUnit) {
        this.startTimeUnit = startTimeUnit;
        if (!isLoaded())
            return;
        disableEvents.runOn(() -> startTimeUnitComboBox.setSelectedIndex(
            Math.max(0, ObjectArrayUtils.indexOfReference(TIME_UNITS, startTimeUnit))
        ));
    }

    /**
     * After load the combo box is the source, so a unit picked by the user is returned even though
     * the field is not updated.
     */
    TimeUnit getStartTimeUnit() {
        if (!isLoaded())
            return startTimeUnit;
        return TIME_UNITS[startTimeUnitComboBox.getSelectedIndex()];
    }

    public void setEndTimeUnit(TimeUnit endTimeUnit) {
        this.endTimeUnit = endTimeUnit;
        if (!isLoaded())
            return;
        disableEvents.runOn(() -> endTimeUnitComboBox.setSelectedIndex(
            Math.max(0, ObjectArrayUtils.indexOfReference(TIME_UNITS, endTimeUnit))
        ));
    }

    TimeUnit getEndTimeUnit() {
        if (!isLoaded())
            return endTimeUnit;
        return TIME_UNITS[endTimeUnitComboBox.getSelectedIndex()];
    }

    /**
     * Needs load to have run, since it reads each chooser's date.
     */
    void updateTimeZone() {
        updateTimeZone(startDateChooser);
        updateTimeZone(displayTimeChooser);
        updateTimeZone(endDateChooser);
    }

    /**
     * Setting 0 first makes the second setDate a real change, so the chooser redraws the same
     * instant in its current time zone.
     */
    private void updateTimeZone(JDateChooser dateChooser) {
        final long time = dateChooser.getDate().getTime();
        update(dateChooser, 0L);
        update(dateChooser, time);
    }
}
