/*
 * Modal dialog for editing one synchronization profile, config rows included, through a
 * ProfileEditorPanel in a scroll pane above a button bar. Each control writes into the passed
 * profile as soon as it changes, so OK and Cancel both simply close the dialog. Cancel also sets
 * the flag that isCanceled reports.
 */
package nl.ixvodex.fews.gui.login;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.swing.JButtonPanel;

public class ProfileDialog extends JDialog {

	private boolean canceled = false;
	private final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
	private final ProfileEditorPanel profileEditorPanel = new ProfileEditorPanel();

	public ProfileDialog(final JFrame mainFrame, final SynchProfileComplexType selectedProfile) {
		super(mainFrame, true);
		setIconImages(FewsIcons.FEWS_ICONS);
		setTitle("Profile");
		setLayout(new BorderLayout());
        add(new JScrollPane(profileEditorPanel), BorderLayout.CENTER);
		profileEditorPanel.loadProfileEditorPanel(selectedProfile, false);
		buttonPanel.addButton(e -> profileEditorPanel.selectAll(), "Select All");
		buttonPanel.addButton(e -> profileEditorPanel.deselectAll(), "Deselect All");
		// The extra button appears only when the loaded profile produced at least one config row.
		if(profileEditorPanel.containsConfig()) {
			buttonPanel.addButton(e -> profileEditorPanel.deselectAllConfig(), "Deselect All Config");
		}
		buttonPanel.addOkButton(e -> dispose());
		buttonPanel.addCancelButton(e -> {
			canceled = true;
			dispose();
		});
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public boolean isCanceled() {
		return canceled;
	}
}
