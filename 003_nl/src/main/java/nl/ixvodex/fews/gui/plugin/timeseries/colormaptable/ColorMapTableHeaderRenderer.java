/*
 * Renders table column headers by taking the component from the look-and-feel renderer, clearing
 * its text and painting a custom caption through a border. getTableCellRendererComponent writes
 * the current caption, font and colour into fields. The anonymous border reads those fields when
 * the header is painted, so each paint draws whatever the last call stored. For a
 * ColorMapTableModel the caption is a blank line, the column's date and its time. For any other
 * model it is the fixed title given to the constructor. The header's height is sized from the
 * caption's line count and the font's maximum character height.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.colormaptable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.SwingUtils;

public class ColorMapTableHeaderRenderer implements TableCellRenderer {
	private final TableCellRenderer defaultHeaderRenderer;
	/**
	 * The dateFormat constructor argument is not stored. Captions always use these two patterns in
	 * the default time zone and locale.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy", TimeZone.getDefault(), Locale.getDefault(), null);
	private final FastDateFormat timeFormat = FastDateFormat.getInstance("HH:mm", TimeZone.getDefault(), Locale.getDefault(), null);
	private final TableModel tableModel;
	private final String tableHeader;


	/**
	 * Per-call state shared with tableHeaderTextRenderer. The colour is reset to null on each
	 * call, so getHeight adds no colour band and paintBorder skips drawing one.
	 */
	private Color currentColumnHeaderColor = null;
	private String currentColumnHeaderCaption = null;
	private Font currentColumnHeaderFont = null;
	/**
	 * Captured on the first call so the look-and-feel border can still be drawn beneath the custom
	 * text.
	 */
	private Border originalColumnHeaderBorder = null;

	public ColorMapTableHeaderRenderer(TableCellRenderer defaultHeaderRenderer, FastDateFormat dateFormat, TableModel tableModel, String tableHeader) {
		this.defaultHeaderRenderer = defaultHeaderRenderer;
		this.tableModel = tableModel;
		this.tableHeader = tableHeader;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = defaultHeaderRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Other component types are returned as they are, with no custom caption.
		if (!(component instanceof DefaultTableCellRenderer)) {
			return component;
		}
		final DefaultTableCellRenderer headerRenderer = (DefaultTableCellRenderer) component;
		if (originalColumnHeaderBorder == null) {
			originalColumnHeaderBorder = headerRenderer.getBorder();
		}

		currentColumnHeaderColor = null;

		currentColumnHeaderFont = headerRenderer.getFont();
		if (tableModel instanceof ColorMapTableModel) {
			final long time = ((ColorMapTableModel) tableModel).getTime(column);
			// The leading newline yields three caption lines: an empty one, the date and the time.
			currentColumnHeaderCaption = "\n" + dateFormat.format(time) + "\n" + timeFormat.format(time);
		} else {
			currentColumnHeaderCaption = tableHeader;
		}

		// The table's Graphics object is used only to measure the font and is disposed in finally,
		// even if the measuring throws.
		final Graphics graphics = table.getGraphics();
		final double maxCharHeight;
		try {
			final FontMetrics fontMetrics = graphics.getFontMetrics(currentColumnHeaderFont);
			maxCharHeight = fontMetrics.getMaxCharBounds(graphics).getHeight();
		} finally {
			graphics.dispose();
		}
		double headerHeight = getHeight(maxCharHeight, currentColumnHeaderCaption, currentColumnHeaderColor != null);
		// Clearing the text stops the default renderer from drawing the value. The border set next
		// draws the caption instead.
		headerRenderer.setPreferredSize(new Dimension(1000, (int) headerHeight));
		headerRenderer.setText("");
		headerRenderer.setBorder(tableHeaderTextRenderer);
		return component;
	}

	/**
	 * For the caption "\nD\nT" there is no '\r', so lineCount is 1. The two '\n' characters give
	 * captionLineCount 3. With a line height of 15 and no colour, the height is 0 + 3*15 + 5*1 + 6
	 * = 56.
	 */
	private static double getHeight(double lineHeight, String caption, boolean hasColor) {
		final int colorBandHeight = hasColor ? 10 : 0;
		final int lineShiftSize = 5;
		final double textOffset = 6.0;
		final int lineCount = TextUtils.countChar(caption, '\r') + 1;
		final int captionLineCount = TextUtils.countChar(caption, '\n') + lineCount;
		return colorBandHeight + captionLineCount * lineHeight + lineShiftSize * lineCount + textOffset;
	}

	/**
	 * '\r' splits the caption into sections separated by a divider line, and '\n' splits each
	 * section into text lines.
	 */
	private final Border tableHeaderTextRenderer = new AbstractBorder() {
		public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
			SwingUtils.setDefaultTextRenderingHints(g);

			final Insets insets;
			if (originalColumnHeaderBorder == null) {
				insets = new Insets(0, 3, 0, 3);
			} else {
				originalColumnHeaderBorder.paintBorder(c, g, x, y, width, height);
				final Insets orig = originalColumnHeaderBorder.getBorderInsets(c);
				insets = new Insets(orig.top, Math.max(3, orig.left), orig.bottom, Math.max(3, orig.right));
			}

			final int leftEdge = x + insets.left;
			final int rightEdge = width - insets.left - insets.right;
			Shape originalClip = g.getClip();
			// The clip is intersected with the existing clip, so the caption cannot paint outside
			// the area Swing asked to repaint.
			g.setClip(new Rectangle(x + insets.left, y + insets.top, (width - insets.left - insets.right), (height - insets.top - insets.bottom)).intersection(originalClip.getBounds()));

			int textTop = y + insets.top;

			final Color originalColor = g.getColor();

			if (currentColumnHeaderColor != null) {
				g.setColor(currentColumnHeaderColor);
				for (int i = 0; i < 10; i++) {
					g.drawLine(leftEdge, textTop + i, rightEdge, textTop + i);
				}
				g.setColor(PredefinedColor.TABLE_CELL_COLUMN_HEADER_ID_FOREGROUND.getColor());
				textTop += 10;
			}

			// drawString places text by its baseline, so the first line starts 12 px below the top
			// inset.
			textTop += 12;
			g.setFont(currentColumnHeaderFont);
			if (currentColumnHeaderCaption != null) {
				final String[] lines = TextUtils.split(currentColumnHeaderCaption, '\r');
				for (int i = 0; i < lines.length; i++) {
					final String[] captionLines = TextUtils.split(lines[i], '\n');
					for (int j = 0; j < captionLines.length; j++) {
						// Every line after the very first moves down by the font's maximum
						// character height, matching the per-line height that getHeight counts.
						if (j > 0 || i > 0) {
							textTop += g.getFontMetrics().getMaxCharBounds(g).getHeight();
						}
						String text = captionLines[j];
						g.setColor(PredefinedColor.TABLE_CELL_COLUMN_HEADER_FOREGROUND.getColor());
						g.drawString(text, x + insets.left, textTop);
					}
					// The 5 px gap between sections matches lineShiftSize in getHeight.
					if (i < lines.length - 1) {
						textTop += 5;
						g.setColor(PredefinedColor.TABLE_CELL_COLUMN_HEADER_BACKGROUND.getColor());
						g.drawLine(leftEdge, textTop, rightEdge, textTop);
					}
				}
			}
			// The caller's colour and clip are restored so later painting on the same Graphics is
			// unaffected.
			g.setColor(originalColor);

			g.setClip(originalClip);
		}
	};

}
