package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.TripleBox;

/**
 * A left click on a thumbnail of one of several forecasts selects its forecast row and its time,
 * in the panel and in the grid display.
 */
final class SpatialThumbnailExternalForecastMouseListener extends MouseAdapter
{
	private final SpatialThumbnailsPanel panel;
	private final GridDisplay gridDisplay;
	private final long thumbnailTime;
	private final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast;

	SpatialThumbnailExternalForecastMouseListener(final SpatialThumbnailsPanel panel, final GridDisplay gridDisplay,
												  final long thumbnailTime, final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast)
	{
		this.panel = panel;
		this.gridDisplay = gridDisplay;
		this.thumbnailTime = thumbnailTime;
		this.forecast = forecast;
	}

	@Override
	public void mouseClicked(final MouseEvent e)
	{
		if (!SwingUtilities.isLeftMouseButton(e)) return;
		panel.setSelectedForecastTime(forecast);
		gridDisplay.setSelectedForecast(forecast);
		gridDisplay.setSelectedTime(thumbnailTime);
	}
}
