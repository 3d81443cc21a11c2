/*
 * Modal dialog that lists synchronization profiles by id and lets the user pick one, optionally
 * expanding an editor for it. Profiles go into a map keyed by id, and the list shows the map's
 * keys. Selecting a key reloads the shared ProfileEditorPanel with config rows excluded and
 * repacks the window. After the dialog closes, callers read isCanceled and getSelectedProfile.
 */
package nl.ixvodex.fews.gui.login;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.swing.JButtonPanel;

public class SynchProfilesDialog extends JDialog {

	/**
	 * Starts true so that closing through the window or Cancel counts as canceled; only OK clears
	 * it.
	 */
	private boolean canceled = true;
	private final AutoOff disableEvents = new AutoOff();
	private final JList<String> profileList = new JList<>();
	private final ProfileEditorPanel profileEditorPanel = new ProfileEditorPanel();
	private final Map<String, SynchProfileComplexType> profiles = new HashMap<>();
	private SynchProfileComplexType selectedProfile = null;
	private final JScrollPane profileEditorScrollPane;

	public SynchProfilesDialog(final SynchProfileComplexType[] synchProfiles) {
		super((Dialog) null, true);
		setIconImages(FewsIcons.FEWS_ICONS);
		setTitle("Synchronization");
		setLayout(new BorderLayout());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        this.profileEditorScrollPane = new JScrollPane(this.profileEditorPanel);

		profileList.setBorder(new TitledBorder("Profile"));
		add(profileList, BorderLayout.NORTH);
		add(profileEditorScrollPane, BorderLayout.CENTER);

		ObjectArrayUtils.forEach(synchProfiles, sp -> CollectionUtils.extend(profiles, sp.getId(), sp));

		loadFilterList();
		profileEditorPanel.loadProfileEditorPanel(selectedProfile, true);

		final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		// The advanced button, which reveals the editor after collapseProfileEditor has hidden it,
		// is offered only when there is more than one profile.
		if(synchProfiles.length > 1) {
			buttonPanel.addButton(event -> {
				profileEditorScrollPane.setVisible(true);
				pack();
			}, Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages").getString("advanced"));
		}
		buttonPanel.addOkButton(e -> {
			canceled = false;
			dispose();
		});
		buttonPanel.addCancelButton(e -> dispose());
		add(buttonPanel, BorderLayout.SOUTH);
		invalidate();
	}

	public void collapseProfileEditor() {
		profileEditorScrollPane.setVisible(false);
	}

	public boolean isCanceled() {
		return canceled;
	}

	public SynchProfileComplexType getSelectedProfile() {
		return selectedProfile;
	}

    private void loadFilterList() {
		try (AutoOff ignored = disableEvents.set()) {
			profileEditorPanel.removeAll();
			// Key order comes from the HashMap, so which profile lands at index 0 and becomes the
			// initial selection is not fixed. With no profiles, nothing gets selected.
			profileList.setListData(Clasz.strings.newArrayFrom(profiles.keySet()));
			profileList.setSelectedIndex(0);
			selectedProfile = profiles.get(profileList.getSelectedValue());

			// The listener reloads the editor and repacks the dialog for each new selection after
			// construction.
			profileList.addListSelectionListener(event -> {
				if (disableEvents.isSet()) return;
				String key = profileList.getSelectedValue();
				selectedProfile = profiles.get(key);
				profileEditorPanel.loadProfileEditorPanel(selectedProfile, true);
				pack();
			});
		}
	}
}
