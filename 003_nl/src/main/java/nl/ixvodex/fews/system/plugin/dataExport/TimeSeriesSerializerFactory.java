/*
 * Maps export format names to serializer classes and builds a fresh serializer for each request. A
 * static initializer fills a shared concurrent map once, at class load, through register, which
 * lowercases each name. create looks names up the same way, so matching ignores case. Unknown
 * names return null; known ones are instantiated reflectively, so each caller gets its own
 * serializer instance rather than a shared one.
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
import nl.ixvodex.timeseriesserializers.ItaipuPostForecastJsonSerializer;
import nl.ixvodex.timeseriesserializers.ItaipuPostObservedValidatedJsonSerializer;
import nl.ixvodex.timeseriesserializers.LhpSerializer;
import nl.ixvodex.timeseriesserializers.MenyanthesTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.MeteoAlarmCapXmlSerializer;
import nl.ixvodex.timeseriesserializers.MeteoAlarmSerializer;
import nl.ixvodex.timeseriesserializers.NoeWiskiTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.NoosTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.UMAquo2009TimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.WaterMlTimeSeriesSerializer;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

public class TimeSeriesSerializerFactory {
    /**
     * Keys are lowercased format names and values are classes, not instances, so no serializer
     * state is shared between exports; the concurrent map allows lookups from several threads once
     * the static initializer has run.
     */
    private static final ConcurrentMap<String, Class<? extends Serializer<TimeSeriesContent>>> SERIALIZERS
            = new ConcurrentHashMap<String, Class<? extends Serializer<TimeSeriesContent>>>();

    static {
        // Names are stored lowercased, e.g. 'GIN_Export' becomes 'gin_export', so two names that
        // differ only in case would share one key, with the outcome decided by
        // CollectionUtils.extend.
        register("asciigrid", EsriAsciiGridSerializer.class);
        register("correlationEventSets", CorrelationEventSetsSerializer.class);
        register("grdc", GrdcTimeSeriesSerializer.class);
        register("GIN_Export", GINTimeSeriesSerializer.class);
        register("GINUpdate_Export", GINUpdateTimeSeriesSerializer.class);
        register("iBever", IbeverTimeSeriesSerializer.class);
        register("itaipuForecast", ItaipuPostForecastJsonSerializer.class);
        register("itaipuObservedValidated", ItaipuPostObservedValidatedJsonSerializer.class);
        register("kwaliteit_csv", KwaliteitsCsvSerializer.class);
        register("ram", RamTimeSeriesSerializer.class);
        register("mam", MamTimeSeriesSerializer.class);
        register("dinotuf", DinoTufTimeSeriesSerializer.class);

        register("csvensemble", CsvEnsembleTimeSeriesSerializer.class);
        register("csvdutchwithquality", CsvDutchWithQualityTimeSeriesSerializer.class);
        register("csvwithquality", CsvWithQualityTimeSeriesSerializer.class);
        register("csvwithouttimezone", CsvWithoutTimeZoneTimeSeriesSerializer.class);
        register("csvdutch", CsvDutchTimeSeriesSerializer.class);
        // Keys must match exactly, so 'csv' does not also catch 'csvdutch' or 'csvwithquality',
        // and the order of these registrations has no effect on lookup.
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
        register("wiski_zrxp", NoeWiskiTimeSeriesSerializer.class);
        register("EA", EaTimeSeriesSerializer.class);
    }

    /**
     * Private constructor: the class is only used through its static methods.
     */
    private TimeSeriesSerializerFactory() {}

    private static void register(String name, Class<? extends Serializer<TimeSeriesContent>> serializerClass) {
        // Lowercasing here, and again in create, is what makes lookups case-insensitive;
        // String.toLowerCase() without arguments follows the default locale.
        CollectionUtils.extend(SERIALIZERS, name.toLowerCase(), serializerClass);
    }

    public static Serializer<TimeSeriesContent> create(String name) {
        // A null name throws NullPointerException at toLowerCase, before the lookup.
        Class<? extends Serializer<TimeSeriesContent>> clazz = SERIALIZERS.get(name.toLowerCase());
        if (clazz == null) {
            // Unknown names give null rather than an exception, so callers must check the result.
            return null;
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor on the registered
            // class; if it fails, the checked exception is rethrown unchecked.
            return clazz.newInstance();
        } catch (InstantiationException| IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
