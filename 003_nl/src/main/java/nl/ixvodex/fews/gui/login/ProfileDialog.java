/*
 * Modal dialog over the given frame in which the user picks items of a synch profile tree shown in
 * a ProfileEditorPanel. The select and deselect buttons act on the panel. OK and Cancel both
 * dispose the dialog, and only Cancel sets the flag that isCanceled returns.
 */
package nl.ixvodex.fews.gui.login;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

public class ProfileDialog extends JDisposableDialog {

    private boolean canceled = false;
    private final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
    private final ProfileEditorPanel profileEditorPanel = new ProfileEditorPanel();

    public ProfileDialog(JFrame frame, SynchProfileComplexType profileTree) {
        super(frame, true);
        setIconImages(FewsIcons.getFewsIcons());
        setTitle("Profile");
        setLayout(new BorderLayout());
        add(new JScrollPane(profileEditorPanel), BorderLayout.CENTER);
        // Loaded before the buttons are added, because containsConfig below is asked after loading
        // whether the config button should appear.
        profileEditorPanel.loadProfileEditorPanel(profileTree, false);
        buttonPanel.addButton(e -> profileEditorPanel.selectAll(), "Select All");
        buttonPanel.addButton(e -> profileEditorPanel.deselectAll(), "Deselect All");
        if(profileEditorPanel.containsConfig())
            buttonPanel.addButton(e -> profileEditorPanel.deselectAllConfig(), "Deselect All Config");
        // OK leaves canceled false.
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
