/*
 * Panel for editing a what-if's name and description, laid out as a two by two grid of labels and
 * editors. The getters trim text, and the setters turn null into an empty string. The panel starts
 * disabled, and its setEnabled override switches both editors on or off, swaps their background
 * colour, and moves focus to the name field when enabling. Focus keys are adjusted so that Enter
 * in the name field moves focus onward, while the description editor uses the keys it inherits.
 */
package nl.ixvodex.fews.gui.plugin.whatif.view.panels;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.whatif.Messages;
import nl.ixvodex.util.swing.SpringUtilities;

public class WhatIfTemplateDescriptionPanel extends JPanel {
    private final JTextField nameTextField;
    private final JEditorPane descriptionEditorPane;

    public WhatIfTemplateDescriptionPanel() {
        setLayout(new SpringLayout());
        JLabel nameLabel = new JLabel(Messages.get("Label.name"));

        nameTextField = new JTextField();
        JLabel descriptionLabel = new JLabel(Messages.get("Label.description"));

        descriptionEditorPane = new JEditorPane();
        descriptionEditorPane.setCaretColor(PredefinedColor.CARET.getColor());
        descriptionEditorPane.setEditable(true);
        JScrollPane textPane = new JScrollPane();
        // Width 0 leaves the width to the grid; the scroll pane height is fixed at 500 as both
        // minimum and preferred, while the editor grows with its text.
        textPane.setMinimumSize(new Dimension(0, 500));
        textPane.setPreferredSize(new Dimension(0, 500));
        textPane.setBorder(null);
        textPane.setAutoscrolls(true);
        textPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        textPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        textPane.getViewport().add(descriptionEditorPane, null);

        add(nameLabel);
        add(nameTextField);
        add(descriptionLabel);
        add(textPane);
        // The grid has 2 rows and 2 columns with 5 pixel offsets and padding, so the four children
        // must be added in row order, each label followed by its editor.
        SpringUtilities.makeCompactGrid(this, 2, 2, 5, 5, 5, 5);
        // This calls the override below, which works here only because both editor fields are
        // already assigned.
        setEnabled(false);

        // Copies the panel's forward traversal keys and adds plain Enter, so pressing Enter in the
        // name field moves focus to the next component.
        Set<AWTKeyStroke> newForwardKeys = new HashSet<>();
        newForwardKeys.addAll(getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        nameTextField.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, newForwardKeys);

        // Setting null drops the editor's own traversal key sets so it inherits them from its
        // parent.
        descriptionEditorPane.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        descriptionEditorPane.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
    }

    /**
     * Whitespace is trimmed, so "  a " returns "a" and a blank name returns "".
     */
    public String getWhatIfName() {
        return nameTextField.getText().trim();
    }

    public String getWhatIfDescription() {
        return descriptionEditorPane.getText().trim();
    }

    public void setWhatIfName(String text) {
        nameTextField.setText(text == null ? "" : text);
    }

    public void setWhatIfDescription(String text) {
        descriptionEditorPane.setText(text == null ? "" : text);
    }

    public void clear() {
        nameTextField.setText("");
        descriptionEditorPane.setText("");
    }

    /**
     * Only the two editors change state; requestFocusInWindow is called only when enabling.
     */
    public void setEnabled(boolean enabled) {
        nameTextField.setEnabled(enabled);
        descriptionEditorPane.setEnabled(enabled);
        Color color = enabled
                ? PredefinedColor.LABEL_BACKGROUND.getColor()
                : PredefinedColor.GENERAL_BACKGROUND_DISABLED.getColor();
        nameTextField.setBackground(color);
        descriptionEditorPane.setBackground(color);

        if (enabled) {
            nameTextField.requestFocusInWindow();
        }
    }
}
