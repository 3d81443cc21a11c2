/*
 * Shows a fixed-size login window that lists the roles known to the initialized security manager,
 * enables the password field only for roles that need one, and checks the chosen role and password
 * through that manager. The OK button and the default button call login(), which disposes the
 * window only when authentication succeeds; Cancel and the close box end the whole process.
 * Callers read getRoleId() afterwards, or call attemptAutoLogin() to try login() without user
 * input when the manager allows it.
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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.security.Role;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.MnemonicUtils;

public final class LauncherLoginDialog extends JDisposableFrame
{
	/**
	 * Static, so every new dialog overwrites the manager that all instances share; the constructor
	 * throws before this is assigned if the security manager is not initialized.
	 */
	private static nl.ixvodex.fews.system.security.SecurityManager securityManager;
	private JPanel selectionPanel;
	private JComboBox<Role> rolesComboBox;
	private JPasswordField passwordField;
	/**
	 * Filled by login() from the selected role's description, not from any other role property,
	 * and then passed to authenticate().
	 */
	private String roleId;
	private String password;

	public LauncherLoginDialog(String database)
	{
		if(!nl.ixvodex.fews.system.security.SecurityManager.isInitialized())
			throw new RuntimeException(Messages.get("LauncherLoginDialog.0"));
		securityManager = nl.ixvodex.fews.system.security.SecurityManager.getInstance();
		setTitle(database==null ? Messages.get("LauncherLoginDialog.1") : Messages.get("LauncherLoginDialog.5") +" "+ database);
		setResizable(false);

		JPanel panel = new JPanel(new BorderLayout());
		selectionPanel = new JPanel();
		selectionPanel.setLayout(new BorderLayout());
		TitledBorder selectionPanelBorder = new TitledBorder(Messages.get("LauncherLoginDialog.2"));
		selectionPanel.setBorder(selectionPanelBorder);
		passwordField = new JPasswordField();

		Box box = Box.createVerticalBox();
		box.setAlignmentY(Component.TOP_ALIGNMENT);

		rolesComboBox = new JComboBox<>();
		// Registered before the roles are added, so the selection made when the first role is
		// added already sets the password field's state for that role.
		rolesComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if(rolesComboBox.getSelectedItem() != null)
				{
					boolean passwordRequired = ((Role)rolesComboBox.getSelectedItem()).isPasswordRequired();
					passwordField.setEnabled(passwordRequired);
					// Clearing the text keeps a password typed for an earlier role from being sent
					// with a role that needs none.
					if(!passwordRequired)
						passwordField.setText("");
				}
			}
		});
		for(Role role : securityManager.getRoles().values())
			rolesComboBox.addItem(role);
		box.add(rolesComboBox);
		box.add(Box.createRigidArea(new Dimension(0, 5)));
		passwordField.setMargin(new Insets(0, 0, 0, 0));
		box.add(passwordField);
		box.add(Box.createRigidArea(new Dimension(0, 5)));

		selectionPanel.add(box);
		panel.add(selectionPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = MnemonicUtils.createButton(Messages.get("Global.OK"));
		okButton.setMaximumSize(new Dimension(90, 27));
		okButton.setPreferredSize(new Dimension(90, 27));
		okButton.addActionListener(evt -> login());
		buttonPanel.add(okButton);
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = MnemonicUtils.createButton(Messages.get("Global.Cancel"));
		cancelButton.setMaximumSize(new Dimension(90, 27));
		cancelButton.setPreferredSize(new Dimension(90, 27));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				dispose();
				System.exit(0);
			}
		});
		buttonPanel.add(cancelButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		// Closing is handled by the listener below instead of the default action, so the close box
		// exits the process just like Cancel.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				dispose();
				System.exit(0);
			}
		});

		// The width is the border title's minimum width plus 5, but never below 300: a title
		// needing 340 gives 345, one needing 200 gives 300. The height stays at the panel's
		// preferred height.
		int selectionPanelWidth = selectionPanelBorder.getMinimumSize(panel).width + 5;
		if(selectionPanelWidth < 300)
			selectionPanelWidth = 300;
		panel.setPreferredSize(new Dimension(selectionPanelWidth, panel.getPreferredSize().height));

		getContentPane().add(panel, BorderLayout.CENTER);
		// pack() must run after the preferred size is set and before centering, because centering
		// uses the packed window size.
		pack();
		WindowUtils.centerToScreen(this);
		setIconImages(FewsIcons.getFewsIcons());
	}

	private void login()
	{
		if(passwordField.getPassword() == null)
		{
			JOptionPane.showMessageDialog(this, Messages.get("LauncherLoginDialog.3"),
					Messages.get("Global.Warning"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Assumes a role is selected; the role's description serves as the id for authentication
		// and for getRoleId().
		roleId = ((Role)rolesComboBox.getSelectedItem()).getDescription();
		password = new String(passwordField.getPassword());
		if(!securityManager.authenticate(roleId, password))
		{
			JOptionPane.showMessageDialog(this, Messages.get("LauncherLoginDialog.4"),
					Messages.get("Global.Warning"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Disposal happens only on success; after a failed check the warning is shown and the
		// window stays open for another attempt.
		dispose();
	}

	/**
	 * Returns null until login() has reached the authentication step at least once.
	 */
	public String getRoleId()
	{
		return roleId;
	}

	/**
	 * Returns true whenever auto-login is possible, whatever login() decided; login() then uses
	 * the current combo selection and password field content.
	 */
	public boolean attemptAutoLogin()
	{
		if(securityManager.autoLoginPossible())
		{
			login();
			return true;
		}
		return false;
	}
}
