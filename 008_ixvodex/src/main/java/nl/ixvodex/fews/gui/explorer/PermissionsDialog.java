/*
 * Lists every permission from Permissions as a checkbox. Permissions that are not enabled are
 * shown disabled and cannot be changed. The constructor builds, sizes and shows the dialog, so for
 * a modal dialog it returns only after the dialog closes. OK writes changed selections back and
 * saves user settings once if anything changed; cancel and window close just dispose. Afterwards
 * isPermissionChanged tells the caller whether anything was saved.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.system.permissions.Permission;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.WindowClosingAdapter;

public class PermissionsDialog extends JDialog {
    private final FewsOptionCheckPanel permissionsPanel = new FewsOptionCheckPanel();
    /**
     * Checkbox index i always refers to permissions[i]; storeSelections relies on this.
     */
    private Permission[] permissions;
    private boolean permissionsChanged = false;

    private void okButtonActionListener(ActionEvent e) {
        storeSelections();
        dispose();
    }

    public PermissionsDialog(JFrame owner, boolean modal) {
        super(owner, modal);
        init();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setPreferredSize(new Dimension((int) (screenSize.getWidth() * 0.8), (int) (screenSize.getHeight() * 0.8)));
        // This second call replaces the first, so the dialog asks for 300 px width and 40% of the
        // screen height, e.g. 432 px on a 1080 px screen.
        setPreferredSize(new Dimension(300,(int) (screenSize.getHeight() * 0.4)));
        pack();
        WindowUtils.centerToOwner(this);
        setVisible(true);
    }

    boolean isPermissionChanged() {
        return permissionsChanged;
    }

    private void init() {
        setTitle(Messages.getGlobal().getString("PermissionsDialog.Title"));
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(event -> dispose()));

        initPermissionsPanel();

        JButtonPanel buttonsPanel = new JButtonPanel(getRootPane());
        buttonsPanel.addOkButton(this::okButtonActionListener);
        buttonsPanel.addCancelButton(new WindowClosingAdapter(event -> dispose()));
        buttonsPanel.setBorder(new EmptyBorder(0, 9, 9, 9));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(permissionsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
    }
    private void initPermissionsPanel(){
    	
    	permissions = Permissions.getInstance().getAll();
    	// With no permissions, no checkboxes are added and storeSelections has nothing to loop
    	// over.
    	if (permissions.length < 1){
    		permissionsPanel.setFrameTitle("No permissions available for current user");
    		return;
    	}
    	permissionsPanel.setFrameTitle(Messages.getGlobal().getString("PermissionsDialog.FrameTitle"));
    	permissionsPanel.setVerticalScrollBarVisible(true);

    	String[] labels = new String[permissions.length];
    	for (int i = 0; i < permissions.length; i++){
    		labels[i] = permissions[i].getId();
    	}
    	permissionsPanel.addCheckBox(labels);
    	
    	
    	//Update-ing the checkbox selections
    	for (int i = 0; i < permissions.length; i++){
    		// Disabled entries are never selected here and are skipped again in storeSelections.
    		if(!permissions[i].isEnabled())
    			permissionsPanel.setCheckBoxEnabled(i, false);
    		else{
    			permissionsPanel.setCheckBoxSelected(i, permissions[i].isActive());	
    			}
        }
    	
    }
    
    /**
     * Only enabled permissions whose checkbox differs from their active state are updated, so
     * pressing OK without changes leaves permissionsChanged false and saves nothing.
     */
    private void storeSelections(){
    	
    	for (int i = 0; i < permissions.length; i++){
        		if(permissions[i].isEnabled() && permissions[i].isActive()!= permissionsPanel.getCheckBoxSelected(i)){
        			permissions[i].setActive(this.permissionsPanel.getCheckBoxSelected(i));
        			permissionsChanged = true;
        		}
    	}
    	if(permissionsChanged)
    		Permissions.getInstance().saveToUserSettings();
    }
}
