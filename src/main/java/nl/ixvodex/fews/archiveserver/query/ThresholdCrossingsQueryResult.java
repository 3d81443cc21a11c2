/*
 * Pairs one ThresholdCrossing with the exported archive that holds it, as one serializable result
 * row; both fields start null and are set independently, with no check that the crossing belongs
 * to that archive.
 */
package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;

import nl.ixvodex.fews.archiveserver.model.ThresholdCrossing;

public class ThresholdCrossingsQueryResult implements Serializable {

	private static final long   serialVersionUID = -1398655535474054958L;

	private ExportedZipArchive  thresholdCrossingArchive;
	private ThresholdCrossing   thresholdCrossing;

	public ThresholdCrossing getThresholdCrossing() {
		return this.thresholdCrossing;
	}

	public ExportedZipArchive getThresholdCrossingArchive() {
		return this.thresholdCrossingArchive;
	}

	public void setThresholdCrossing(ThresholdCrossing thresholdCrossing) {
		this.thresholdCrossing = thresholdCrossing;
	}

	public void setThresholdCrossingArchive(ExportedZipArchive thresholdCrossingArchive) {
		this.thresholdCrossingArchive = thresholdCrossingArchive;
	}
}
