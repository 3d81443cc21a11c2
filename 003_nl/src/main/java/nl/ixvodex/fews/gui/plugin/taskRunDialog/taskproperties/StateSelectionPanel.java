/*
 * A Swing panel for choosing the initial state of a task run. A checkbox switches state selection
 * on, and three grouped radio buttons choose cold state, warm state search period or a specific
 * warm state time, each with its own sub-panel. The listeners run through enableButtons and
 * buttonActionPerformed so that only the chosen sub-panel is enabled. Setters pass time zero, the
 * date format, cold state groups and warm state times down to the sub-panels. Getters read back
 * the selection, a text summary or a copy of the enabled sub-panel; setDateFormat must come before
 * getStateSelectionInfo, which formats with it.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import nl.ixvodex.fews.system.data.config.region.ColdStateGroups;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StateSelectionPanel extends JPanel
{
	private static final Logger log = LogManager.getLogger();

    /**
     * Kept so that setStateSelection can resolve the earliest and latest times of a restored
     * selection against it.
     */
    private long timeZero;

    private JRadioButton coldStateButton = MnemonicUtils.createRadioButton(Messages.get("stateselection.coldstate"));
    private JRadioButton warmStateButton = MnemonicUtils.createRadioButton(Messages.get("stateselection.warmstate"));
    private JRadioButton warmStateSelButton = MnemonicUtils.createRadioButton(Messages.get("stateselection.warmstateselection"));

    private ColdStatePanel coldStatePanel = new ColdStatePanel();
    private WarmStatePanel warmStatePanel =  new WarmStatePanel();
    private WarmStateSelectionPanel warmStateSelectionPanel = new WarmStateSelectionPanel();
    private JCheckBox initialStateCheckBox = MnemonicUtils.createCheckBox(Messages.get("stateselection.initialstate"));

    /**
     * Stays null until setDateFormat is called; getStateSelectionInfo dereferences it.
     */
    private SimpleDateFormat dateFormat = null;
    private long defaultRelativeStateTime = Long.MIN_VALUE;

    public StateSelectionPanel()
    {
        init();
    }

    /**
     * doClick toggles the checkbox and fires its listener, so the sub-panels end up enabled only
     * if the checkbox was unticked beforehand.
     */
    public void selectWarmState()
    {
        warmStateSelButton.setSelected(true);
        initialStateCheckBox.doClick();
    }

    /**
     * Shared by all three radio buttons; it passes true, so a click enables the clicked button's
     * sub-panel whatever the checkbox state.
     */
    ActionListener buttonActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
           buttonActionPerformed(true);
        }
    };

    private void init()
    {
        setBorder(BorderFactory.createTitledBorder(Messages.get("stateselection.stateselection")));
        setLayout(new VerticalFlowLayout());

        // The group makes the three buttons mutually exclusive; at first none is selected, which
        // is the final else branch of buttonActionPerformed.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(coldStateButton);
        buttonGroup.add(warmStateButton);
        buttonGroup.add(warmStateSelButton);

        // The add order sets the vertical layout: the checkbox first, then each radio button
        // directly above its own sub-panel.
        add(initialStateCheckBox);
        add(warmStateSelButton);
        add(warmStateSelectionPanel);
        add(warmStateButton);
        add(warmStatePanel);
        add(coldStateButton);
        add(coldStatePanel);

        coldStateButton.addActionListener(buttonActionListener);
        warmStateButton.addActionListener(buttonActionListener);
        warmStateSelButton.addActionListener(buttonActionListener);

        initialStateCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {  // enable all selection fields
                enableButtons(initialStateCheckBox.isSelected());
            }
        });
    }

    /**
     * Sets the radio buttons' enabled state and then reapplies the sub-panel enabling, so
     * unticking the checkbox disables every sub-panel.
     */
    private void enableButtons(boolean enable)
    {
        coldStateButton.setEnabled(enable);
        warmStateButton.setEnabled(enable);
        warmStateSelButton.setEnabled(enable);
        buttonActionPerformed(enable);
    }

    /**
     * Enables at most the sub-panel of the selected button; for example, warm selected with enable
     * true gives (false, true, false), while enable false disables all three.
     */
    private void buttonActionPerformed(boolean enable)
    {
        if(coldStateButton.isSelected())enableStatePanels(enable, false, false);
        else if(warmStateButton.isSelected())enableStatePanels(false, enable, false);
        else if(warmStateSelButton.isSelected())enableStatePanels(false,false,enable);
        else
        {
            enableStatePanels(false,false,false);
        }
    }

    private void enableStatePanels(boolean coldStateEnabled,boolean warmStateEnabled,boolean warmStateSelEnabled)
    {
        coldStatePanel.setEnabled(coldStateEnabled);
        warmStatePanel.setEnabled(warmStateEnabled);
        warmStateSelectionPanel.setEnabled(warmStateSelEnabled);
    }

    public void setDateFormat(SimpleDateFormat dateFormat)
    {
        // Rejected here because getStateSelectionInfo would fail later on a null format; the
        // format is also passed on to the specific-time sub-panel.
        if(dateFormat == null)throw new IllegalArgumentException("dateFormat == null");
        this.dateFormat = dateFormat;
        warmStateSelectionPanel.setDateFormat(dateFormat);
    }

    public void setColdStateGroups(ColdStateGroups coldStateGroups)
    {
       coldStatePanel.setColdStateGroups(coldStateGroups);
    }

    /**
     * Sends the reference time to all three sub-panels and keeps a copy for setStateSelection.
     */
    public void setTimeZero(long timeZero)
    {
        this.timeZero = timeZero;
        warmStatePanel.setTimeZero(timeZero);
        warmStateSelectionPanel.setTimeZero(timeZero);
        coldStatePanel.setTimeZero(timeZero);
    }

    public void setWarmStates(long[] stateTimes)
    {
        warmStateSelectionPanel.setStateTimes(stateTimes);
    }

    /**
     * Returns the button's localized label text, or "unknown" when no radio button is selected.
     */
    public String getSelectedStateType()
    {
        if(coldStateButton.isSelected())return coldStateButton.getText();
        else if(warmStateButton.isSelected())return warmStateButton.getText();
        else if(warmStateSelButton.isSelected())return warmStateSelButton.getText();
        else return "unknown";
    }

    public boolean isStateSelected()
    {
        return  initialStateCheckBox.isSelected();
    }

    public boolean warmStateSelectionPanelSelected()
    {
        return warmStateSelButton.isSelected();
    }

    public boolean isWarmStateSearchPeriodPanelSelected()
    {
        return warmStateButton.isSelected();
    }

    public StateSelection getStateSelection()
    {
        // The result is null when the checkbox is unticked, when no button is selected, or in
        // specific-time mode when no time has been picked.
        if(!initialStateCheckBox.isSelected())return null;
        StateSelection stateSelection = null;
        if(coldStateButton.isSelected())
        {
            stateSelection = coldStatePanel.getColdStateSelection();
        }
        else if(warmStateButton.isSelected())
        {
            stateSelection = warmStatePanel.getWarmStateSelection();
        }
        else if(warmStateSelButton.isSelected() && warmStateSelectionPanel.isTimeSelected())
        {
            stateSelection = warmStateSelectionPanel.getWarmStateSelection();
        }
		return stateSelection;
    }

    /**
     * 
     * @param baseTime for relative states
     * @return formatted description of the selected state
     */
    public String[] getStateSelectionInfo(long baseTime)
    {
        // A single empty string is returned when the checkbox is unticked or no radio button is
        // selected.
        String[] stateSelectionInfo = {""};
        if(!initialStateCheckBox.isSelected())return stateSelectionInfo;

        if(coldStateButton.isSelected())
        {
            ColdStateSelection coldStateSelection = coldStatePanel.getColdStateSelection();
            // Cold text is the group id (empty if null), three spaces, then the cold state time
            // resolved against baseTime.
            stateSelectionInfo[0] = coldStateSelection.getColdStateGroupId()!= null ? coldStateSelection.getColdStateGroupId() : "";
            stateSelectionInfo[0] += "   " + dateFormat.format(coldStateSelection.getColdStateTime(baseTime));
        }
        else if(warmStateButton.isSelected() || warmStateSelButton.isSelected())
        {
            // Both warm modes read the period from warmStatePanel and give two entries; for
            // example, a relative start of minus one day gives a start one day before baseTime.
            RelativePeriod relativePeriod = warmStatePanel.getWarmStateSelection().getWarmStateRelativeSearchPeriod();
            long startTime  = baseTime + relativePeriod.getRelativeStartTime();
            long endTime = baseTime + relativePeriod.getRelativeEndTime();
            stateSelectionInfo = new String[2];
            stateSelectionInfo[0] = dateFormat.format(startTime);
            stateSelectionInfo[1] = dateFormat.format(endTime);
        }
        return stateSelectionInfo;
    }

    /**
     * Tests the sub-panels' enabled state, not the buttons, in the order cold, warm, specific;
     * when none is enabled it falls back to a copy of the specific-time sub-panel.
     */
    public Component getStateSelectionComponent()
    {
        Component stateSelectionComponent = null;
        if(coldStatePanel.isEnabled())
        {
            stateSelectionComponent = coldStatePanel.copy();
        }
        else if(warmStatePanel.isEnabled())
        {
            stateSelectionComponent = warmStatePanel.copy();
        }
        else if(warmStateSelectionPanel.isEnabled())
        {
            stateSelectionComponent = warmStateSelectionPanel.copy();
        }
        else
        {
            stateSelectionComponent = warmStateSelectionPanel.copy();
        }
        return stateSelectionComponent;
    }

    /**
     * A cold selection restores its group. A warm one sets the closest time from its search period
     * and picks specific-time mode, or search-period mode when isOnContinue. Anything else, null
     * included, unticks the checkbox.
     */
    public void setStateSelection(StateSelection selection, boolean isOnContinue)
    {
        if(selection instanceof ColdStateSelection)
        {
            initialStateCheckBox.setSelected(true);
            coldStateButton.setSelected(true);
            coldStatePanel.setColdStateSelection((ColdStateSelection) selection);
        }
        else if(selection instanceof WarmStateSelection)
        {
            initialStateCheckBox.setSelected(true);
            warmStateSelectionPanel.setClosestRelativeStateTime(((WarmStateSelection) selection).getStateSearchPeriod());
            if(!isOnContinue)
            {
                warmStateSelButton.setSelected(true);
            }
            else
            {
                warmStateButton.setSelected(true);
            }
            warmStatePanel.setSelectedStatePeriod(selection.getEarliestStateTime(timeZero), selection.getLatestStateTime(timeZero));
        }
        else
        {
            initialStateCheckBox.setSelected(false);
        }

        // Calling setSelected fires no action listeners, so the enabling of buttons and sub-panels
        // is applied here explicitly.
        enableButtons(initialStateCheckBox.isSelected());
        buttonActionPerformed(isStateSelected());
    }
}
