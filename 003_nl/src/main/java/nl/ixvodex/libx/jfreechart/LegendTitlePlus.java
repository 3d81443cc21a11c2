/*
 * A legend title that remembers which LegendItem each drawn block stands for, so that points can
 * be turned back into items. fetchLegendItems empties that map, and createLegendItemBlock refills
 * it while wrapping each item, adding a check box when checkedItems is set. A click changes the
 * single or multiple selection, or reports a check box hit, and passes a LegendChangeEvent to the
 * listeners. A double click opens a colour chooser on the item's first EditableColor. arrange
 * keeps the reported width from shrinking by small amounts.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;

import nl.ixvodex.fews.util.display.RemappingColorFactory;
import nl.ixvodex.libx.jfreechart.event.LegendChangeEvent;
import nl.ixvodex.libx.jfreechart.event.LegendChangeListener;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.block.Arrangement;
import org.jfree.chart.block.Block;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.LabelBlock;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.Size2D;

public class LegendTitlePlus extends LegendTitle {
    public static final Clasz<LegendTitlePlus> clasz = Clasz.get(LegendTitlePlus.class);
    /**
     * Frame colour for selected items.
     */
    private Paint selectedLegendLabelPaint = Color.BLUE;
    /**
     * Paint given to every label block when item blocks are built.
     */
    private Paint legendLabelPaint = Color.BLACK;
    private BlockContainerWrapper legendTitleWrapper;
    /**
     * Keyed by the outer container returned from createLegendItemBlock. It is rebuilt on every
     * fetch of legend items.
     */
    private HashMap<Block, LegendItem> storedLegendItems = new HashMap<Block, LegendItem>();
    private ArrayList<LegendChangeListener> listeners = new ArrayList<LegendChangeListener>();
    /**
     * Never null; null elements are rejected by setLegendItemsSelected.
     */
    private LegendItem[] selectedItems = new LegendItem[0];
    /**
     * Null means no check boxes are shown; otherwise it lists the items whose boxes are ticked.
     */
    private LegendItem[] checkedItems = null;
    /**
     * Width reported by arrange, which only shrinks when the measured width differs by more than
     * 15.
     */
    private double minimumWidth = 0;

    public LegendTitlePlus(LegendItemSource source) {
       super(source);
       // The item container is wrapped and installed as the title's wrapper, and hit tests on
       // points go through this wrapper.
       legendTitleWrapper = new BlockContainerWrapper(getItemContainer());
       setWrapper(legendTitleWrapper);
    }

    public LegendTitlePlus(LegendItemSource source, Arrangement hArrangement, Arrangement vArrangement) {
        super(source, hArrangement, vArrangement);
        legendTitleWrapper = new BlockContainerWrapper(getItemContainer());
        setWrapper(legendTitleWrapper);

    }

    public void setSelectedLegendLabelColor(Paint color) {
        this.selectedLegendLabelPaint = color;
    }

    public void setLegendLabelColor(Paint color) {
        this.legendLabelPaint = color;
    }

    @Override
    protected void fetchLegendItems() {
        // Clearing first keeps blocks from an earlier layout out of the map, since super
        // re-creates a block for every item.
        storedLegendItems.clear();
        super.fetchLegendItems();
    }

    public LegendItem getLegendItemAtPoint(final Point2D.Double point) {
        Block block = legendTitleWrapper.getBlock(point);
        if (block != null) {
            return storedLegendItems.get(block);
        }
        return null;
    }

    /**
     * Returns true when the point falls on an item. If check boxes are shown and x lies within a
     * check box width of the item's left edge, only that item is reported with isCheckBoxClicked
     * set, and the selection is unchanged. Example: left edge 100 and box width 21 make any x
     * below 121 a box hit.
     */
    protected boolean handleClick(int x, int y, boolean multiSelection) {
        Point2D.Double point = new Point2D.Double(x, y);
        Block block = legendTitleWrapper.getBlock(point);
        if (block == null) {
           return false;
        }
        LegendItem selectedLegendItem = storedLegendItems.get(block);
        if (selectedLegendItem == null) {
            return false;
        }
        // Let's check if the user clicked on a check box
        LegendItem[] selected = null;
        boolean isCheckBoxClicked = false;
        if (checkedItems != null) {
            Rectangle2D r = legendTitleWrapper.getRectangle(point);
            // A throwaway JCheckBox is created only to measure its preferred width.
            JCheckBox checkBox = new JCheckBox();
            double checkBoxWidth = checkBox.getPreferredSize().getWidth();
            if (x < r.getX() + checkBoxWidth) {
                isCheckBoxClicked = true;
                selected = new LegendItem[]{selectedLegendItem};
            } else {
                // When check boxes are shown, clicking the label of an unticked item is consumed
                // without any change or event.
                if (!contains(checkedItems, selectedLegendItem)) return true;
            }
        }
        if (!isCheckBoxClicked){
            // Multi-selection toggles the clicked item in or out of the current selection using
            // List equality, while single selection replaces the selection with that item.
            if (multiSelection) {
                List list = new ArrayList();
                list.addAll(Arrays.asList(selectedItems));
                if (list.contains(selectedLegendItem)) {
                    list.remove(selectedLegendItem);
                } else {
                    list.add(selectedLegendItem);
                }
                selected = (LegendItem[]) list.toArray(new LegendItem[list.size()]);
            } else {
                selected = new LegendItem[]{selectedLegendItem};
            }
            assert !ObjectArrayUtils.containsNull(selected);
            selectedItems = selected;
        }
        notifyLegendListeners(selected, isCheckBoxClicked);
        return true;
    }

    /**
     * A double click on a check box area is consumed and does nothing. Otherwise the colour tried
     * is the line paint first, then the fill paint, then the outline paint, and only an
     * EditableColor qualifies. True is returned even when none qualifies.
     */
    protected boolean handleDoubleClick(int x, int y) {
        Point2D.Double point = new Point2D.Double(x, y);
        Block block = legendTitleWrapper.getBlock(point);
        if (block == null) {
            return false;
        }
        LegendItem selectedLegendItem = storedLegendItems.get(block);
        if (selectedLegendItem == null) {
            return false;
        }
        if (checkedItems != null) {
            Rectangle2D r = legendTitleWrapper.getRectangle(point);
            JCheckBox checkBox = new JCheckBox();
            double checkBoxWidth = checkBox.getPreferredSize().getWidth();
            if (x < r.getX() + checkBoxWidth) {
                return true;
            }
        }

        // retrieve first available color
        EditableColor initialEditableColor = null;

        final Paint color1 = selectedLegendItem.getLinePaint();
        if (color1 instanceof EditableColor) {
            initialEditableColor = (EditableColor) color1;
        } else {
            final Paint color2 = selectedLegendItem.getFillPaint();
            if (color2 instanceof EditableColor) {
                initialEditableColor = (EditableColor) color2;
            } else {
                final Paint color3 = selectedLegendItem.getOutlinePaint();
                if (color3 instanceof EditableColor) {
                    initialEditableColor = (EditableColor) color3;
                }
            }
        }
        if (initialEditableColor != null) {
            // color chooser dialog to select color
            final Color newColor = JColorChooser.showDialog(
                    null,
                    Messages.get("ChooseColor"),
                    initialEditableColor.getInitialColor()
            );

            if (newColor == null) {
                return true; // canceled
            }

            // apply selected color
            initialEditableColor.setRGB(ColorUtils.createAlphaColor(newColor, initialEditableColor.getAlpha()).getRGB());
            // save custom color
            final RemappingColorFactory lineColorFactory = RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES);
            // The changed colour is stored through the line colour factory's user settings.
            lineColorFactory.saveUserSettings(initialEditableColor);
        }

        return true;
    }

    private void notifyLegendListeners(LegendItem[] selected,  boolean isCheckBoxClicked){
        LegendChangeEvent lce = new LegendChangeEvent(this, selected, isCheckBoxClicked);
        for (LegendChangeListener listener : listeners) {
            listener.legendChanged(lce);
        }
    }

    /**
     * This assumes the block built by super is a container whose first child is the label
     * container. Selected items get a 1 pixel frame, and every label is repainted. The result is
     * placed in a new border-arranged container, with a check box on its left when checkedItems is
     * set.
     */
    protected Block createLegendItemBlock(LegendItem item) {
        Block legendItemBlock = super.createLegendItemBlock(item);
        BlockContainer labelBlockContainer = (BlockContainer)((BlockContainer) legendItemBlock).getBlocks().get(0);

        if (contains(selectedItems,item)) {
            labelBlockContainer.setFrame(new LineBorder(selectedLegendLabelPaint, new BasicStroke(1f), new RectangleInsets()));
        }

        List blocks = labelBlockContainer.getBlocks();
        for (Object block : blocks) {
            if (block instanceof LabelBlock) {
                ((LabelBlock) block).setPaint(legendLabelPaint);
            }
        }

        BlockContainer blockContainer = new BlockContainer(new BorderArrangement());
        if (checkedItems != null) {
            CheckBoxBlock checkBoxBlock = new CheckBoxBlock(contains(checkedItems, item));
            blockContainer.add(checkBoxBlock, RectangleEdge.LEFT);
        }
        blockContainer.add(labelBlockContainer);
        // The outer container is the block that lookups by point must return.
        storedLegendItems.put(blockContainer, item);
        return blockContainer;
    }

    /**
     * Items match on series index and equal series key. Dataset index is not compared.
     */
    private static boolean contains(LegendItem[] items, LegendItem item1) {
        for (LegendItem item2 : items) {
            if (item1.getSeriesIndex() == item2.getSeriesIndex() && item2.getSeriesKey().equals(item1.getSeriesKey())) {
                return true;
            }
        }
        return false;
    }

    public void addLegendChangeListener(LegendChangeListener listener){
        listeners.add(listener);
    }

    public void removeLegendChangeListener(LegendChangeListener listener){
        listeners.remove(listener);
    }

    /**
     * selectedItem must be non-null with no null elements, while checkedItems may be null, which
     * turns check boxes off. No change event fires, so the new state shows when blocks are next
     * built.
     */
    public void setLegendItemsSelected(LegendItem[] selectedItem, LegendItem[] checkedItems) {
        Arguments.require.notNull(selectedItem)
                .notContainsNull(selectedItem)
                .nullable(checkedItems).notContainsNull(checkedItems);
        this.selectedItems = (LegendItem[])ObjectUtils.unsafe(selectedItem);
        this.checkedItems = (LegendItem[])ObjectUtils.unsafe(checkedItems);
    }

    public LegendItem[] getSelectedItems() {
        return selectedItems;
    }

    public static enum LegendLocation {
        VERTICAL_IN,
        HORIZONTAL,
        VERTICAL;
   }

    /**
     * Example with a minimum of 200: a measured 190 (difference 10) still reports 200; 180
     * (difference 20) resets it to 180; 205 raises it to 205. The returned Size2D is changed in
     * place.
     */
    public Size2D arrange(Graphics2D g2, RectangleConstraint constraint) {
        Size2D size = super.arrange(g2, constraint);
        if(Math.abs(size.width - minimumWidth) > 15) {
             minimumWidth = size.width;
        } else if(size.width > minimumWidth) {
            minimumWidth = size.width;
        }

        size.width = minimumWidth;
        return size;
    }

    public double getMinimumWidth() {
        return minimumWidth;
    }

    /**
     * Lets callers reset the width that arrange keeps.
     */
    public void setMinimumWidth(double minimumWidth) {
        this.minimumWidth = minimumWidth;
    }
}
