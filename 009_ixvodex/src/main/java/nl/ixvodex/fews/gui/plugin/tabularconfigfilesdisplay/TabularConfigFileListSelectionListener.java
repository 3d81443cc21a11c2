/*
 * Forwards row selections in a Swing table to map highlighting. Once a selection change settles,
 * each selected view row is converted to its model row. That row goes, with the display's shape
 * layer, to every display that accepts shape highlights and to the explorer frame. Nothing is
 * highlighted while the display has no shape layer.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorer;
import nl.ixvodex.fews.gui.plugin.consumers.ShapeLayerHighlightConsumer;
import nl.ixvodex.geomap.ShapeResourceLayer;

public final class TabularConfigFileListSelectionListener implements ListSelectionListener {

    /**
     * Table whose selection this listener reacts to; its selected rows are read again on each
     * settled change.
     */
    private final JTable table;

    private final TabularConfigFilesDisplay tabularConfigFilesDisplay;
    private final FewsEnvironment environment;

    TabularConfigFileListSelectionListener(final JTable table, final TabularConfigFilesDisplay tabularConfigFilesDisplay,
                                           final FewsEnvironment environment) {
        this.table = table;
        this.tabularConfigFilesDisplay = tabularConfigFilesDisplay;
        this.environment = environment;
    }

    @Override
    public void valueChanged(final ListSelectionEvent event) {
        // Skips the intermediate events fired while the user is still dragging the selection, so
        // highlighting runs once per finished change.
        if (!event.getValueIsAdjusting()) {
            for (int i : table.getSelectedRows()) {
                if (tabularConfigFilesDisplay.getShapeResourceLayer() != null) {
                    // Sorting or filtering can reorder the view, so the view index is mapped back
                    // to the model row before it is passed on.
                    i = table.convertRowIndexToModel(i);
                    highlightSelection(tabularConfigFilesDisplay.getShapeResourceLayer(), i);
                }
            }
        }
    }

    /**
     * Sends one highlight to every display in the environment that implements the highlight
     * consumer interface, then to the explorer frame if it is a FewsExplorer; other displays and
     * frames are left alone.
     */
    private void highlightSelection(final ShapeResourceLayer shapeLayer, final int rowIndex) {
        final List allDisplays = environment.getAllDisplays();
        for (int i = 0; i < allDisplays.size(); i++) {
            final Object displayable = allDisplays.get(i);
            if (displayable instanceof ShapeLayerHighlightConsumer) {
                ((ShapeLayerHighlightConsumer) displayable).highlight(shapeLayer, rowIndex);
            }
        }

        if (environment.getExplorerFrame() instanceof FewsExplorer) {
            ((FewsExplorer) environment.getExplorerFrame()).highlight(shapeLayer, rowIndex);
        }
    }

}
