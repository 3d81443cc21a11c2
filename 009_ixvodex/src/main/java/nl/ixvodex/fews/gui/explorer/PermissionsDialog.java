/*
 * Shows a dialog with one check box per permission from the Permissions singleton. On OK it writes
 * the changed selections back to those Permission objects, passes the newly unchecked ids to
 * disablePermissions and saves user settings. The constructor builds, sizes, centres and shows the
 * dialog, and callers then read isPermissionChanged. Closing the window or pressing Cancel only
 * disposes the dialog, so nothing is stored.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.system.permissions.Permission;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

public final class PermissionsDialog extends JDisposableDialog {
	private final FewsOptionCheckPanel permissionsPanel = new FewsOptionCheckPanel();
	/**
	 * Filled by initPermissionsPanel; index i in this array matches check box i in the panel, and
	 * storeSelections relies on that pairing.
	 */
	private Permission[] permissions;
	/**
	 * Set only by storeSelections, so it stays false after Cancel, after a window close, or after
	 * OK with no differences.
	 */
	private boolean permissionsChanged = false;

	private void okButtonActionListener(final ActionEvent e) {
		storeSelections();
		dispose();
	}

	public PermissionsDialog(final Window owner, final boolean explicitlyCentered) {
		super(owner, explicitlyCentered);
		init();

		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setPreferredSize(new Dimension((int)(screenSize.getWidth() * .8),
				(int)(screenSize.getHeight() * .8))); // use 80 % of the screen
		// The dialog is SwingUtils.scale(300) wide and 40% of the screen height tall, for example
		// 432 pixels on a 1080-pixel-high screen.
		setPreferredSize(new Dimension(SwingUtils.scale(300), (int)(screenSize.getHeight() * .4)));
		pack();
		WindowUtils.centerToOwner(this);
		setVisible(true);
	}

	boolean isPermissionChanged() {
		return permissionsChanged;
	}

	private void init() {
		// initialization of the dialog
		setTitle(Messages.get("PermissionsDialog.Title"));
		// The close button is routed through the listener below, so closing the window disposes
		// the dialog without storing selections.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowClosingAdapter(e -> dispose()));

		initPermissionsPanel();

		JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		buttonPanel.addOkButton(this::okButtonActionListener);
		buttonPanel.addCancelButton(new WindowClosingAdapter(e -> dispose()));
		buttonPanel.setBorder(new EmptyBorder(0, 9, 9, 9));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(permissionsPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	private void initPermissionsPanel() {
		// initialization of the content
		permissions = Permissions.getInstance().getAll();
		// With no permissions, no check boxes are added and the array stays empty, so
		// storeSelections loops zero times and changes nothing.
		if (permissions.length < 1) {
			permissionsPanel.setFrameTitle("No permissions available for current user");
			return;
		}
		permissionsPanel.setFrameTitle(Messages.get("PermissionsDialog.FrameTitle"));
		permissionsPanel.setVerticalScrollBarVisible(true);
		String[] permissionIds = new String[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			permissionIds[i] = permissions[i].getId();
		}
		permissionsPanel.addCheckBox(permissionIds);
		for (int i = 0; i < permissions.length; i++) {
			// A disabled permission gets a greyed check box whose selection is left unset, and
			// storeSelections skips it.
			if (!permissions[i].isEnabled()) {
				permissionsPanel.setCheckBoxEnabled(i, false);
			}
			else {
				permissionsPanel.setCheckBoxSelected(i, permissions[i].isActive());
			}
		}
	}

	private void storeSelections() {
		Set<String> modulesToDisablePermissionList = new LinkedHashSet<String>();
		for (int i = 0; i < permissions.length; i++) {
			// Only enabled permissions whose box differs from their current active flag count as
			// changes.
			if (permissions[i].isEnabled() && permissions[i].isActive() != permissionsPanel.getCheckBoxSelected(i)) {
				permissions[i].setActive(permissionsPanel.getCheckBoxSelected(i));
				String id = permissions[i].getId();
				// Newly checked permissions are only set active. Just the unchecked ids go to
				// disablePermissions, in panel order, which the LinkedHashSet keeps.
				if (!permissionsPanel.getCheckBoxSelected(i)) {
					modulesToDisablePermissionList.add(id);
				}
				permissionsChanged = true;
			}
		}
		// Runs only when at least one box differed, so an unchanged OK neither disables anything
		// nor saves.
		if (permissionsChanged) {
			Permissions.getInstance().disablePermissions(modulesToDisablePermissionList);
			Permissions.getInstance().saveToUserSettings();
		}
	}
}
