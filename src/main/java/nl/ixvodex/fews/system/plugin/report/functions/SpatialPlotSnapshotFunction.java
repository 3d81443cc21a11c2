/*
 * Expands to the snapshot file name that the template settings provider returns for the spatial
 * plot id given as the single argument. No further processing is done on that name.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import nl.ixvodex.fews.system.plugin.report.Template;

public class SpatialPlotSnapshotFunction extends AbstractFunction {

	public SpatialPlotSnapshotFunction(Template aTemplate) {
		super(aTemplate);
	}

	public String getKey() {
		return "SPATIAL_PLOT_SNAPSHOT";
	}

	public String parse(String[] args) throws Exception {
		String plotId = args[0];
		return template.getSettingsProvider().getSpatialPlotSnapshotFilename(plotId);
	}

	public int minArgCount() {
		return 1;
	}

	public int maxArgCount() {
		return 1;
	}

}
