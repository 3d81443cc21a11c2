/*
 * Builds a chain whose merge step changes, in place, the rating curves object that the check
 * command put into the context. The save command that follows then works on that same changed
 * object. All three steps share one context, and each catalog command is looked up when the chain
 * is constructed.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.RatingCurveComplexType;
import nl.ixvodex.fews.castor.RatingCurvesComplexType;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.ChainBase;
import org.apache.log4j.Logger;

/**
 * Chain of three steps: check the rating curves, merge the imported rating curves into them, then
 * save. An imported curve replaces the configured curve with the same rating curve id; curves with
 * a new id are added at the end. Files are merged in the order given, so a later file wins.
 */
public class ImportMultipleRatingCurvesCommand extends ChainBase implements CommandMetaData {

	private static final Logger log = Logger.getLogger(ImportMultipleRatingCurvesCommand.class);

	private final RatingCurvesComplexType[] importRatingCurvesArray;

	public ImportMultipleRatingCurvesCommand(final RatingCurvesComplexType[] importRatingCurvesArray, Catalog catalog) {
		if (importRatingCurvesArray == null) throw new IllegalArgumentException("importRatingCurvesArray == null");
		this.importRatingCurvesArray = importRatingCurvesArray;

		// The catalog key is the class's toString; a missing entry fails at construction, not
		// during execution.
		Command checkRatingCurvesCommand = catalog.getCommand(CheckRatingCurvesCommand.class.toString());
		if (checkRatingCurvesCommand == null) throw new IllegalStateException("CheckRatingCurvesCommand not available in Command Catalog");
		super.addCommand(checkRatingCurvesCommand);

		super.addCommand(new Command() {
			public boolean execute(Context context) throws Exception {
				RatingCurvesComplexType ratingCurves = (RatingCurvesComplexType) context.get(RatingCurvesComplexType.class);
				// Reached only when the check command left no rating curves in the context.
				if (ratingCurves == null) throw new IllegalStateException("Context should contain RatingCurvesComplexType.");
				for (RatingCurvesComplexType importRatingCurves : ImportMultipleRatingCurvesCommand.this.importRatingCurvesArray) {
					for (RatingCurveComplexType ratingCurve : importRatingCurves.getRatingCurve()) {
						// Looked up in the current, already merged list, so a curve added from an
						// earlier file is replaced by a later file. Example: configured A, B; file
						// 1 has B2 and C; file 2 has C2; the result is A, B2, C2.
						int index = indexOf(ratingCurves, ratingCurve.getRatingCurveId());
						if (index == -1) {
							if (log.isDebugEnabled()) log.debug("Adding rating curve with id: " + ratingCurve.getRatingCurveId());
							ratingCurves.addRatingCurve(ratingCurve);
						} else {
							if (log.isDebugEnabled()) log.debug("Replacing rating curve with id: " + ratingCurve.getRatingCurveId());
							// Keeps the replaced curve's position in the list.
							ratingCurves.setRatingCurve(index, ratingCurve);
						}
					}
				}
				return false;
			}
		});

		Command saveRatingCurvesCommand = catalog.getCommand(SaveRatingCurvesCommand.class.toString());
		if (saveRatingCurvesCommand == null) throw new IllegalStateException("SaveRatingCurvesCommand not available in Command Catalog");
		super.addCommand(saveRatingCurvesCommand);
	}

	private static int indexOf(RatingCurvesComplexType ratingCurves, String ratingCurveId) {
		// A curve without an id never matches and is always added, even when several have no id.
		if (ratingCurveId == null) return -1;
		for (int i = 0, n = ratingCurves.getRatingCurveCount(); i < n; i++) {
			// The first equal id wins, and the comparison is case-sensitive.
			if (ratingCurveId.equals(ratingCurves.getRatingCurve(i).getRatingCurveId())) return i;
		}
		return -1;
	}

	public boolean isVisible() {
		return true;
	}

	@Override
	public String toString() {
		int count = 0;
		// Counts every curve in the files, including those that will replace an existing curve.
		for (RatingCurvesComplexType importRatingCurves : importRatingCurvesArray) count += importRatingCurves.getRatingCurveCount();
		return "Import " + count + " rating curves from " + importRatingCurvesArray.length + " files";
	}
}
