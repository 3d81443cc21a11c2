/*
 * Swing panel that lets the user pick a cold state group and a cold state start time, and turns
 * that choice into a ColdStateSelection. Changes to either the group combo box or the date chooser
 * go through fireTaskPropertyChanged, which rebuilds the selection from the current widget values
 * and hands it to every registered TaskPropertiesComponentListener. setColdStateSelection pushes a
 * selection back into the widgets. copy shows the set-up order: setTimeZero first, which gives the
 * chooser a date, then setColdStateGroups, which fills the combo box.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SpringLayout;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.ColdStateGroup;
import nl.ixvodex.fews.system.data.config.region.ColdStateGroups;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public class ColdStatePanel extends TaskPropertiesComponentPanel {

    /**
     * Holds either ColdStateGroup objects or, for groups with a blank name, their String ids; both
     * reading and writing a selection handle both kinds of item.
     */
    private JComboBox stateGroupComboBox = new JComboBox();
    private JDateChooser startTimeChooser;
    /**
     * Kept so String items can be resolved back to groups and the default group can be recognised.
     */
    private ColdStateGroups coldStateGroups = null;
    /**
     * Base time for the default start time and for resolving a selection's cold state time; it is
     * zero until setTimeZero runs.
     */
    private long timeZero;
    /**
     * Kept as a field so commitEdit can flush text that has been typed into the spinner.
     */
    private JSpinnerDateEditor spinnerDateEditor1;

    public ColdStatePanel() {
        init();
    }

    @Override
    public void commitEdit() {
        try {
            // Pushes typed but unconfirmed text into the spinner model so it is not lost; a
            // ParseException for unparsable text is rethrown unchecked.
            spinnerDateEditor1.commitEdit();
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    private void init() {
        SpringLayout layout = new SpringLayout();
        setLayout(layout);
        setBorder(BorderFactory.createTitledBorder(Messages.get("coldstate.stateselection")));

        JLabel label = MnemonicUtils.createLabel(Messages.get("state.start"));
        layout.putConstraint(SpringLayout.WEST, label, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.SOUTH, label, -8, SpringLayout.SOUTH, this);
        add(label);

        FewsEnvironment environment = FewsInstance.getEnvironment();
        TimeStep simpleEquidistantTimeStep = environment.getSimpleEquidistantTimeStep();
        // The spinner steps by the environment's equidistant time step, and the chooser starts
        // with no date until setTimeZero gives it one.
        spinnerDateEditor1 = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(simpleEquidistantTimeStep), environment.getDateFormat());
        startTimeChooser = new JDateChooser(null, null, environment.getDateFormat().toPattern(),spinnerDateEditor1);
        startTimeChooser.setDateFormatString(environment.getDateFormat().toPattern());
        startTimeChooser.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The chooser fires other property changes too; only a change of "date" notifies
                // listeners.
                if (evt.getPropertyName().equals("date")) {
                    fireTaskPropertyChanged();
                }
            }
        });
        layout.putConstraint(SpringLayout.WEST, startTimeChooser, 5, SpringLayout.EAST, label);
        layout.putConstraint(SpringLayout.EAST, startTimeChooser, -5, SpringLayout.EAST, this);
        layout.putConstraint(SpringLayout.SOUTH, startTimeChooser, -5, SpringLayout.SOUTH, this);
        add(startTimeChooser);

        // The combo box sits directly above the chooser, and both stretch from the left edge to
        // the right edge with 5 px margins.
        layout.putConstraint(SpringLayout.SOUTH, stateGroupComboBox, -5, SpringLayout.NORTH, startTimeChooser);
        layout.putConstraint(SpringLayout.WEST, stateGroupComboBox, 5, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.EAST, stateGroupComboBox, -5, SpringLayout.EAST, this);
        add(stateGroupComboBox);
        // A selection change delivers both a DESELECTED and a SELECTED event, so listeners are
        // notified once for each.
        stateGroupComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                fireTaskPropertyChanged();
            }
        });
    }

    void fireTaskPropertyChanged() {
        ColdStateSelection coldStateSelection = getColdStateSelection();
        // No group selected yields null, and then no listener is told anything.
        if (coldStateSelection == null) {
            return;
        }
        TaskPropertiesComponentListener[] taskPropertiesComponentListeners = getTaskPropertiesComponentListeners();
        for (TaskPropertiesComponentListener listener : taskPropertiesComponentListeners) {
            listener.setStateSelection(coldStateSelection);
        }
    }

    /**
     * Passes the enabled state down to each direct child: the label, the chooser and the combo
     * box.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Component[] components = getComponents();
        for (Component component : components) {
            component.setEnabled(enabled);
        }
    }

    public void setColdStateGroups(ColdStateGroups coldStateGroups) {
        this.coldStateGroups = coldStateGroups;
        // Items are appended without clearing, so each call adds to what is listed. Adding the
        // first item to the empty combo box selects it and fires the item listener, which reads
        // the chooser's date, so the chooser needs a date by then.
        for (Iterator iterator = coldStateGroups.iterator(); iterator.hasNext();) {
            ColdStateGroup coldState = (ColdStateGroup) iterator.next();
            String name = coldState.getName();
            // Null, empty or whitespace-only names show the id instead; for example, a group with
            // name "  " appears as its id string.
            if (name == null || name.trim().length() < 1) {
                stateGroupComboBox.addItem(coldState.getId());
            } else {
                stateGroupComboBox.addItem(coldState);
            }
        }
        FontMetrics metrics = getFontMetrics(getFont());
        int height = metrics.getHeight();
        // if only one coldstategroup can be selected, than we don't show the combobox.
        if (coldStateGroups.size() < 2) {
            stateGroupComboBox.setVisible(false);
            // With a font height of 16, one group gives a preferred height of 3*16+5 = 53, and two
            // or more groups give 4*16+15 = 79.
            setPreferredSize(new Dimension(100, 3 * height + 5));
        } else {
            stateGroupComboBox.setVisible(true);
            setPreferredSize(new Dimension(100, 4 * height + 15));
        }
    }

    public ColdStateSelection getColdStateSelection() {
        ColdStateSelection coldStateSelection = null;
        if (stateGroupComboBox.getSelectedIndex() > -1) {
            String coldStateGroupId;
            Object item = stateGroupComboBox.getSelectedItem();
            ColdStateGroup coldStateGroup;
            if (item instanceof String) {
                // String items are ids, so the group is looked up by id.
                coldStateGroup = coldStateGroups.get((String) item);
            } else {
                coldStateGroup = (ColdStateGroup) item;
            }
            // The default group is matched by identity and encoded as a null id.
            if (coldStateGroup == coldStateGroups.getDefaultGroup()) {
                coldStateGroupId = null;
            } else {
                coldStateGroupId = coldStateGroup.getId();
            }
            // The start time is taken as absolute milliseconds from the chooser.
            coldStateSelection = new ColdStateSelection(coldStateGroupId, startTimeChooser.getDate().getTime(), false);
        }
        return coldStateSelection;
    }

    public void setColdStateSelection(ColdStateSelection coldStateSelection) {
        // A null id, which is how the default group is encoded, equals no item. The combo box
        // selection is then left as it was.
        String coldStateGroupId = coldStateSelection.getColdStateGroupId();

        // find coldstate id
        for (int i = 0; i < stateGroupComboBox.getItemCount(); i++) {
            Object o = stateGroupComboBox.getItemAt(i);
            if (o instanceof String) {
                if (o.equals(coldStateGroupId)) {
                    stateGroupComboBox.setSelectedIndex(i);
                    break;
                }
            } else {
                if (o instanceof ColdStateGroup) {
                    ColdStateGroup coldStateGroup = (ColdStateGroup) o;
                    if (coldStateGroup.getId().equals(coldStateGroupId)) {
                        stateGroupComboBox.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
        // The stored selection's time is resolved against timeZero before it is shown.
        startTimeChooser.setDate(new Date(coldStateSelection.getColdStateTime(timeZero)));
    }

    ColdStatePanel copy() {
        // setTimeZero runs before setColdStateGroups so the chooser already holds a date when
        // adding the first item fires the listener.
        ColdStatePanel coldStatePanel = new ColdStatePanel();
        coldStatePanel.setTimeZero(timeZero);
        coldStatePanel.setColdStateGroups(coldStateGroups);
        coldStatePanel.startTimeChooser.setDate(this.startTimeChooser.getDate());
        // The same index is valid because the copy was filled from the same groups in the same
        // order.
        coldStatePanel.stateGroupComboBox.setSelectedIndex(stateGroupComboBox.getSelectedIndex());
        return coldStatePanel;
    }

    /**
     * Stores the base and resets the chooser, overwriting any start time chosen earlier; for
     * example, timeZero 172,800,000 gives a start of 86,400,000.
     */
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
        // default start time is one day before time zero
        startTimeChooser.setDate(new Date(this.timeZero - 86400000L));
    }
}
