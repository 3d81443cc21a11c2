/*
 * Builds a non-modal tool dialog where the user ticks target time steps and resampling methods,
 * plus two options: show the original time step and ignore missing values. The check boxes and
 * list entries hold what the user is editing, and the private fields hold the last values
 * confirmed with OK. OK copies the widgets into those fields, Cancel copies the fields back into
 * the widgets, and Reset only clears the widgets. OK and Cancel both hide the dialog and then
 * notify the listener given to setActionListener, which reads the result through the getters.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesResamplingUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

public class TimeSeriesResamplingDialog extends JDialog {

    /**
     * The bundle is looked up by TimeSeriesDialog's package, which is this class's package, so
     * both share one message file.
     */
    public static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");


    private final JCheckBox showOriginalTimeStepCheckBox = new JCheckBox(MESSAGES.getString("TimeSeriesResamplingDialog.ShowOriginalTimeStep"));
    private final JCheckBox ignoreMissingsCheckBox = new JCheckBox(MESSAGES.getString("TimeSeriesResamplingDialog.IgnoreMissings"));
    /**
     * Committed copy of the show-original option; it changes only on OK or through
     * setShowOriginalTimeStep.
     */
    private boolean showOriginalTimeStep = true;
    private boolean ignoreMissings = true;
    private final JCheckBoxList timeStepList = new JCheckBoxList();
    /**
     * Committed selections, filled only by OK. Both start empty, so a Cancel before any OK
     * unchecks every row.
     */
    private final List<TimeStep> selectedTimeSteps = new ArrayList<>();
    private final List<TimeSeriesResamplingUtils.Method> selectedMethods = new ArrayList<>();
    private final JCheckBoxList methodList = new JCheckBoxList();
    /**
     * Called without a null check by OK and Cancel, so setActionListener must be called before the
     * user can press either button.
     */
    private ActionListener actionListener = null;

    /**
     * Built once per class load, so the time zone offset and the localized labels are fixed at
     * that moment.
     */
    private static final TimeStep[] TIME_STEP_LIST = initTimeStepList();

    public TimeSeriesResamplingDialog(JFrame parentFrame, String title,
                                      List<TimeStep> currentSelectedTimeSteps) {
        // False makes the dialog non-modal, so the constructor returns after showing it and the
        // caller can attach the listener afterwards.
        super(parentFrame, false);

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        WindowUtils.changeToToolWindow(this);
        setTitle(title);
        // The window close button only hides the dialog; unlike Cancel, it does not roll back
        // unconfirmed edits or notify the listener.
        addWindowListener(new WindowClosingAdapter(e -> setVisible(false)));

        Container contentPane = getContentPane();

        final JLabel timeStepsLabel = new JLabel(MESSAGES.getString("TimeSeriesResamplingDialog.TimeStep"));
        contentPane.add(timeStepsLabel);
        final int timeSteps = initTimeStepList(currentSelectedTimeSteps);
        final JPanel timeStepsPanel = new JPanel();
        final JScrollPane timeStepsScroll = new JScrollPane();
        // One row more than the entry count, capped at 14: for all 14 default steps, min(14, 13) +
        // 1 gives 14 rows, and 3 given steps give 4.
        timeStepList.setVisibleRowCount(Math.min(timeSteps, 13) + 1);
        timeStepsScroll.getViewport().add(timeStepList, null);
        timeStepsScroll.setBorder(new EmptyBorder(3, 3, 3, 3));
        timeStepsPanel.add(timeStepsScroll);
        initPanelLayout(timeStepsPanel, timeStepsScroll);
        contentPane.add(timeStepsPanel);

        final JLabel calcLabel = new JLabel(MESSAGES.getString("TimeSeriesResamplingDialog.CalculationMethod"));
        contentPane.add(calcLabel);
        final int methods = initMethodList();
        final JScrollPane methodsScroll = new JScrollPane();
        methodList.setVisibleRowCount(methods);
        methodsScroll.getViewport().add(methodList, null);
        methodsScroll.setBorder(new EmptyBorder(3, 3, 3, 3));
        JPanel calcPanel = new JPanel();
        calcPanel.add(methodsScroll);
        initPanelLayout(calcPanel, methodsScroll);
        contentPane.add(calcPanel);
        contentPane.add(showOriginalTimeStepCheckBox);
        // The initial ticks match the initial committed fields (both true), so a first Cancel
        // leaves them unchanged.
        showOriginalTimeStepCheckBox.setSelected(true);
        contentPane.add(ignoreMissingsCheckBox);
        ignoreMissingsCheckBox.setSelected(true);
        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton(this::okActionListener);
        buttonPanel.addButton(this::resetActionListener, MESSAGES.getString("TimeSeriesResamplingDialog.Reset"), MESSAGES.getMnemonic("TimeSeriesResamplingDialog.Reset"));
        buttonPanel.addCancelButton(this::cancelActionListener);
        contentPane.add(buttonPanel);

        // The entry counts decide which of the two columns sets the shared bottom edge.
        setSpringLayout(contentPane, timeStepsLabel, timeStepsPanel, timeSteps, calcLabel, calcPanel, methods, buttonPanel);

        // pack sizes the dialog from the content pane's SpringLayout, whose south and east edges
        // follow the button panel and the method panel.
        pack();
        WindowUtils.centerToOwner(this);
        setVisible(true);
    }


    /**
     * Ties the panel's edges to those of its scroll pane, offset by 5 pixels, so the panel's
     * preferred size follows the scroll pane it wraps.
     */
    private static void initPanelLayout(JPanel panel, JScrollPane scroll) {
        SpringLayout springLayout;
        springLayout = new SpringLayout();
        springLayout.putConstraint(SpringLayout.WEST, panel, 5,
                SpringLayout.WEST, scroll);
        springLayout.putConstraint(SpringLayout.EAST, panel, 5,
                SpringLayout.EAST, scroll);
        springLayout.putConstraint(SpringLayout.NORTH, panel, 5,
                SpringLayout.NORTH, scroll);
        springLayout.putConstraint(SpringLayout.SOUTH, panel, 5,
                SpringLayout.SOUTH, scroll);
        panel.setLayout(springLayout);
    }


    /**
     * Lays out two columns: time steps on the left at a fixed 150-pixel width and methods to their
     * right at 200 pixels, each with its label above, then the two option boxes and the buttons
     * stacked below. The parameter named timeStepsScroll receives the panel that wraps the scroll
     * pane.
     */
    private void setSpringLayout(final Container contentPane, final JLabel timeStepsLabel, final JPanel timeStepsScroll,
                                 final int timeSteps, final JLabel calcLabel, final JPanel calcPanel, final int methods,
                                 final JButtonPanel buttonPanel) {
        SpringLayout springLayout;
        springLayout = new SpringLayout();
        springLayout.putConstraint(SpringLayout.WEST, timeStepsLabel, 15,
                SpringLayout.WEST, contentPane);
        springLayout.putConstraint(SpringLayout.WEST, timeStepsScroll, 10,
                SpringLayout.WEST, contentPane);
        springLayout.putConstraint(SpringLayout.EAST, timeStepsScroll, 150,
                SpringLayout.WEST, timeStepsScroll);
        springLayout.putConstraint(SpringLayout.NORTH, timeStepsLabel, 10,
                SpringLayout.NORTH, contentPane);
        springLayout.putConstraint(SpringLayout.NORTH, timeStepsScroll, 2,
                SpringLayout.SOUTH, timeStepsLabel);

        springLayout.putConstraint(SpringLayout.WEST, calcLabel, 15,
                SpringLayout.EAST, timeStepsScroll);
        springLayout.putConstraint(SpringLayout.WEST, calcPanel, 10,
                SpringLayout.EAST, timeStepsScroll);
        springLayout.putConstraint(SpringLayout.NORTH, calcLabel, 10,
                SpringLayout.NORTH, contentPane);
        springLayout.putConstraint(SpringLayout.NORTH, calcPanel, 2,
                SpringLayout.SOUTH, calcLabel);
        springLayout.putConstraint(SpringLayout.EAST, calcPanel, 200,
                SpringLayout.WEST, calcPanel);

        // The column with more entries keeps its natural height and the other column's bottom is
        // stretched to match. With 14 steps and fewer methods, the method panel ends level with
        // the time step panel.
        if (timeSteps > methods) {
            springLayout.putConstraint(SpringLayout.SOUTH, calcPanel, 0,
                    SpringLayout.SOUTH, timeStepsScroll);
        } else {
            springLayout.putConstraint(SpringLayout.SOUTH, timeStepsScroll, 0,
                    SpringLayout.SOUTH, calcPanel);
        }

        // The check boxes hang from the time step panel's bottom; because both columns end at the
        // same edge, they sit below both.
        springLayout.putConstraint(SpringLayout.NORTH, showOriginalTimeStepCheckBox, 0,
                SpringLayout.SOUTH, timeStepsScroll);
        springLayout.putConstraint(SpringLayout.WEST, showOriginalTimeStepCheckBox, 10,
                SpringLayout.WEST, contentPane);

        springLayout.putConstraint(SpringLayout.NORTH, ignoreMissingsCheckBox, 0,
                SpringLayout.SOUTH, showOriginalTimeStepCheckBox);
        springLayout.putConstraint(SpringLayout.WEST, ignoreMissingsCheckBox, 0,
                SpringLayout.WEST, showOriginalTimeStepCheckBox);

        springLayout.putConstraint(SpringLayout.NORTH, buttonPanel, 0,
                SpringLayout.SOUTH, ignoreMissingsCheckBox);
        springLayout.putConstraint(SpringLayout.SOUTH, contentPane, 0,
                SpringLayout.SOUTH, buttonPanel);
        springLayout.putConstraint(SpringLayout.EAST, contentPane, 5,
                SpringLayout.EAST, calcPanel);

        contentPane.setLayout(springLayout);
    }

    /**
     * Rebuilds twelve fixed steps from their step length, the default zone's raw offset (which
     * ignores daylight saving) and a localized label, then adds month and year steps, giving 14
     * entries. The two arrays are matched by index, so they must stay the same length and order.
     */
    private static TimeStep[] initTimeStepList() {
        TimeZone defaultTimeZone = TimeZone.getDefault();
        TimeStep[] list = new TimeStep[] {
                SimpleEquidistantTimeStep.MINUTE,
                SimpleEquidistantTimeStep.FIVE_MINUTES,
                SimpleEquidistantTimeStep.TEN_MINUTES,
                SimpleEquidistantTimeStep.FIFTEEN_MINUTES,
                SimpleEquidistantTimeStep.THIRTY_MINUTES,
                SimpleEquidistantTimeStep.HOUR,
                SimpleEquidistantTimeStep.TWO_HOURS,
                SimpleEquidistantTimeStep.THREE_HOURS,
                SimpleEquidistantTimeStep.SIX_HOURS,
                SimpleEquidistantTimeStep.TWELVE_HOURS,
                SimpleEquidistantTimeStep.DAY,
                SimpleEquidistantTimeStep.WEEK,
        };

        String[] localList = new String[] {
                TimeUnit.MINUTE.getLocaleName(),
                "5 " + TimeUnit.MINUTE.getLocalizedPluralName(),
                "10 " + TimeUnit.MINUTE.getLocalizedPluralName(),
                "15 " + TimeUnit.MINUTE.getLocalizedPluralName(),
                "30 " + TimeUnit.MINUTE.getLocalizedPluralName(),
                TimeUnit.HOUR.getLocaleName(),
                "2 " + TimeUnit.HOUR.getLocalizedPluralName(),
                "3 " + TimeUnit.HOUR.getLocalizedPluralName(),
                "6 " + TimeUnit.HOUR.getLocalizedPluralName(),
                "12 " + TimeUnit.HOUR.getLocalizedPluralName(),
                TimeUnit.DAY.getLocaleName(),
                TimeUnit.WEEK.getLocaleName()
        };
        List<TimeStep> timeStepList = new ArrayList<>();
        for (int i = 0; i < list.length; i++) {
            timeStepList.add(SimpleEquidistantTimeStep.getInstance(list[ i ].getStepMillis(), defaultTimeZone.getRawOffset(), localList[ i ]));
        }
        // Month and year are made through TimeStepUtils with the full time zone, not the raw
        // offset used for the fixed-length steps.
        timeStepList.add(TimeStepUtils.createEquidistant(TimeSpan.MONTH, defaultTimeZone, TimeUnit.MONTH.getLocaleName()));
        timeStepList.add(TimeStepUtils.createEquidistant(TimeSpan.YEAR, defaultTimeZone, TimeUnit.YEAR.getLocaleName()));
        return timeStepList.toArray(new TimeStep[ timeStepList.size() ]);
    }

    /**
     * An empty list shows every default step; otherwise only the given steps are shown, in the
     * given order. Every row starts unchecked. Returns the row count used for sizing.
     */
    private int initTimeStepList(List<TimeStep> currentSelectedTimeSteps) {
        DefaultListModel model = new DefaultListModel();
        if (currentSelectedTimeSteps.isEmpty()) {
            for (TimeStep step : TIME_STEP_LIST) {
                model.addElement(new CheckBoxListEntry(step, step.toString(), false));
            }
        } else {
            for (TimeStep step : currentSelectedTimeSteps) {
                model.addElement(new CheckBoxListEntry(step, step.toString(), false));
            }
        }
        timeStepList.setModel(model);
        return model.getSize();
    }

    /**
     * Rows follow the order of Method.values(); restoreMethodSelection relies on this when it maps
     * a method to its row.
     */
    private int initMethodList() {
        DefaultListModel model = new DefaultListModel();
        for (TimeSeriesResamplingUtils.Method method : TimeSeriesResamplingUtils.Method.values()) {
            model.addElement(new CheckBoxListEntry(method, MESSAGES.getString(method.getResourceKey()), false));
        }
        methodList.setModel(model);
        return model.getSize();
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Rolls the widgets back to the last committed state before hiding, then notifies the listener
     * with a null event.
     */
    private void cancelActionListener(ActionEvent event) {
        restoreCheckBoxes();
        restoreTimeStepSelection();
        restoreMethodSelection();

        setVisible(false);
        actionListener.actionPerformed(null);
    }

    private void restoreCheckBoxes() {
        showOriginalTimeStepCheckBox.setSelected(showOriginalTimeStep);
        ignoreMissingsCheckBox.setSelected(ignoreMissings);
    }

    /**
     * Each row is checked exactly when its step is among the committed steps, whatever the row
     * order.
     */
    private void restoreTimeStepSelection() {
        ListModel model = timeStepList.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            CheckBoxListEntry entry = (CheckBoxListEntry) model.getElementAt(i);
            entry.setSelected(selectedTimeSteps.contains(entry.getValue()));
        }
    }

    /**
     * Unchecks every row, then checks each committed method at its index in Method.values(), which
     * equals its row because initMethodList added the rows in that order.
     */
    private void restoreMethodSelection() {
        ListModel model = methodList.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            ((CheckBoxListEntry) model.getElementAt(i)).setSelected(false);
        }
        for (TimeSeriesResamplingUtils.Method method : selectedMethods) {
            ((CheckBoxListEntry) model.getElementAt(ObjectArrayUtils.indexOf(TimeSeriesResamplingUtils.Method.values(), method))).setSelected(true);
        }
    }

    /**
     * Commits the widgets into the fields, then hides and notifies the listener, so the listener
     * already sees the new values through the getters.
     */
    private void okActionListener(ActionEvent event) {
        applyCheckBoxes();
        selectTimeSteps();
        selectMethods();
        setVisible(false);
        actionListener.actionPerformed(null);
    }

    private void applyCheckBoxes() {
        showOriginalTimeStep = showOriginalTimeStepCheckBox.isSelected();
        ignoreMissings = ignoreMissingsCheckBox.isSelected();
    }

    private void selectMethods() {
        // The raw cast lets the checked items be read as entries; the committed order follows the
        // order getCheckedItems returns.
        List<CheckBoxListEntry> checked = (List<CheckBoxListEntry>) (List) methodList.getCheckedItems();
        selectedMethods.clear();
        for (CheckBoxListEntry entry : checked) {
            selectedMethods.add((TimeSeriesResamplingUtils.Method) entry.getValue());
        }
    }

    private void selectTimeSteps() {
        List<CheckBoxListEntry> checked = (List<CheckBoxListEntry>) (List) timeStepList.getCheckedItems();
        // Clears and refills the same list object, so a list reference taken earlier from
        // getSelectedTimeSteps shows the new contents.
        selectedTimeSteps.clear();
        for (CheckBoxListEntry entry : checked) {
            selectedTimeSteps.add((TimeStep) entry.getValue());
        }
    }

    /**
     * Changes only the widgets. The committed fields stay as they are until OK, so a following
     * Cancel undoes the reset.
     */
    private void resetActionListener(ActionEvent event) {
        resetCheckBoxes();
        clearTimeSteps();
        clearMethods();
    }

    private void resetCheckBoxes() {
        showOriginalTimeStepCheckBox.setSelected(true);
        ignoreMissingsCheckBox.setSelected(true);
    }

    private void clearTimeSteps() {
        for (CheckBoxListEntry entry : (List<CheckBoxListEntry>) (List) timeStepList.getCheckedItems()) {
            entry.setSelected(false);
        }
        // The entries are changed in place, which the list model does not report, so updateUI is
        // called to redraw the rows.
        timeStepList.updateUI();
    }

    private void clearMethods() {
        for (CheckBoxListEntry entry : (List<CheckBoxListEntry>) (List) methodList.getCheckedItems()) {
            entry.setSelected(false);
        }
        methodList.updateUI();
    }

    /**
     * Returns the live committed list rather than a copy; the next OK clears and refills it.
     */
    public List<TimeStep> getSelectedTimeSteps() {
        return selectedTimeSteps;
    }

    List<TimeSeriesResamplingUtils.Method> getSelectedMethods() {
        return selectedMethods;
    }

    public boolean getIgnoreMissings() {
        return ignoreMissings;
    }

    boolean getShowOriginalTimeStep() {
        return showOriginalTimeStep;
    }

    /**
     * Sets the committed value and the check box together, so a later Cancel restores this value
     * instead of the previous one.
     */
    public void setShowOriginalTimeStep(boolean show) {
        showOriginalTimeStep = show;
        showOriginalTimeStepCheckBox.setSelected(show);
    }

    @Override
    public void dispose() {
        actionListener = null;
        super.dispose();
    }
}
