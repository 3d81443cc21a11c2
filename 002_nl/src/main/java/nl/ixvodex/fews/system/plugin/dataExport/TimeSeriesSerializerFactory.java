/*
 * Looks up a time-series serializer class by a short format id and returns a new instance of it.
 * The static block fills one shared map once, at class load, through register, which stores each
 * id in lower case. create lowercases the requested id the same way, so "GIN_Export" and
 * "gin_export" find the same entry. Each call returns a fresh serializer, or null when the id is
 * unknown.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.pi.EsriAsciiGridSerializer;
import nl.ixvodex.fews.pi.PiTimeSeriesServerSerializer;
import nl.ixvodex.timeseriesserializers.CsvDutchTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvDutchWithQualityTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvEnsembleTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvWithQualityTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvWithoutTimeZoneTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.HecDssTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.LhpSerializer;
import nl.ixvodex.timeseriesserializers.MenyanthesTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.MeteoAlarmCapXmlSerializer;
import nl.ixvodex.timeseriesserializers.MeteoAlarmSerializer;
import nl.ixvodex.timeseriesserializers.UMAquo2009TimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.WaterMlTimeSeriesSerializer;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

public class TimeSeriesSerializerFactory {
	/**
	 * Keys are always lower case. Values are classes rather than instances, so callers never share
	 * a serializer object through this map.
	 */
	private static final ConcurrentMap<String, Class<? extends Serializer<TimeSeriesContent>>> SERIALIZERS = new ConcurrentHashMap<String, Class<? extends Serializer<TimeSeriesContent>>>();

	static {
		// Ids are written here in mixed case, but only their lower-case form is stored. Two ids
		// that differ only in case would therefore land on the same key.
		register("asciigrid", EsriAsciiGridSerializer.class);
		register("grdc", GrdcTimeSeriesSerializer.class);
		register("GIN_Export", GINTimeSeriesSerializer.class);
		register("GINUpdate_Export", GINUpdateTimeSeriesSerializer.class);
		register("iBever", IbeverTimeSeriesSerializer.class);
		register("kwaliteit_csv", KwaliteitsCsvSerializer.class);
        register("ram", RamTimeSeriesSerializer.class);
        register("mam", MamTimeSeriesSerializer.class);
        register("dinotuf", DinoTufTimeSeriesSerializer.class);
		register("csvensemble", CsvEnsembleTimeSeriesSerializer.class);
		register("csvdutchwithquality", CsvDutchWithQualityTimeSeriesSerializer.class);
		register("csvwithquality", CsvWithQualityTimeSeriesSerializer.class);
		register("csvwithouttimezone", CsvWithoutTimeZoneTimeSeriesSerializer.class);
		register("csvdutch", CsvDutchTimeSeriesSerializer.class);
		register("csv", CsvTimeSeriesSerializer.class);
		register("generalCsv", GeneralCsvTimeSeriesSerializer.class);
		register("grid2shp", Grid2ShapeFileSerializer.class);
		register("menyanthes", MenyanthesTimeSeriesSerializer.class);
		register("LILA", LilaTimeSeriesSerializer.class);
		register("UM-Aquo-2009", UMAquo2009TimeSeriesSerializer.class);
		register("uvf", UvfTimeSeriesSerializer.class);
        register("lmw", LmwTimeSeriesServerSerializer.class);
        register("lmw_wnt", LmwMeasurementsTimeSeriesServerSerializer.class);
        register("noos_timeseries", NoosTimeSeriesSerializer.class);
        register("hhrr", HhrrTimeSeriesSerializer.class);
        register("DdscExport", DdscTimeSeriesSerializer.class);
        register("LHP", LhpSerializer.class);
        register("MeteoAlarm", MeteoAlarmSerializer.class);
		register("MeteoAlarmCap", MeteoAlarmCapXmlSerializer.class);
        register("HecDss", HecDssTimeSeriesSerializer.class);
        register("pi_server", PiTimeSeriesServerSerializer.class);
        register("wml2", WaterMlTimeSeriesSerializer.class);
	}

	/**
	 * The private constructor prevents instances; the class offers only static methods.
	 */
	private TimeSeriesSerializerFactory() {}

	/**
	 * Called only from the static block. The id is lowercased before storing so that it matches
	 * the lowercased lookup in create.
	 */
	private static void register(final String id, final Class<? extends Serializer<TimeSeriesContent>> serializerClass) {
		CollectionUtils.extend(SERIALIZERS, id.toLowerCase(), serializerClass);
	}

	/**
	 * The id must be non-null because it is lowercased before the lookup. newInstance needs an
	 * accessible no-argument constructor on the registered class. Its checked reflection
	 * exceptions are rethrown as RuntimeException, so callers need no checked-exception handling.
	 */
	public static Serializer<TimeSeriesContent> create(final String id) {
		Class<? extends Serializer<TimeSeriesContent>> handler = SERIALIZERS.get(id.toLowerCase());
		// An unknown id returns null instead of throwing, so callers must check the result.
		if (null == handler)
			return null;
		try {
			return handler.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
