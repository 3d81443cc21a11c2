/*
 * Collects the settings for a new spatial modifier in a dialog: a read-only summary, the name,
 * priority and description values from a ModifiersPropertiesPanel, and whether the modifier is
 * valid only for the current forecast. Callers call showDialog, which resets the fields and shows
 * the modal dialog. After it returns they read isCreationConfirmedByUser and the getters. OK sets
 * the confirmed flag before hiding; Cancel and the window close button only hide, so the flag
 * stays false. The dialog is hidden rather than disposed, so one instance can be shown again and
 * again.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ModifiersPropertiesPanel;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalFlowLayout;
import nl.ixvodex.util.swing.WindowClosingAdapter;

public class SpatialModifierCreationDialog extends JDisposableDialog {
    private final JTextField summaryLabel = new JTextField();
    private final JRadioButton currentForecastRadioButton = new JRadioButton();
    private final JRadioButton alwaysValidRadioButton = new JRadioButton();
    private final ModifiersPropertiesPanel modifiersPropertiesPanel;
    /**
     * Set to true only by OK and reset by every showDialog, so an earlier confirmation never
     * carries over.
     */
    private boolean confirmed = false;

    public SpatialModifierCreationDialog(Frame parentFrame, String title, FewsEnvironment fewsEnvironment) {
        super(parentFrame, title, true);
        setLayout(new BorderLayout());
        JButtonPanel bottomPanel = new JButtonPanel(getRootPane());
        bottomPanel.addOkButton(e -> {
            confirmed = true;
            hidePanel();
        });
        bottomPanel.addCancelButton(e -> hidePanel());
        bottomPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        add(bottomPanel, BorderLayout.SOUTH);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // The window close button takes the same hide path as Cancel, which leaves confirmed
        // false.
        addWindowListener(new WindowClosingAdapter(e -> hidePanel()));

        JPanel summeryPanel = new JPanel(new VerticalFlowLayout());
        summeryPanel.setBorder(new TitledBorder(Messages.get("SpatialModifierCreation.Summary")));
        // A borderless, non-editable text field with the dialog background looks like a label, but
        // its text can still be selected.
        summaryLabel.setBorder(null);
        summaryLabel.setEditable(false);
        summaryLabel.setBackground(getBackground());
        summeryPanel.add(summaryLabel);

        modifiersPropertiesPanel = new ModifiersPropertiesPanel(fewsEnvironment);

        JPanel validityPanel = new JPanel(new VerticalFlowLayout());
        validityPanel.setBorder(new TitledBorder(Messages.get("SpatialModifierCreation.Validity")));
        validityPanel.add(MnemonicUtils.createLabel(Messages.get("SpatialModifierCreation.ValidityPrompt")));
        // Grouping the two radio buttons makes the validity choices mutually exclusive.
        ButtonGroup validityGroup = new ButtonGroup();
        MnemonicUtils.setTextAndMnemonic(currentForecastRadioButton, Messages.get("SpatialModifierCreation.CurrentForecast"));
        validityGroup.add(currentForecastRadioButton);
        validityPanel.add(currentForecastRadioButton);
        MnemonicUtils.setTextAndMnemonic(alwaysValidRadioButton, Messages.get("SpatialModifierCreation.AlwaysValid"));
        validityGroup.add(alwaysValidRadioButton);
        validityPanel.add(alwaysValidRadioButton);

        JPanel centerPanel = SwingUtils.alignVertical(summeryPanel, modifiersPropertiesPanel, validityPanel);
        centerPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        add(centerPanel, BorderLayout.CENTER);

        setResizable(false);
        pack();
    }

    private void hidePanel() {
        // The dialog is hidden, not disposed, so its field values can still be read after the
        // modal call returns.
        setVisible(false);
    }

    public String getModifierName() {
        return modifiersPropertiesPanel.getUserDefinedName();
    }

    public int getPriority() {
        return modifiersPropertiesPanel.getUserDefinedPriority();
    }

    public Properties getUserDefinedDescriptionValues() {
        return modifiersPropertiesPanel.getUserDefinedDescriptionsValues();
    }

    public void showDialog(String defaultModifierName, String summary, ModifierType type) {
        // Cleared first so that an OK from an earlier showing does not count for this one.
        confirmed = false;
        summaryLabel.setText(summary);
        modifiersPropertiesPanel.resetForSpatialModifier(defaultModifierName,type);
        // Each showing defaults to always valid, whatever the user chose last time.
        alwaysValidRadioButton.setSelected(true);
        // Packed again because the new summary text and the reset panel may change the preferred
        // size.
        pack();
        WindowUtils.centerToOwner(this);
        // The dialog is built modal, so this call returns only once OK, Cancel or the close button
        // has hidden it.
        setVisible(true);
    }

    public boolean isCreationConfirmedByUser() {
        return confirmed;
    }

    public boolean isOnlyValidForCurrentForecast() {
        // Only meaningful when isCreationConfirmedByUser is true; otherwise it just reflects the
        // last radio button state.
        return currentForecastRadioButton.isSelected();
    }
}
