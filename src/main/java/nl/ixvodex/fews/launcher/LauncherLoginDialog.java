/*
 * Asks the user to pick a role and enter its password before the launcher continues. The
 * constructor needs an initialized SecurityManager and builds a fixed-size frame with a role combo
 * box, a password field and OK and Cancel buttons. OK checks the pair with
 * SecurityManager.authenticate and disposes the frame only on success, leaving the role in roleId.
 * Cancel and the close box both end the process. Launcher relies on this: it waits for the frame
 * to become invisible and then reads getRoleId.
 */
package nl.ixvodex.fews.launcher;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.security.Role;
import nl.ixvodex.fews.system.security.SecurityManager;
import nl.ixvodex.util.WindowUtils;

public class LauncherLoginDialog extends JFrame {

    /**
     * Static, and overwritten by each dialog that is constructed. renderProfiles and
     * btnOK_actionPerformed read it after the constructor has set it.
     */
    private static SecurityManager securityManager;
    private JPanel selectionPanel;
    private JComboBox rolesComboBox;
    private JPasswordField passwordField;

    private String roleId;
    private String password;

    public LauncherLoginDialog(String title) {
        // Fails fast with a RuntimeException when security settings were never loaded. Launcher
        // loads them in init before it creates this dialog.
        if (!SecurityManager.isInitialized())
            throw new RuntimeException(Launcher.getLanguage().getString("LauncherLoginDialog.0"));

        securityManager = SecurityManager.getInstance();
        if (title != null)
            init(Launcher.getLanguage().getString("LauncherLoginDialog.5") + " " + title);
        else
            init(Launcher.getLanguage().getString("LauncherLoginDialog.1"));
        WindowUtils.centerToScreen(this);
        setIconImage(FewsIcons.getSystemIcon("wl.gif").getImage());
    }

    private void init(String title) {
        setTitle(title);
        setResizable(false);
        JPanel contentPanel = new JPanel(new BorderLayout());

        selectionPanel = new JPanel();
        selectionPanel.setLayout(new BorderLayout());
        TitledBorder border = new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        border.setTitle(Launcher.getLanguage().getString("LauncherLoginDialog.2"));
        selectionPanel.setBorder(border);
        
        renderProfiles();

        contentPanel.add(selectionPanel, BorderLayout.CENTER);
        contentPanel.add(createButtonPanel(), BorderLayout.SOUTH);

        // Closing is routed to the Cancel handler instead of just hiding the frame. A plain hide
        // would end Launcher's wait loop with roleId still null.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                btnCancel_actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Launcher.getLanguage().getString("Global.Cancel")));
            }
        });

        //correct width: accommodate for contours
        int width = border.getMinimumSize(contentPanel).width + 5;
        // The width is the titled border's minimum width plus 5, but never below 300. A minimum of
        // 220 gives 300 and one of 340 gives 345. Only the width is overridden; the height stays
        // the preferred height.
        if (width < 300) width = 300;
        contentPanel.setPreferredSize(new Dimension(width, contentPanel.getPreferredSize().height));

        getContentPane().add(contentPanel, BorderLayout.CENTER);
        pack();
    }

    private void renderProfiles() {
        Box box = Box.createVerticalBox();
        box.setAlignmentY(Component.TOP_ALIGNMENT);

        rolesComboBox = new JComboBox();
        Role role;
        // Adds every role in the iteration order of the SecurityManager's role map. The combo box
        // shows each Role through its toString.
        Iterator iter = securityManager.getRoles().values().iterator();
        while (iter.hasNext()) {
            role = (Role) iter.next();
            rolesComboBox.addItem(role);
        }

        //Add the role combo box to the box
        box.add(rolesComboBox);
        // 5-pixel vertical gaps separate the combo box, the password field and the panel edge.
        box.add(Box.createRigidArea(new Dimension(0, 5)));

        passwordField = new JPasswordField();
        passwordField.setMargin(new Insets(0, 0, 0, 0));
        box.add(passwordField);
        box.add(Box.createRigidArea(new Dimension(0, 5)));
        selectionPanel.add(box);
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JButton btnOK = new JButton(Launcher.getLanguage().getString("Global.OK"));
        btnOK.setMaximumSize(new Dimension(90, 27));
        btnOK.setPreferredSize(new Dimension(90, 27));
        btnOK.setMnemonic(Launcher.getLanguage().getMnemonic("Global.OK"));
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnOK_actionPerformed(e);
            }
        });
        panel.add(btnOK);
        getRootPane().setDefaultButton(btnOK); //'enter' clicks the OK button

        JButton btnCancel = new JButton(Launcher.getLanguage().getString("Global.Cancel"));
        btnCancel.setMaximumSize(new Dimension(90, 27));
        btnCancel.setPreferredSize(new Dimension(90, 27));
        btnCancel.setMnemonic(Launcher.getLanguage().getMnemonic("Global.Cancel"));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed(e);
            }
        });
        panel.add(btnCancel);
        return panel;
    }

    protected void btnCancel_actionPerformed(ActionEvent e) {
        // Disposes the frame and then terminates the whole JVM, so Launcher's main never reads a
        // role.
        dispose();
        System.exit(0);
    }

    protected void btnOK_actionPerformed(ActionEvent e) {
        // An empty password is rejected before authentication, and the frame stays open for
        // another try.
        if (passwordField.getPassword().length == 0) {
            JOptionPane.showMessageDialog(this, Launcher.getLanguage().getString("LauncherLoginDialog.3"),
                    Launcher.getLanguage().getString("Global.Warning"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        Role selectedRole = (Role) rolesComboBox.getSelectedItem();
        // The role's description is used as the role id, both for authenticate and for what
        // getRoleId returns.
        roleId = selectedRole.getDescription();
        password = new String(passwordField.getPassword());

        if (!securityManager.authenticate(roleId, password)) {
            JOptionPane.showMessageDialog(this, Launcher.getLanguage().getString("LauncherLoginDialog.4"),
                    Launcher.getLanguage().getString("Global.Warning"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // dispose makes isVisible false, which releases Launcher's polling loop.
        dispose();
    }

    /**
     * Null until the first OK with a non-empty password. After a failed attempt it holds the last
     * role tried, so read it only after the frame is hidden.
     */
    public String getRoleId() {
        return roleId;
    }
}
