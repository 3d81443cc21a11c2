/*
 * JFreeChart legend that remembers which block was built for each legend item, so mouse clicks on
 * the legend can be mapped back to items. It keeps a selection of items, draws a frame in the
 * selected colour around matching items and tells listeners when a click changes the selection. A
 * double-click opens a colour chooser for an item's editable paint and saves the choice.
 * Rebuilding depends on order: fetchLegendItems empties the block map, then the superclass builds
 * the blocks anew through createLegendItemBlock, which fills the map again. arrange damps small
 * width changes so the legend does not jitter.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JColorChooser;

import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.libx.jfreechart.event.LegendChangeEvent;
import nl.ixvodex.libx.jfreechart.event.LegendChangeListener;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.block.Arrangement;
import org.jfree.chart.block.Block;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.LabelBlock;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.Size2D;

public class LegendTitlePlus extends LegendTitle {
    public static final Clasz<LegendTitlePlus> clasz = Clasz.get(LegendTitlePlus.class);
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ChartPanelPlus.class.getName(),
            Locale.getDefault(),
            Utf8EncodedPropertiesResourceLoader.INSTANCE);
    private Paint selectedLegendLabelPaint = Color.BLUE;
    private Paint legendLabelPaint = Color.BLACK;
    /**
     * Wraps the item container and is queried for the block under a point during hit testing.
     */
    private BlockContainerWrapper legendTitleWrapper;
    /**
     * Keys are the blocks returned by createLegendItemBlock; the map is rebuilt on every fetch.
     */
    private HashMap<Block, LegendItem> storedLegendItems = new HashMap<>();
    private ArrayList<LegendChangeListener> listeners = new ArrayList<>();
    /**
     * Kept non-null and free of null entries: setLegendItemsSelected rejects both, and handleClick
     * asserts the latter.
     */
    private LegendItem[] selectedItems = new LegendItem[0];
    private double minimumWidth = 0.0;

    public LegendTitlePlus(LegendItemSource source) {
        super(source);
        legendTitleWrapper = new BlockContainerWrapper(getItemContainer());
        setWrapper(legendTitleWrapper);
    }

    public LegendTitlePlus(LegendItemSource source, Arrangement hLayout, Arrangement vLayout) {
        super(source, hLayout, vLayout);
        legendTitleWrapper = new BlockContainerWrapper(getItemContainer());
        setWrapper(legendTitleWrapper);
    }

    public void setSelectedLegendLabelColor(Paint selectedLegendLabelPaint) {
        this.selectedLegendLabelPaint = selectedLegendLabelPaint;
    }

    public void setLegendLabelColor(Paint legendLabelPaint) {
        this.legendLabelPaint = legendLabelPaint;
    }

    /**
     * Clearing first keeps blocks from an earlier layout from still mapping to items.
     */
    protected void fetchLegendItems() {
        storedLegendItems.clear();
        super.fetchLegendItems();
    }

    /**
     * Returns null when no block is at the point or the block found is not an item block.
     */
    public LegendItem getLegendItemAtPoint(Point2D.Double p) {
        Block block = legendTitleWrapper.getBlock(p);
        if (block != null) {
            return storedLegendItems.get(block);
        } else {
            return null;
        }
    }

    /**
     * A ctrl-click toggles the item in the selection; a plain click selects only that item, or
     * clears the selection when it is already the sole selected series. Example: with {A}, a plain
     * click on A gives {}, on B gives {B}, and a ctrl-click on B gives {A, B}. Listeners are told
     * whenever an item is hit, and true means the click hit an item.
     */
    protected boolean handleClick(int x, int y, boolean ctrl) {
        Point2D.Double p = new Point2D.Double(x, y);
        Block block = legendTitleWrapper.getBlock(p);
        if (block == null) {
            return false;
        }
        LegendItem item = storedLegendItems.get(block);
        if (item == null) {
            return false;
        }

        if (ctrl) {
            List list = new ArrayList();
            list.addAll(Arrays.asList(selectedItems));
            // The toggle compares items with LegendItem.equals, while the plain-click check below
            // compares only series keys.
            if (list.contains(item)) {
                list.remove(item);
            } else {
                list.add(item);
            }
            selectedItems = (LegendItem[]) list.toArray(new LegendItem[list.size()]);
        } else {
            if (selectedItems.length == 1 && selectedItems[0].getSeriesKey().equals(item.getSeriesKey())) {
                selectedItems = new LegendItem[0];
            } else {
                selectedItems = new LegendItem[]{item};
            }
        }
        assert !ObjectArrayUtils.containsNull(selectedItems);
        notifiyLegendListeners(selectedItems);
        return true;
    }

    protected void handleDoubleClick(int x, int y) {
        Point2D.Double p = new Point2D.Double(x, y);
        Block block = legendTitleWrapper.getBlock(p);
        if (block == null) {
            return;
        }
        LegendItem item = storedLegendItems.get(block);
        if (item == null) {
            return;
        }
        // Line paint is tried first, then fill paint, then outline paint, and the first
        // EditableColor found is used; with none, the double-click does nothing.
        EditableColor color = null;
        Paint paint = item.getLinePaint();
        if (paint instanceof EditableColor)
            color = (EditableColor) paint;
        else {
            paint = item.getFillPaint();
            if (paint instanceof EditableColor)
                color = (EditableColor) paint;
            else {
                paint = item.getOutlinePaint();
                if (paint instanceof EditableColor)
                    color = (EditableColor) paint;
            }
        }
        if (color != null) {
            Color selectedColor = JColorChooser.showDialog(null, BUNDLE.getString("ChooseColor"), color.getInitialColor());
            // Cancelling the dialog returns null and leaves the colour unchanged.
            if (selectedColor == null) {
                return;
            }
            // The colour object is changed in place, keeping its alpha, so everything that shares
            // this EditableColor shows the new colour.
            color.setRGB(ColorUtils.createAlphaColor(selectedColor, color.getAlpha()).getRGB());
            RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).saveUserSettings(color);
        }
    }

    private void notifiyLegendListeners(LegendItem[] items) {
        LegendChangeEvent legendChangeEvent = new LegendChangeEvent(this, items);
        for (LegendChangeListener listener : listeners) {
            listener.legendChanged(legendChangeEvent);
        }
    }

    /**
     * A selected item matches only when both the series index and the series key are equal;
     * matching items get a one-pixel frame in selectedLegendLabelPaint.
     */
    protected Block createLegendItemBlock(LegendItem item) {
        BlockContainer result = (BlockContainer) super.createLegendItemBlock(item);
        for (LegendItem legendItem : selectedItems) {
            if (item.getSeriesIndex() == legendItem.getSeriesIndex() && legendItem.getSeriesKey().equals(item.getSeriesKey())) {
                result.setFrame(new LineBorder(selectedLegendLabelPaint, new BasicStroke(1.0f), new RectangleInsets()));
            }
            // Assumes the first child of the item block is a BlockContainer; any other block type
            // would throw a ClassCastException here.
            for (Object o : ((BlockContainer) result.getBlocks().get(0)).getBlocks()) {
                if (o instanceof LabelBlock) {
                    final LabelBlock block = (LabelBlock) o;
                    block.setPaint(legendLabelPaint);
                }
            }
        }
        // Registers the block for hit testing by getLegendItemAtPoint, handleClick and
        // handleDoubleClick.
        storedLegendItems.put(result, item);
        return result;
    }

    public void addLegendChangeListener(LegendChangeListener listener) {
        listeners.add(listener);
    }

    public void removeLegendChangeListener(LegendChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces the selection without notifying listeners and stores the caller's array itself, so
     * later changes to that array show up here.
     */
    public void setLegendItemsSelected(LegendItem[] legendItems) {
        if (legendItems == null) {
            throw new IllegalArgumentException("legendItems == null");
        }
        if (ObjectArrayUtils.containsNull(legendItems)) {
            throw new IllegalArgumentException("ObjectArrayUtils.containsNull(legendItems)");
        }
        this.selectedItems = legendItems;
    }

    /**
     * Returns the internal array rather than a copy.
     */
    public LegendItem[] getSelectedItems() {
        return selectedItems;
    }

    /**
     * A width change of more than 15 units, growing or shrinking, is adopted; a smaller increase
     * is adopted; a smaller decrease is ignored. Example: with minimumWidth 100, a width of 110
     * gives 110, 90 stays at 100, and 80 gives 80. The reported width is always minimumWidth.
     */
    public Size2D arrange(Graphics2D graphics2D, RectangleConstraint constraint) {
        Size2D size2D = super.arrange(graphics2D, constraint);
        if (Math.abs(size2D.width - minimumWidth) > 15) {
            minimumWidth = size2D.width;
        } else if (size2D.width > minimumWidth) {
            minimumWidth = size2D.width;
        }
        size2D.width = minimumWidth;
        return size2D;
    }

    public double getMinimumWidth() {
        return minimumWidth;
    }

    /**
     * The next arrange applies the 15-unit rule relative to the value set here.
     */
    public void setMinimumWidth(double minimumWidth) {
        this.minimumWidth = minimumWidth;
    }
}
