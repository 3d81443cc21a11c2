/*
 * Legend title that turns clicks on entries into selection events and double-clicks into color
 * edits. Each entry block it creates is mapped to its LegendItem, and a BlockContainerWrapper
 * around the item container finds the block under a point. Items marked selected from outside get
 * a bold font and blue text the next time their blocks are created. Clicks build a selection and
 * send it to the registered LegendChangeListeners; double-clicks open a color chooser for the
 * item's editable color and save the choice.
 */
package nl.ixvodex.libx.jfreechart;

import java.awt.Color;
import java.awt.Font;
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
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.block.Arrangement;
import org.jfree.chart.block.Block;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.LabelBlock;
import org.jfree.chart.title.LegendTitle;

public class LegendTitlePlus extends LegendTitle {
	/**
	 * Supplies the localized title of the color chooser.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ChartPanelPlus.class.getName(), Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);
	public static final Font SELECTED_ITEM_FONT = new Font("SansSerif", Font.BOLD, 12);
	/**
	 * Font for selected labels; setItemFont replaces it with a bold form of the new item font.
	 */
	public Font selectedItemFont = SELECTED_ITEM_FONT;
	public static final Paint SELECTED_ITEM_PAINT = Color.BLUE;

    /**
     * Set as this title's wrapper in both constructors and used to find the block at a click
     * point.
     */
    private BlockContainerWrapper legendTitleWrapper;
    /**
     * Filled by createLegendItemBlock and cleared on each fetch, so it holds only blocks of the
     * latest layout.
     */
    private HashMap<Block,LegendItem> storedLegendItems = new HashMap<Block, LegendItem>();
    private ArrayList<LegendChangeListener> listeners = new ArrayList<LegendChangeListener>();
    /**
     * Items to highlight; changed only by setLegendItemsSelected, never by clicks.
     */
    private LegendItem[] selectedItems;

    public LegendTitlePlus( final LegendItemSource source ) {
		super(source);
        legendTitleWrapper = new BlockContainerWrapper(getItemContainer());
        setWrapper(legendTitleWrapper);
	}

    public LegendTitlePlus( final LegendItemSource source,
                            final Arrangement hLayout,
                            final Arrangement vLayout ){
        super(source, hLayout, vLayout);
        legendTitleWrapper = new BlockContainerWrapper(getItemContainer());
        setWrapper(legendTitleWrapper);
    }

    /**
     * Clearing before the superclass fetch, which builds blocks through createLegendItemBlock,
     * drops entries for blocks no longer shown.
     */
    protected void fetchLegendItems() {
        storedLegendItems.clear();
        super.fetchLegendItems();
    }

    @Override
	public void setItemFont(Font font) {
		super.setItemFont(font);
		selectedItemFont = font.deriveFont(Font.BOLD);
	}

    /**
     * Points off any entry do nothing. With expandSelection and an existing selection, the clicked
     * item is added to the selected items; otherwise it is sent alone, and an item already
     * selected is not added twice.
     */
    protected void handleClick( final int x, final int y, boolean expandSelection) {
        final Point2D.Double point2D = new Point2D.Double( x, y );
        Block block = legendTitleWrapper.getBlock( point2D );
        if ( block == null ) {
            return;
        } else {
            LegendItem legendItem = storedLegendItems.get( block );
            if ( legendItem == null ) return;
            ArrayList<LegendItem> selection = new ArrayList<LegendItem>();
            if(expandSelection && selectedItems != null ) {
                selection.addAll( Arrays.asList(selectedItems) );
            }
            if( !selection.contains(legendItem) ) {
                selection.add( legendItem );
            }
            // The selection is only reported; highlighting follows when a listener calls
            // setLegendItemsSelected and the blocks are created again.
            notifiyLegendListeners( selection.toArray( new LegendItem[selection.size()]) );
        }
    }

    /**
     * Uses the first EditableColor among the item's line, fill and outline paints, in that order;
     * items with none are ignored.
     */
    protected void handleDoubleClick(final int x, final int y) {
        final Point2D.Double point2D = new Point2D.Double( x, y );
        Block block = legendTitleWrapper.getBlock( point2D );
        if ( block == null ) {
            return;
        } else {
            LegendItem legendItem = storedLegendItems.get( block );
            if ( legendItem == null ) return;
            EditableColor color = null;
            Paint paint;
            paint = legendItem.getLinePaint();
            if (paint instanceof EditableColor) {
                color = (EditableColor) paint;
            }
            else {
                paint = legendItem.getFillPaint();
                if (paint instanceof EditableColor) {
                    color = (EditableColor) paint;
                }
                else {
                    paint = legendItem.getOutlinePaint();
                    if (paint instanceof EditableColor) {
                        color = (EditableColor) paint;
                    }
                }
            }
            if ( color != null) {
    			// Cancelling the chooser returns null and leaves the color unchanged.
    			Color newColor = JColorChooser.showDialog(null, BUNDLE.getString("ChooseColor"), color.getInitialColor());
    			if (newColor == null) return;
    			// The chooser supplies only RGB, and the original alpha is kept; the EditableColor
    			// object is changed in place and then saved as a user setting for lines.
    			newColor = ColorUtils.createAlphaColor( newColor, color.getAlpha() );
    			color.setRGB(newColor.getRGB());
    			RemappingColorFactory.getInstance(RemappingColorFactory.Type.LINES).saveUserSettings(color);
            }
        }
    }

    /**
     * Listeners are called in the order they were added.
     */
    private void notifiyLegendListeners( final LegendItem[] legendItems ) {
        LegendChangeEvent changeEvent = new LegendChangeEvent( this, legendItems );
        for ( LegendChangeListener listener : listeners ) {
            listener.legendChanged( changeEvent );
        }
    }

    /**
     * An item is shown selected when both series index and series key match a selected item; every
     * new block is recorded for lookup, selected or not. The superclass block is cast to
     * BlockContainer.
     */
    protected Block createLegendItemBlock(final LegendItem item) {
    	BlockContainer block = (BlockContainer) super.createLegendItemBlock(item);
        if ( selectedItems != null ) {
            for ( LegendItem selectedItem : selectedItems ) {
                if ( item.getSeriesIndex() == selectedItem.getSeriesIndex() && item.getSeriesKey().equals(selectedItem.getSeriesKey())) {
                	setSelected(block);
                }
            }
        }
        storedLegendItems.put( block, item );
    	return block;
    }

    /**
     * A listener added twice is kept twice and notified twice.
     */
    public void addLegendChangeListener( final LegendChangeListener listener ) {
        listeners.add( listener );
    }

    public void removeLegendChangeListener( final LegendChangeListener listener ) {
        listeners.remove( listener );
    }

    public void setLegendItemsSelected( final LegendItem[] legendItems ) {
        selectedItems = legendItems;
    }

    /**
     * Expects the first child of the entry block to be a container; each label in it gets the
     * selected font and paint.
     */
    private void setSelected(BlockContainer block) {
        List list = ((BlockContainer)block.getBlocks().get( 0 )).getBlocks();
        for ( Object subBlock : list ) {
            if ( subBlock instanceof LabelBlock ) {
                LabelBlock labelBlock = (LabelBlock) subBlock;
                labelBlock.setFont( selectedItemFont );
                labelBlock.setPaint( SELECTED_ITEM_PAINT );
            }
        }
    }
}
