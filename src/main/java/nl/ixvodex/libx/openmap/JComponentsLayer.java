/*
 * Draws Swing components at map positions: add stores a component with a lat/lon anchor and a
 * pixel offset, and both paint methods project each anchor with the current projection, skip
 * anchors off screen and work at anchor plus offset. paint draws the component itself plus a black
 * line from the anchor to its centre, while paintIndexColors fills the component's bounds with the
 * color at the item's own index, so item i owns index i. projectionChanged must run before either
 * paint, and every pass over the items holds the list's lock.
 */
package nl.ixvodex.libx.openmap;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class JComponentsLayer extends Layer implements LayerPainter, IndexColorPainter {
	private Projection projection = null;

	private static class Item {
		float lat;
		float lon;
		int xOffSet;
		int yOffSet;
		JComponent component;
	}

	/**
	 * Guarded by its own monitor in add, clear and both paint methods, so items can be added while
	 * painting runs on another thread.
	 */
	private List<Item> items = new ArrayList<Item>();

	public void add(float lat, float lon, int xOffSet, int yOffSet, JComponent component) {
		Item item = new Item();
		item.lat = lat;
		item.lon = lon;
		item.xOffSet = xOffSet;
		item.yOffSet = yOffSet;
		item.component = component;
		synchronized (items) {
			items.add(item);
		}
	}

	public void clear() {
		synchronized (items) {
			items.clear();
		}
	}

	public void projectionChanged(ProjectionEvent event) {
		projection = event.getProjection();
	}

	public void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
		// Components are drawn only in the fill pass; the line pass draws nothing for this layer.
		if (!paintFills) {
			return;
		}

		Point point = new Point();
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				Item item = items.get(i);
				boolean anchored = forward(item, point);
				// An item without lat/lon is projected to (0, 0), which always passes this check,
				// so it is drawn at its raw offsets.
				if (isPointInVisibleArea(point)) {
					int dx = point.x + item.xOffSet;
					int dy = point.y + item.yOffSet;
					// draw line
					if (anchored) {
						Color oldColor = g.getColor();
						g.setColor(Color.BLACK);
						// Ends at the component's centre: anchor (100, 50), offset (10, -20) and a
						// 40x20 component give dx 110, dy 30 and an end point of (130, 40).
						g.drawLine(point.x, point.y, dx + (item.component.getWidth() / 2), dy + (item.component.getHeight() / 2));
						g.setColor(oldColor);
					}
					// The translation is undone right after painting so later items and callers
					// keep the original origin.
					g.translate(dx, dy);
					item.component.paint(g);
					g.translate(-dx, -dy);
				}
			}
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

	public void paintIndexColors(Graphics2D g, Color[] borderColors, Color[] fillColors) {
		Point point = new Point();
		synchronized (items) {
			int n = items.size();
			for (int i = 0; i < n; i++) {
				Item item = items.get(i);
				forward(item, point);
				if (isPointInVisibleArea(point)) {
					// Indexed by list position, so the color arrays must hold at least
					// items.size() entries.
					g.setColor(borderColors[i]);
					int dx = point.x + item.xOffSet;
					int dy = point.y + item.yOffSet;
					g.fillRect(dx, dy, item.component.getWidth(), item.component.getHeight());
					// Stops as soon as the painting thread is interrupted, leaving the remaining
					// items unfilled.
					if (Thread.currentThread().isInterrupted()) return;
				}
			}
		}
	}

	public int getIndexColorCount() {
		return this.items.size();
	}

	public int getIndexColorsVersion() {
		// Always 0, so the version never signals a change in the index colors.
		return 0;
	}

	@Override
	public void paint(Graphics g) {
	}

	public void paintImmediately(int x, int y, int w, int h) {
	}

	// (LegendBarLayer and ChartLayer pass double lat/lon): NaN lat/lon places the component at its
	// pixel offsets from the map's top-left corner, without a line
	public void add(double lat, double lon, int xOffSet, int yOffSet, JComponent component) {
		add((float) lat, (float) lon, xOffSet, yOffSet, component);
	}

	// The item's point on the map into point; false (point 0, 0) for an item without lat/lon
	private boolean forward(Item item, Point point) {
		// NaN in either coordinate marks a screen-placed item from the double add; no projection
		// is done for it.
		if (Float.isNaN(item.lat) || Float.isNaN(item.lon)) {
			point.setLocation(0, 0);
			return false;
		}
		projection.forward(item.lat, item.lon, point);
		return true;
	}
}
