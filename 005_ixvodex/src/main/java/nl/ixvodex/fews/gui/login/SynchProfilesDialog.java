/*
 * A modal dialog that lets the user pick one synchronization profile, with an editor panel showing
 * the current choice. Construction fills the list, selects the first profile and loads it into the
 * editor; later selection changes reload the editor and repack. OK clears the canceled flag before
 * disposing, so callers check isCanceled and getSelectedProfile once the modal dialog returns.
 */
package nl.ixvodex.fews.gui.login;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

public class SynchProfilesDialog extends JDisposableDialog
{
  /**
   * Starts true so that Cancel and the window close button both count as cancelling.
   */
  private boolean canceled = true;
  /**
   * While set, this flag makes the list selection listener ignore events raised during filling.
   */
  private final AutoOff disableEvents = new AutoOff();
  private final JList<String> profileList = new JList<>();
  private final ProfileEditorPanel profileEditorPanel = new ProfileEditorPanel();
  private final SynchProfileComplexType[] profiles;
  private SynchProfileComplexType selectedProfile = null;
  private final JScrollPane profileEditorScrollPane = new JScrollPane(profileEditorPanel);

  public SynchProfilesDialog(SynchProfileComplexType[] profileArray)
  {
    super((Dialog) null, true);
    setIconImages(FewsIcons.getFewsIcons());
    setTitle("Synchronization");
    setLayout(new BorderLayout());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    profileList.setBorder(new TitledBorder("Profile"));
    add(profileList, BorderLayout.NORTH);

    add(profileEditorScrollPane, BorderLayout.CENTER);

    // load filter array
    this.profiles = ObjectUtils.unsafe(profileArray);
    // The array must hold at least one profile, because loadFilterList reads profiles[0].
    loadFilterList();
    profileEditorPanel.loadProfileEditorPanel(this.selectedProfile, true);

    JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
    // The extra button is offered only for more than one profile; it re-shows an editor that
    // collapseProfileEditor hid and then repacks.
    if (profileArray.length > 1)
    {
      buttonPanel.addButton(e_ ->
      {
        profileEditorScrollPane.setVisible(true);
        pack();
      }, Messages.initLanguage(ModifiersPanel.class.getPackage().getName(), "messages").getString("advanced"));
    }

    buttonPanel.addOkButton(e_ ->
    {
      canceled = false;
      dispose();
    });
    buttonPanel.addCancelButton(e_ -> dispose());

    add(buttonPanel, BorderLayout.SOUTH);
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
    try (AutoOff ignored = disableEvents.set())
    {
      profileEditorPanel.removeAll();
      // Each profile is listed by its name, or by its id when the name is null.
      profileList.setListData(Clasz.strings.newArrayFromMapped(profiles, profile -> TextUtils.defaultIfNull(profile.getName(), profile.getId())));
      profileList.setSelectedIndex(0);
      selectedProfile = profiles[0];
      profileList.addListSelectionListener(e ->
      {
        if (disableEvents.isSet())
          return;
        int index = profileList.getSelectedIndex();
        // An index of -1 means nothing is selected, which clears the selected profile and loads
        // null into the editor.
        selectedProfile = index == -1 ? null : profiles[index];
        profileEditorPanel.loadProfileEditorPanel(selectedProfile, true);
        pack();
      });
    }
  }
}
