/*
 * Places text labels next to map points without overlap, using a bitmap of used pixels the size of
 * the projection. paint first marks the icon box of each visible label, then tries vertical shifts
 * in the order 0, 0, 1, -1 up to 14, -14. A label is drawn at the first shift where its text box
 * is clear; it is then marked used and skipped by later passes. Text bounds are cached per label
 * index in labelExtents and per string in fontMetricsCache. projectionChanged must run before
 * paint.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.SwingUtils;

public class LocationLabelLayer extends Layer implements LayerPainter {
	/**
	 * One bit per screen pixel, row-major: pixel (x, y) is bit y * bitmapWidth + x.
	 */
	private BitSet pixelUsed = new BitSet(0);
	private int bitmapWidth = 0;

	private Projection projection = null;
	private FontMetrics fontMetrics = null;
	private Map<String, Rectangle2D> fontMetricsCache = new HashMap<String, Rectangle2D>();

	private static class LocationLabel {
		String text = null;
		float lat = Float.NaN;
		float lon = Float.NaN;
		int x = 0;
		int y = 0;
		int iconWidth = 0;
		int iconHeight = 0;
		boolean visible = true;
	}

	private ArrayList labels = new ArrayList();
	/**
	 * Bounds cache indexed by label position, valid only while the label list is unchanged, which
	 * is why clear nulls it.
	 */
	private Rectangle2D[] labelExtents = new Rectangle2D[0];
	private Color backgroundRgb = new Color(255, 255, 255, 120);

	public void clear() {
		Arrays.fill(this.labelExtents, 0, Math.min(this.labelExtents.length, this.labels.size()), null);
		this.labels.clear();
	}

	public void addLabel(String text, GeoPoint geoPoint, int iconWidth, int iconHeight) {
		addLabel(text, (float) geoPoint.getLatitude(), (float) geoPoint.getLongitude(), iconWidth, iconHeight);
	}

	public void addLabel(String text, float latitude, float longitude, int iconWidth, int iconHeight) {
		LocationLabel label = new LocationLabel();
		label.text = text;
		label.lat = latitude;
		label.lon = longitude;
		label.iconWidth = iconWidth;
		label.iconHeight = iconHeight;
		labels.add(label);
	}

	public void projectionChanged(ProjectionEvent ev) {
		projection = ev.getProjection();
	}

	public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
		if (!drawLines) return;
		if (labels.size() == 0) return;

		int size = projection.getWidth() * projection.getHeight();
		if (pixelUsed.size() != size) pixelUsed = new BitSet(size);

		// Initialiseer de bitmap en de fontMetrics
		bitmapWidth = projection.getWidth();
		g.setFont(SwingUtils.DEFAULT_FONT);
		fontMetrics = g.getFontMetrics();
		// Starts each paint with no pixel used, so nothing placed in an earlier paint blocks
		// labels.
		pixelUsed.clear();

		// Bepaal waar de labels staan en of ze in beeld vallen. Alle
		// afmetingen van de labels zullen daarna bekend zijn waardoor
		// bepaald kan worden wat de clean/dirty status is van de
		// verschillende plaatsingsopties
		Point point = new Point();
		for (int i = 0, n = labels.size(); i < n; i++) {
			LocationLabel label = (LocationLabel) labels.get(i);
			// Also serves as "still to be placed": a label with null or empty text is never
			// placed.
			label.visible = false;
			if (label.text != null && label.text.length() != 0) {
				projection.forward(label.lat, label.lon, point);
				label.x = point.x;
				label.y = point.y;
				label.visible = isPointInVisibleArea(point);

				if (label.visible) {
					// The icon box gets one pixel of margin on each side: a 16x16 icon at (100,
					// 100) marks an 18x18 box from (91, 91) to (108, 108).
					int w = label.iconWidth + 2;
					int h = label.iconHeight + 2;
					markPixelsUsed(label.x - w / 2, label.y - h / 2, w, h);
				}
			}
		}
		// Probeer de labels te plaatsen met een verticale verschuiving van maximaal 14 pixels
		for (int i = 0; i < 15; i++) {
			paintLabels(g, i);
			paintLabels(g, -i);
		}
	}

	private void paintLabels(Graphics g, int yShift) {
		SwingUtils.setDefaultTextRenderingHints(g);

		if (labels.size() > labelExtents.length) labelExtents = new Rectangle2D[labels.size()];

		for (int i = 0, n = labels.size(); i < n; i++) {
			LocationLabel label = (LocationLabel) labels.get(i);
			if (label.visible) {
				Rectangle2D stringBounds = labelExtents[i];
				if (stringBounds == null) {
					stringBounds = getFontMetrics(g, label.text);
					labelExtents[i] = stringBounds;
				}
				int textWidth = (int) stringBounds.getWidth();
				int textHeight = (int) stringBounds.getHeight();

				// Text starts two pixels right of the icon's right edge: x 100 with a 16-pixel
				// icon gives 110.
				int textX = label.x + label.iconWidth / 2 + 2;
				// Centres the text on the point's y using the font height, then applies this
				// pass's shift.
				int textY = label.y - fontMetrics.getHeight() / 2 + yShift;

				if (isAreaClear(textX, textY, textWidth, textHeight)) {
					markPixelsUsed(textX, textY, textWidth, textHeight);
					g.setColor(backgroundRgb);
					g.fillRect(textX, textY, textWidth, textHeight);

					g.setColor(Color.BLACK);
					// The baseline sits the maximum descent above the bottom of the box, so
					// descenders stay inside the filled background.
					g.drawString(label.text, textX, textY + textHeight - fontMetrics.getMaxDescent());
					// Placed labels are marked invisible so the remaining shift passes skip them.
					label.visible = false;
				}
			}
		}
	}

	private Rectangle2D getFontMetrics(Graphics g, String text) {
		Rectangle2D res = fontMetricsCache.get(text);
		if (res != null) return res;
		// The cache is bounded by dropping every entry once it holds more than 10000 strings.
		if (fontMetricsCache.size() > 10000) fontMetricsCache.clear();
		res = fontMetrics.getStringBounds(text, g);
		fontMetricsCache.put(text, res);
		return res;
	}

	private boolean isAreaClear(int x, int y, int width, int height) {
		// Boxes even partly off screen are rejected, so a label never draws past the map's edge.
		if (x < 0) return false;
		if (y < 0) return false;
		if (x + width > bitmapWidth) return false;
		if (y + height > projection.getHeight()) return false;
		int i;
		// The bottom row is checked first; then the loop below scans the rows from y up to the one
		// above the bottom.
		i = (y + height - 1) * bitmapWidth + x;
		for (int j = 0; j < width; j++)
			if (pixelUsed.get(i++)) return false;

		i = y * bitmapWidth + x;
		for (int k = 0; k < height - 1; k++) {
			for (int j = 0; j < width; j++)
				if (pixelUsed.get(i++)) return false;
			// Moves from just past this row's box to the box's start on the next row: width 3 in a
			// 10-wide bitmap goes from index 14 back to 11, then to 21.
			i -= width;
			i += bitmapWidth;
		}
		return true;
	}

	private void markPixelsUsed(int x, int y, int width, int height) {
		// A box partly off screen is not marked at all, so an icon near the edge does not block
		// labels.
		if (x < 0) return;
		if (y < 0) return;
		if (x + width > bitmapWidth) return;
		if (y + height > projection.getHeight()) return;

		int i = y * bitmapWidth + x;
		for (int k = 0; k < height; k++) {
			pixelUsed.set(i, i + width);
			i += bitmapWidth;
		}
	}

	private boolean isPointInVisibleArea(Point point) {
		int x = point.x;
		int y = point.y;

		if (x < 0) return false;
		if (x >= projection.getWidth()) return false;
		if (y < 0) return false;
		if (y >= projection.getHeight()) return false;
		return true;
	}

	public void paint(Graphics g) {
	}

	public void paintImmediately(int x, int y, int w, int h) {
	}
}
