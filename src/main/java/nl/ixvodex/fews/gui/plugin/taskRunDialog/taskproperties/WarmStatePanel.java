/*
 * Edits a warm-state search interval with two date choosers whose spinners step by the
 * environment's equidistant time step. Their listeners keep the start no later than the end and
 * report each change to registered listeners as a WarmModuleInstanceStateSelection, expressed
 * relative to timeZero. Because each chooser's listener reads the other chooser's date, code that
 * sets both dates raises disableEvents to stop corrections and notifications in between.
 * setTimeZero must be called before the relative periods mean anything, since timeZero starts at
 * Long.MIN_VALUE.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.WarmModuleInstanceStateSelection;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeStep;

public class WarmStatePanel extends TaskPropertiesComponentPanel {
    /**
     * Anchor for every relative period this panel reads or writes.
     */
    private long timeZero = Long.MIN_VALUE;
    private JDateChooser startTimeChooser;
    private JDateChooser endTimeChooser;
    /**
     * While true, both chooser listeners skip the start/end correction and the notification.
     */
    private boolean disableEvents = false;
    public WarmStatePanel() {
        init();
    }

    /**
     * Turns typed but uncommitted spinner text into the chosen dates; a parse failure is rethrown
     * unchecked.
     */
    public void commitEdit() {
        try {
            ((JSpinner) startTimeChooser.getDateEditor().getUiComponent()).commitEdit();
            ((JSpinner) endTimeChooser.getDateEditor().getUiComponent()).commitEdit();
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null pattern is rejected; init sets a default pattern on both choosers.
     */
    public void setDateFormatString(String dateFormat) {
        if (dateFormat == null)
            throw new IllegalArgumentException("dateFormat == null");
        this.startTimeChooser.setDateFormatString(dateFormat);
        this.endTimeChooser.setDateFormatString(dateFormat);
    }

    private void init() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(PropertiesUtils.getLanguage().getString("warmstate.searchinterval")));
        // Both spinners use the same time step, but each chooser gets its own editor and model
        // instance.
        TimeStep timeStep = FewsInstance.getEnvironment().getSimpleEquidistantTimeStep();
        JSpinnerDateEditor spinnerDateEditor1 = new JSpinnerDateEditor();
        spinnerDateEditor1.setModel(new SpinnerTimeStepDateModel(timeStep));
        this.startTimeChooser = new JDateChooser(null,null,null,spinnerDateEditor1);
        this.startTimeChooser.setDateFormatString("d-MM-yyyy HH:mm");
        JSpinnerDateEditor spinnerDateEditor2 = new JSpinnerDateEditor();
        spinnerDateEditor2.setModel(new SpinnerTimeStepDateModel(timeStep));
        this.endTimeChooser = new JDateChooser(null,null,null,spinnerDateEditor2);
        this.endTimeChooser.setDateFormatString("d-MM-yyyy HH:mm");
        JLabel startLable = new JLabel(PropertiesUtils.getLanguage().getString("state.start"));
        JLabel endLable = new JLabel(PropertiesUtils.getLanguage().getString("state.end"));
        GridBagConstraints constraints = new GridBagConstraints();
        // A two-by-two grid with the labels in column 0 and the choosers in column 1, all cells
        // stretching equally.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.ipadx = 3;
        constraints.ipady = 3;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(startLable, constraints);
        constraints.gridx = 1;
        add(startTimeChooser, constraints);
        constraints.gridx = 0;
        constraints.gridy = 1;
        add(endLable, constraints);
        constraints.gridx = 1;
        add(endTimeChooser, constraints);
        // Reacts only to "date" changes. If the new start is after the end, the end is moved up to
        // the start with events disabled, so the end listener neither re-adjusts nor notifies.
        // Exactly one notification follows. For example, with the end at 10:00 and the start set
        // to 12:00, the end becomes 12:00 and listeners receive 12:00–12:00.
        startTimeChooser.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String property = evt.getPropertyName();
                if (property.equals("date") && !disableEvents) {
                    Date startTime = (Date) evt.getNewValue();
                    Date endTime = endTimeChooser.getDate();
                    if (endTime.before(startTime)) {
                        disableEvents = true;
                        endTimeChooser.setDate(startTime);
                        disableEvents = false;
                    }
                    WarmStatePanel.this.fireTaskPropertyChanged();
                }
            }
        });

        // Mirror of the start listener: an end set before the start pulls the start back to it.
        endTimeChooser.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String property = evt.getPropertyName();
                if (property.equals("date") && !disableEvents) {
                    Date endTime = (Date) evt.getNewValue();
                    Date startTime = startTimeChooser.getDate();
                    if (endTime.before(startTime)) {
                        disableEvents = true;
                        startTimeChooser.setDate(endTime);
                        disableEvents = false;
                    }
                    WarmStatePanel.this.fireTaskPropertyChanged();
                }
            }
        });
    }

    /**
     * Reads both choosers at call time and converts them to offsets from timeZero. Every listener
     * receives the same selection object.
     */
    @Override
    void fireTaskPropertyChanged() {

        Date startDate = startTimeChooser.getDate();
        Date endDate = endTimeChooser.getDate();
        Period period = new Period(startDate, endDate);

        RelativePeriod relativePeriod = period.toRelativePeriod(timeZero);
        WarmModuleInstanceStateSelection stateSelection = new
                WarmModuleInstanceStateSelection(relativePeriod);
        for (TaskPropertiesComponentListener stateSelectionListener : getTaskPropertiesComponentListeners()) {
            stateSelectionListener.setStateSelection(stateSelection);
        }
    }

    /**
     * Passes the state on to the labels and choosers, because JComponent.setEnabled does not
     * change child components.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Component component : getComponents())
            component.setEnabled(enabled);
    }

    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
        // search interval defaults to the day before time zero; set together, as each chooser's listener reads the other's date
        disableEvents = true;
        this.startTimeChooser.setDate(new Date(this.timeZero - 86400000L));
        this.endTimeChooser.setDate(new Date(this.timeZero));
        disableEvents = false;
        // One notification for the pair; for time zero T, listeners receive the interval
        // T−86400000 ms to T.
        fireTaskPropertyChanged();
    }

    /**
     * Returns null when the end is earlier than the start. Otherwise it returns the interval as
     * offsets from timeZero, with no listeners notified.
     */
    public WarmModuleInstanceStateSelection getWarmModuleInstanceStateSelection() {
        WarmModuleInstanceStateSelection selection = null;
        long start = startTimeChooser.getDate().getTime();
        long end = endTimeChooser.getDate().getTime();
        if (end >= start) {
            Period period = new Period(start, end);
            RelativePeriod relativePeriod = period.toRelativePeriod(this.timeZero);
            selection = new WarmModuleInstanceStateSelection(relativePeriod);

        }
        return selection;
    }

    /**
     * Converts the stored relative period back to absolute dates using the current timeZero. The
     * dates are set with events enabled, so each setDate may trigger the ordering correction and a
     * notification.
     */
    public void setStateSelection(ModuleInstanceStateSelection selection) {
        RelativePeriod relativePeriod = selection.getWarmStateRelativeSearchPeriod();
        Period period = relativePeriod.getPeriod(this.timeZero);
        this.startTimeChooser.setDate(period.getStartDate());
        this.endTimeChooser.setDate(period.getEndDate());

    }

    /**
     * The copy first receives the default one-day interval from setTimeZero, which is then
     * overwritten with this panel's dates.
     */
    WarmStatePanel copy() {
        WarmStatePanel statePanel = new WarmStatePanel();
        statePanel.setTimeZero(timeZero);
        statePanel.setDateFormatString(startTimeChooser.getDateFormatString());
        statePanel.startTimeChooser.setDate(this.startTimeChooser.getDate());
        statePanel.endTimeChooser.setDate(this.endTimeChooser.getDate());
        return statePanel;
    }

     /**
      * Both arguments are offsets from timeZero. The dates are set with events enabled, so the
      * choosers' listeners run as usual.
      */
     public void setSelectedRelativeStatePeriod(long earliestRelativeStateTime,
                                               long latestRelativeStateTime) {
        RelativePeriod relativePeriod = new RelativePeriod(earliestRelativeStateTime, latestRelativeStateTime);
        Period period = relativePeriod.getPeriod(this.timeZero);
        this.startTimeChooser.setDate(period.getStartDate());
        this.endTimeChooser.setDate(period.getEndDate());
    }
}
