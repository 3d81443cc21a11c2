/*
 * Shows a row of keyed fields along the bottom of a window, each a FewsProgressLabel that can
 * carry text, an icon, colours, a tooltip, a progress bar and an optional toggle button. Fields
 * are kept in insertion order in labelsMap. Adding or removing a field clears the panel, re-adds
 * every label in that order and lays them out again by hand, because the panel has no layout
 * manager. A resize also triggers that layout. The per-field setters look the label up by key and
 * do nothing when the key is null or unknown.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.MouseEnteredAdapter;
import nl.ixvodex.util.swing.MouseExitedAdapter;
import nl.ixvodex.util.swing.SwingUtils;

public class FewsStatusBar extends JPanel {


    /**
     * When true, the border draws two separator lines near the left edge, and the labels start
     * further right to leave room for them.
     */
    private final boolean myDoggyTabSeparator;

    public FewsStatusBar() {
        this(false);
    }

    public FewsStatusBar(boolean doggyTabSeparator) {
        myDoggyTabSeparator = doggyTabSeparator;
        setMinimumSize(new Dimension(30, 30));
        setPreferredSize(new Dimension(30, 30));
        // The null layout means labels are only placed by paintLabels, so every resize must run it
        // again to spread the labels over the new width.
        addComponentListener(new ComponentResizedAdapter(this::this_componentResized));
        setLayout(null);
        // The matte insets draw a one-pixel line along the top and the left edge in the
        // look-and-feel's panel border colour.
        setBorder(new MatteBorder(1, 1, 0, 0, UIManager.getColor("panelBorder")) {
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                if (!myDoggyTabSeparator) {
                    super.paintBorder(c, g, x, y, width, height);
                    return;
                }
                // The shifted separator lines are clipped to the border area and the incoming
                // clip, which is restored afterwards.
                final Shape oldClip = g.getClip();
                g.clipRect(x, y, width, height);
                // Each shifted call draws the matte's left line at a new x, giving two vertical
                // lines three scaled units apart; this is why paintLabels starts labels at
                // scale(50) in this mode.
                super.paintBorder(c, g, x + SwingUtils.scale(40), y, width, height);
                super.paintBorder(c, g, x + SwingUtils.scale(43), y, width, height);
                g.setClip(oldClip);
            }
        });
    }

    /**
     * An empty map is skipped, so a resize of a status bar with no fields does no layout work.
     */
    void this_componentResized(ComponentEvent e) {
        if (!labelsMap.isEmpty()) {
            paintLabels();
        }
    }

    /**
     * Clearing the foreground to null makes the label fall back to its parent's colour after the
     * hover highlight.
     */
    private static void mouseExitedListener(MouseEvent e) {
        ((JLabel) e.getSource()).setForeground(null);
    }

    private static void mouseEnteredListener(MouseEvent e) {
        final JLabel label = ((JLabel) e.getSource());
        label.setForeground(PredefinedColor.STATUS_BAR_LABEL_HOVER_COLOR.getColor());
    }

    /**
     * These are only starting bounds; paintLabels replaces them once the label is in the map.
     */
    private void labelInitialize(JLabel field) {
        field.setPreferredSize(new Dimension(SwingUtils.scale(21), SwingUtils.scale(21)));
        field.setBounds(new Rectangle(SwingUtils.scale(2), SwingUtils.scale(2), SwingUtils.scale(21), SwingUtils.scale(20)));
    }

    /**
     * The natural width of a field comes from its text when it has any. Otherwise it is the width
     * of a space times the label's proportional space count, or a single space when that count is
     * zero or less. The cast holds because addField only creates FewsProgressLabel instances.
     */
    private static int labelGetWidth(JLabel field) {
        final String s = field.getText();
        final FontMetrics fontMetrics = field.getFontMetrics(field.getFont());
        if (!s.isEmpty()) return fontMetrics.stringWidth(s);
        final FewsProgressLabel progressLabel = ((FewsProgressLabel) field);
        if (progressLabel.getProportionalWidthInNumberOfSpaces() > 0)
            return fontMetrics.charWidth(' ') * progressLabel.getProportionalWidthInNumberOfSpaces();
        else return fontMetrics.charWidth(' ');
    }

    private void labelSetBounds(JLabel field, int x, int width) {
        field.setBounds(new Rectangle(x, 2, width, SwingUtils.scale(20)));
    }

    /**
     * Natural widths are scaled by a common factor so the labels fill the width left after 2 units
     * per label and 50 units of margin. If scale returned its argument unchanged, a 500-wide bar
     * with labels of natural width 100, 50 and 72 gives maxWidth 444, total 222 and factor 2.0.
     * The widths become 200, 100 and 144, at x = 5, 207 and 309.
     */
    private void paintLabels() {
        // determine width
        int maxWidth = this.getWidth() - SwingUtils.scale(labelsMap.size() * 2) - SwingUtils.scale(50);
        int totLabelWidth = 0;
        for (JLabel jLabel : labelsMap.values()) {
            totLabelWidth += labelGetWidth(jLabel);
        }
        float scale = maxWidth / (float) totLabelWidth;
        // paint labels
        Collection<JLabel> labels = labelsMap.values();
        Iterator<JLabel> iterator = labels.iterator();
        int x = SwingUtils.scale(myDoggyTabSeparator ? 50 : 5);
        while (iterator.hasNext()) {
            JLabel field = iterator.next();
            labelSetBounds(field, x, (int) (labelGetWidth(field) * scale));
            // The next x comes from the width just set, plus a 2-unit gap, so rounding in the cast
            // to int carries over to the following labels.
            x += field.getWidth() + SwingUtils.scale(2);
        }
    }

    private void addLabelsToStatusBar() {
        for (JLabel jLabel : labelsMap.values()) {
            add(jLabel, null);
        }
    }

    /**
     * LinkedHashMap keeps the order in which fields were added, and that order is their
     * left-to-right order on the bar.
     */
    private final Map<String, JLabel> labelsMap = new LinkedHashMap<>();

    public void addField(String emptyText, String fieldKey) {
        addField(emptyText, fieldKey, null);
    }

    public void addField(String emptyText, String fieldKey, MouseListener mouseListener) {
        this.addField(emptyText, 0, fieldKey, mouseListener);
    }

    public void addField(int width, String fieldKey, MouseListener mouseListener) {
        this.addField(null, width, fieldKey, mouseListener);
    }

    public void addField(int width, String fieldKey) {
        this.addField(null, width, fieldKey, null);
    }

    /**
     * A null key, or a key already present, leaves the bar unchanged, so the first field added
     * under a key wins. emptyText takes precedence over width, and a width of 1 or less becomes 1.
     * The hover highlight listeners are only added when a mouse listener is given, so only
     * clickable fields change colour under the mouse.
     */
    private void addField(String emptyText, int width, String fieldKey, MouseListener mouseListener) {
        if (fieldKey == null) return;
        if (labelsMap.get(fieldKey) != null) return;
        // All components are removed and the full map is re-added, so the panel's child order
        // always matches the map order.
        removeAll();
        final JLabel label;
        if (emptyText != null) label = new FewsProgressLabel(emptyText);
        else if (width > 1) label = new FewsProgressLabel(width);
        else label = new FewsProgressLabel(1);
        labelInitialize(label);
        label.addMouseListener(mouseListener);
        if (mouseListener != null) {
            label.addMouseListener(new MouseExitedAdapter(FewsStatusBar::mouseExitedListener));
            label.addMouseListener(new MouseEnteredAdapter(FewsStatusBar::mouseEnteredListener));
        }

        labelsMap.put(fieldKey, label);
        addLabelsToStatusBar();
        paintLabels();
    }

    /**
     * Unknown or null keys are ignored. Otherwise the panel is rebuilt from the remaining fields
     * and laid out again so they close the gap.
     */
    public void removeField(String fieldKey) {
        if (labelsMap.isEmpty()) return;
        if (fieldKey == null) return;
        final JLabel field = this.labelsMap.get(fieldKey);
        if (field == null) return;
        removeAll();
        labelsMap.remove(fieldKey);
        addLabelsToStatusBar();
        paintLabels();
    }

    /**
     * Clears the map and the panel without laying anything out, since there are no labels left to
     * place.
     */
    public void removeFields() {
        if (labelsMap.isEmpty()) return;
        removeAll();
        labelsMap.clear();

    }

    /**
     * Embeds a toggle button at the west side of an existing field. The label is given a
     * BorderLayout so it can hold the button as a child. Null arguments throw
     * IllegalArgumentException, while an unknown key is silently ignored.
     */
    public void setToggleButtonActionListener(ActionListener actionListener,
                                              Icon icon,
                                              Icon selectedIcon,
                                              boolean selected,
                                              String fieldKey) {

        if (actionListener == null) {
            throw new IllegalArgumentException("actionListener == null");
        }
        if (icon == null) {
            throw new IllegalArgumentException("icon == null");
        }
        if (selectedIcon == null) {
            throw new IllegalArgumentException("selectedIcon == null");
        }
        if (fieldKey == null) {
            throw new IllegalArgumentException("fieldKey == null");
        }

        final JLabel field = this.labelsMap.get(fieldKey);
        if (field == null) return;

        // A transparent 1x1 icon with a 25-pixel icon-text gap pushes the label's text to the
        // right, leaving room for the toggle button painted at the west side.
        field.setIcon(createInvisibleIcon());
        field.setIconTextGap(25);

        final JToggleButton toggleButton = new JToggleButton();
        // The width is the icon width plus 3, and the height of 0 lets the BorderLayout stretch
        // the button to the label's height.
        toggleButton.setPreferredSize(new Dimension(icon.getIconWidth() + 3, 0));
        toggleButton.setBorderPainted(false);
        toggleButton.setFocusPainted(false);
        toggleButton.setContentAreaFilled(false);
        toggleButton.setIcon(icon);
        toggleButton.setSelectedIcon(selectedIcon);
        toggleButton.setSelected(selected);
        toggleButton.addActionListener(new ActionListenerDecorator(actionListener));

        field.setLayout(new BorderLayout());
        field.add(toggleButton, BorderLayout.WEST);
    }

    /**
     * Builds a fully transparent 1x1 ARGB image. The graphics context is disposed and the image
     * flushed in finally blocks even when creating the icon fails.
     */
    private static Icon createInvisibleIcon() {
        int width = 1;
        int height = 1;
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        try {
            final Graphics2D graphics = image.createGraphics();
            try {
                graphics.setBackground(ColorUtils.TRANSPARENT_COLOR);
                graphics.clearRect(0, 0, width, height);
                return new ImageIcon(image);
            } finally {
                graphics.dispose();
            }
        } finally {
            image.flush();
        }
    }

    public void setText(String text, String fieldKey) {
        if (fieldKey == null)
            return;
        if (text == null) {
            // null text is shown as a single space
            text = " ";
        }
        final JLabel field = this.labelsMap.get(fieldKey);
        if (field == null)
            return;
        // Setting identical text is skipped, so frequent status updates do not cause a redundant
        // label update.
        if (TextUtils.equals(text, field.getText()))
            return;
        field.setText(text);
    }

    public void setIcon(Icon icon, String fieldKey) {
        if (fieldKey == null)
            return;
        final JLabel field = this.labelsMap.get(fieldKey);
        if (field == null)
            return;
        field.setIcon(icon);
    }

    public void setBackground(Color background, String fieldKey) {
        if (fieldKey == null)
            return;
        final JLabel field = this.labelsMap.get(fieldKey);
        if (field == null)
            return;
        // JLabel is not opaque by default and then paints no background, so the label is made
        // opaque the first time a background is set.
        field.setBackground(background);
        if (!field.isOpaque())
            field.setOpaque(true);
    }

    public void setProgress(double progress, Color progressBarColor, String fieldKey) {
        if (fieldKey == null)
            return;
        // The cast holds for every field made by addField. The bar colour is set before the
        // progress value so the new progress is drawn in the new colour.
        final FewsProgressLabel field = (FewsProgressLabel) this.labelsMap.get(fieldKey);
        if (field == null)
            return;
        field.setBarColor(progressBarColor);
        field.setProgress(progress);
    }

    public void setForeground(Color foreground, String fieldKey) {
        if (fieldKey == null)
            return;
        final JLabel field = this.labelsMap.get(fieldKey);
        if (field == null)
            return;
        field.setForeground(foreground);
    }

    public void setToolTip(String toolTip, String fieldKey) {
        if (fieldKey == null)
            return;
        final JLabel field = this.labelsMap.get(fieldKey);
        if (field == null)
            return;
        field.setToolTipText(toolTip);
    }

    /**
     * The toggle button is found as the label's first child, which is where
     * setToggleButtonActionListener places it. A field without a button is left unchanged.
     */
    public void setButtonToolTip(String toolTip, String fieldKey) {
        if (fieldKey == null)
            return;
        final JLabel field = this.labelsMap.get(fieldKey);
        if (field == null)
            return;
        if (field.getComponentCount() < 1)
            return;
        final Component component = field.getComponent(0);
        if (!(component instanceof JToggleButton))
            return;
        ((JToggleButton) component).setToolTipText(toolTip);
    }
}
