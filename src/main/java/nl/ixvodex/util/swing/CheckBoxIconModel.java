/*
 * Renders a JCheckBox into an image for each of the four enabled/selected combinations when
 * constructed, and getIcon returns one of them according to the current flags. The setters only
 * change the flags and never re-render, so the background color and look and feel present at
 * construction stay in the icons. Both flags start false, so a new model returns the disabled,
 * deselected icon until the setters are called.
 */
package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.ImageUtils;

/**
 * This class contains Icons for a JCheckBox. Changing the enabled
 * and/or selected flag causes the model to switch Icons.
 */
public class CheckBoxIconModel {
    private final Icon enabledSelected;
    private final Icon enabledDeselected;
    private final Icon disabledSelected;
    private final Icon disabledDeselected;
    private boolean selected = false;
    private boolean enabled = false;
    /**
     * Static and shared by every model; getSize returns this same instance rather than a copy.
     */
    private static final Dimension SIZE = new Dimension(21, 15);

    public CheckBoxIconModel() {
        // Without an explicit color, the background is the look and feel's "Tree.textBackground".
        this(UIManager.getColor("Tree.textBackground"));
    }

    public CheckBoxIconModel(Color color) {
        // Each box is sized to SIZE and given the background before rendering, so all four images
        // have the same dimensions and backdrop.
        final JCheckBox enabledSelectedCheckBox = new JCheckBox();
        enabledSelectedCheckBox.setSize(SIZE);
        enabledSelectedCheckBox.setBackground(color);
        enabledSelectedCheckBox.setEnabled(true);
        enabledSelectedCheckBox.setSelected(true);
        BufferedImage enabledSelectedImage = ImageUtils.createImage(enabledSelectedCheckBox);
        enabledSelected = new BufferedImageIcon(enabledSelectedImage);

        final JCheckBox enabledDeselectedCheckBox = new JCheckBox();
        enabledDeselectedCheckBox.setSize(SIZE);
        enabledDeselectedCheckBox.setBackground(color);
        enabledDeselectedCheckBox.setEnabled(true);
        enabledDeselectedCheckBox.setSelected(false);
        BufferedImage enabledDeselectedImage = ImageUtils.createImage(enabledDeselectedCheckBox);
        enabledDeselected = new BufferedImageIcon(enabledDeselectedImage);

        final JCheckBox disabledSelectedCheckBox = new JCheckBox();
        disabledSelectedCheckBox.setSize(SIZE);
        disabledSelectedCheckBox.setBackground(color);
        disabledSelectedCheckBox.setEnabled(false);
        disabledSelectedCheckBox.setSelected(true);
        BufferedImage disabledSelectedImage = ImageUtils.createImage(disabledSelectedCheckBox);
        disabledSelected = new BufferedImageIcon(disabledSelectedImage);

        final JCheckBox disabledDeselectedCheckBox = new JCheckBox();
        disabledDeselectedCheckBox.setSize(SIZE);
        disabledDeselectedCheckBox.setBackground(color);
        disabledDeselectedCheckBox.setEnabled(false);
        disabledDeselectedCheckBox.setSelected(false);
        BufferedImage disabledDeselectedImage = ImageUtils.createImage(disabledDeselectedCheckBox);
        disabledDeselected = new BufferedImageIcon(disabledDeselectedImage);
    }

    public static Dimension getSize() {
        return SIZE;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Example: selected true and enabled false returns disabledSelected; both false returns
     * disabledDeselected.
     */
    public Icon getIcon() {
        if (selected)
            if (enabled)
                return enabledSelected;
            else
                return disabledSelected;
        else if (enabled)
            return enabledDeselected;
        else
            return disabledDeselected;
    }

}
