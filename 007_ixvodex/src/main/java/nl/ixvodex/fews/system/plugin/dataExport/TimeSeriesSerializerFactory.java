/*
 * Keeps a fixed, case-insensitive registry from export format names to serializer classes and
 * builds a new serializer on request. The static block fills the registry when the class loads,
 * and register lowercases each name before storing it. create lowercases the requested name the
 * same way, so "GIN_Export", "gin_export" and "GIN_EXPORT" all find the same class. create returns
 * null for a name that is not registered and makes a fresh instance on every call.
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
import nl.ixvodex.timeseriesserializers.NoosTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.UMAquo2009TimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.WaterMlTimeSeriesSerializer;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

public class TimeSeriesSerializerFactory {

	/**
	 * Keys are always lowercase. The map is filled once during class initialisation and after that
	 * is only read, from create.
	 */
	private static final ConcurrentMap<String, Class<? extends Serializer<TimeSeriesContent>>> SERIALIZERS = new ConcurrentHashMap<String, Class<? extends Serializer<TimeSeriesContent>>>();

	static {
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
	 * No instances; all use goes through the static create method.
	 */
	private TimeSeriesSerializerFactory() {}

	/**
	 * Every key goes through toLowerCase here, which is what lets create match names
	 * case-insensitively. The entry is added through CollectionUtils.extend.
	 */
	private static void register(String name, Class<? extends Serializer<TimeSeriesContent>> serializerClass) {
		CollectionUtils.extend(SERIALIZERS, name.toLowerCase(), serializerClass);
	}

	public static Serializer<TimeSeriesContent> create(String name) {
		// Lowercasing must match register, or mixed-case names such as "LILA" would never be
		// found. A null name throws NullPointerException here.
		Class<? extends Serializer<TimeSeriesContent>> serializerClass = SERIALIZERS.get(name.toLowerCase());
		if (serializerClass == null) return null;

		try {
			// Reflection needs an accessible no-argument constructor. Each call returns a new
			// object, so callers never share serializer state.
			return serializerClass.newInstance();
		}
		catch (InstantiationException | IllegalAccessException e) {
			// Checked reflection failures are rethrown unchecked, so create declares no
			// exceptions.
			throw new RuntimeException(e);
		}
	}
}
