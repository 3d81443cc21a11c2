/*
 * A modal or modeless dialog that lists the current user's permissions as checkboxes and writes
 * back any toggles when OK is pressed. initPermissionsPanel fills checkbox i from permissions[i],
 * and storeSelections relies on that same index order when reading the boxes back. Disabled
 * permissions get a greyed-out box and are skipped on store. Cancel and the window close button
 * only dispose, so nothing is changed. User settings are saved only if at least one permission
 * actually changed, and isPermissionChanged reports that afterwards.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import nl.ixvodex.fews.system.permissions.Permission;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.WindowClosingAdapter;

public class PermissionsDialog extends JDialog {
    private FewsOptionCheckPanel permissionsPanel = new FewsOptionCheckPanel();
    private Permission[] permissions;
    /**
     * Set to true only by storeSelections, so it stays false after Cancel or a window close.
     */
    private boolean permissionsChanged = false;

    private void okButtonActionListener(ActionEvent e) {
        storeSelections();
        dispose();
    }

    public PermissionsDialog(JFrame owner, boolean modal) {
        super(owner, modal);
        init();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The resulting size ends at 300 pixels wide and 40% of the screen height, e.g. 432 pixels
        // on a 1080-pixel-high screen.
        Dimension dimension = new Dimension((int) (screenSize.getWidth() * 0.8), (int) (screenSize.getHeight() * 0.8));

        setPreferredSize(dimension);
        setPreferredSize(new Dimension(300, (int) (screenSize.getHeight() * 0.4)));
        pack();

        WindowUtils.centerToOwner(this);
        // For a modal dialog this call blocks until dispose, so isPermissionChanged holds the
        // result as soon as the constructor returns.
        setVisible(true);
    }

    public boolean isPermissionChanged() {
        return permissionsChanged;
    }

    private void init() {
        setTitle(Application.getLanguage().getString("PermissionsDialog.Title"));
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(e -> dispose()));
        initPermissionsPanel();

        JButtonPanel okCancelApplyButtonPanel = new JButtonPanel(getRootPane());
        okCancelApplyButtonPanel.addOkButton(this::okButtonActionListener);
        okCancelApplyButtonPanel.addCancelButton(new WindowClosingAdapter(e -> dispose()));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(permissionsPanel, BorderLayout.CENTER);
        getContentPane().add(okCancelApplyButtonPanel, BorderLayout.SOUTH);
    }

    private void initPermissionsPanel() {
        permissions = Permissions.getInstance().getAll();

        // With no permissions, only a notice is shown; the array stays empty, so storeSelections
        // then does nothing.
        if (permissions.length < 1) {
            permissionsPanel.setFrameTitle("No permissions available for current user");
            return;
        }

        permissionsPanel.setFrameTitle(Application.getLanguage().getString("PermissionsDialog.FrameTitle"));
        permissionsPanel.setVerticalScrollBarVisible(true);

        String[] permTitles = new String[permissions.length];

        for (int i = 0; i < permissions.length; i++) {
            permTitles[i] = permissions[i].getId();
        }

        permissionsPanel.addCheckBox(permTitles);

        for (int i = 0; i < permissions.length; i++) {
            // A disabled box keeps whatever selection addCheckBox gave it, because its active
            // state is only applied to enabled entries.
            if (!permissions[i].isEnabled()) {
                permissionsPanel.setCheckBoxEnabled(i, false);
            } else {
                permissionsPanel.setCheckBoxSelected(i, permissions[i].isActive());
            }
        }
    }

    private void storeSelections() {
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].isEnabled()) {
                // Only real differences are written, so pressing OK without toggling anything
                // leaves permissionsChanged false and skips the save.
                if (permissions[i].isActive() != permissionsPanel.getCheckBoxSelected(i)) {
                    permissions[i].setActive(permissionsPanel.getCheckBoxSelected(i));
                    permissionsChanged = true;
                }
            }
        }

        if (permissionsChanged) {
            Permissions.getInstance().saveToUserSettings();
        }
    }
}
