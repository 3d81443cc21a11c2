package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Lets a function say whether it takes lookup tables, and give the location, two input parameter,
 * output parameter and qualifier ids for them; the tables arrive as TimeSeriesArray values.
 */
public interface LookupTableConsumer {

	boolean isConsumeLookupTable();
	void setLookupTables(TimeSeriesArray[] lookupTables) throws Exception;
	String getLookupLocationId();
	String getLookupInputParameterId1();
	String getLookupInputParameterId2();
	String getLookupOutputParameterId();
	String getLookupQualifierId();

}
