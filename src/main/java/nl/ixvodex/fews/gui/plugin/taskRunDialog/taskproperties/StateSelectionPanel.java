package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import nl.ixvodex.fews.system.data.config.region.ColdModuleInstanceStateGroups;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.WarmModuleInstanceStateSelection;
import nl.ixvodex.util.RelativePeriod;

/**
 * Create and display a state selection panel.
 */

public class StateSelectionPanel extends JPanel
{
    /**
     * Grouped, so at most one type is selected; cold is selected in init.
     */
    private JRadioButton coldStateButton;
    private JRadioButton warmStateButton;
    private JRadioButton warmStateSelButton;

    private ColdStatePanel coldStatePanel;
    private WarmStatePanel warmStatePanel;
    private WarmStateSelectionPanel warmStateSelectionPanel;

    private JCheckBox initialStateCheckBox;

    /**
     * This default pattern is replaced by setDateFormat; it is used only by getStateSelectionInfo.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Constructor.
     */
    public StateSelectionPanel()
    {
        coldStateButton = new JRadioButton("Cold state");
        warmStateButton = new JRadioButton("Warm state");
        warmStateSelButton = new JRadioButton("Warm state selection");

        coldStatePanel = new ColdStatePanel();
        warmStatePanel = new WarmStatePanel();
        warmStateSelectionPanel = new WarmStateSelectionPanel();

        initialStateCheckBox = new JCheckBox("Select initial state");
        init();
    }

    /**
     * Initialise the panel.
     */
    private void init()
    {
        setBorder(BorderFactory.createTitledBorder("State selection"));
        VerticalFlowLayout layout = new VerticalFlowLayout();

        setLayout(layout);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(coldStateButton);
        buttonGroup.add(warmStateButton);
        buttonGroup.add(warmStateSelButton);

        // The order of adds is the top-to-bottom screen order, with each type button directly
        // above its panel.
        add(initialStateCheckBox);
        add(coldStateButton);
        add(coldStatePanel);
        add(warmStateButton);
        add(warmStatePanel);
        add(warmStateSelButton);
        add(warmStateSelectionPanel);

        coldStateButton.addActionListener(buttonActionListener);
        warmStateButton.addActionListener(buttonActionListener);
        warmStateSelButton.addActionListener(buttonActionListener);

        // Buttons and panels all start disabled until "Select initial state" is checked.
        coldStateButton.setSelected(true);
        enableButtons(false);
        enableStatePanels(false, false, false);

        // Checking the box enables the type buttons and only the selected type's panel; unchecking
        // disables all of them.
        initialStateCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                enableButtons(initialStateCheckBox.isSelected());
            }
        });

        // listener for state search period changes
        warmStateSelectionPanel.addTaskPropertiesComponentListener(new TaskPropertiesComponentListener()
        {
            public void setStateSelection(ModuleInstanceStateSelection stateSelection)
            {
                warmStatePanel.setStateSelection(stateSelection);
            }

            public void setForecastLength(long forecastLength)
            {
            }
        });
    }

    /**
     * Enable/disable the type buttons.
     * @param enable Enable the buttons if true
     */
    private void enableButtons(boolean enable)
    {
        coldStateButton.setEnabled(enable);
        warmStateButton.setEnabled(enable);
        warmStateSelButton.setEnabled(enable);

        // Reapplies the panel state for the current type, so the panels follow the buttons.
        buttonActionPerformed(enable);
    }

    /**
     * Handle the change of the type buttons. Enable/disable the corresponding panels.
     *
     * @param enableSelected Enable the panels if true
     */
    private void buttonActionPerformed(boolean enableSelected)
    {
        // At most one panel is enabled; the other two are always disabled.
        if (coldStateButton.isSelected())
            enableStatePanels(enableSelected, false, false);
        else if (warmStateButton.isSelected())
            enableStatePanels(false, enableSelected, false);
        else if (warmStateSelButton.isSelected())
            enableStatePanels(false, false, enableSelected);
    }

    /**
     * Enable/disable the state panels.
     *
     * @param enable1 Enable cold state panel if true
     * @param enable2 Enable warm state panel if true
     * @param enable3 Enable state selection panel if true
     */
    private void enableStatePanels(boolean enable1, boolean enable2, boolean enable3)
    {
        coldStatePanel.setEnabled(enable1);
        warmStatePanel.setEnabled(enable2);
        warmStateSelectionPanel.setEnabled(enable3);
    }

    /**
     * Set the date format for displaying State times.
     *
     * @param dateFormat Date/time format
     */
    public void setDateFormat(DateFormat dateFormat)
    {
        // Only later getStateSelectionInfo calls use the new format.
        this.dateFormat = dateFormat;
        warmStateSelectionPanel.setDateFormat(dateFormat);
    }

    /**
     * Set cold module instance state groups.
     *
     * @param coldStateGroups Cold module instance states
     */
    public void setColdStateGroups(ColdModuleInstanceStateGroups coldStateGroups)
    {
        coldStatePanel.setColdStateGroups(coldStateGroups);
    }

    /**
     * Set t=0 for state search period.
     *
     * @param timeZero t=0
     */
    public void setTimeZero(long timeZero)
    {
        coldStatePanel.setTimeZero(timeZero);
        warmStatePanel.setTimeZero(timeZero);
        warmStateSelectionPanel.setTimeZero(timeZero);
    }

    /**
     * Ticks "Select initial state" and chooses the warm state selection.
     */
    public void selectWarmState()
    {
        initialStateCheckBox.setSelected(true);
        warmStateSelButton.setSelected(true);
        enableButtons(true);
    }

    /**
     * Shows a stored selection. A warm selection whose search period ends at one of the listed
     * state times chooses that state, otherwise the search period. Null or NONE unticks "Select
     * initial state". setTimeZero must have been called first.
     */
    public void setStateSelection(ModuleInstanceStateSelection selection)
    {
        if (selection instanceof ColdModuleInstanceStateSelection)
        {
            initialStateCheckBox.setSelected(true);
            coldStateButton.setSelected(true);
            coldStatePanel.setColdModuleInstanceStateSelection((ColdModuleInstanceStateSelection) selection);
        }
        else if (selection instanceof WarmModuleInstanceStateSelection)
        {
            initialStateCheckBox.setSelected(true);
            if (warmStateSelectionPanel.setSelectedRelativeStateTime(selection.getWarmStateRelativeSearchPeriod().getRelativeEndTime()))
                warmStateSelButton.setSelected(true);
            else
                warmStateButton.setSelected(true);
            // after the state list, whose selection also sets the warm state panel
            warmStatePanel.setStateSelection(selection);
        }
        else
        {
            initialStateCheckBox.setSelected(false);
        }
        enableButtons(initialStateCheckBox.isSelected());
    }

    /**
     * A copy of the state panel that is enabled, for showing elsewhere; the warm state selection
     * when none is.
     */
    public Component getStateSelectionComponent()
    {
        if (coldStatePanel.isEnabled())
            return coldStatePanel.copy();
        if (warmStatePanel.isEnabled())
            return warmStatePanel.copy();
        return warmStateSelectionPanel.copy();
    }

    /**
     * Set the warm module instance state times.
     *
     * @param times Warm module instance state times
     */
    public void setWarmModuleInstanceStates(long[] times)
    {
        warmStateSelectionPanel.setStateTimes(times);
    }

    /**
     * Get the selected state type.
     *
     * @return Selected state type
     */
    public String getSelectedStateType()
    {
        // Returns the button label, so relabelling a button changes this value. "unknown" is
        // returned only when no button is selected.
        if (coldStateButton.isSelected())
            return coldStateButton.getText();
        else if (warmStateButton.isSelected())
            return warmStateButton.getText();
        else if (warmStateSelButton.isSelected())
            return warmStateSelButton.getText();
        else
            return "unknown";
    }

    /**
     * Return true if initial state selection is selected.
     *
     * @return True if initial state selection is selected.
     */
    public boolean isStateSelected()
    {
        return initialStateCheckBox.isSelected();
    }

    /**
     * Get the selected module instance state.
     *
     * @return Module instance state
     */
    public ModuleInstanceStateSelection getStateSelection()
    {
        // null when the box is unchecked, and also when the chosen panel yields no selection.
        if (!initialStateCheckBox.isSelected())
            return null;

        ModuleInstanceStateSelection stateSelection = null;

        if (coldStateButton.isSelected())
            stateSelection = coldStatePanel.getColdModuleInstanceStateSelection();

        else if (warmStateButton.isSelected())
            stateSelection = warmStatePanel.getWarmModuleInstanceStateSelection();

        else if (warmStateSelButton.isSelected())
        {
            // Warm state selection reads its result from warmStatePanel, which receives the picked
            // time through the listener set in init; with no time picked the result stays null.
            if (warmStateSelectionPanel.isTimeSelected())
                stateSelection = warmStatePanel.getWarmModuleInstanceStateSelection();
        }

        return stateSelection;
    }

    /**
     * Get the selected state type and state times as strings for display.
     *
     * @param timeZero t=0
     * @return Selected state type and state times; a single empty string if no initial state is selected
     */
    public String[] getStateSelectionInfo(long timeZero)
    {
        // The result has 1 element when unchecked or cold, and 2 (start, end) for either warm
        // type.
        String[] info = {""};

        if (!initialStateCheckBox.isSelected())
            return info;

        if (coldStateButton.isSelected())
        {
            ColdModuleInstanceStateSelection state = coldStatePanel.getColdModuleInstanceStateSelection();
            if (state == null)
                return info;
            info[0] = state.getColdStateGroupId();
            // Relative times are offsets from timeZero; for example, a relative time of -86400000
            // ms formats the instant one day before t=0.
            long time = timeZero + state.getRelativeColdStateTime();
            info[0] += "   " + dateFormat.format(time);
        }
        else if (warmStateButton.isSelected() || warmStateSelButton.isSelected())
        {
            WarmModuleInstanceStateSelection state = warmStatePanel.getWarmModuleInstanceStateSelection();
            RelativePeriod relPeriod = state.getWarmStateRelativeSearchPeriod();

            long time1 = timeZero + relPeriod.getRelativeStartTime();
            long time2 = timeZero + relPeriod.getRelativeEndTime();

            // Both warm types show the same search period, taken from warmStatePanel.
            info = new String[2];
            info[0] = dateFormat.format(time1);
            info[1] = dateFormat.format(time2);
        }

        return info;
    }

    /**
     * Field initializers run before the constructor body, so this listener exists when init()
     * registers it. A click always enables the chosen panel, since only enabled buttons can be
     * clicked.
     */
    ActionListener buttonActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            buttonActionPerformed(true);
        }
    };
}
