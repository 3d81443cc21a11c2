package nl.ixvodex.libx.jfreechart;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JTextPane;

import nl.ixvodex.fews.common.colors.PredefinedColor;

import org.jfree.chart.block.RectangleConstraint;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.text.TextUtilities;
import org.jfree.ui.Size2D;

/**
 * A title with text in table like appearance
 * Strings in displayedLegends are split into multiple columns as multiple of the number of displayedLegends
 *
 *
 */
public class TableTitle extends TextTitle {
    /**
     * The text to display.
     */
    private String text;

    /**
     * The textPane to display the text.
     */
    private JTextPane textPane;

    private Font font;

    private String[] displayedLegends;

    private String[] legends;

    /**
     * Starts as one column of width 0 until arrange measures the legends.
     */
    private double[] maxSizeColumn = new double[1];

    private final float INSET = 4.0f;

    /**
     * Creates a new title to display the specified text. The text can contain line breaks (\n).
     *
     * @param text the text to display.
     */
    public TableTitle(String text) {
        super(text, TextTitle.DEFAULT_FONT, PredefinedColor.PLOT_LABEL.getColor(), Title.DEFAULT_POSITION,
            Title.DEFAULT_HORIZONTAL_ALIGNMENT, Title.DEFAULT_VERTICAL_ALIGNMENT, Title.DEFAULT_PADDING);
        this.text = text;
        this.font = getFont();
        textPane = new JTextPane();
        // One legend entry per line of the text.
        legends = text.split("\n");
        textPane.setText(text);
    }

    /**
     * Check whether parts of the legends string array exceed the given widths. When possible, method will split parts
     * if needed to fit in columnWidth
     *
     * @param g2
     * @param columnWidth
     */
    private String[] preprocessLegend(Graphics2D g2, double columnWidth, String[] anyLegends) {

        // Entries wider than columnWidth are split; the others are kept as they are. Order is
        // preserved.
        ArrayList<String> adjustedLegends = new ArrayList<String>();

        for (int i = 0; i < anyLegends.length; i++) {
            double widthItem = TextUtilities.getTextBounds(anyLegends[i], g2, g2.getFontMetrics()).getWidth();
            if (widthItem > columnWidth) {
                splitLegend(anyLegends[i], adjustedLegends, g2, columnWidth, anyLegends[i].length() - 1);
            } else {
                adjustedLegends.add(anyLegends[i]);
            }
        }
        return adjustedLegends.toArray(new String[adjustedLegends.size()]);
    }

    /**
     * Splits only where " [" occurs, so every piece after the first starts with " [". When the
     * text up to the next " [" is too wide, it is cut at the previous " [" if that lies past the
     * current start. Otherwise it is cut at the next one.
     */
    private void splitLegend(String legend, ArrayList<String> adjustedLegends, Graphics2D g2, double columnWidth,
        int lastPos) {
        int pos = 0;
        int posNext = legend.indexOf(" [", pos);
        int posOld = -1;
        String substring;

        while (posNext != -1) {
            substring = legend.substring(pos, posNext);

            if (TextUtilities.getTextBounds(substring, g2, g2.getFontMetrics()).getWidth() > columnWidth) {
                if (posOld != -1 && pos != posOld) {
                    substring = legend.substring(pos, posOld);
                    pos = posOld;
                } else {
                    substring = legend.substring(pos, posNext);
                    pos = posNext;
                }
                adjustedLegends.add(substring);
            }
            posOld = posNext;
            posNext = legend.indexOf(" [", posNext + 1);
        }
        substring = legend.substring(pos, legend.length());
        if (posOld != -1 && TextUtilities.getTextBounds(substring, g2, g2.getFontMetrics()).getWidth() > columnWidth) {
            adjustedLegends.add(legend.substring(pos, posOld));
            adjustedLegends.add(legend.substring(posOld, legend.length()));
        } else {
            adjustedLegends.add(legend.substring(pos, legend.length()));

        }
    }

    /**
     * Find the maximum number of columns to fit in the window and the width of each columns
     *
     * @param g2
     * @param widthAvailable
     */
    private void analyseLegend(Graphics2D g2, double widthAvailable) {
        // Uses the same font as draw, so measured widths match what is drawn.
        g2.setFont(font);
        displayedLegends = preprocessLegend(g2, widthAvailable, legends);
        // Tries 1, 2, 3 … columns, filling rows left to right (item j goes in column j % n). It
        // keeps the last count that fits and stops at the first that does not. Example: widths 50,
        // 60, 40 with 200 available give one column 68 wide, two columns 122, three columns 166,
        // so three are used. If even one column does not fit, the previous column widths stay.
        for (int nrColumn = 1; nrColumn <= displayedLegends.length; nrColumn++) {
            double[] maxSizeColumnPrev = new double[nrColumn];
            int posColumn = 0;
            for (int j = 0; j < displayedLegends.length; j++) {
                double widthItem = TextUtilities.getTextBounds(displayedLegends[j], g2, g2.getFontMetrics()).getWidth();
                if (maxSizeColumnPrev[posColumn] < widthItem) {
                    maxSizeColumnPrev[posColumn] = widthItem;
                }
                posColumn++;
                if (posColumn >= maxSizeColumnPrev.length) {
                    posColumn = 0;
                }
            }

            if (getTotalWidth(maxSizeColumnPrev) < widthAvailable) {
                maxSizeColumn = maxSizeColumnPrev;
            } else {
                break;
            }
        }
    }

    /**
     * INSET before the first column and after every column, e.g. widths 50 and 60 give 4 + 54 + 64
     * = 122.
     */
    private float getTotalWidth(double[] sizeColumn) {
        float width = INSET;
        for (int i = 0; i < sizeColumn.length; i++) {
            width += sizeColumn[i] + INSET;
        }
        return width;
    }

    /**
     * Draws nothing; drawing is done by {@link #draw(Graphics2D, Rectangle2D, Object)}.
     *
     * @param graphics the graphics device.
     * @param area     the area within which the title should be drawn.
     */
    public void draw(Graphics2D graphics, Rectangle2D area) {

    }

    /**
     * Draws the chart title within the specified area. You will normally call this method indirectly, by drawing the
     * containing chart.
     *
     * @param g2           the graphics device.
     * @param area         the area within which the title should be drawn.
     * @param chartContext extra info about the chart (ignored).
     * @return Always <code>null</code>.
     */
    public Object draw(Graphics2D g2, Rectangle2D area, Object chartContext) {
        g2.setFont(font);

        float height = g2.getFontMetrics().getHeight();

        if (maxSizeColumn == null) {

            return null;
        }

        int nrCol = maxSizeColumn.length;
        int posColumn = 0;
        int rowCount = 0;

        for (int i = 0; i < displayedLegends.length; i++) {
            // Angle 0 draws plain text. x is measured from 0, not from the area's left edge. Each
            // row moves down by the font height plus INSET, starting 8 below the area top.
            TextUtilities.drawRotatedString(displayedLegends[i], g2, 0, getStartPosition(posColumn),
                (float) area.getY() + 8 + height * rowCount + rowCount * INSET);
            posColumn++;
            if (posColumn == nrCol) {
                posColumn = 0;
                rowCount++;
            }
        }

        return null;
    }

    /**
     * Left edge of a column, e.g. with widths 50 and 60 the third column starts at 4 + 54 + 64 =
     * 122.
     */
    private float getStartPosition(int posColumn) {
        float dx = INSET;
        for (int i = 0; i < posColumn; i++) {
            dx += maxSizeColumn[i] + INSET;
        }
        return dx;
    }

    public Size2D arrange(Graphics2D g2, RectangleConstraint constraint) {
        analyseLegend(g2, constraint.getWidth());
        int nrColumn = maxSizeColumn.length;
        // Rounded up, e.g. 5 entries in 2 columns gives 3 rows. The height uses g2's font,
        // which analyseLegend has just set.
        int nrRows = (displayedLegends.length + nrColumn - 1) / nrColumn;
        return new Size2D(constraint.getWidth(), INSET * (2 + nrRows) + g2.getFontMetrics().getHeight() * nrRows);
    }

    /**
     * Sets the font for the title text.
     *
     * @param font the font.
     */
    public void setFont(Font font) {
        // Kept here as well because analyseLegend and draw set it on g2 themselves.
        this.font = font;
        super.setFont(font);

    }

}
