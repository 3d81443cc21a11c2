package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.TripleBox;

/**
 * A left click on the thumbnail of an ensemble member selects that member, in the panel and in
 * the grid display.
 */
final class SpatialThumbnailEnsembleMouseListener extends MouseAdapter
{
	private final SpatialThumbnailsPanel panel;
	private final GridDisplay gridDisplay;
	private final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast;

	SpatialThumbnailEnsembleMouseListener(final SpatialThumbnailsPanel panel, final GridDisplay gridDisplay,
										  final TripleBox<Long, TaskRunDescriptor, EnsembleMember> forecast)
	{
		this.panel = panel;
		this.gridDisplay = gridDisplay;
		this.forecast = forecast;
	}

	@Override
	public void mouseClicked(final MouseEvent e)
	{
		if (!SwingUtilities.isLeftMouseButton(e)) return;
		panel.setSelectedForecastTime(forecast);
		gridDisplay.setSelectedForecast(forecast);
	}
}
