/*
 * Lays out a bordered status bar as a row of FewsProgressLabel fields, each keyed by a
 * caller-chosen id. The panel has no layout manager, so paintLabels places every label by hand. It
 * shares the panel width among the labels in proportion to their measured widths, and it runs
 * again when a field is added or removed and when the panel is resized. Keyed setters change one
 * field's text, icon, colours, progress or tooltips. setToggleButtonActionListener can embed a
 * toggle button at the left edge of a field.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.LineBorder;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.MouseEnteredAdapter;
import nl.ixvodex.util.swing.MouseExitedAdapter;

public class FewsStatusBar extends JPanel {
    /**
     * Insertion order is the left-to-right display order, because paintLabels and
     * addLabelsToStatusBar both walk values() in this order.
     */
    private final Map<String, JLabel> labelsMap = new LinkedHashMap<>();

    public FewsStatusBar() {
        setMinimumSize(new Dimension(30, 30));
        setPreferredSize(new Dimension(30, 30));
        addComponentListener(new ComponentResizedAdapter(event -> this_componentResized((ComponentEvent) event)));

        // With a null layout the labels keep whatever bounds labelSetBounds gives them, so every
        // change to the set of fields must be followed by paintLabels.
        setLayout(null);
        setBorder(new LineBorder(Color.LIGHT_GRAY));
    }

    void this_componentResized(ComponentEvent event) {
        if (!labelsMap.isEmpty())
            paintLabels();
    }

    private static void labelInitialize(JLabel label) {
        label.setPreferredSize(new Dimension(21, 21));
        // These bounds are only a starting point; paintLabels overwrites them straight after the
        // field is added.
        label.setBounds(new Rectangle(2, 2, 21, 26));
    }

    /**
     * Measures a label's wish width: the pixel width of its text when it has any, otherwise a
     * count of space widths taken from the progress label, falling back to one space. A label
     * whose text is " " (what setText stores for null) therefore measures one space.
     */
    private static int labelGetWidth(JLabel label) {
        String text = label.getText();
    	FontMetrics fontMetrics = label.getFontMetrics(label.getFont());

    	if (!text.isEmpty())
            return fontMetrics.stringWidth(text);
        // The cast holds because addField only ever puts FewsProgressLabel instances in the map.
        FewsProgressLabel fewsProgressLabel = (FewsProgressLabel) label;
        if (fewsProgressLabel.getProportionalWidthInNumberOfSpaces() > 0)
            return fontMetrics.charWidth(' ') * fewsProgressLabel.getProportionalWidthInNumberOfSpaces();
        return fontMetrics.charWidth(' ');
    }

    private static void labelSetBounds(JLabel label, int x, int width) {
        label.setBounds(new Rectangle(x, 2, width, 26));
    }

    /**
     * Scales every label by availableWidth / totalLabelWidth so the row fills the panel, with 2 px
     * gaps. Example: panel width 302 and two labels measuring 50 and 100 give available 298 and
     * scale ≈ 1.987. The labels get widths 99 at x=2 and 198 at x=103. Truncating to int can leave
     * a few pixels free at the right end.
     */
    private void paintLabels() {
        // One 2 px gap is reserved per label: the leading gap before the first label and one after
        // each later label but the last.
        int availableWidth = getWidth() - labelsMap.size() * 2;
        int totalLabelWidth = 0;
        for (JLabel label : labelsMap.values()) {
            totalLabelWidth += labelGetWidth(label);
        }
        float scale = (float) availableWidth / (float) totalLabelWidth;

        int x = 2;
        for (JLabel label : labelsMap.values()) {
            labelSetBounds(label, x, (int) (labelGetWidth(label) * scale));
            x += label.getWidth() + 2;
        }
    }

    private void addLabelsToStatusBar() {
        for (JLabel label : labelsMap.values())
            add(label, null);
    }

    public void addField(String proportionalWidthString, String id) {
        addField(proportionalWidthString, id, null);
    }

    public void addField(String proportionalWidthString, String id, MouseListener mouseListener) {
        addField(proportionalWidthString, 0, id, mouseListener);
    }

    public void addField(int proportionalWidthInNumberOfSpaces, String id, MouseListener mouseListener) {
        addField(null, proportionalWidthInNumberOfSpaces, id, mouseListener);
    }

    public void addField(int proportionalWidthInNumberOfSpaces, String id) {
        addField(null, proportionalWidthInNumberOfSpaces, id, null);
    }

    /**
     * Adds a field to the right of the existing ones, then rebuilds the panel's children from the
     * map so they match the map order. A null id does nothing, and so does an id already present,
     * so the first registration's width and listener stay in force.
     */
    private void addField(String proportionalWidthString, int proportionalWidthInNumberOfSpaces, String id, MouseListener mouseListener) {
        if (id == null)
            return;
        JLabel label = labelsMap.get(id);
        if (label != null)
            return;
        removeAll();
        FewsProgressLabel fewsProgressLabel;
        // A width string takes precedence over a space count, and a count below 2, including 0
        // from the string overloads, becomes a width of one space.
        if (proportionalWidthString != null)
            fewsProgressLabel = new FewsProgressLabel(proportionalWidthString);
        else if (proportionalWidthInNumberOfSpaces > 1)
            fewsProgressLabel = new FewsProgressLabel(proportionalWidthInNumberOfSpaces);
        else
            fewsProgressLabel = new FewsProgressLabel(1);
        labelInitialize(fewsProgressLabel);

        // Passing null here adds nothing, since AWT ignores null listeners.
        fewsProgressLabel.addMouseListener(mouseListener);
        // Hover highlighting is only wired for clickable fields, that is, those given a mouse
        // listener.
        if (mouseListener != null) {
            fewsProgressLabel.addMouseListener(new MouseExitedAdapter(event -> mouseExitedListener((MouseEvent) event)));
            fewsProgressLabel.addMouseListener(new MouseEnteredAdapter(event -> mouseEnteredListener((MouseEvent) event)));
        }

        labelsMap.put(id, fewsProgressLabel);
        addLabelsToStatusBar();
        paintLabels();
    }

    private static void mouseEnteredListener(MouseEvent mouseEvent) {
        ((JLabel)mouseEvent.getSource()).setForeground(PredefinedColor.STATUS_BAR_LABEL_HOVER_COLOR.getColor());
    }

    /**
     * Setting null makes the label inherit its parent's foreground again, which also clears any
     * colour set through setForeground(Color, String).
     */
    private static void mouseExitedListener(MouseEvent mouseEvent) {
        ((JLabel)mouseEvent.getSource()).setForeground(null);
    }

    /**
     * Drops one field and lets the remaining fields share its width; unknown or null ids are
     * ignored.
     */
    public void removeField(String id) {
        if (labelsMap.isEmpty() || id == null)
            return;
        JLabel label = labelsMap.get(id);
        if (label == null)
            return;

        removeAll();
        labelsMap.remove(id);
        addLabelsToStatusBar();
        paintLabels();
    }

    /**
     * Removes every label and forgets all ids, so later setters on old ids do nothing until
     * addField registers them again.
     */
    public void removeFields() {
        if (labelsMap.isEmpty())
            return;

        removeAll();
        labelsMap.clear();
    }

    /**
     * Places a toggle button inside an existing field, at its left edge. A null argument throws
     * IllegalArgumentException, but an unknown id silently does nothing.
     */
    public void setToggleButtonActionListener(ActionListener actionListener, 
    	Icon icon, Icon selectedIcon, boolean selected, String id) {
        if (actionListener == null)
            throw new IllegalArgumentException("actionListener == null");
        if (icon == null)
            throw new IllegalArgumentException("icon == null");
        if (selectedIcon == null)
            throw new IllegalArgumentException("selectedIcon == null");
        if (id == null)
            throw new IllegalArgumentException("fieldKey == null");

        final JLabel label = labelsMap.get(id);
        if (label == null)
            return;

        // The transparent 1x1 icon plus a 25 px icon-text gap pushes the label's text right,
        // leaving room for the toggle button in the WEST slot.
        label.setIcon(createInvisibleIcon());
        label.setIconTextGap(25);

        final JToggleButton toggleButton = new JToggleButton();
        // Only the width matters here; BorderLayout WEST stretches the button to the label's
        // height.
        toggleButton.setPreferredSize(new Dimension(icon.getIconWidth() + 3, 0));
        toggleButton.setBorderPainted(false);
        toggleButton.setFocusPainted(false);
        toggleButton.setContentAreaFilled(false);
        toggleButton.setIcon(icon);
        toggleButton.setSelectedIcon(selectedIcon);
        toggleButton.setSelected(selected);
        toggleButton.addActionListener(new ActionListenerDecorator(actionListener));

        label.setLayout(new BorderLayout());
        label.add(toggleButton, BorderLayout.WEST);
    }

    public void setText(String text, String id) {
        if (id == null)
            return;
        // Null is stored as a single space; an unchanged text is not set again, so the label is
        // not repainted needlessly.
        if (text == null)
            text = " ";
        JLabel label = labelsMap.get(id);
        if (label == null)
            return;
        if (TextUtils.equals(text, label.getText()))
            return;
        // Text changes do not call paintLabels, so field widths stay as they were until the next
        // add, remove or resize.
        label.setText(text);
    }

    public void setIcon(Icon icon, String id) {
        if (id == null)
            return;
        JLabel label = labelsMap.get(id);
        if (label == null)
            return;
        label.setIcon(icon);
    }

    public void setBackground(Color color, String id) {
        if (id == null)
            return;
        JLabel label = labelsMap.get(id);
        if (label == null)
            return;
        label.setBackground(color);
        // A non-opaque JLabel does not paint its background, so the colour would be invisible
        // without this.
        if (!label.isOpaque())
            label.setOpaque(true);
    }

    public void setProgress(double progress, Color progressBarColor, String id) {
        if (id == null)
            return;
        FewsProgressLabel fewsProgressLabel = (FewsProgressLabel) labelsMap.get(id);
        if (fewsProgressLabel == null)
            return;
        	fewsProgressLabel.setBarColor(progressBarColor);
        	fewsProgressLabel.setProgress(progress);
    }

    public void setForeground(Color color, String id) {
        if (id == null)
            return;
        JLabel label = labelsMap.get(id);
        if (label == null)
            return;
        label.setForeground(color);
    }

    public void setToolTip(String toolTip, String id) {
        if (id == null)
            return;
        JLabel label = labelsMap.get(id);
        if (label == null)
            return;
        label.setToolTipText(toolTip);
    }

    /**
     * Finds the toggle button that setToggleButtonActionListener added as the label's first child;
     * fields without one are left unchanged.
     */
    public void setButtonToolTip(String toolTip, String id) {
        if (id == null)
            return;
        JLabel label = labelsMap.get(id);
        if (label == null)
            return;
        if (label.getComponentCount() < 1)
            return;
        Component component = label.getComponent(0);
        if (!(component instanceof JToggleButton))
            return;
        ((JToggleButton)component).setToolTipText(toolTip);
    }
    
    /**
     * Builds a fully transparent 1x1 ARGB image for use as a spacer icon. The graphics context is
     * disposed and the image flushed after the ImageIcon has been built around it.
     */
    private static Icon createInvisibleIcon(){
    	int invisibleWidth = 1;
    	int invisibleHeight = 1;
        BufferedImage image = new BufferedImage(invisibleWidth, invisibleHeight, BufferedImage.TYPE_INT_ARGB);
        try{
	        Graphics2D g = image.createGraphics();
	        try{
		        g.setBackground(ColorUtils.TRANSPARENT_COLOR);
		        g.clearRect(0, 0, invisibleWidth, invisibleHeight);
		        return new ImageIcon(image);
	        }finally{
	        	g.dispose();
	        }
        }finally{
        	image.flush();
        }
    }
}
