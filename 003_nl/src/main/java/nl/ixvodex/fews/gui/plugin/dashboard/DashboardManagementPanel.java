/*
 * Runs a modal dialog in which the current user moves dashboards between a shared (public) list
 * and a private list, renames or deletes private ones, and then writes those edits into
 * UserSettings when OK is pressed. Both lists show display strings of the form "name, (user:
 * someone)", and the code parses them back by splitting on ", " and "user: ". Edits change only
 * the list models, four pressed flags and bookkeeping collections: deleted entries, rename pairs
 * and dashboards taken from other users. The public list is filled by a background thread that
 * reads every user's public dashboard records under sharedRecordsLock and hands a copy to the
 * Swing event thread. On OK, the flags select which settings updates run, in a fixed order; the
 * settings are then saved and uploaded, the dashboard menu is rebuilt and the dialog is disposed,
 * while Cancel and the close box only dispose.
 */
package nl.ixvodex.fews.gui.plugin.dashboard;

import static nl.ixvodex.fews.gui.plugin.dashboard.Messages.get;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.common.tables.PublicDashboardRecord;
import nl.ixvodex.fews.gui.explorer.FewsMenuBar;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DashboardManagementPanel extends JDisposableDialog {
	private JPanel panel;
	private JLabel sharedLabel;
	private JLabel privateLabel;
	private JList shownPublicList;
	private JList shownPrivateList;
	/**
	 * Full display strings of private entries removed with Delete; on OK only the part before ", "
	 * is compared with the "name" of settings subjects.
	 */
	private ArrayList<String> deletedDashboards = new ArrayList<String>();
	/**
	 * Keyed by the order in which dashboards were first renamed; the value holds {original name,
	 * latest new name}.
	 */
	private HashMap<Integer, String[]> renamedDashboards = new HashMap<Integer, String[]>();
	/**
	 * Maps a dashboard name to its owning user for other users' public dashboards copied into the
	 * private list; on OK these names are downloaded from the data store instead of having their
	 * "public" flag cleared.
	 */
	private HashMap<String, String> privatizedDashboardsOfOthersMap = new HashMap<String, String>();
	private FewsMenuBar fewsMenuBar;
	private DataStore dataStore;
	/**
	 * These four flags record which kinds of edit happened since the dialog opened;
	 * okButtonActionListener reads them to pick which settings updates to run.
	 */
	private boolean leftButtonPressed = false;
	private boolean rightButtonPressed = false;
	private boolean deleteButtonPressed = false;
	private boolean renameButtonPressed = false;
	/**
	 * Set while one list's selection listener clears the other list's selection, so the two
	 * listeners do not re-enter each other.
	 */
	private boolean listIsChanging = false;
	/**
	 * Serializes access to UserSettings.allPublicDashboardRecordsForAllUsers between the
	 * background refresh thread and the right-arrow handler on the event thread.
	 */
	private final Object sharedRecordsLock = new Object();
	private static final Logger log = LogManager.getLogger();
	/**
	 * True at construction and after Refresh, and cleared on the event thread once the public list
	 * is filled; a background task that starts while it is false does nothing.
	 */
	private boolean refreshPublicDashboards = true;
	private JButton jDeleteButton;
	private JButton jRenameButton;

	/**
	 * init must run before the refresh thread starts, because the event-thread half of the refresh
	 * writes into shownPublicList, which init creates.
	 */
	public DashboardManagementPanel(Frame owner, FewsMenuBar fewsMenuBar, DataStore dataStore) throws HeadlessException {
		super(owner);
		this.fewsMenuBar = fewsMenuBar;
		this.dataStore = dataStore;
		init();
		setModal(true);
		refreshDashboardsInBackground();
	}

	/**
	 * Lays out a GridBag with row 0 holding the public list, the arrow buttons and the private
	 * list, and row 1 holding Refresh under the public list and Delete/Rename/OK/Cancel under the
	 * private list.
	 */
	private void init() {
		final JPanel contentPane = new JPanel(new BorderLayout());
        setIconImage(IconUtils.getIcon(DashboardManagementPanel.class, "icons", "dashboard-menu.png").getImage());

		setTitle(get("DashboardEditor.Title"));
		
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		final JPanel containerPanel = new JPanel();
		containerPanel.setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 0.5;
		constraints.weighty = 0.5;

		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(10,10,10,10);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		containerPanel.add(getPublicDashboardPanel(),constraints);
		
		constraints.insets = new Insets(10,10,10,10);
		final JPanel panel3 = new JPanel();
		panel3.setLayout(new BorderLayout(5,5));
		initLeftAndRightButtonPanel(panel3);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		containerPanel.add(panel3);
		
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		containerPanel.add(getPrivateDashboardPanel(),constraints); 

		
		constraints.insets = new Insets(5,10,10,250);
		constraints.gridx = 0;
		constraints.gridy = 1;
		containerPanel.add(initLowerLeftButtonPanel(), constraints);
		
		constraints.insets = new Insets(5,10,10,5);
		constraints.gridx = 2;
		constraints.gridy = 1;
		containerPanel.add(initLowerRightButtonPanel(),constraints);
		
		panel.add(containerPanel, BorderLayout.SOUTH);
		contentPane.add(panel, BorderLayout.CENTER);
        setContentPane(contentPane);
		// The close box goes through windowClosingListener, which disposes without writing
		// anything, the same as Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowClosingAdapter(event -> windowClosingListener((WindowEvent) event)));
		setResizable(false);
		// pack sizes the non-resizable dialog from the 300x135 preferred size of each list panel
		// before it is centred on its owner.
		pack();
		WindowUtils.centerToOwner(this);
	}

	/**
	 * The left arrow moves a private entry to the public list and the right arrow moves a public
	 * entry to the private list; both buttons show only an icon and have no border.
	 */
	private void initLeftAndRightButtonPanel(JPanel panel3) {
		final JButton jLeftButton = new JButton();
		jLeftButton.addActionListener(new ActionListenerDecorator(this::leftButtonActionListener));
        jLeftButton.setToolTipText(get("DashboardEditor.leftButtonTooltip"));
        jLeftButton.setIcon(IconUtils.getIcon(DashboardManagementPanel.class, "icons", "leftArrow.png"));
        jLeftButton.setBorder(null);
		panel3.add(jLeftButton, BorderLayout.CENTER);
		
		final JButton jRightButton = new JButton();
		jRightButton.addActionListener(new ActionListenerDecorator(this::rightButtonActionListener));
        jRightButton.setToolTipText(get("DashboardEditor.rightButtonTooltip"));
        jRightButton.setIcon(IconUtils.getIcon(DashboardManagementPanel.class, "icons", "rightArrow.png"));
        jRightButton.setBorder(null);
		panel3.add(jRightButton, BorderLayout.SOUTH);
	}
	
	/**
	 * Delete and Rename are kept in fields so the selection listeners can enable them only while a
	 * private entry is selected.
	 */
	private JButtonPanel initLowerRightButtonPanel() {
		final JButtonPanel lowerRightButtons = new JButtonPanel(getRootPane());
		jDeleteButton = lowerRightButtons.addButton(this::deleteButtonActionListener, get("DashboardEditor.deleteButton"));
		jDeleteButton.setToolTipText(get("DashboardEditor.deleteButtonTooltip"));
		jRenameButton = lowerRightButtons.addButton(this::renameButtonActionListener, get("DashboardEditor.renameButton"));
		jRenameButton.setToolTipText(get("DashboardEditor.renameButtonTooltip"));
		lowerRightButtons.addOkButton(this::okButtonActionListener);
		lowerRightButtons.addCancelButton(this::cancelButtonActionListener);
		return lowerRightButtons;
	}
	
	private JButtonPanel initLowerLeftButtonPanel() {
		final JButtonPanel lowerLeftButtons = new JButtonPanel(getRootPane());
		final JButton jRefreshButton = lowerLeftButtons.addButton(this::refreshButtonActionListener, get("DashboardEditor.refreshButton"));
        jRefreshButton.setToolTipText(get("DashboardEditor.refreshButtonTooltip"));
		return lowerLeftButtons;
	}
	
	private void windowClosingListener(WindowEvent event) {
		dispose();
	}
	
	/**
	 * Re-arms the flag before starting a new thread, since the previous refresh cleared it.
	 */
	private void refreshButtonActionListener(ActionEvent event) {
		refreshPublicDashboards = true;
		refreshDashboardsInBackground();
	}
	
	/**
	 * Starts a new plain thread on each call; the task checks refreshPublicDashboards only when it
	 * runs.
	 */
	private void refreshDashboardsInBackground() {
		Runnable refreshTask = new Runnable() {
		    public void run() {
		    	if(refreshPublicDashboards) {
		    		refreshPublicDashboardRecords();
		    	}
		    }
		};  
		new Thread(refreshTask).start();
	}
	
	/**
	 * Runs on the background thread. The assessment and the copy of the static map happen together
	 * under the lock, so the event thread later works on a snapshot. A failed assessment is only
	 * logged, and the copy then holds whatever the static map already contained.
	 */
	private void refreshPublicDashboardRecords() {
		final HashMap<String, PublicDashboardRecord> allPublicDashboardRecordsForAllUsers;
		synchronized(sharedRecordsLock) {
			try {
				UserSettings.assessUserSettingsOfAllUsersForPublicDashboards(dataStore.getDataSource());
			} catch(Exception e) {
				log.error("Public dashboards of users could not be assessed from the data store.");
			}
			allPublicDashboardRecordsForAllUsers = new HashMap<String, PublicDashboardRecord>(UserSettings.allPublicDashboardRecordsForAllUsers);
		}
		// On the event thread, the new list is every key of the snapshot plus any shown entry
		// missing from it. For example, a snapshot {"A, (user: x)"} and a shown list {A, "B,
		// (user: y)"} give A and B, so entries moved left since the last refresh survive. The
		// order follows HashMap iteration.
		SwingUtilities.invokeLater(() -> {
			String[] keysOfAllPublicDashboard = allPublicDashboardRecordsForAllUsers.keySet().toArray(new String[0]);
			ArrayList<String> updatedPublicDashboardList = new ArrayList<String>();
			for(int i = 0; i < keysOfAllPublicDashboard.length ; i++) {
				updatedPublicDashboardList.add(keysOfAllPublicDashboard[i]);
			}	
			for(int i = 0; i < shownPublicList.getModel().getSize(); i++) {
				String shownPublicDashboard = (String) shownPublicList.getModel().getElementAt(i);
				if(!allPublicDashboardRecordsForAllUsers.containsKey(shownPublicDashboard)) {
					updatedPublicDashboardList.add(shownPublicDashboard);
				}
			}
			// When both sources are empty, a note is shown and the list is still set to empty.
			if(updatedPublicDashboardList.isEmpty()) {
				JOptionPane.showMessageDialog(this,get("DashboardEditor.noPublicDashboard"), get("DashboardEditor.note"), JOptionPane.INFORMATION_MESSAGE);
			}
			shownPublicList.setListData(updatedPublicDashboardList.toArray());
			shownPublicList.setSelectedIndex(-1);
			refreshPublicDashboards = false;
		});
	}

	/**
	 * Does nothing without a selected private entry. The public list is rebuilt from a map keyed
	 * by display string, so its order becomes HashMap order and equal entries collapse into one.
	 */
	private void leftButtonActionListener(ActionEvent event) {
		if(shownPrivateList.getModel().getSize() == 0) {
			return;
		}
		int privatePanelSelectedIndex = shownPrivateList.getSelectedIndex();
		if(privatePanelSelectedIndex == -1) {
			return;
		}
		String selectedPrivateDashboard = (String) shownPrivateList.getModel().getElementAt(privatePanelSelectedIndex);
		HashMap<String, PublicDashboardRecord> publicMap = getPublicDashboardsFromShownList();
		// The record's name is the text before the first ", ", for example "Flow" from "Flow,
		// (user: ann)".
		publicMap.put(selectedPrivateDashboard, new PublicDashboardRecord(selectedPrivateDashboard.split("user: ")[1].replace(" ",""), 
				selectedPrivateDashboard.split(", ")[0], Long.MIN_VALUE));
		shownPublicList.setListData(publicMap.keySet().toArray(new String[0]));
		shownPublicList.setSelectedIndex(-1);
		HashMap<String, String> privateMap = getPrivateRecordsFromShownList();
		privateMap.remove(selectedPrivateDashboard);
		shownPrivateList.setListData(privateMap.keySet().toArray(new String[0]));
		shownPrivateList.setSelectedIndex(-1);
		// Only the list models change here; the "public" flag is written on OK by
		// updatePublicDashboardsInUserSettings.
		leftButtonPressed = true;
	}

	/**
	 * Copies the selected public entry into the private list under the current user. With current
	 * user "ann", "Flow, (user: bob)" becomes "Flow, (user: ann)", Flow→bob is recorded in
	 * privatizedDashboardsOfOthersMap, and the public entry stays listed. If the entry is the
	 * current user's own, it leaves the public list and the shared static map instead.
	 */
	private void rightButtonActionListener(ActionEvent event) {
		if(shownPublicList.getModel().getSize() == 0) {
			return;
		}
		int publicPanelSelectedIndex = shownPublicList.getSelectedIndex();
		if(publicPanelSelectedIndex == -1) {
			return;
		}
		String selectedPublicDashboard = (String) shownPublicList.getModel().getElementAt(publicPanelSelectedIndex);
		HashMap<String, String> privateMap = getPrivateRecordsFromShownList();
		// The user is the text after "user: " with ")" removed, for example "bob".
		String userOfselectedPublicDashboard = selectedPublicDashboard.split("user: ")[1].replace(")","");
		String nameOfselectedPublicDashboard = selectedPublicDashboard.split(", ")[0];
		String currentUser = UserSettings.getString("General", "user");
		// Because the map is keyed by display string, an existing private dashboard of the same
		// name merges with the new entry.
		privateMap.put(nameOfselectedPublicDashboard + ", (user: " + currentUser + ")" ,nameOfselectedPublicDashboard);
		shownPrivateList.setListData(privateMap.keySet().toArray(new String[0]));
		shownPrivateList.setSelectedIndex(-1);
		if(userOfselectedPublicDashboard.equals(currentUser)) {
			HashMap<String, PublicDashboardRecord> publicMap = getPublicDashboardsFromShownList();
			publicMap.remove(selectedPublicDashboard);
			shownPublicList.setListData(publicMap.keySet().toArray(new String[0]));
			// The static map is also read by the refresh thread, hence the lock.
			synchronized(sharedRecordsLock) {
				UserSettings.allPublicDashboardRecordsForAllUsers.remove(selectedPublicDashboard);
			}
		} else {
			privatizedDashboardsOfOthersMap.put(nameOfselectedPublicDashboard, userOfselectedPublicDashboard);
		}
		shownPublicList.setSelectedIndex(-1);
		rightButtonPressed = true;
	}

	/**
	 * Requires a selected private entry. Cancelling the prompt returns silently. An empty name, a
	 * name already in the private list for the same user, or any of ( ) : , [ ] is rejected with a
	 * warning; these characters would disturb the ", " and "user: " splitting used throughout.
	 */
	private void renameButtonActionListener(ActionEvent event) {
		if(shownPrivateList.getModel().getSize() == 0) {
			return;
		}
		int privatePanelSelectedIndex = shownPrivateList.getSelectedIndex();
		if(privatePanelSelectedIndex == -1) {
			return;
		}
		String selectedPrivateDashboard = (String) shownPrivateList.getModel().getElementAt(privatePanelSelectedIndex);
		String[] splitNameAndUser = selectedPrivateDashboard.split(", ");
		String oldName = splitNameAndUser[0];
		// "(user: ann)" splits on ": " into "ann)", and removing ")" leaves "ann".
		String user = splitNameAndUser[1].split(": ")[1].replace(")","");
		String input = JOptionPane.showInputDialog(null, "Rename dashboard:",oldName);
		if(input == null) {
			return;
		}
		if(input.isEmpty()) {
			JOptionPane.showMessageDialog(null, "\"" + input + "\" is not a valid name!", "Alert", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if(duplicateName(user, input)) {
			JOptionPane.showMessageDialog(null, "\"" + input + "\" is already defined by user " + user + "!", "Alert", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if(input.contains(")") || input.contains("(") || input.contains(":") || input.contains(",") || input.contains("[") || input.contains("]")) {
			JOptionPane.showMessageDialog(null, "These characters are not allowed in the dashboard name: [( : , )] !", "Alert", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Keeps the original user part, so renaming "Flow, (user: ann)" to "Rain" gives "Rain,
		// (user: ann)".
		String newSelectedPrivateDashboardName = input + ", " + splitNameAndUser[1];
		HashMap<String, String> privateMap = getPrivateRecordsFromShownList();
		privateMap.put(newSelectedPrivateDashboardName, input);
		privateMap.remove(selectedPrivateDashboard);
		shownPrivateList.setListData(privateMap.keySet().toArray(new String[0]));
		shownPrivateList.setSelectedIndex(-1);
		// A repeated rename of the same dashboard keeps the first old name, so the settings, which
		// still hold that name, can be found on OK.
		String[] earlierRename = null;
		// Renaming Flow→Rain and then Rain→Sun leaves the single pair {Flow, Sun} rather than
		// adding {Rain, Sun}.
		for(String[] stringArray: renamedDashboards.values()) {
			if(stringArray[1].equals(oldName)) {
				earlierRename = stringArray;
				break;
			}
		}
		if(earlierRename != null) {
			earlierRename[1] = input;
		} else {
			String[] oldAndNew = {oldName, input};
			// Uses the current size as the key, so each new pair gets the next unused integer.
			renamedDashboards.put(renamedDashboards.size(), oldAndNew);
		}
		renameButtonPressed = true;
	}
	
	/**
	 * Checks only the shown private list for the exact display string, for example "Rain, (user:
	 * ann)"; public and deleted names are not checked.
	 */
	private boolean duplicateName(String user, String input) {
		boolean exists = false;
		HashMap<String, String> privateMap = getPrivateRecordsFromShownList();
		String privDashboardNewName = input + ", (user: " + user + ")";
		if(privateMap.containsKey(privDashboardNewName)) {
			exists = true;
		}
		return exists;
	}
	
	/**
	 * Removes the entry from the list only and records it; the settings subjects are deleted on
	 * OK. Afterwards the first remaining entry is selected.
	 */
	private void deleteButtonActionListener(ActionEvent event) {
		if(shownPrivateList.getModel().getSize() == 0) {
			return;
		}
		int privatePanelSelectedIndex = shownPrivateList.getSelectedIndex();
		if(privatePanelSelectedIndex == -1) {
			return;
		}
		String selectedPrivateDashboard = (String) shownPrivateList.getModel().getElementAt(privatePanelSelectedIndex);
		HashMap<String, String> privateMap = getPrivateRecordsFromShownList();
		if(privateMap.containsKey(selectedPrivateDashboard)) {
			privateMap.remove(selectedPrivateDashboard);
			deletedDashboards.add(selectedPrivateDashboard);
		}
		shownPrivateList.setListData(privateMap.keySet().toArray(new String[0]));
		shownPrivateList.setSelectedIndex(0);
		deleteButtonPressed = true;
	}
	
	/**
	 * Works on the subject keys read once at the start. Each top-level dashboard subject whose
	 * "name" equals the name part of a deleted entry is removed together with its nested subjects
	 * and its explorer plugin. For example, deleting "Flow, (user: ann)" removes "dashboard_3"
	 * (name Flow) and "dashboard_3_x".
	 */
	private void deleteDashboardsFromUserSettings() {
		String[] keysOfUserSettings = UserSettings.getSubjects();
		for(int i = 0; i < keysOfUserSettings.length ; i++) {
			if(isADashboardSubject(keysOfUserSettings, i)) {
				for(int j = 0 ; j < deletedDashboards.size() ; j++) {
					String deletedDashboardName = deletedDashboards.get(j).split(", ")[0];
					String key = keysOfUserSettings[i];
					String selectedDashboardNameInUserSettings = UserSettings.getString(key, "name", null);
					if(deletedDashboardName.equals(selectedDashboardNameInUserSettings)) {
						UserSettings.deleteSubject(key);
						deleteIncludedDisplays(keysOfUserSettings, key);
						removeFewsExplorerPlugin(selectedDashboardNameInUserSettings);
					}
				}
			}
		}	
		// Rebuilds the dashboard menu so deleted entries disappear from it.
		fewsMenuBar.initDashboardMenu();
	}
	
	/**
	 * Nested subjects are those that start with the dashboard key and an underscore and have more
	 * than one underscore, e.g. "dashboard_3_x" for key "dashboard_3".
	 */
	private void deleteIncludedDisplays(String[] keysOfUserSettings, String key) {
		for(String subject: keysOfUserSettings) { 
			// The trailing underscore keeps "dashboard_30" from matching key "dashboard_3".
			if(subject.startsWith(key + "_")) {
				if(subject.codePoints().filter(ch -> ch == '_').count() > 1) {
					UserSettings.deleteSubject(subject);
				}
			}	
		}
	}

	/**
	 * Asks the launcher to drop the explorer plugin registered under that dashboard name.
	 */
	private void removeFewsExplorerPlugin(String dashboardName) {
		FewsInstance.getLauncher().removeDashboardPlugin(dashboardName);
	}
	
	/**
	 * Private updates run before renames because updatePrivateDashboardsInUserSettings maps new
	 * names back to old ones, which settings still hold until the rename step. Renames run before
	 * public updates, so public lookups by name find the new names. Each combined block clears the
	 * flags it handled, so the single checks below skip them. For example, Right plus Rename runs
	 * the private update and then the rename, and neither runs again. Delete always runs last.
	 */
	private void okButtonActionListener(ActionEvent event) {
		if(rightButtonPressed && renameButtonPressed & leftButtonPressed) {
			rightButtonPressed = false;
			renameButtonPressed = false;
			leftButtonPressed = false;
			updatePrivateDashboardsInUserSettings();
			renamePrivateDashboardsInUserSettings();
			updatePublicDashboardsInUserSettings();
		}
		if(rightButtonPressed && renameButtonPressed) {
			rightButtonPressed = false;
			renameButtonPressed = false;
			updatePrivateDashboardsInUserSettings();
			renamePrivateDashboardsInUserSettings();
		}
		if(renameButtonPressed && leftButtonPressed) {
			renameButtonPressed = false;
			leftButtonPressed = false;
			renamePrivateDashboardsInUserSettings();
			updatePublicDashboardsInUserSettings();
		} 
		if(renameButtonPressed) {
			renamePrivateDashboardsInUserSettings();
		} 
		if(rightButtonPressed) {
			updatePrivateDashboardsInUserSettings();
		} 
		if(leftButtonPressed) {
			updatePublicDashboardsInUserSettings();
		} 
		if(deleteButtonPressed) {
				deleteDashboardsFromUserSettings();
		}
		// A failed save is only logged; the menu is still rebuilt and the dialog disposed.
		try {
			UserSettings.saveAndUploadUserSettingsIfNeeded(dataStore.getDataSource());
		} catch(Exception e) {
			log.error("Saving data store after OK was pressed failed.");
		}
		fewsMenuBar.initDashboardMenu();
		dispose();
	}
	
	private void cancelButtonActionListener(ActionEvent event) {
		dispose();
	}

	/**
	 * True for a key that contains "dashboard_" and has exactly one underscore: "dashboard_3" is
	 * true, while "dashboard_3_x" and "my_dashboard_3" are false.
	 */
	private static boolean isADashboardSubject(String[] keysOfUserSettings, int i) {
		boolean isDashboard = keysOfUserSettings[i].contains("dashboard_");
		boolean isOnLowerLevelOfHierarchy = keysOfUserSettings[i].codePoints().filter(ch -> ch == '_').count() == 1;
		return isDashboard && isOnLowerLevelOfHierarchy;
	}

	/**
	 * The public list starts empty and is filled by the background refresh. Selecting a public
	 * entry clears the private selection and disables Delete and Rename.
	 */
	private JPanel getPublicDashboardPanel() { 
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setPreferredSize(new Dimension(300,135));
		sharedLabel = MnemonicUtils.createLabel(get("DashboardEditor.publicDashboardsTitle"));
		setPublicList(null, -1);
		ListSelectionListener publicListSelectionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Clearing the other list fires that list's listener with index -1, which returns
				// at this check.
				if(shownPublicList.getSelectedIndex() < 0) {
					return;
				}
				if(shownPublicList.getModel().getSize() > 0) {
					if (!listIsChanging) {
				        listIsChanging = true;
						shownPrivateList.clearSelection();
						listIsChanging = false;
					}
					jDeleteButton.setEnabled(false);
					jRenameButton.setEnabled(false);
				} 
			}
		};
		shownPublicList.addListSelectionListener(publicListSelectionListener);
		final JScrollPane sharedScrollPane = new JScrollPane(shownPublicList);
		sharedScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sharedScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		final JPanel sharedPanel = SwingUtils.alignVertical(sharedLabel, sharedScrollPane);
		panel.add(sharedPanel, BorderLayout.CENTER);
		return panel;
	}
	
	/**
	 * The private list starts from the current user's private dashboards in settings. Selecting
	 * one clears the public selection and enables Delete and Rename; the button fields are
	 * assigned later in init, before any user selection can fire this listener.
	 */
	private JPanel getPrivateDashboardPanel() {
		final JPanel panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());
		panel2.setPreferredSize(new Dimension(300,135));
		privateLabel = MnemonicUtils.createLabel(get("DashboardEditor.privateDashboardsTitle"));
		setPrivateList(getPrivateDashboardsFromUserSettings().keySet().toArray(new String[0]), -1);
		ListSelectionListener privateListSelectionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if(shownPrivateList.getSelectedIndex() < 0) {
					return;
				}
				if(shownPrivateList.getModel().getSize() > 0) {
					if (!listIsChanging) {
						listIsChanging = true;
						shownPublicList.clearSelection();
						listIsChanging = false;
					}
					jDeleteButton.setEnabled(true);
					jRenameButton.setEnabled(true);
				}
			}
		};
		shownPrivateList.addListSelectionListener(privateListSelectionListener);
		final JScrollPane privateScrollPane = new JScrollPane(shownPrivateList);
		privateScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		privateScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		final JPanel privatePanel = SwingUtils.alignVertical(privateLabel, privateScrollPane);
		panel2.add(privatePanel, BorderLayout.CENTER);
		return panel2;
	}
	
	/**
	 * Creates a new JList instead of changing the model, so it is used only while building the
	 * panel; later updates go through setListData. A null or empty array gives an empty list.
	 */
	private void setPublicList(Object[] listNameRecordIdString, int selectedIndex) {
		if (listNameRecordIdString == null) {
			String[] publicList = new String[0];
			this.shownPublicList = new JList<String>(publicList);
		    return;
		} else if (listNameRecordIdString.length <= 0) {
			String[] publicList = new String[0];
			this.shownPublicList = new JList<String>(publicList);
			return;
		} else{
			this.shownPublicList = new JList<Object>(listNameRecordIdString);	
			this.shownPublicList.setSelectedIndex(selectedIndex);
		}
	}
	
	/**
	 * Rebuilds a map from each shown display string to a record parsed from it. An entry without
	 * "user: " makes split return one element, so [1] throws ArrayIndexOutOfBoundsException.
	 */
	private HashMap<String,PublicDashboardRecord>getPublicDashboardsFromShownList() {
		HashMap<String,PublicDashboardRecord> publicDashboards = new HashMap<String,PublicDashboardRecord>();
		for(int i = 0; i < shownPublicList.getModel().getSize() ; i++) {
			String publicDashboardNameAndUser = (String) shownPublicList.getModel().getElementAt(i);
			String userOfPublicDashboard = publicDashboardNameAndUser.split("user: ")[1].replace(")","");
			String nameOfPublicDashboard = publicDashboardNameAndUser.split(", ")[0];
			publicDashboards.put(publicDashboardNameAndUser, new PublicDashboardRecord(userOfPublicDashboard, nameOfPublicDashboard, Long.MIN_VALUE));
		}
		return publicDashboards;
	}
	
	private void setPrivateList(Object[] listNameRecordIdString, int selectedIndex) {
		if (listNameRecordIdString == null) {
			String[] privateList = new String[0];
			this.shownPrivateList = new JList<String>(privateList);
		    return;
		} else if (listNameRecordIdString.length <= 0) {
			String[] privateList = new String[0];
			this.shownPrivateList = new JList<String>(privateList);
			return;
		} else{
			this.shownPrivateList = new JList<Object>(listNameRecordIdString);	
			this.shownPrivateList.setSelectedIndex(selectedIndex);
		}
	}
	
	/**
	 * Maps each shown display string to its name part, for example "Flow, (user: ann)" to "Flow".
	 */
	private HashMap<String, String> getPrivateRecordsFromShownList() {
		HashMap<String, String> privateDashboards = new HashMap<String, String>();
		for(int i = 0; i < shownPrivateList.getModel().getSize() ; i++) {
			String privateDashboardNameAndUser = (String) shownPrivateList.getModel().getElementAt(i);
			privateDashboardNameAndUser.split("user: ")[1].replace(")","");
			privateDashboards.put(privateDashboardNameAndUser,privateDashboardNameAndUser.split(", ")[0]);
		}
		return privateDashboards;
	}
	
	/**
	 * A subject counts as private when it has no "username", or when its username is the current
	 * user and "public" is false. Such a subject named Flow becomes "Flow, (user: ann)" for
	 * current user ann. Subjects sharing a name collapse to one, because the source map is keyed
	 * by name.
	 */
	private HashMap<String, String> getPrivateDashboardsFromUserSettings() {
		HashMap<String, String> privateDashboards = new HashMap<String, String>();
		HashMap<String, String> hashMap = getDashboardSubjectsMapFromUserSettings();
		Collection<String> dashboardKeys = hashMap.values();

		for(String key: dashboardKeys) {
			String isPrivate = UserSettings.getString(key,"username", null);
			String currentUser = UserSettings.getString("General", "user");
			if(isPrivate == null || ( isPrivate.equals(currentUser) && !UserSettings.getBoolean(key, "public", false))) {
				String dashboardName = UserSettings.getString(key, "name", null);
				privateDashboards.put(dashboardName + ", (user: " + currentUser + ")" , dashboardName);
			}
		}
		return privateDashboards;
	}
	
	/**
	 * Maps each top-level dashboard subject's "name" to its key. A subject whose lookup throws is
	 * logged and skipped, and a later subject with the same name overwrites an earlier one.
	 */
	private HashMap<String, String> getDashboardSubjectsMapFromUserSettings() {
		String[] keysUserSettings = UserSettings.getSubjects();
		HashMap<String, String> dashboardsinUserSettings = new HashMap<String, String>();
		for(int i = 0; i < keysUserSettings.length ; i++) {
			if(isADashboardSubject(keysUserSettings, i)) {
				try {
					dashboardsinUserSettings.put(UserSettings.getString(keysUserSettings[i] , "name"), keysUserSettings[i]);
				} catch(Exception e) {
					log.error("Getting dashboard subject " + keysUserSettings[i] + " from user_settings.ini failed.");
				}
			}
		}
		return dashboardsinUserSettings;
	}
	
	/**
	 * Only entries owned by the current user are handled; the subject is found by name and its
	 * "public" flag ends as true. Other users' entries are ignored.
	 */
	private void updatePublicDashboardsInUserSettings() {
		HashMap<String, String> dashboardsInUserSettings = getDashboardSubjectsMapFromUserSettings();
		for(int i = 0; i < shownPublicList.getModel().getSize() ; i++) {
			String publicDashboardNameAndUser = (String) shownPublicList.getModel().getElementAt(i);
			String nameOfPublicDashboard = publicDashboardNameAndUser.split(", ")[0];
			String userOfPublicDashboard = publicDashboardNameAndUser.split("user: ")[1].replace(")","");
			if(userOfPublicDashboard.equals(UserSettings.getString("General", "user"))) {
				String key = dashboardsInUserSettings.get(nameOfPublicDashboard);
				// For an existing subject, "public" is written only when it is not already true.
				if(UserSettings.subjectExists(key)) {
					if(!UserSettings.getBoolean(key, "public", true)) {
						UserSettings.setBoolean(key,"public", true);
					}
				} else {
					UserSettings.setBoolean(key,"public", true);
				}
			} 
		}
		fewsMenuBar.initDashboardMenu();
	}
	
	/**
	 * Settings still hold pre-rename names, so an entry whose name is the latest new name of a
	 * rename pair is looked up by that pair's original name. For example, after Flow→Rain, "Rain,
	 * (user: ann)" is handled as Flow.
	 */
	private void updatePrivateDashboardsInUserSettings() {
		HashMap<String, String> dashboardsinUserSettings = getDashboardSubjectsMapFromUserSettings();
		// With an empty private list, the original names of all rename pairs are processed
		// instead.
		if(shownPrivateList.getModel().getSize() == 0 && !renamedDashboards.values().isEmpty()) {
			for(String[] stringArray: renamedDashboards.values()) {
				String oldName = stringArray[0];
				donwloadOrMakeDashboardPrivate(dashboardsinUserSettings, oldName);
			}
		}
		
		for(int i = 0; i < shownPrivateList.getModel().getSize() ; i++) {
			String privateDashboardNameAndUser = (String) shownPrivateList.getModel().getElementAt(i);
			String nameOfPrivateDashboard = privateDashboardNameAndUser.split(", ")[0];
			boolean isRenamed = false;
			String oldName = null;
			for(String[] stringArray: renamedDashboards.values()) {
				String newNameOfRenamed = stringArray[1];
				if(nameOfPrivateDashboard.equals(newNameOfRenamed)) {
					isRenamed = true;
					oldName = stringArray[0];
					break;
				}
			}
			String name = null;
			if(isRenamed) {
				name = oldName;
			} else {
				name = nameOfPrivateDashboard;
			}
			donwloadOrMakeDashboardPrivate(dashboardsinUserSettings, name);
		}	
		fewsMenuBar.initDashboardMenu();
	}
	
	/**
	 * A name taken from another user is downloaded from the data store for that user; any other
	 * name gets "public" = false on the subject found by name. A failed download is only logged.
	 */
	private void donwloadOrMakeDashboardPrivate(HashMap<String, String> dashboardsinUserSettings, String name) {
		if(privatizedDashboardsOfOthersMap.containsKey(name)) {
			try {
				UserSettings.downloadUserSettingsWithPublicDashboards(dataStore.getDataSource(), privatizedDashboardsOfOthersMap.get(name), name, fewsMenuBar);
			} catch(Exception e) {
				log.error("Downloading user settings with public dashboard(s) from the data store failed.");
			}
		} else {
			UserSettings.setBoolean(dashboardsinUserSettings.get(name),  "public", false);
		}
	}

	/**
	 * For each pair, the subject found by the original name gets the newest name, so pair {Flow,
	 * Sun} sets the Flow subject's "name" to Sun. Pairs whose original name is not found are
	 * skipped.
	 */
	private void renamePrivateDashboardsInUserSettings() {
		if(renamedDashboards.isEmpty()) {
			return;
		}
		HashMap<String, String> dashboardsinUserSettings = getDashboardSubjectsMapFromUserSettings();
		for(String[] stringArray : renamedDashboards.values()) {
			String oldName = stringArray[0];
			String newName = stringArray[1];
			if(dashboardsinUserSettings.containsKey(oldName)) {
				String key = dashboardsinUserSettings.get(oldName);
				UserSettings.setString(key, "name", newName);
			}
		}
	}
	
	/**
	 * Returns the largest number after the first underscore among top-level dashboard subjects, or
	 * -1 if there are none; dashboard_2 and dashboard_7 give 7. A non-numeric part throws
	 * NumberFormatException.
	 */
	public static int getLargestDashboardSubjectIndexFromUserSettings() {
		int largestIndexUserDashboardSubject = -1;
		String[] keysOfUserSettings = UserSettings.getSubjects();
		for(int i= 0 ; i < keysOfUserSettings.length ; i++) {
			if(isADashboardSubject(keysOfUserSettings, i)) {
				largestIndexUserDashboardSubject = Math.max(largestIndexUserDashboardSubject, Integer.parseInt(keysOfUserSettings[i].split("_")[1]));
			}
		}
		return largestIndexUserDashboardSubject;
	}

}
