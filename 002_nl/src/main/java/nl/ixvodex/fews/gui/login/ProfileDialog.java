/*
 * Shows a modal dialog that wraps a ProfileEditorPanel for one synch profile, with bulk selection
 * buttons plus OK and Cancel. Edits are written into the profile's filter objects while the user
 * makes them. After the dialog closes, the caller reads isCanceled to learn which button ended it.
 */
package nl.ixvodex.fews.gui.login;

import javax.swing.JDialog;
import javax.swing.JFrame;

import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.swing.JButtonPanel;

import org.jdesktop.swingx.VerticalLayout;

public class ProfileDialog extends JDialog {
    private boolean canceled;
    private final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
    private final ProfileEditorPanel profileEditorPanel = new ProfileEditorPanel();

    public ProfileDialog(JFrame frame, SynchProfileComplexType synchProfile) {
        super(frame, true);
        setIconImage(FewsIcons.FEWS_SMALL.getImage());
        setTitle("Profile");
        setLayout(new VerticalLayout());
        add(profileEditorPanel);
        profileEditorPanel.loadProfileEditorPanel(synchProfile);
        buttonPanel.addButton(event -> profileEditorPanel.selectAll(), "Select All");
        buttonPanel.addButton(event -> profileEditorPanel.deselectAll(), "Deselect All");
        // Checked only after loadProfileEditorPanel, because the config list is filled there; with
        // no config rows the button is left out.
        if (profileEditorPanel.containsConfig()) {
            buttonPanel.addButton(event -> profileEditorPanel.deselectAllConfig(), "Deselect All Config");
        }
        buttonPanel.addOkButton(event -> dispose());
        buttonPanel.addCancelButton(event -> {
            canceled = true;
            dispose();
        });
        add(buttonPanel);
    }

    public boolean isCanceled() {
        return canceled;
    }
}
