/*
 * Exports rating-curve tables for a list of locations into one PI tables file. The constructor
 * reads the export file name, the table type, optional level range parameters and the location
 * ids, expanding a location set through the general adapter's region config. run resolves each
 * location's rating curve period valid at the task's time zero. Table converters are written row
 * by row. Equation converters are sampled from the minimum to the maximum level in fixed steps.
 * Each table is named with the external location id from the export id map when there is one.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.EquationConversionComplexType;
import nl.ixvodex.fews.castor.ExportTableActivityComplexType;
import nl.ixvodex.fews.castor.ExportTableActivityComplexTypeChoice;
import nl.ixvodex.fews.pi.PiTablesWriter;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.util.converter.Converter;
import nl.ixvodex.fews.util.converter.EquationConverter;
import nl.ixvodex.fews.util.converter.TableConverter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

public class DeprecatedExportTablesActivity extends ExportActivity {
	private final String[] locationIds;
	private final String tableType;
	private final String exportFileName;
	/**
	 * Level range and step stay 0 when the config has no parameters; with those zeros the equation
	 * loop in run writes no records, because 0 < 0 fails.
	 */
	private float minLevel = 0f;
	private float maxLevel = 0f;
	private float step = 0f;


	public DeprecatedExportTablesActivity(ExportTableActivityComplexType activityConfig, GeneralAdapter generalAdapter) throws Exception {
		super(activityConfig.getDescription(), generalAdapter);
		this.exportFileName = activityConfig.getExportFile();
		this.locationIds = getLocationIds(activityConfig);
		this.tableType = activityConfig.getTableType().toString();
		EquationConversionComplexType parameters = activityConfig.getParameters();
		if (parameters != null) {
			this.maxLevel = parameters.getMaximumLevel();
			this.minLevel = parameters.getMinimumLevel();
			this.step = parameters.getStepSize();
		}
	}

	/**
	 * Runs inside the constructor after the super call, so getGeneralAdapter is already available
	 * for the location set lookup.
	 */
	private String[] getLocationIds(ExportTableActivityComplexType config) throws Exception {
		ExportTableActivityComplexTypeChoice choice = config.getExportTableActivityComplexTypeChoice();
		String[] res = choice.getLocationId();
		if (res != null && res.length > 0) return res; // only one location.
		String locationSetId = choice.getLocationSetId();
		assert(locationSetId != null);
		LocationSet locationSet = getGeneralAdapter().getRegionConfig().getLocationSets().get(locationSetId);
		if (locationSet == null) {
			throw new GeneralAdapterException("Can not find locationSet for id: " + locationSetId);
		}
		res = new String[locationSet.size()];
		// Set members are copied in index order, so the tables are written in that same order.
		for (int i=0; i<locationSet.size(); i++) {
			res[i] = (locationSet.get(i)).getId();
		}
		return res;
	}

	@Override
	public void run() throws Exception {
		File exportFile = getExportFile();
		getGeneralAdapter().ensureDirExists(exportFile.getParentFile());

		// Column names are shared by every record, and the two values of each record are written
		// under them in this order.
		String[] column = new String[] {"level", "flow"};
		GeneralAdapter generalAdapter = getGeneralAdapter();
		long timeZero = generalAdapter.getTaskRunDescriptor().getTime0();
		IdMap idMap = generalAdapter.getExportIdMap();

		PiTablesWriter writer = new PiTablesWriter(exportFile);
		try {

			for (String givenId : locationIds) {

				DeprecatedRatingCurveTransformation ratingCurve = generalAdapter.getRegionConfig().getDeprecatedRatingCurves().getUsingLocationId(givenId);

				// idMap from internal to external.
				InternalId internalId = new InternalId();
				ExternalIds externalIds = new ExternalIds();
				internalId.setParameter(null);
				internalId.setLocation(new Location(givenId));
				idMap.toExternal(internalId, externalIds);
				String locationId = givenId;
				if (!externalIds.isEmpty()) {
					locationId = externalIds.get(0).getLocationId();
				}

				// A location whose rating curve has no period valid at time zero is skipped
				// silently, and no table is written for it.
				Period currentPeriod = ratingCurve.getValidPeriodForTime(timeZero);
				if (currentPeriod != null) {

					Converter converter = ratingCurve.getConverter(currentPeriod);
					// The two type checks are independent; a converter that is neither kind
					// produces no table.
					if (converter instanceof TableConverter) {
						TableConverter tableConverter = (TableConverter) converter;
						writer.startTable(locationId);
						// table to piTable
						int n = tableConverter.getRows();
						for (int i = 0; i < n; i++) {
							// Column 0 of the table converter is written as level and column 1 as
							// flow.
							writer.writeRecord(column, tableConverter.getValue(i, 0), tableConverter.getValue(i, 1));
						}
						writer.endTable();
					}
					if (converter instanceof EquationConverter) {
						writer.startTable(locationId);
						// The half-step margin keeps the maximum level when float accumulation
						// lands slightly above it. For example, min 0, max 1 and step 0.25 give a
						// bound of 1.125 and levels 0, 0.25, 0.5, 0.75 and 1, which makes five
						// records.
						for (float level = minLevel; level < maxLevel + 0.5 * step; level += step) {
							float value = (float) converter.convert(level);
							writer.writeRecord(column, level, value);
						}
						writer.endTable();
					}
				}
			}

		} finally {
			// Closing in finally releases the file even when a location fails partway through.
			writer.close();
		}
	}

	@Override
	public File getExportFile() {
		return getGeneralAdapter().resolveExportFile(exportFileName);
	}

	@Override
	public FileType getExportFileType() {
		return FileType.TABLE;
	}

	@Override
	public boolean isRunEnsembleMemberLoopRequired() {
		// The ensemble member loop is needed only when the configured file name carries the
		// ensemble member index tag.
		return getGeneralAdapter().exportFileContainsEnsembleMemberIndexTag(exportFileName);
	}

	@Override
	public String toString() {
		List<Object> res = new ArrayList<Object>(4);
		res.add("ExportTableActivity:");
		res.add(tableType);
		res.add(getExportFile());
		res.add(super.toString());
		return TextUtils.join(res.toArray(), ' ');
	}

}
