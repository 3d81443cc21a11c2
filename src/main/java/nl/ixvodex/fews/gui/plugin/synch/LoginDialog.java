/*
 * A modal login dialog that lets the user pick a master controller and a synchronization profile,
 * and then the synch period and optional activities that the profile allows. The constructor loads
 * the controllers and profiles, and init stacks the panels in a GridBagLayout from row 0 to row 4.
 * Choosing a profile runs updateSelectedProfile, which refreshes the period controls and rebuilds
 * or removes the activities panel. OK checks the selections and stores the results in fields,
 * while Cancel or closing the window sets canceled. Because the dialog is application modal,
 * callers read the results through the getters once it has been disposed.
 */
package nl.ixvodex.fews.gui.plugin.synch;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchActivity;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.fews.system.synch.SynchProfile;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.NumberField;

/**
 * This dialog is responsible for gathering and displaying information required for logging into FEWS:
 * proper master controller, and several synchronization options.
 *
 * Dialog also allows to select synchronization profile, provides possibility to set sync period in case of
 * customizable profile, and affects which activities will be used after successful log in.
 */
public class LoginDialog extends JDialog
{
	private FewsEnvironment environment;

	/**
	 * Only the values are read, each one cast to MCComplexType, so the keys don't matter here.
	 */
	private Map masterControllers;
	/**
	 * Keyed by profile id, because btnOK and updateSelectedProfile look profiles up by the radio
	 * button's action command, which is the profile id.
	 */
	private Map synchProfiles;

	/**
	 * Becomes true only through Cancel or closing the window, and stays false after a successful
	 * OK.
	 */
	private boolean canceled;
	private String mcId;
	private String profileId;
	/**
	 * Set only by btnOK, either from the profile or from the time unit and multiplier controls.
	 */
	private	long maxSynchPeriod;
	/**
	 * Stays null unless OK is pressed while a customizable profile is selected.
	 */
	private List activityIds;
	private ButtonGroup mcButtonGroup;
	private ButtonGroup profilesButtonGroup;
	private JComboBox timeUnitComboBox;
	private NumberField multiplierNumberField;
	/**
	 * Maps activity id to its checkbox, and gets replaced by a new map whenever the activities are
	 * rebuilt or removed.
	 */
	private Map activitiesCheckBoxes = new HashMap();
	private static Messages messages = null;
	private JPanel contentPanel;
	private JPanel activitiesPanel;
	/**
	 * Shared constraints, reused by updateSelectedProfile to put the activities panel back at row
	 * 3.
	 */
	private GridBagConstraints contentPanelConstr;

	/**
	 * These date choosers are shown only in the synchronization 2 layout built by
	 * createCombinedPanel.
	 */
	private JSpinnerDateEditor spinnerEndDateEditor = new JSpinnerDateEditor();
	private JSpinnerDateEditor spinnerStartDateEditor = new JSpinnerDateEditor();
	private JDateChooser endTimeChooser = new JDateChooser(null, null, null, spinnerEndDateEditor);
	private JDateChooser startTimeChooser = new JDateChooser(null, null, null, spinnerStartDateEditor);

	private boolean isConfigManager;
	private boolean isFewsExplorer;
	private boolean mcSelectionOnly;

	public LoginDialog(FewsEnvironment environment,boolean mcSelectionOnly,java.awt.Window owner)
	{
		super(owner, ModalityType.APPLICATION_MODAL);
		// The owner's type decides which profiles createSynchProfilesPanel offers.
		this.isConfigManager=owner instanceof ConfigurationManagementGui;
		this.isFewsExplorer=!isConfigManager;
		this.mcSelectionOnly=mcSelectionOnly;
		this.environment = environment;
		// Both maps must be loaded before init, because the panel builders iterate over them.
		masterControllers = SessionManager.getMasterControllers();
		synchProfiles = SynchManagerFactory.getProfiles();
		initLanguage();
		init();
		WindowUtils.centerToScreen(this);
	}

	protected void btnCancel_actionPerformed(ActionEvent e)
	{
		canceled = true;
		dispose();
	}

	protected void btnOK_actionPerformed(ActionEvent e)
	{
		// A missing selection shows a warning and keeps the dialog open, so no result fields are
		// set.
		if (mcButtonGroup.getSelection() == null) {
			JOptionPane.showMessageDialog(this,getLanguage().getString("LoginDialog.5"), getLanguage().getString("Global.Warning"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		else if (profilesButtonGroup.getSelection() == null) {
			JOptionPane.showMessageDialog(this,getLanguage().getString("LoginDialog.6"), getLanguage().getString("Global.Warning"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		mcId = mcButtonGroup.getSelection().getActionCommand();
		profileId = profilesButtonGroup.getSelection().getActionCommand();
		SynchProfile profile = (SynchProfile)synchProfiles.get(profileId);
		// For a customizable profile the user's choices are used, otherwise the profile's own
		// maximum period.
		if(profile.isCustomizable())
		{
			// In the synchronization 2 layout the time unit combo box and the number field are
			// never created, so they can't be read; maxSynchPeriod then keeps its current value.
			if(!FewsInstance.isSynchronization2Environment())
			{
				String timeUnit = timeUnitComboBox.getSelectedItem().toString();
				int multiplier = multiplierNumberField.getIntNumber();
				// For example, DAY with multiplier 3 builds a span of 3 days, and its getLong
				// value becomes maxSynchPeriod.
				TimeSpan timeSpan = new TimeSpan(TimeUnit.get(timeUnit),multiplier,1);
				maxSynchPeriod = timeSpan.getLong();
			}

			// Collects the text, which is the activity id, of each ticked checkbox; the order
			// follows the HashMap and is not defined.
			activityIds = new ArrayList();
			Iterator iter = activitiesCheckBoxes.values().iterator();
			while(iter.hasNext())
			{
				JCheckBox box = (JCheckBox)iter.next();
				if(box.isSelected()) activityIds.add(box.getText());
			}
		}
		else
		{						
			// activityIds is left untouched here, so it stays null unless an earlier OK set it.
			maxSynchPeriod = profile.getMaxSynchPeriod();			
		}
		dispose();
	}

	private static void initLanguage()
	{
		messages = Messages.initLanguage(LoginDialog.class.getPackage().getName(),"messages");
	}

	/**
	 * Builds the panels, wires up the buttons and lays them out in rows: controllers 0, profiles
	 * 1, period 2, activities 3, buttons 4.
	 */
	private void init()
	{
		setTitle(getLanguage().getString("LoginDialog.0"));
		contentPanel = new JPanel(new GridBagLayout());

		// The default profile decides the initial period values and whether the activities panel
		// is shown.
		SynchProfile defaultProfile = SynchManagerFactory.getDefaultProfile();

		JPanel mcPanel = createMasterControllerPanel();
		JPanel synchProfilesPanel = createSynchProfilesPanel();
		JPanel synchPeriodPanel = null;
		if(FewsInstance.isSynchronization2Environment())
		{
		synchPeriodPanel = createCombinedPanel(defaultProfile);
		}else
		{
			synchPeriodPanel = createSynchPeriodPanel(defaultProfile);
		}
		activitiesPanel = createSynchActivitiesPanel();
		ActionListener okButtonActionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnOK_actionPerformed(e);
			}
		};

		ActionListener cancelButtonActionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnCancel_actionPerformed(e);
			}
		};
		ActionListener helpButtonActionListener = FewsGuiUtil.createHelpTopicListener(this, 15, "Login Dialog");

		JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.addOkButton(okButtonActionListener);
		buttonPanel.addCancelButton(cancelButtonActionListener);
		buttonPanel.addHelpButton(helpButtonActionListener);

		contentPanelConstr = new GridBagConstraints();
		contentPanelConstr.fill = GridBagConstraints.BOTH;
		contentPanelConstr.insets = new Insets(8,8,8,8);
		contentPanelConstr.gridx = 0;
		contentPanelConstr.gridy = 0;
		contentPanel.add(mcPanel,contentPanelConstr);

		contentPanelConstr.gridx = 0;
		contentPanelConstr.gridy = 1;
		contentPanel.add(synchProfilesPanel,contentPanelConstr);
		contentPanelConstr.gridx = 0;
		contentPanelConstr.gridy = 2;

		contentPanel.add(synchPeriodPanel,contentPanelConstr);

		// Row 3 is filled only when the default profile has optional activities;
		// updateSelectedProfile adds or removes it later.
		if(defaultProfile.getOptionalActivities()!= null && !defaultProfile.getOptionalActivities().isEmpty())
		{
			displayOptionalActivities(defaultProfile);
			contentPanelConstr.gridx = 0;
			contentPanelConstr.gridy = 3;
			contentPanel.add(activitiesPanel,contentPanelConstr);
		}
		contentPanelConstr.gridx = 0;
		contentPanelConstr.gridy = 4;
		contentPanel.add(buttonPanel,contentPanelConstr);

		getContentPane().add(contentPanel, BorderLayout.CENTER);

		// With mcSelectionOnly set, only the controller choice and the buttons stay usable;
		// disableComponent walks each panel recursively.
		if(mcSelectionOnly)
		{
			disableComponent(synchProfilesPanel);
			disableComponent(synchPeriodPanel);
			disableComponent(activitiesPanel);
		}
		// Closing the window goes through the cancel handler, so canceled is set just as it is for
		// the Cancel button.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				btnCancel_actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getLanguage().getString("Global.Cancel")));
			}
		});
		//adding help topic listener to the dialog F1 key
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1,0);
		getRootPane().registerKeyboardAction(helpButtonActionListener,stroke,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		setResizable(false);
		// The dialog is not resizable, so pack sets its size, and updateSelectedProfile calls pack
		// again whenever the content changes.
		pack();
	}

	/**
	 * Adds one radio button per controller, labelled "id  name" when a name exists and otherwise
	 * just the id, with the id as the action command that btnOK reads.
	 */
	private JPanel createMasterControllerPanel()
	{
		JPanel mcPanel = new JPanel();
		TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		border.setTitle(getLanguage().getString("LoginDialog.1"));
		mcPanel.setBorder(border);
		mcPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.gridx = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(2,2,2,2);

		mcButtonGroup = new ButtonGroup();

		int row = 0;
		for (Iterator iter = masterControllers.values().iterator(); iter.hasNext();)
		{
			final MCComplexType mcComplexType = (MCComplexType) iter.next();
			final String mcId = mcComplexType.getMcId();
			final JRadioButton btn;
			if (mcComplexType.getName() != null) {
				btn = new JRadioButton(mcId + "  " + mcComplexType.getName());
			} else {
				btn = new JRadioButton(mcId);
			}
			btn.setActionCommand(mcId);
			MCComplexType mc = SessionManager.getDefaultMasterController();
			// The default controller is matched case-insensitively, so "mc00" preselects "MC00";
			// if there is no default, nothing is preselected and OK warns.
			if(mc != null && mcId.equalsIgnoreCase(SessionManager.getDefaultMasterController().getMcId()))
				btn.setSelected(true);
			mcButtonGroup.add(btn);
			constraints.gridy = row;
			mcPanel.add(btn,constraints);
			row++;
		}
		return mcPanel;
	}

	/**
	 * Adds one radio button per visible profile, and each one triggers updateSelectedProfile when
	 * pressed.
	 */
	private JPanel createSynchProfilesPanel()
	{
		JPanel profilesPanel = new JPanel();
		TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		border.setTitle(getLanguage().getString("LoginDialog.2"));
		profilesPanel.setBorder(border);
		profilesPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.gridx = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(2,2,2,2);

		profilesButtonGroup = new ButtonGroup();
		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				updateSelectedProfile();
			}
		};

		int row = 0;
		for (Iterator iter = synchProfiles.values().iterator(); iter.hasNext();)
		{
			final SynchProfile profile = (SynchProfile)iter.next();

			String profileId=profile.getProfileId();

			// For profiles Default, FS and ConfigManager, the explorer shows only Default and the
			// configuration manager shows only ConfigManager; the filter is applied once, here
			// during construction.
			if(isFewsExplorer) { if(profileId.equals("ConfigManager") || profileId.equals("FS")) continue; }
			else if(isConfigManager && !profileId.equals("ConfigManager")) continue;

			final JRadioButton btn = new JRadioButton(profile.getProfileId());
			btn.setActionCommand(profile.getProfileId());
			btn.addActionListener(actionListener);
			// Preselects the default profile by case-insensitive id; if the filter hid it, nothing
			// is preselected.
			if(profile.getProfileId().equalsIgnoreCase(SynchManagerFactory.getDefaultProfile().getProfileId()))
				{
					btn.setSelected(true);
								}
			profilesButtonGroup.add(btn);
			constraints.gridy = row;
			profilesPanel.add(btn,constraints);
			row++;
		}
		return profilesPanel;
	}
	/**
	 * Start and end date pickers in day-month-year format, with their dates and enabled state set
	 * from the profile.
	 */
	private JPanel createCustomSyncPeriodPanel(SynchProfile defaultProfile)
	{
    JPanel customSynchPeriodPanel=new JPanel();
    TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    border.setTitle(getLanguage().getString("LoginDialog.9"));
    customSynchPeriodPanel.setBorder(border);
    customSynchPeriodPanel.setLayout(new FlowLayout());
    startTimeChooser.setDateFormatString("dd-MM-yyyy");
    endTimeChooser.setDateFormatString("dd-MM-yyyy");
		setDataSynchPeriod(defaultProfile);
    customSynchPeriodPanel.add(new JLabel(getLanguage().getString("LoginDialog.7"))); 
    customSynchPeriodPanel.add(startTimeChooser);
    customSynchPeriodPanel.add(new JLabel(getLanguage().getString("LoginDialog.8"))); 
    customSynchPeriodPanel.add(endTimeChooser);
		
    return customSynchPeriodPanel;
  }
	
	/**
	 * Wraps the custom period panel in a one-row GridLayout.
	 */
	private JPanel createCombinedPanel(SynchProfile defaultProfile)
	{
		JPanel combinedPanel = new JPanel();
		combinedPanel.setLayout(new GridLayout(1, 0));
		combinedPanel.add(createCustomSyncPeriodPanel(defaultProfile));
		return combinedPanel;
	}
	/**
	 * The choosers are enabled only for customizable profiles; for any other profile they stay
	 * disabled and keep the dates they already had.
	 */
	private void setDataSynchPeriod(SynchProfile defaultProfile)
	{
		startTimeChooser.setEnabled( defaultProfile.isCustomizable());
		endTimeChooser.setEnabled(defaultProfile.isCustomizable());
		if(defaultProfile.isCustomizable())
		{
			long startDate=defaultProfile.getStartDateSynchPeriod();
			startTimeChooser.setDate(new Date(startDate));
			long endDate=defaultProfile.getEndDateSyncPeriod();
			endTimeChooser.setDate(new Date(endDate));
		}
	}
	private JPanel createBlobSyncPanel()
	{
		JPanel blobSyncPanel = new JPanel();
		TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		blobSyncPanel.setBorder(border);
		blobSyncPanel.setLayout(new GridLayout(0, 1));
		JCheckBox synchronizeBlobInBackground = new JCheckBox(getLanguage().getString("LoginDialog.10"));
		blobSyncPanel.add(synchronizeBlobInBackground);
		return blobSyncPanel;
	}
	/**
	 * The period is entered as a time unit plus an integer multiplier, and setMaxSynchPeriod fills
	 * both from the profile.
	 */
	private JPanel createSynchPeriodPanel(SynchProfile defaultProfile)
	{
		JPanel maxSynchPeriodPanel = new JPanel();
		TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		border.setTitle(getLanguage().getString("LoginDialog.3"));
		maxSynchPeriodPanel.setBorder(border);
		maxSynchPeriodPanel.setLayout(new GridLayout(0, 2));

		timeUnitComboBox = createTimeUnitComboBox();
		multiplierNumberField = new NumberField(1,1,1000,1);
		multiplierNumberField.setValue(new Integer(1));
		maxSynchPeriodPanel.add(timeUnitComboBox);
		maxSynchPeriodPanel.add(multiplierNumberField);
		setMaxSynchPeriod(defaultProfile);
		return maxSynchPeriodPanel;
	}

	/**
	 * Starts empty and is filled by displayOptionalActivities.
	 */
	private JPanel createSynchActivitiesPanel()
	{
		JPanel activPanel = new JPanel();
		TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		border.setTitle(getLanguage().getString("LoginDialog.4"));
		activPanel.setBorder(border);
		activPanel.setLayout(new GridBagLayout());
		return activPanel;
	}
	
	/**
	 * btnOK turns the selected item back into a unit through its toString and TimeUnit.get.
	 */
	private JComboBox createTimeUnitComboBox()
	{
		JComboBox comboBox = new JComboBox();
		comboBox.addItem(TimeUnit.MINUTE);
		comboBox.addItem(TimeUnit.HOUR);
		comboBox.addItem(TimeUnit.DAY);
		comboBox.addItem(TimeUnit.WEEK);
		return comboBox;
	}

	/**
	 * Enables the controls only for customizable profiles, and always shows the profile's period,
	 * even when the controls are disabled.
	 */
	private void setMaxSynchPeriod(SynchProfile profile)
	{
		if(!profile.isCustomizable())
		{
			timeUnitComboBox.setEnabled(false);
			multiplierNumberField.setEnabled(false);
		}
		else
		{
			timeUnitComboBox.setEnabled(true);
			multiplierNumberField.setEnabled(true);
		}

		if(profile.getMaxSynchPeriod() > 0)
		{
			// A positive maximum is given to TimeSpan with HOUR as its unit, and the unit and
			// multiplier TimeSpan reports are shown.
			TimeSpan timespan = new TimeSpan(profile.getMaxSynchPeriod(),TimeUnit.HOUR);
			timeUnitComboBox.setSelectedItem(timespan.getTimeUnit());
			multiplierNumberField.setValue(new Long(timespan.getMultiplier()));
		}
		else
		{
			// A maximum of zero or less shows 1 DAY.
			timeUnitComboBox.setSelectedItem(TimeUnit.DAY);
			multiplierNumberField.setValue(new Long(1));
		}
	}

	/**
	 * Clears the panel and the checkbox map, then adds one unticked checkbox per optional
	 * activity, each in its own row.
	 */
	private void displayOptionalActivities(SynchProfile profile)
	{
		activitiesPanel.removeAll();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.gridx = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(2,2,2,2);

		activitiesCheckBoxes = new HashMap();
		int row = 0;
		List optionalActivities = profile.getOptionalActivities();
		if(optionalActivities!=null && !optionalActivities.isEmpty())
		{
			for(Iterator iter = profile.getOptionalActivities().iterator();iter.hasNext();)
			{
				SynchActivity activity = (SynchActivity)iter.next();

				JCheckBox checkbox = new JCheckBox(activity.getActivityId());
				activitiesCheckBoxes.put(activity.getActivityId(),checkbox);
				
				constraints.gridy = row;
				activitiesPanel.add(checkbox,constraints);
				row++;
			}
		}
	}
	/**
	 * Disables the component and then, depth first, every child it contains, so nested controls
	 * are disabled too.
	 */
	private void disableComponent(Component component)
	{
		component.setEnabled(false);
		if(component instanceof Container)
		{
			Container container = (Container)component;
			if(container.getComponentCount()>0)
				for(int i=0;i<container.getComponentCount();i++)
					disableComponent(container.getComponent(i));
		}
	}

	/**
	 * Runs on each profile selection and refreshes whichever period controls the current layout
	 * has.
	 */
	private void updateSelectedProfile()
	{
		String profileId = profilesButtonGroup.getSelection().getActionCommand();
		SynchProfile profile = (SynchProfile)synchProfiles.get(profileId);
		if(FewsInstance.isSynchronization2Environment())
		{
			setDataSynchPeriod(profile);
		}else
		{
			setMaxSynchPeriod(profile);
		}
		if(profile.getOptionalActivities()!=null && !profile.getOptionalActivities().isEmpty())
		{
			displayOptionalActivities(profile);
			contentPanelConstr.gridx = 0;
			contentPanelConstr.gridy = 3;
			// If the panel is already in place, Container.add first removes it from its parent, so
			// it never appears twice.
			contentPanel.add(activitiesPanel,contentPanelConstr);
		}
		else
		{
			// The map is emptied as well, so btnOK collects no activities for a profile that has
			// none.
			contentPanel.remove(activitiesPanel);
			activitiesCheckBoxes = new HashMap();
		}
		pack();
	}
	    /**
	     * These values are set only by btnOK, so after Cancel they stay null or 0.
	     */
	    public String getMcId(){return mcId;}
	    public String getProfileId(){return profileId;}
	    public boolean isCanceled(){return canceled;}
	    public List getActivityIds(){return activityIds;}
	    public long getMaxSynchPeriod(){return maxSynchPeriod;}
    	/**
    	 * Read straight from the chooser, so the date shown on screen is what gets returned, in
    	 * epoch milliseconds.
    	 */
    	public long getStartDateSyncPeriod()
		{
			return startTimeChooser.getDate().getTime();
		}
		public long getEndDateSyncPeriod()
		{
			return endTimeChooser.getDate().getTime();
		}
	    /**
	     * Loads the messages lazily, so static callers can use them before any dialog has been
	     * built.
	     */
	    public static Messages getLanguage()
		{
			if(messages == null) initLanguage();
			return messages;
		}

	/**
	 * Only changes the flag; the profile list was already built and filtered in the constructor,
	 * so it is not rebuilt.
	 */
	public void setFewsExplorer(boolean fewsExplorer)
	{
		isFewsExplorer=fewsExplorer;
	}
}
