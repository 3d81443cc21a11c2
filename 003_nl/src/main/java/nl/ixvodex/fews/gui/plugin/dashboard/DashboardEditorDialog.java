/*
 * A modal dialog for moving, renaming and deleting dashboards. It shows two lists of entries of
 * the form "name, (user: owner)": a public list of dashboards shared by all users, loaded on a
 * background thread, and a private list of the current user's dashboards read from UserSettings.
 * The arrow, rename and delete handlers change only the two lists, a few maps and some flags.
 * Pressing OK applies those recorded changes to the UserSettings subjects, saves and uploads the
 * settings, and rebuilds the dashboard menu. Cancel or closing the window disposes the dialog
 * without applying anything.
 */
package nl.ixvodex.fews.gui.plugin.dashboard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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

import nl.ixvodex.fews.common.tables.PublicDashboardRecord;
import nl.ixvodex.fews.gui.explorer.FewsMenuBar;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The constructor builds the dialog but does not show it; the caller makes it visible, and because
 * it is modal that call blocks until OK, Cancel or close.
 */
public class DashboardEditorDialog extends JDisposableDialog {

    private JPanel panel;
    private JLabel sharedLabel;
    private JLabel privateLabel;
    /**
     * init assigns this list once, through setPublicList. After that, updates go through
     * setListData on the same instance, so the mouse listener and the scroll pane stay attached to
     * it.
     */
    private JList shownPublicList;
    /**
     * This list is created once, through setPrivateList, and later updated only through
     * setListData, for the same reason as the public list.
     */
    private JList shownPrivateList;

    /**
     * Holds the full display strings removed with Delete. deleteDashboardsFromUserSettings matches
     * only the part before ", " against each subject's "name".
     */
    private ArrayList<String> deletedDashboards = new ArrayList<>();
    /**
     * A second rename of the same dashboard keeps Value[0] and only replaces Value[1], so the pair
     * always maps the name stored in the settings to the latest name.
     */
    private HashMap<Integer,String[]> renamedDashboards = new HashMap<>(); // Key = order in which the rename was recorded,
                                                                                        // Value[0] = old name, Value[1] = new name
    private HashMap<String,String> privatizedDashboardsOfOthersMap = new HashMap<>();// Key = name of element in shownPrivateList,
                                                                                            // Value = username of owner

    private FewsMenuBar fewsMenuBar;
    /**
     * Supplies the data source used to assess, download, save and upload user settings.
     */
    private DataStore dataStore;
    /**
     * The four button flags are set by the handlers and read by okButtonActionListener to choose
     * which settings passes run. They start false for each new dialog.
     */
    private boolean leftButtonPressed=false;
    private boolean rightButtonPressed=false;
    private boolean deleteButtonPressed=false;
    private boolean renameButtonPressed=false;

    private static final Messages MESSAGES = Messages.initLanguage(DashboardEditorDialog.class.getPackageName(), "messages");
    private static final Logger log = LogManager.getLogger();
    /**
     * This flag is volatile because the background thread reads it in run, while the refresh
     * button and showPublicDashboardRecords write it on the event thread.
     */
    private volatile boolean refreshPublicDashboards = true;
    /**
     * Kept as a field so the list mouse listeners can toggle it: a click on the public list
     * disables it, and a click on the private list enables it again.
     */
    private JButton jDeleteButton;

    /**
     * init must run before refreshDashboardsInBackground, because the refresh ends in
     * showPublicDashboardRecords, which reads shownPublicList.
     */
    public DashboardEditorDialog(Frame owner, FewsMenuBar fewsMenuBar, DataStore dataStore) throws HeadlessException {
        super(owner);
        this.fewsMenuBar=fewsMenuBar;
        this.dataStore = dataStore;
        init();
        setModal(true);
        refreshDashboardsInBackground();
    }

    /**
     * Lays out a grid. Row 0 holds the public list, the arrow buttons and the private list. Row 1
     * holds Refresh under the public list and Delete, Rename, OK and Cancel under the private
     * list.
     */
    private void init() {
        JPanel jPanel = new JPanel(new BorderLayout());
        setIconImage(IconUtils.getIcon(DashboardEditorDialog.class, "icons", "dashboard-menu.png").getImage());
        setTitle(MESSAGES.getString("DashboardEditor.Title"));
        this.panel = new JPanel();
        this.panel.setLayout(new BorderLayout());
        JPanel listsPanel = new JPanel();
        listsPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 0.5;
        constraints.weighty = 0.5;
        constraints.anchor=GridBagConstraints.CENTER;
        constraints.insets = new Insets(10, 10, 10, 10);

        constraints.gridx=0;
        constraints.gridy=0;
        constraints.fill = GridBagConstraints.BOTH;
        listsPanel.add(getPublicDashboardPanel(), constraints);

        constraints.insets = new Insets(10, 10, 10, 10);
        JPanel jPanelForLeftAndRightButtonPanels = new JPanel();
        jPanelForLeftAndRightButtonPanels.setLayout(new BorderLayout(5, 5));
        initLeftAndRightButtonPanel(jPanelForLeftAndRightButtonPanels);
        constraints.gridx=1;
        constraints.gridy=0;
        constraints.fill = GridBagConstraints.BOTH;
        listsPanel.add(jPanelForLeftAndRightButtonPanels);

        constraints.gridx=2;
        constraints.gridy=0;
        constraints.fill = GridBagConstraints.BOTH;
        listsPanel.add(getPrivateDashboardPanel(), constraints);

        constraints.insets = new Insets(5, 10, 10, 250);
        constraints.gridx=0;
        constraints.gridy=1;
        listsPanel.add(initLowerLeftButtonPanel(), constraints);

        constraints.insets = new Insets(5, 10, 10, 5);
        constraints.gridx=2;
        constraints.gridy=1;
        listsPanel.add(initLowerRightButtonPanel(), constraints);

        this.panel.add(listsPanel, BorderLayout.SOUTH);
        jPanel.add(this.panel, BorderLayout.CENTER);
        setContentPane(jPanel);
        // The default close is disabled, so the window-closing listener handles the close; it only
        // disposes, which makes closing the window equivalent to Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(e -> windowClosingListener((WindowEvent) e)));
        setResizable(false);
        // pack runs before centerToOwner so the dialog has its final size when it is centered.
        pack();
        WindowUtils.centerToOwner(this);
    }

    /**
     * The left arrow moves the selected private entry to the public list, and the right arrow
     * moves the selected public entry to the private list.
     */
    private void initLeftAndRightButtonPanel(JPanel jPanel) {
        JButton leftButton = new JButton();
        leftButton.addActionListener(new ActionListenerDecorator(this::leftButtonActionListener));
        leftButton.setToolTipText(MESSAGES.getString("DashboardEditor.leftButtonTooltip"));
        leftButton.setIcon(IconUtils.getIcon(DashboardEditorDialog.class, "icons", "leftArrow.png"));
        leftButton.setBorder(null);
        jPanel.add(leftButton, BorderLayout.CENTER);

        JButton rightButton = new JButton();
        rightButton.addActionListener(new ActionListenerDecorator(this::rightButtonActionListener));
        rightButton.setToolTipText(MESSAGES.getString("DashboardEditor.rightButtonTooltip"));
        rightButton.setIcon(IconUtils.getIcon(DashboardEditorDialog.class, "icons", "rightArrow.png"));
        rightButton.setBorder(null);
        jPanel.add(rightButton, BorderLayout.SOUTH);
    }

    private JButtonPanel initLowerRightButtonPanel() {
        JButtonPanel jButtonPanel = new JButtonPanel(getRootPane());
        // The Delete button is kept in jDeleteButton; Rename, OK and Cancel are used only through
        // their listeners.
        jDeleteButton = jButtonPanel.addButton(this::deleteButtonActionListener, MESSAGES.getString("DashboardEditor.deleteButton"), MESSAGES.getMnemonic("DashboardEditor.deleteButton"));
        jDeleteButton.setToolTipText(MESSAGES.getString("DashboardEditor.deleteButtonTooltip"));
        JButton renameButton = jButtonPanel.addButton(this::renameButtonActionListener, MESSAGES.getString("DashboardEditor.renameButton"), MESSAGES.getMnemonic("DashboardEditor.renameButton"));
        renameButton.setToolTipText(MESSAGES.getString("DashboardEditor.renameButtonTooltip"));
        jButtonPanel.addOkButton(this::okButtonActionListener).setMnemonic(MESSAGES.getMnemonic("DashboardEditor.okButtonMnemonic"));
        jButtonPanel.addCancelButton(this::cancelButtonActionListener).setMnemonic(MESSAGES.getMnemonic("DashboardEditor.cancelButtonMnemonic"));
        return jButtonPanel;
    }

    private JButtonPanel initLowerLeftButtonPanel() {
        JButtonPanel jButtonPanel = new JButtonPanel(getRootPane());
        // The mnemonic 'R' is written in the code, while the other buttons take theirs from the
        // message bundle.
        jButtonPanel.addButton(this::refreshButtonActionListener, MESSAGES.getString("DashboardEditor.refreshButton"), 'R').
        setToolTipText(MESSAGES.getString("DashboardEditor.refreshButtonTooltip"));
        return jButtonPanel;
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    /**
     * This listener only disposes, so nothing recorded in the dialog reaches UserSettings.
     */
    private void windowClosingListener(WindowEvent e) {
        dispose();
    }

    /**
     * The flag is set before the thread starts. After the first load it is false, and run would
     * then skip the reload.
     */
    private void refreshButtonActionListener(ActionEvent e) {
        refreshPublicDashboards = true;
        refreshDashboardsInBackground();
    }

    /**
     * Each call starts a new thread. The settings are assessed off the event thread, and the list
     * itself is updated later through invokeLater.
     */
    private void refreshDashboardsInBackground() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (refreshPublicDashboards) refreshPublicDashboardRecords();
            }
        };
        new Thread(runnable).start();
    }

    /**
     * If the assessment throws, the error is logged and the list is still rebuilt from whatever
     * UserSettings.allPublicDashboardRecordsForAllUsers currently holds.
     */
    private void refreshPublicDashboardRecords() {
        try {
            UserSettings.assessUserSettingsOfAllUsersForPublicDashboards(dataStore.getDataSource());
        } catch (Exception ex) {
            log.error("Public dashboards of users could not be assessed from the data store.");
        }
        SwingUtilities.invokeLater(this::showPublicDashboardRecords);
    }

    /**
     * Merges the static map's keys with any entries now in the list that the map lacks, so entries
     * moved left but not yet saved survive a refresh. Example: the map holds A and the list shows
     * A and B, so the result is A, B.
     */
    private void showPublicDashboardRecords() {
        HashMap<String, PublicDashboardRecord> publicDashboardRecordsForAllUsers =
                UserSettings.allPublicDashboardRecordsForAllUsers;
        String[] records = publicDashboardRecordsForAllUsers.keySet().toArray(new String[0]);
        ArrayList<String> elementsOfPublicList = new ArrayList<>();
        for(int i=0; i<records.length; i++) {
            elementsOfPublicList.add(records[i]);
        }
        for(int i=0; i<shownPublicList.getModel().getSize();i++) {
            String record = (String)shownPublicList.getModel().getElementAt(i);
            if (publicDashboardRecordsForAllUsers.containsKey(record) == false)
                elementsOfPublicList.add(record);
        }

        // The note appears only when both sources are empty. The list is then set to an empty
        // array.
        if (elementsOfPublicList.size()==0) {
            JOptionPane.showMessageDialog(this, MESSAGES.getString("DashboardEditor.noPublicDashboard"),
                    MESSAGES.getString("DashboardEditor.note"), JOptionPane.INFORMATION_MESSAGE);
        }

        // setListData replaces the whole model, and clearing the selection keeps later handlers
        // from acting on a stale index.
        shownPublicList.setListData(elementsOfPublicList.toArray());
        shownPublicList.setSelectedIndex(-1);
        refreshPublicDashboards = false;
    }

    /**
     * Returns without change when the private list is empty or has no selection. Otherwise it adds
     * the selected string to a map rebuilt from the public list, then removes it from a map
     * rebuilt from the private list.
     */
    private void leftButtonActionListener(ActionEvent e) {

        if (shownPrivateList.getModel().getSize()==0)
            return;
        int index = shownPrivateList.getSelectedIndex();
        if (index==-1)
            return;

        String dashboardString = (String)shownPrivateList.getModel().getElementAt(index); // e.g."Dashboard title, (user: <username>)"
        HashMap<String,PublicDashboardRecord> publicDashboardsHashMap = getPublicDashboardsFromShownList();
        // The record's name is the text before ", ". For "Flood, (user: u1)" that is "Flood".
        publicDashboardsHashMap.put(dashboardString, new PublicDashboardRecord(dashboardString.split("user: ")[1].replace(" ", ""),
                dashboardString.split(", ")[0], Long.MIN_VALUE));

        // The list is rebuilt from HashMap keys, so the display order follows hashing, not the
        // order in which entries were added.
        shownPublicList.setListData(publicDashboardsHashMap.keySet().toArray(new String[0]));
        shownPublicList.setSelectedIndex(-1);

        HashMap<String,String> privateDashboardsHashMap = getPrivateRecordsFromShownList();
        privateDashboardsHashMap.remove(dashboardString);
        shownPrivateList.setListData(privateDashboardsHashMap.keySet().toArray(new String[0]));
        shownPrivateList.setSelectedIndex(-1);
        leftButtonPressed=true;
    }

    /**
     * The selected public entry is added to the private list under the current user's name,
     * whoever owns it. Example: with the current user u1, "Flood, (user: u2)" becomes "Flood,
     * (user: u1)".
     */
    private void rightButtonActionListener(ActionEvent e) {

        if (shownPublicList.getModel().getSize()==0)
            return;
        int index = shownPublicList.getSelectedIndex();
        if (index==-1)
            return;

        String dashboardString = (String)shownPublicList.getModel().getElementAt(index); // e.g."Dashboard title, (user: <username>)"
        HashMap<String,String> privateDashboardsHashMap = getPrivateRecordsFromShownList();
        // Takes the text after "user: " and drops ")". For "Flood, (user: u2)" this gives "u2".
        String owner = dashboardString.split("user: ")[1].replace(")", "");
        String dashboardName=dashboardString.split(", ")[0];
        String myName = UserSettings.getString("General", "user");
        privateDashboardsHashMap.put(dashboardName+", (user: " + myName + ")", dashboardName);
        shownPrivateList.setListData(privateDashboardsHashMap.keySet().toArray(new String[0]));
        shownPrivateList.setSelectedIndex(-1);

        // An own dashboard leaves the public list and the static map, so a refresh does not bring
        // it back. Another user's dashboard stays in both, so it remains listed as public.
        if (owner.equals(myName)) {//if selectedDashboard of public list equals to own username:
            HashMap<String,PublicDashboardRecord> publicDashboardsHashMap = getPublicDashboardsFromShownList();
            publicDashboardsHashMap.remove(dashboardString);
            shownPublicList.setListData(publicDashboardsHashMap.keySet().toArray(new String[0]));
            UserSettings.allPublicDashboardRecordsForAllUsers.remove(dashboardString); // remove from allPublicDashboardRecordsForAllUsers to avoid list reloading
        } else {
            // The map is keyed by dashboard name only, so picking same-named dashboards of two
            // owners keeps only the last owner.
            privatizedDashboardsOfOthersMap.put(dashboardName, owner);
        }
        shownPublicList.setSelectedIndex(-1);
        rightButtonPressed=true;
    }

    /**
     * Renames the selected private entry. It returns without change if the list is empty, nothing
     * is selected, the input dialog is cancelled (null), or a check fails.
     */
    private void renameButtonActionListener(ActionEvent e) {

        if (shownPrivateList.getModel().getSize()==0)
            return;
        int index = shownPrivateList.getSelectedIndex();
        if (index==-1)
            return;

        String dashboardString = (String)shownPrivateList.getModel().getElementAt(index); // e.g."Dashboard title, (user: <username>)"
        String[] parts = dashboardString.split(", ");
        String name = parts[0];
        // parts[1] is "(user: u1)": splitting on ": " and dropping ")" gives "u1".
        String owner = parts[1].split(": ")[1].replace(")", "");
        String rename = JOptionPane.showInputDialog(null, "Rename dashboard:" , name);
        if (rename==null)
            return;
        if (rename.equals("")) {
            JOptionPane.showMessageDialog(null, "\"" + rename + "\" is not a valid name!", "Alert",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (duplicateName(owner, rename)) {
            JOptionPane.showMessageDialog(null, "\"" + rename + "\" is already defined by user " + owner +"!", "Alert",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        // These characters are rejected because entries are parsed by splitting on ", " and "user:
        // ". A name containing ", " would be cut short by split(", ")[0].
        if (rename.contains(")") || rename.contains("(") || rename.contains(":") ||
                rename.contains(",") || rename.contains("[") || rename.contains("]")) {
            JOptionPane.showMessageDialog(null, "These characters are not allowed in the dashboard name: [( : , )] !",
                    "Alert", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The new entry keeps the original owner part. Example: renaming "Flood, (user: u1)" to
        // "Rain" gives "Rain, (user: u1)".
        String newDashboardString=rename+", "+parts[1];
        HashMap<String,String> privateDashboardsHashMap = getPrivateRecordsFromShownList();
        privateDashboardsHashMap.put(newDashboardString, rename);
        privateDashboardsHashMap.remove(dashboardString);
        shownPrivateList.setListData(privateDashboardsHashMap.keySet().toArray(new String[0]));
        shownPrivateList.setSelectedIndex(-1);

        String[] earlier = null;
        // Example: after A→B, renaming B to C finds the pair {A,B} and changes it to {A,C}, so A
        // is still the name to look up in the settings.
        for (String[] names : renamedDashboards.values()) {
            if (names[1].equals(name)) earlier = names;
        }
        if (earlier != null) {
            earlier[1] = rename;
        } else {
            // Using the current size as the key numbers the pairs 0, 1, 2 in the order they were
            // recorded.
            renamedDashboards.put(renamedDashboards.size(), new String[]{name,rename});
        }
        renameButtonPressed=true;
    }

    /**
     * Compares full display strings from the private list only, so the same name under another
     * user, or in the public list, does not count as a duplicate.
     */
    private boolean duplicateName(String user, String dName) {
        boolean nameExists = false;
        HashMap<String,String> privateRecords = getPrivateRecordsFromShownList();
        if (privateRecords.containsKey(dName + ", (user: " + user +")"))
            nameExists = true;
        return nameExists;
    }

    /**
     * Acts only on the private list. It returns when that list is empty or has no selection, then
     * records the removed entry for deletion on OK.
     */
    private void deleteButtonActionListener(ActionEvent e) {

        if ( shownPrivateList.getModel().getSize()==0)
            return;
        int index = shownPrivateList.getSelectedIndex();
        if (index==-1)
            return;

        String dashboardString = (String)shownPrivateList.getModel().getElementAt(index); // e.g."Dashboard title, (user: <username>)"
        HashMap<String, String> privateDashboardsHashMap = getPrivateRecordsFromShownList();
        if (privateDashboardsHashMap.containsKey(dashboardString)) {
            privateDashboardsHashMap.remove(dashboardString);
            deletedDashboards.add(dashboardString);
        }
        shownPrivateList.setListData(privateDashboardsHashMap.keySet().toArray(new String[0]));
        // After removal the first entry is selected. On an empty list, JList ignores index 0.
        shownPrivateList.setSelectedIndex(0);
        deleteButtonPressed=true;
    }

    /**
     * For each dashboard subject whose "name" equals the name part of a deleted entry, this
     * deletes the subject, its display subjects and its explorer plugin. The owner part of the
     * entry is not compared.
     */
    private void deleteDashboardsFromUserSettings() {
        // The subject array is read once before any deletion, so deleted subjects stay in it for
        // the rest of both loops.
        String subjects[] = UserSettings.getSubjects();
        for (int i=0; i<subjects.length; i++) {
            if (isADashboardSubject(subjects, i)) {
                for (int j=0; j<deletedDashboards.size(); j++) {
                    String dashboardName = deletedDashboards.get(j).split(", ")[0];
                    String nameInSubject = UserSettings.getString(subjects[i], "name", null);
                    if ( dashboardName.equals(nameInSubject) ) {
                        String dashboardSubject = subjects[i];
                        UserSettings.deleteSubject(dashboardSubject);
                        deleteIncludedDisplays(subjects, dashboardSubject);
                        removeFewsExplorerPlugin(nameInSubject);
                    }
                }
            }
        }
        fewsMenuBar.initDashboardMenu();
    }

    /**
     * Example: "dashboard_3_1" starts with "dashboard_3_" and has two underscores, so it is deleted
     * with "dashboard_3".
     */
    private void deleteIncludedDisplays(String[] subjects, String dashboardSubject) {
        // display subjects of a dashboard contain the dashboard subject plus a further underscore
        for (int k=0; k<subjects.length; k++) {
            // The second condition requires more than one underscore, so the dashboard subject
            // itself is not matched here.
            if (subjects[k].startsWith(dashboardSubject + "_") &&
                    subjects[k].codePoints().filter(c -> c == '_').count() > 1)
                UserSettings.deleteSubject(subjects[k]);
        }
    }

    private void removeFewsExplorerPlugin(String name) {
        FewsInstance.getLauncher().removeDashboardPlugin(name);
    }

    /**
     * Each combined block clears the flags it handles, so the single-flag checks below do not
     * repeat those passes. Example: with right and left pressed but no rename, neither combined
     * block matches; the single checks then run the private pass and then the public pass.
     */
    private void okButtonActionListener(ActionEvent actionEvent) {
        if (rightButtonPressed && renameButtonPressed & leftButtonPressed ) {
            rightButtonPressed=false;
            renameButtonPressed=false;
            leftButtonPressed=false;
            updatePrivateDashboardsInUserSettings();
            renamePrivateDashboardsInUserSettings();
            updatePublicDashboardsInUserSettings();
        }
        if (rightButtonPressed && renameButtonPressed ) {
            rightButtonPressed=false;
            renameButtonPressed=false;
            updatePrivateDashboardsInUserSettings();
            renamePrivateDashboardsInUserSettings();
        }
        if (renameButtonPressed && leftButtonPressed ) {
            renameButtonPressed=false;
            leftButtonPressed=false;
            renamePrivateDashboardsInUserSettings();
            updatePublicDashboardsInUserSettings();
        }
        if (renameButtonPressed)
            renamePrivateDashboardsInUserSettings();
        if (rightButtonPressed)
            updatePrivateDashboardsInUserSettings();
        if (leftButtonPressed) {
            updatePublicDashboardsInUserSettings();
        }
        // The delete flag is not cleared, but the dialog is disposed at the end of this handler.
        if (deleteButtonPressed)
            deleteDashboardsFromUserSettings();
        // If saving fails, the error is logged and the menu is still rebuilt and the dialog
        // closed.
        try {
            UserSettings.saveAndUploadUserSettingsIfNeeded(dataStore.getDataSource());
        } catch (Exception ex) {
            log.error("Saving data store after OK was pressed failed.");
        }
        fewsMenuBar.initDashboardMenu();
        dispose();
    }

    private void cancelButtonActionListener(ActionEvent actionEvent) {
        dispose();
    }

    // a dashboard subject contains exactly one underscore, e.g. "dashboard_3"
    private static boolean isADashboardSubject(String[] subjects, int i) {
        return subjects[i].contains("dashboard_") &&
                subjects[i].codePoints().filter(c -> c == '_').count() == 1;
    }

    /**
     * The public list starts empty; the refresh started by the constructor fills it.
     */
    private JPanel getPublicDashboardPanel() {

        JPanel jPanelForList = new JPanel();
        jPanelForList.setLayout(new BorderLayout());
        // Both list panels get the same preferred size, 300 by 135, so the two lists line up.
        jPanelForList.setPreferredSize(new Dimension(300, 135));
        sharedLabel = new JLabel(MESSAGES.getString("DashboardEditor.publicDashboardsTitle"));

        // Initially the public list is empty; it is filled by the background refresh
        setPublicList(null, -1);

        // Only mouse clicks toggle Delete, so keyboard selection leaves the button as it was.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (shownPublicList.getSelectedIndex()<0)
                    return;

                if (shownPublicList.getModel().getSize()>0) {
                    jDeleteButton.setEnabled(false);
                }
            }
        };
        shownPublicList.addMouseListener(mouseAdapter);
        JScrollPane scrollPane = new JScrollPane(shownPublicList);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        jPanelForList.add(SwingUtils.alignVertical(sharedLabel, scrollPane), BorderLayout.CENTER);

        return jPanelForList;
    }

    private JPanel getPrivateDashboardPanel() {

        JPanel jPanelForList = new JPanel();
        jPanelForList.setLayout(new BorderLayout());
        jPanelForList.setPreferredSize(new Dimension(300, 135));
        privateLabel = new JLabel(MESSAGES.getString("DashboardEditor.privateDashboardsTitle"));

        // Initially, own private dashboards are in the private list
        String[] ownDashboards = getPrivateDashboardsFromUserSettings().keySet().toArray(new String[0]);
        setPrivateList(ownDashboards, -1);

        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (shownPrivateList.getSelectedIndex()<0)
                    return;
                if (shownPrivateList.getModel().getSize()>0) {
                    jDeleteButton.setEnabled(true);
                }
            }
        };
        shownPrivateList.addMouseListener(mouseAdapter);
        JScrollPane scrollPane = new JScrollPane(shownPrivateList);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        jPanelForList.add(SwingUtils.alignVertical(privateLabel, scrollPane), BorderLayout.CENTER);

        return jPanelForList;
    }

    /**
     * Creates a new JList, so it must run before listeners and the scroll pane are attached. A
     * null or empty array gives an empty list, and indexSelected is then ignored.
     */
    private void setPublicList(Object[] Strings, int indexSelected){
        if (Strings==null) {
            String[] dummy = {};
            shownPublicList = new JList(dummy);
            return;
        }

        if (Strings.length<=0) {
            String[] dummy = {};
            shownPublicList = new JList(dummy);
            return;
        }

        shownPublicList = new JList(Strings);
        shownPublicList.setSelectedIndex(indexSelected);
    }

    /**
     * Rebuilds a map from the visible public list, keyed by the display string. Each record gets
     * the parsed owner, the name and Long.MIN_VALUE as its third argument.
     */
    private HashMap<String,PublicDashboardRecord> getPublicDashboardsFromShownList() {
        HashMap<String, PublicDashboardRecord> hmap = new HashMap<>();
        for (int p=0; p<shownPublicList.getModel().getSize();p++) {
            String dashboardString = (String) shownPublicList.getModel().getElementAt(p); // e.g."Dashboard title, (user: <username>)"
            String owner = dashboardString.split("user: ")[1].replace(")", "");
            String dashboardName=dashboardString.split(", ")[0];
            hmap.put(dashboardString, new PublicDashboardRecord(owner, dashboardName, Long.MIN_VALUE));
        }
        return hmap;
    }

    /**
     * Same contract as setPublicList, but for the private list.
     */
    private void setPrivateList(Object[] Strings, int indexSelected){
        if (Strings==null) {
            String[] dummy = {};
            shownPrivateList = new JList(dummy);
            return;
        }

        if (Strings.length<=0) {
            String[] dummy = {};
            shownPrivateList = new JList(dummy);
            return;
        }

        shownPrivateList = new JList(Strings);
        shownPrivateList.setSelectedIndex(indexSelected);
    }

    /**
     * Maps each visible private display string to its name part. Example: "Flood, (user: u1)" maps
     * to "Flood".
     */
    private HashMap<String,String> getPrivateRecordsFromShownList() {
        HashMap<String, String> hmap = new HashMap<>();
        for (int p=0; p<shownPrivateList.getModel().getSize();p++) {
            String dashboardString = (String) shownPrivateList.getModel().getElementAt(p); // e.g."Dashboard title, (user: <username>)"
            String owner = dashboardString.split("user: ")[1].replace(")", "");
            String dashboardName=dashboardString.split(", ")[0];
            hmap.put(dashboardString, dashboardName);
        }
        return hmap;
    }

    /**
     * Because && binds tighter than ||, a subject is taken if it has no "username" at all,
     * whatever its public flag, or if it belongs to the current user and "public" is false or
     * missing. Every entry is labelled with the current user.
     */
    private HashMap<String,String> getPrivateDashboardsFromUserSettings() {
        HashMap<String, String> hmap = new HashMap<>();
        String username = null;
        HashMap<String,String> hmapDsubjectName_name = getDashboardSubjectsMapFromUserSettings();
        Collection<String> dSubjectNames = hmapDsubjectName_name.values();
        for(String dSubjectName : dSubjectNames) {
            username = UserSettings.getString(dSubjectName, "username", null);
            String myName = UserSettings.getString("General", "user");
            if (username==null || username.equals(myName) && !UserSettings.getBoolean(dSubjectName, "public", false)) {
                String name = UserSettings.getString(dSubjectName, "name", null);
                String dashboardString = name+ ", (user: " + myName + ")";
                hmap.put(dashboardString, name);
            }
        }
        return hmap;
    }

    /**
     * Maps each dashboard name to its subject. If two subjects share a name, the later one in the
     * subject array wins. A subject whose name lookup throws is logged and skipped.
     */
    private HashMap<String,String> getDashboardSubjectsMapFromUserSettings() {
        String[] subjects = UserSettings.getSubjects();
        HashMap<String,String> hmap = new HashMap<>();
        for (int i=0; i<subjects.length; i++) {
            if (isADashboardSubject(subjects, i)) {
                try {
                    String name = UserSettings.getString(subjects[i], "name");
                    hmap.put(name, subjects[i]);
                } catch (Exception ex) {
                    log.error("Getting dashboard subject " + subjects[i]+ " from user_settings.ini failed."); }
            }
        }
        return hmap;
    }

    /**
     * Only entries owned by the current user are written; other users' entries in the public list
     * are left alone.
     */
    private void updatePublicDashboardsInUserSettings(){

        HashMap<String,String> dSubjectNames_name = getDashboardSubjectsMapFromUserSettings();
        String subject="";
        String dashboardName="";

        for (int p=0; p<shownPublicList.getModel().getSize();p++) {
            String dashboardString = (String) shownPublicList.getModel().getElementAt(p); // e.g."Dashboard title, (user: <username>)"
            dashboardName=dashboardString.split(", ")[0];
            String owner = dashboardString.split("user: ")[1].replace(")", "");
            String myName = UserSettings.getString("General", "user");
            if ( owner.equals(myName) ) {
                subject = dSubjectNames_name.get(dashboardName);
                // getBoolean defaults to true here, so the flag is written only when it is stored
                // as false or when the subject does not exist.
                if (!UserSettings.subjectExists(subject) || !UserSettings.getBoolean(subject, "public", true))
                    UserSettings.setBoolean(subject, "public", true);
            }
        }

        fewsMenuBar.initDashboardMenu();
    }

    /**
     * Processes each private entry through donwloadOrMakeDashboardPrivate and then rebuilds the
     * menu.
     */
    private void updatePrivateDashboardsInUserSettings() {

        HashMap<String, String> dSubjectNames_name = getDashboardSubjectsMapFromUserSettings();
        String dashboardName = "";

        String originalName=null;
        // When the private list is empty but renames were recorded, each original name is still
        // processed.
        if (shownPrivateList.getModel().getSize()==0 && renamedDashboards.values().size()!=0 ) {
            for (String[] dashboardNames : renamedDashboards.values()) {
                dashboardName = dashboardNames[0];
                donwloadOrMakeDashboardPrivate(dSubjectNames_name, dashboardName);
            }
        }
        for (int p=0; p<shownPrivateList.getModel().getSize();p++) {
            String dashboardString = (String) shownPrivateList.getModel().getElementAt(p); // e.g."Dashboard title, (user: <username>)"
            String name = dashboardString.split(", ")[0];
            boolean renamed = false;
            // Renamed entries are mapped back to their original names, because dSubjectNames_name
            // is keyed by the names currently stored in the settings.
            for (String[] dashboardNames : renamedDashboards.values()) {
                if (name.equals(dashboardNames[1])) {
                    renamed = true;
                    originalName = dashboardNames[0];
                    break;
                }
            }
            dashboardName = renamed ? originalName: name;
            donwloadOrMakeDashboardPrivate(dSubjectNames_name, dashboardName);
        }

        fewsMenuBar.initDashboardMenu();
    }

    /**
     * A name picked from another user's public dashboards causes that owner's settings for the
     * dashboard to be downloaded. Any other name gets "public" set to false on its subject. A
     * failed download is logged.
     */
    private void donwloadOrMakeDashboardPrivate(HashMap<String,String> dSubjectNames_name, String dashboardName) {
        if (privatizedDashboardsOfOthersMap.containsKey(dashboardName)) {
            try {
                UserSettings.downloadUserSettingsWithPublicDashboards(dataStore.getDataSource(),
                        privatizedDashboardsOfOthersMap.get(dashboardName),
                        dashboardName, fewsMenuBar);
            } catch (Exception ex) {
                log.error("Downloading user settings with public dashboard(s) from the data store failed.");
            }
        }
        else {
            UserSettings.setBoolean(dSubjectNames_name.get(dashboardName), "public", false);
        }
    }

    /**
     * Returns at once when nothing was renamed. Each pair is applied only when its original name
     * is still a subject name in the settings.
     */
    private void renamePrivateDashboardsInUserSettings() {

        if (renamedDashboards.size()==0)
            return;

        HashMap<String, String> dashboardSubjectMap = getDashboardSubjectsMapFromUserSettings();

        for (String[] dashboardNames : renamedDashboards.values()) {

            String originalName = dashboardNames[0];
            String newName = dashboardNames[1];

            if (dashboardSubjectMap.containsKey(originalName)) {
                UserSettings.setString(dashboardSubjectMap.get(originalName), "name", newName);
            }
        }
    }

    /**
     * Returns the largest number after the underscore among dashboard subjects, or -1 when there
     * are none. Example: "dashboard_2" and "dashboard_7" give 7.
     */
    public static int getLargestDashboardSubjectIndexFromUserSettings() {

        int largestIndex = -1;
        String subjects[] = UserSettings.getSubjects();

        for (int i=0; i<subjects.length; i++) {
            if (isADashboardSubject(subjects, i)) {
                // A suffix that is not an integer makes Integer.parseInt throw
                // NumberFormatException, which is not caught here.
                int currentIndex = Integer.parseInt((subjects[i].split("_"))[1]);
                largestIndex = largestIndex > currentIndex ? largestIndex : currentIndex;
            }
        }
        return largestIndex;
    }
}
