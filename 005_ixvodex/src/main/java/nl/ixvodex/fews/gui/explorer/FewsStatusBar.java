/*
 * A Swing status bar that shows a row of keyed label fields, using absolute positioning. Labels
 * are kept in insertion order in a LinkedHashMap. Adding or removing a field clears the panel's
 * children, re-adds every mapped label and re-runs the layout, and each resize re-runs the layout
 * too. The layout scales every label's natural width by one shared factor so the row fills the
 * panel width minus fixed margins. Most per-field setters look up the label by key and silently
 * ignore a null or unknown key.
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
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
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

public class FewsStatusBar extends JPanel
{
  /**
   * When true, the left border is painted as a double separator line and labels start 50 scaled
   * pixels in instead of 5.
   */
  private final boolean myDoggyTabSeparator;

  public FewsStatusBar()
  {
    this(false);
  }

  public FewsStatusBar(boolean doggyTabSeparator)
  {
    myDoggyTabSeparator = doggyTabSeparator;

    setMinimumSize(new Dimension(30, 30));
    setPreferredSize(new Dimension(30, 30));
    addComponentListener(new ComponentResizedAdapter(this::this_componentResized));
    // With no layout manager, children are placed only by the setBounds calls in labelInitialize
    // and paintLabels.
    setLayout(null);
    // The MatteBorder draws only a 1-pixel top and left edge, in the look-and-feel panel border
    // colour.
    setBorder(new MatteBorder(1, 1, 0, 0, UIManager.getColor("panelBorder"))
    {
      public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
      {
        if (!myDoggyTabSeparator)
        {
          super.paintBorder(c, g, x, y, width, height);
          return;
        }
        // Paint the border twice, shifted right, without clipping
        g.setClip(null);
        // In separator mode the normal border at x is skipped; the two copies at scaled offsets 40
        // and 43 fall inside the 50-pixel gap left before the first label.
        super.paintBorder(c, g, x + SwingUtils.scale(40), y, width, height);
        super.paintBorder(c, g, x + SwingUtils.scale(43), y, width, height);
      }
    });
  }

  /**
   * Only attached to fields that have a mouse listener, so hover colouring marks clickable fields;
   * the cast assumes the event source is a JLabel.
   */
  private static void mouseEnteredListener(MouseEvent e)
  {
    ((JLabel) e.getSource()).setForeground(PredefinedColor.STATUS_BAR_LABEL_HOVER_COLOR.getColor());
  }

  /**
   * A null foreground makes the label inherit its parent's foreground again.
   */
  private static void mouseExitedListener(MouseEvent e)
  {
    ((JLabel) e.getSource()).setForeground(null);
  }

  /**
   * Field key to label; iteration order is the left-to-right order on the bar.
   */
  private final Map<String, JLabel> labelsMap = new LinkedHashMap<>();

  /**
   * With no labels there is nothing to position, so the layout pass is skipped.
   */
  void this_componentResized(ComponentEvent e)
  {
    if (!labelsMap.isEmpty())
      paintLabels();
  }

  private void labelInitialize(JLabel label)
  {
    label.setPreferredSize(new Dimension(SwingUtils.scale(21), SwingUtils.scale(21)));
    // Provisional bounds; paintLabels overwrites them as soon as the field is added.
    label.setBounds(new Rectangle(SwingUtils.scale(2), SwingUtils.scale(2), SwingUtils.scale(21), SwingUtils.scale(20)));
  }

  /**
   * An empty-text label is cast to FewsProgressLabel and measured in space widths. For example,
   * with a 4-pixel space and 10 spaces it measures 40; with a count of 0 or less it measures one
   * space. Every label created here is a FewsProgressLabel.
   */
  private static int labelGetWidth(JLabel label)
  {
    final String labelText = label.getText();
    final FontMetrics fm = label.getFontMetrics(label.getFont());
    if (labelText.isEmpty())
    {
      FewsProgressLabel progressLabel = (FewsProgressLabel) label;
      if (progressLabel.getProportionalWidthInNumberOfSpaces() > 0)
        return fm.charWidth(' ') * progressLabel.getProportionalWidthInNumberOfSpaces();
      return fm.charWidth(' ');
    }
    return fm.stringWidth(labelText);
  }

  private void labelSetBounds(JLabel label, int xPos, int labelWidth)
  {
    label.setBounds(new Rectangle(xPos, 2, labelWidth, SwingUtils.scale(20)));
  }

  private void paintLabels()
  {
    int originalLabelsWidth = 0;

    // Each label reserves 2 scaled pixels of gap, and a further 50 scaled pixels are held back as
    // margin.
    final int labelSeparator = SwingUtils.scale(labelsMap.size() * 2);
    int availableWidth = getWidth() - labelSeparator - SwingUtils.scale(50);

    // Calculated the with of the selected labels in pixels
    for (JLabel label : labelsMap.values())
      originalLabelsWidth += labelGetWidth(label);

    // Calculates the percentage of grow/shrink for every label
    float labelSizePercentage = (float) availableWidth / originalLabelsWidth;

    // Sets every label to new size
    int xPos = SwingUtils.scale(myDoggyTabSeparator ? 50 : 5);

    for (Iterator<JLabel> iter = labelsMap.values().iterator(); iter.hasNext(); )
    {
      JLabel currentLabel = iter.next();

      // The cast truncates, so a few pixels may stay unused at the right. The next x is read back
      // from the label's actual width.
      labelSetBounds(currentLabel, xPos, (int) (labelGetWidth(currentLabel) * labelSizePercentage));

      xPos += currentLabel.getWidth() + SwingUtils.scale(2);
    }
  }

  /**
   * The null constraint is ignored by the absent layout manager.
   */
  private void addLabelsToStatusBar()
  {
    for (JLabel aLabelsMap : labelsMap.values())
      add(aLabelsMap, null);
  }

  public void addField(String labelText, String fieldKey)
  {
    addField(labelText, fieldKey, null);
  }

  public void addField(String labelText, String fieldKey, MouseListener mouseListener)
  {
    addField(labelText, 0, fieldKey, mouseListener);
  }

  public void addField(int fieldSize, String fieldKey, MouseListener mouseListener)
  {
    addField(null, fieldSize, fieldKey, mouseListener);
  }

  public void addField(int fieldSize, String fieldKey)
  {
    addField(null, fieldSize, fieldKey, null);
  }

  /**
   * A null key, or a key that is already present, leaves the bar unchanged, so the first label for
   * a key is kept. Text takes precedence over fieldSize, and a fieldSize of 1 or less yields a
   * one-space-wide field.
   */
  private void addField(String labelText, int fieldSize, String fieldKey, MouseListener mouseListener)
  {
    if (fieldKey == null)
      return;
    JLabel label = labelsMap.get(fieldKey);
    if (label != null)
      return;
    // The panel is emptied first so that re-adding the whole map neither duplicates the existing
    // labels nor breaks their left-to-right order.
    removeAll();
    FewsProgressLabel newLabel;
    if (labelText != null)
    {
      newLabel = new FewsProgressLabel(labelText);
    }
    else if (fieldSize > 1)
    {
      newLabel = new FewsProgressLabel(fieldSize);
    }
    else
    {
      newLabel = new FewsProgressLabel(1);
    }
    labelInitialize(newLabel);
    // AWT ignores a null listener, so plain fields get no hover colouring.
    newLabel.addMouseListener(mouseListener);
    if (mouseListener != null)
    {
      newLabel.addMouseListener(new MouseExitedAdapter(FewsStatusBar::mouseExitedListener));
      newLabel.addMouseListener(new MouseEnteredAdapter(FewsStatusBar::mouseEnteredListener));
    }
    labelsMap.put(fieldKey, newLabel);
    addLabelsToStatusBar();
    paintLabels();
  }

  public void removeField(String fieldKey)
  {
    if (labelsMap.isEmpty() || fieldKey == null)
      return;
    JLabel label = labelsMap.get(fieldKey);
    if (label == null)
      return;
    removeAll();
    labelsMap.remove(fieldKey);
    addLabelsToStatusBar();
    paintLabels();
  }

  /**
   * Both the children and the map are cleared; unlike removeField, no layout pass runs.
   */
  public void removeFields()
  {
    if (labelsMap.isEmpty())
      return;
    removeAll();
    labelsMap.clear();
  }

  /**
   * Unlike the other setters, a null argument throws here, while an unknown key still returns
   * silently. The toggle button is embedded in the label's west edge through a BorderLayout set on
   * the label.
   */
  public void setToggleButtonActionListener(ActionListener actionListener, Icon icon, Icon iconSelected, boolean selected, String fieldKey)
  {
    if (actionListener == null)
      throw new IllegalArgumentException("actionListener == null");
    if (icon == null)
      throw new IllegalArgumentException("icon == null");
    if (iconSelected == null)
      throw new IllegalArgumentException("selectedIcon == null");
    if (fieldKey == null)
      throw new IllegalArgumentException("fieldKey == null");
    JLabel label = labelsMap.get(fieldKey);
    if (label == null)
      return;
    // The transparent 1×1 icon with a 25-pixel gap pushes the label text right so it clears the
    // button.
    label.setIcon(createInvisibleIcon());
    label.setIconTextGap(25);
    final JToggleButton button = new JToggleButton();
    // A height of 0 is harmless because BorderLayout's WEST region stretches the button to the
    // label height.
    button.setPreferredSize(new Dimension(icon.getIconWidth() + 3, 0));
    button.setBorderPainted(false);
    button.setFocusPainted(false);
    button.setContentAreaFilled(false);
    button.setIcon(icon);
    button.setSelectedIcon(iconSelected);
    button.setSelected(selected);
    button.addActionListener(new ActionListenerDecorator(actionListener));
    label.setLayout(new BorderLayout());
    label.add(button, BorderLayout.WEST);
  }

  public void setText(String text, String fieldKey)
  {
    if (fieldKey == null)
      return;
    // Null text is shown as a single space. Unchanged text is not reset, and a text change does
    // not re-run paintLabels, so widths follow the new text only after the next resize or field
    // change.
    if (text == null)
      text = " ";
    JLabel label = labelsMap.get(fieldKey);
    if (label == null)
      return;
    if (TextUtils.equals(text, label.getText()))
      return;
    label.setText(text);
  }

  public void setIcon(Icon icon, String fieldKey)
  {
    if (fieldKey == null)
      return;
    JLabel label = labelsMap.get(fieldKey);
    if (label == null)
      return;
    label.setIcon(icon);
  }

  public void setBackground(Color color, String fieldKey)
  {
    if (fieldKey == null)
      return;
    JLabel label = labelsMap.get(fieldKey);
    if (label == null)
      return;
    label.setBackground(color);
    // JLabel backgrounds are painted only when the label is opaque, which it is not by default.
    if (!label.isOpaque())
      label.setOpaque(true);
  }

  public void setProgress(double progressLabelProgress, Color progressBarColor, String fieldKey)
  {
    if (fieldKey == null)
      return;
    FewsProgressLabel label = (FewsProgressLabel) labelsMap.get(fieldKey);
    if (label == null)
      return;
    label.setBarColor(progressBarColor);
    label.setProgress(progressLabelProgress);
  }

  public void setForeground(Color color, String fieldKey)
  {
    if (fieldKey == null)
      return;
    JLabel label = labelsMap.get(fieldKey);
    if (label == null)
      return;
    label.setForeground(color);
  }

  public void setToolTip(String tip, String fieldKey)
  {
    if (fieldKey == null)
      return;
    JLabel label = labelsMap.get(fieldKey);
    if (label == null)
      return;
    label.setToolTipText(tip);
  }

  public void setButtonToolTip(String tip, String fieldKey)
  {
    // Get label:
    if (fieldKey == null)
      return;
    JLabel label = labelsMap.get(fieldKey);
    if (label == null)
      return;
    // Get button:
    if (label.getComponentCount() < 1)
      return;
    Component c = label.getComponent(0);
    if (!(c instanceof JToggleButton))
      return;
    // Set tool tp:
    ((JToggleButton) c).setToolTipText(tip);
  }

  /**
   * The 1×1 ARGB image is cleared to a transparent colour. Nested finally blocks dispose the
   * graphics and flush the image after the icon has been built.
   */
  private static Icon createInvisibleIcon()
  {
    int width = 1;
    int height = 1;
    BufferedImage imageCreated = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    try
    {
      Graphics2D graphics2D = imageCreated.createGraphics();
      try
      {
        graphics2D.setBackground(ColorUtils.TRANSPARENT_COLOR);
        graphics2D.clearRect(0, 0, width, height);
        return new ImageIcon(imageCreated);
      }
      finally
      {
        graphics2D.dispose();
      }
    }
    finally
    {
      imageCreated.flush();
    }
  }

}
