/*
 * Lets the user pick one scenario from a map of keys to display texts and hands back the chosen
 * key. The constructor fills a single-selection list, then packs, centres and shows the modal
 * dialog. It therefore returns only after OK, Cancel or closing, and getOption and
 * getSelectedPattern then give the outcome.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

public class ModifiersCopyPanel extends JDisposableDialog {

    private final JList<SelectionOption> scenarioList;
    /**
     * Stays CLOSED_OPTION when the window is closed without OK or Cancel.
     */
    private int option = JOptionPane.CLOSED_OPTION;

    /**
     * Pairs a scenario key with its display text; toString returns the text, so the list shows the
     * text while the key stays hidden.
     */
    private static final class SelectionOption {
        private final String key;
        private final String value;

        private SelectionOption(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public ModifiersCopyPanel(Window parent, final Map<String, String> scenarios) {
        super(parent, ModalityType.APPLICATION_MODAL);

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());

        JButtonPanel buttonPanel = new JButtonPanel(rootPane);
        buttonPanel.addOkButton(event -> {
            option = JOptionPane.OK_OPTION;
            dispose();

        });

        buttonPanel.addCancelButton(event -> {
            option = JOptionPane.CANCEL_OPTION;
            dispose();
        });

        add(buttonPanel, BorderLayout.SOUTH);
        // List order follows the map's entry iteration order.
        final ArrayList<SelectionOption> values = new ArrayList<>();
        for (final Map.Entry<String, String> entry : scenarios.entrySet()) {
            values.add(new SelectionOption(entry.getKey(), entry.getValue()));
        }
        scenarioList = new JList<>(values.toArray(new SelectionOption[0]));
        scenarioList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        cp.add(scenarioList, BorderLayout.CENTER);
        cp.add(buttonPanel, BorderLayout.SOUTH);

        setTitle(Messages.get("ModifiersCopyPanel.title"));

        pack();
        setResizable(false);
        WindowUtils.centerToOwner(this);
        // Blocks here, since the dialog is application modal, until a button disposes it or the
        // window is closed.
        setVisible(true);
    }

    /**
     * Returns the key of the selected entry, or null when nothing is selected.
     */
    public String getSelectedPattern() {
        return scenarioList.getSelectedValue() == null ? null : scenarioList.getSelectedValue().key;

    }

    public int getOption() {
        return option;
    }
}
