/*
 * Static helpers for archive panels. They shorten a data set's file list into a one-line
 * description, strip simulated metadata records of data kinds not chosen for display, and compute
 * a column width that fits the four simulated data type names.
 */
package nl.ixvodex.fews.gui.plugin.event.panels;

import java.awt.FontMetrics;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.metadata.MetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.fews.gui.plugin.event.panels.dataset.ArchiveDataSetsTypes;

public final class ArchiveModuleUtils {
	private ArchiveModuleUtils() {}

	/**
	 * Skips files ending in metaData.xml or runInfo.xml and joins the remaining file names with
	 * ";". It stops once the text passes 100 characters, so the result can run somewhat over 100.
	 * Example: "/x/a.nc", "/x/metaData.xml", "/x/b.nc" gives "a.nc;b.nc"; an empty list gives "".
	 */
	public static String getDataSetDescription(ArrayList<String> filePathNames) {
		StringBuilder dataSetDescripton = new StringBuilder(10);
		int count = 0;
		for (int i = 0; i < filePathNames.size(); ++i) {
			String s = filePathNames.get(i);

			if (s.endsWith("metaData.xml") || s.endsWith("runInfo.xml"))
				continue;

			if (count > 0)
				dataSetDescripton.append(";");
			dataSetDescripton.append(new File(s).getName());

			count++;
			if (dataSetDescripton.length() > 100) {
				return dataSetDescripton.toString();
			}
		}
		return dataSetDescripton.toString();
	}


	public static List<MetaDataRecord> filterForSimulatedTypes(ArchiveDataSetsTypes dataSetDisplayTypes, List<MetaDataRecord> rs) {
		// A set of four types counts as all types selected, and the same list is returned
		// untouched.
		if( dataSetDisplayTypes.size() == 4)
			return rs;

		boolean right1 = dataSetDisplayTypes.contains(GeoNetworkMetaDataWrapper.MetaDataType.simulated_time_series);
		boolean right2 = dataSetDisplayTypes.contains(GeoNetworkMetaDataWrapper.MetaDataType.modifiers);
		boolean right3 = dataSetDisplayTypes.contains(GeoNetworkMetaDataWrapper.MetaDataType.states);
		boolean right4 = dataSetDisplayTypes.contains(GeoNetworkMetaDataWrapper.MetaDataType.reports);

		ArrayList<MetaDataRecord> result = new ArrayList<>(rs.size());

		// Every record must be a SimulatedMetaDataRecord. Unselected lists are cleared on the
		// caller's own record objects, and a record left with all four lists empty is dropped from
		// the result.
		for (MetaDataRecord metaDataRecord : rs) {
			SimulatedMetaDataRecord n = (SimulatedMetaDataRecord) metaDataRecord;

			if( !right1 )
				n.clearTimeSeriesList();

			if( !right2 )
				n.clearModifiersList();

			if( !right3 )
				n.clearStatesList();

			if( !right4 )
				n.clearReportsList();

			if( n.getNetcdfFiles().isEmpty() && n.getModifiers().isEmpty() && n.getStates().isEmpty() && n.getReports().isEmpty() )
				continue;

			result.add(n);
		}

		return result;
	}

	/**
	 * Measures the four type names joined by spaces and adds 20 pixels of padding.
	 */
	public static int getFirstColumnMaxWidth(FontMetrics fontMetrics) {
		String columnHeader1 = ArchiveDataSetsTypes.getName(GeoNetworkMetaDataWrapper.MetaDataType.simulated_time_series);
		String columnHeader2 = ArchiveDataSetsTypes.getName(GeoNetworkMetaDataWrapper.MetaDataType.modifiers);
		String columnHeader3 = ArchiveDataSetsTypes.getName(GeoNetworkMetaDataWrapper.MetaDataType.states);
		String columnHeader4 = ArchiveDataSetsTypes.getName(GeoNetworkMetaDataWrapper.MetaDataType.reports);
		return fontMetrics.stringWidth(columnHeader1 + " " + columnHeader2 + " " + columnHeader3 + " " + columnHeader4) + 20;
	}

}
