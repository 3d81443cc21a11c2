/*
 * Forwards row selections in the tabular config file table to map highlighting. Once a selection
 * settles, each selected view row is mapped to its model row. If the owning display has a shape
 * layer and reports that a highlight is due, that row is passed to every open display that
 * consumes shape layer highlights, and to the explorer frame when it is a FewsExplorer.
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

public class TabularConfigFileListSelectionListener implements ListSelectionListener {
	private final JTable table;
	private final TabularConfigFilesDisplay tabularConfigFilesDisplay;
	private final FewsEnvironment environment;

	TabularConfigFileListSelectionListener(final JTable table, final TabularConfigFilesDisplay tabularConfigFilesDisplay, final FewsEnvironment environment) {
		this.table = table;
		this.tabularConfigFilesDisplay = tabularConfigFilesDisplay;
		this.environment = environment;
	}

	@Override
	public void valueChanged(final ListSelectionEvent e) {
		// Intermediate events fire while the user is still dragging, so highlighting runs only
		// once per finished selection.
		if (e.getValueIsAdjusting()) {
			return;
		}

		for (int selectedRow : table.getSelectedRows()) {
			if (tabularConfigFilesDisplay.getShapeResourceLayer() != null) {
				// The table may be sorted or filtered, so the view index is converted to the model
				// row, and that is the index the consumers receive.
				int selectedDataBaseRow = table.convertRowIndexToModel(selectedRow);
				// This is checked once per selected row. Right after a new shape layer is set, the
				// first call returns false, so with several selected rows only the first row goes
				// unhighlighted.
				if (tabularConfigFilesDisplay.isShapeLayerHighlightRequired()) {
					highlightSelection(tabularConfigFilesDisplay.getShapeResourceLayer(), selectedDataBaseRow);
				}
			}
		}
	}

	private void highlightSelection(final ShapeResourceLayer shapeResourceLayer, final int selectedDataBaseRow) {
		final List displays =  environment.getAllDisplays();
		for(int i = 0 ; i < displays.size(); i++) {
			if(displays.get(i) instanceof ShapeLayerHighlightConsumer) {
				((ShapeLayerHighlightConsumer)displays.get(i)).highlight(shapeResourceLayer, selectedDataBaseRow);
			}
		}
		if(environment.getExplorerFrame() instanceof FewsExplorer) {
			((FewsExplorer)environment.getExplorerFrame()).highlight(shapeResourceLayer, selectedDataBaseRow);
		}
	}
}
