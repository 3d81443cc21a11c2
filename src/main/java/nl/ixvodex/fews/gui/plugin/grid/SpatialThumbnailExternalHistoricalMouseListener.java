package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A left click on a thumbnail (no forecasts shown) selects its time in the grid display.
 */
final class SpatialThumbnailExternalHistoricalMouseListener extends MouseAdapter
{
	private final GridDisplay gridDisplay;
	private final long thumbnailTime;

	SpatialThumbnailExternalHistoricalMouseListener(final GridDisplay gridDisplay, final long thumbnailTime)
	{
		this.gridDisplay = gridDisplay;
		this.thumbnailTime = thumbnailTime;
	}

	@Override
	public void mouseClicked(final MouseEvent e)
	{
		if (!SwingUtilities.isLeftMouseButton(e)) return;
		gridDisplay.setSelectedTime(thumbnailTime);
	}
}
