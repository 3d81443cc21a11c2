/*
 * Modal dialog that lists the given synch profiles by name, or by id when the name is null, with
 * the first one preselected. Choosing another entry reloads the embedded ProfileEditorPanel in
 * forecasting-test mode and repacks the dialog. OK clears the canceled flag before disposing;
 * Cancel and the window close button leave it set. Callers read isCanceled and getSelectedProfile
 * once the dialog has closed.
 */
package nl.ixvodex.fews.gui.login;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

public class SynchProfilesDialog extends JDisposableDialog
{
	/**
	 * Starts true so that any way of closing other than OK reports a cancel.
	 */
	private boolean canceled = true;
	private final AutoOff disableEvents = new AutoOff();
	private final JList<String> profileList = new JList<>();
	private final ProfileEditorPanel profileEditorPanel = new ProfileEditorPanel();
	private final SynchProfileComplexType[] profiles;
	private SynchProfileComplexType selectedProfile = null;

	private final JScrollPane profileEditorScrollPane = new JScrollPane(profileEditorPanel);

	public SynchProfilesDialog(final SynchProfileComplexType[] profiles)
	{
		super((Dialog) null, true);
		setIconImages(FewsIcons.getFewsIcons());
		setTitle("Synchronization");
		setLayout(new BorderLayout());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		profileList.setBorder(new TitledBorder("Profile"));
		add(profileList, BorderLayout.NORTH);

		add(profileEditorScrollPane, BorderLayout.CENTER);
		// The array must hold at least one profile, because loadFilterList reads index 0.
		this.profiles = ObjectUtils.unsafe(profiles);
		loadFilterList();
		// The true argument means XML config, map layer and icon rows are never shown in this
		// dialog.
		profileEditorPanel.loadProfileEditorPanel(selectedProfile, true);
		final JButtonPanel panel = new JButtonPanel(getRootPane());
		// The "advanced" button only re-shows the editor, for example after collapseProfileEditor
		// has hidden it, and exists only when there are two or more profiles.
		if (profiles.length > 1)
		{
			panel.addButton(e -> {
				profileEditorScrollPane.setVisible(true);
				pack();
			}, Messages.get("advanced"));
		}
		panel.addOkButton(e -> {
			canceled = false;
			dispose();
		});
		panel.addCancelButton(e -> dispose());
		add(panel, BorderLayout.SOUTH);
		invalidate();
	}

	public void collapseProfileEditor()
	{
		profileEditorScrollPane.setVisible(false);
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public SynchProfileComplexType getSelectedProfile()
	{
		return selectedProfile;
	}

	private void loadFilterList()
	{
		try (final AutoOff ignored = disableEvents.set())
		{
			profileEditorPanel.removeAll();
			profileList.setListData(Clasz.strings.newArrayFromMapped(profiles,
					(SynchProfileComplexType profile) ->
							TextUtils.defaultIfNull(profile.getName(), profile.getId())));
			// The first entry is selected before the listener below is attached, so
			// selectedProfile is set directly here.
			profileList.setSelectedIndex(0);
			selectedProfile = profiles[0];

			profileList.addListSelectionListener(e -> {
				if (disableEvents.isSet())
				{
					return;
				}
				final int selectedIndex = profileList.getSelectedIndex();
				// An index of -1 means no selection; the null profile then hides the editor panel.
				selectedProfile = selectedIndex == -1 ? null : profiles[selectedIndex];
				profileEditorPanel.loadProfileEditorPanel(selectedProfile, true);
				pack();
			});

		}
	}
}
