/*
 * A table header renderer that wraps the header's default renderer and marks secondary sort
 * columns with a grayed arrow plus the column's sort rank above it. The constructor builds grayed
 * ascending and descending images from the look-and-feel sort icons, made taller by one text
 * ascent to leave room for the digit. When rendering, the first sort key keeps the delegate's own
 * icon. Later keys get an annotated image such as a gray arrow under "2", and columns that are not
 * sort keys get a blank icon of the same size. Tables without a row sorter or headers that aren't
 * JLabels are returned unchanged.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.swing.SwingUtils;

public class JTableMultipleHeaderSortRenderer extends DefaultTableCellRenderer {
	private final Image ascendingSortImage;
	private final Image descendingSortImage;
	private final ImageIcon noSortImage;
	private final int iconHeight;
	private final int iconWidth;
	private final Font font;
	private final TableCellRenderer renderer;

	public JTableMultipleHeaderSortRenderer(JTable table) {
		renderer = table.getTableHeader().getDefaultRenderer();

		Icon ascIcon = UIManager.getIcon("Table.ascendingSortIcon");
		Icon dscIcon = UIManager.getIcon("Table.descendingSortIcon");

		// Determine ascent for ascent text annotations
		int ascent;
		// A throwaway graphics used only to measure the ascent of the default font; the image size
		// has no effect on the result.
		Graphics graphics = new BufferedImage(ascIcon.getIconWidth(), dscIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB).createGraphics();
		try {
			ascent = graphics.getFontMetrics().getAscent();
		}
		finally {
			graphics.dispose();
		}

		iconWidth = Math.max(ascIcon.getIconWidth(), dscIcon.getIconWidth());
		// The extra ascent makes a row above the arrow for the rank number.
		iconHeight = Math.max(ascIcon.getIconHeight(), dscIcon.getIconHeight()) + ascent;
		// A transparent icon of the same size, so unsorted headers reserve the same space as
		// annotated ones.
		noSortImage = new BufferedImageIcon(new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB));

		BufferedImage ascImage = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
		JLabel iconView = new JLabel();

		Graphics imageGraphics = ascImage.createGraphics();
		// The font comes from an image graphics, scaled from size 8 by SwingUtils.scale.
		font = imageGraphics.getFont().deriveFont(SwingUtils.scale(8));
		try {
			ascIcon.paintIcon(iconView, imageGraphics, 0, 0);
			// The gray version keeps secondary sort arrows visually weaker than the primary one.
			ascendingSortImage = GrayFilter.createDisabledImage(ascImage);
		}
		finally {
			imageGraphics.dispose();
		}

		BufferedImage dscImage = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
		imageGraphics = dscImage.createGraphics();
		try {
			dscIcon.paintIcon(iconView, imageGraphics, 0, 0);
			descendingSortImage = GrayFilter.createDisabledImage(dscImage);
		}
		finally {
			imageGraphics.dispose();
		}
	}

	private BufferedImage annotate(Image image, String text) {
		BufferedImage textImage = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = textImage.createGraphics();
		try {
			graphics.setFont(font);
			FontMetrics fontMetrics = graphics.getFontMetrics();
			int leading = fontMetrics.getLeading();
			int textWidth = fontMetrics.stringWidth(text);
			int release = fontMetrics.getAscent();
			// Centres the text: with iconWidth 16, textWidth 6 and leading 0, the text starts at x
			// 5.
			int xStart = iconWidth / 2 - textWidth / 2 + leading;

			// The arrow is drawn shifted down by the ascent, into the bottom part of the taller
			// image.
			graphics.drawImage(image, 0, release, null);
			graphics.setColor(PredefinedColor.GENERAL_FOREGROUND.getColor());
			// The baseline is at the ascent, so the text fills the row above the shifted arrow
			// image.
			graphics.drawString(text, xStart, release);
		}
		finally {
			graphics.dispose();
		}
		return textImage;
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value,
			boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component component = renderer.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, row, column);

		RowSorter<? extends TableModel> rowSorter = table.getRowSorter();
		if( rowSorter == null)
			return component;

		List<? extends RowSorter.SortKey> sortKeys = rowSorter.getSortKeys();
		// The array position is the sort priority: index 0 is the primary key.
		RowSorter.SortKey[] sortKeyArray = sortKeys.toArray(new RowSorter.SortKey[sortKeys.size()]);

		if (component instanceof JLabel) {
			JLabel label = (JLabel)component;

			boolean sort = true;
			for(int i = 0, n = sortKeyArray.length; i < n; i++) {
				RowSorter.SortKey sortKey = sortKeyArray[i];
				if (sortKey.getColumn() != column)
					continue;
				sort = false;
				// The primary key keeps whatever icon the delegate renderer set; only later keys
				// get a rank number, e.g. index 1 shows "2".
				if (i > 0) {
					Image icon = sortKey.getSortOrder() == SortOrder.ASCENDING ? ascendingSortImage : descendingSortImage;
					// A new annotated image is built on every header paint of a secondary sort
					// column.
					label.setIcon(new BufferedImageIcon(annotate(icon, Integer.toString(i + 1))));
				}
				break;
			}
			// No sort key matched this column.
			if (sort)
				label.setIcon(noSortImage);
		}
		return component;
	}
}
