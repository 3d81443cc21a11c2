/*
 * Renders a real JCheckBox four times when the class loads, once for each mix of enabled and
 * selected, and keeps the images as shared icons. An instance holds only the two flags, and
 * getIcon picks the matching prebuilt icon from them.
 */
package nl.ixvodex.util.swing;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

import nl.ixvodex.util.ImageUtils;

public class CheckBoxIconModel
{
	private static final Icon ENABLED_SELECTED;
	private static final Icon ENABLED_DESELECTED;
	private static final Icon DISABLED_SELECTED;
	private static final Icon DISABLED_DESELECTED;

	/**
	 * Both flags start false, so a new model returns DISABLED_DESELECTED until they are set.
	 */
	private boolean selected = false;

	private boolean enabled = false;

	/**
	 * getSize hands out this same mutable Dimension; the icons were already painted at this size
	 * when the class loaded.
	 */
	private static final Dimension SIZE = new Dimension(21, 16);

	/**
	 * Each block builds a fresh checkbox painted on the tree's text background so it blends into
	 * tree rows; the colour is read once here, so a later look-and-feel change does not repaint
	 * these icons.
	 */
	static
	{
		JCheckBox checkBox = new JCheckBox();
		checkBox.setSize(SIZE);
		checkBox.setBackground(UIManager.getColor("Tree.textBackground"));
		checkBox.setEnabled(true);
		checkBox.setSelected(true);
		BufferedImage image = ImageUtils.createImage(checkBox);
		ENABLED_SELECTED = new ImageIcon(image);

		checkBox = new JCheckBox();
		checkBox.setSize(SIZE);
		checkBox.setBackground(UIManager.getColor("Tree.textBackground"));
		checkBox.setEnabled(true);
		checkBox.setSelected(false);
		image = ImageUtils.createImage(checkBox);
		ENABLED_DESELECTED = new ImageIcon(image);

		checkBox = new JCheckBox();
		checkBox.setSize(SIZE);
		checkBox.setBackground(UIManager.getColor("Tree.textBackground"));
		checkBox.setEnabled(false);
		checkBox.setSelected(true);
		image = ImageUtils.createImage(checkBox);
		DISABLED_SELECTED = new ImageIcon(image);

		checkBox = new JCheckBox();
		checkBox.setSize(SIZE);
		checkBox.setBackground(UIManager.getColor("Tree.textBackground"));
		checkBox.setEnabled(false);
		checkBox.setSelected(false);
		image = ImageUtils.createImage(checkBox);
		DISABLED_DESELECTED = new ImageIcon(image);
	}

	public static Dimension getSize()
	{
		return SIZE;
	}

	public void setSelected(final boolean selected)
	{
		this.selected = selected;
	}

	public void setEnabled(final boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * selected chooses the branch and enabled chooses the icon within it, so selected=true with
	 * enabled=false gives DISABLED_SELECTED.
	 */
	public Icon getIcon()
	{
		if (selected)
		{
			if (enabled)
			{
				return ENABLED_SELECTED;
			}
			return DISABLED_SELECTED;
		}
		else
		{
			if (enabled)
			{
				return ENABLED_DESELECTED;
			}
			return DISABLED_DESELECTED;
		}
	}
}
