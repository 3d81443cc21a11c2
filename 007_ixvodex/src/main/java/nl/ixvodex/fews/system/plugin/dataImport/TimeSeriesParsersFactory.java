/*
 * Maps import-format names to parser classes and hands out a new parser instance for a requested
 * name. A static initializer fills one shared map by calling register for each supported format.
 * register lowercases the name in a locale-independent way and refuses a second entry for the same
 * key, so a clash stops class initialization. create lowercases its argument the same way, looks
 * up the class and instantiates it through its no-argument constructor, returning null for names
 * that have no entry. Several names may point to one parser class, but each lowercased name is
 * registered at most once, and the map is never written after initialization.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.fews.pi.PiMapStackParser;
import nl.ixvodex.fews.pi.PiRatingCurveParser;
import nl.ixvodex.fews.pi.PiTableParser;
import nl.ixvodex.fews.pi.PiTimeSeriesModifierParser;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesServerParser;
import nl.ixvodex.fews.system.data.config.region.RegionConfigHistoricalEventsParser;
import nl.ixvodex.netcdf.CmemsNetcdfMapTimeSeriesServerParser;
import nl.ixvodex.netcdf.MatroosNetcdfGridTimeSeriesParser;
import nl.ixvodex.netcdf.MatroosNetcdfMapTimeSeriesServerParser;
import nl.ixvodex.netcdf.MatroosNetcdfScalarTimeSeriesParser;
import nl.ixvodex.netcdf.MatroosNetcdfSpectrumTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfGridDatasetTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfHydralabTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfTrackTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfVerticalProfileTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AhdTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AifsMLHazardTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AifsMLObservationsTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AifsMLTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AoClimateIndexTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AqualarmRestTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AqualarmTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.BC2000TimeSeriesParser;
import nl.ixvodex.timeseriesparsers.BayernTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.BfgTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.BilBipBsqTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.BrazilAnaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CEMIGGridTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CHCTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CS3xTidalSurgeTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CampbellTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CanadaWaterMlServerParser;
import nl.ixvodex.timeseriesparsers.CorpsFlowsheetTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CovademTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CroatianHFSResultsTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CyMonsTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.DataWareTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.DhiPresaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.DigitalDeltaTimeSeriesServerParser;
import nl.ixvodex.timeseriesparsers.DinoTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.DiverMonTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.ECTemperatureTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.EDStransmissionTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.EEXTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.EnviromonCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.EtaSmnTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.FocTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.GSMaPParser;
import nl.ixvodex.timeseriesparsers.GeneralCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.GeneralDatabaseParser;
import nl.ixvodex.timeseriesparsers.GermanSnowAsciiTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.GsodTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.HcsTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.HecDssTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.HessenTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.HidroInformaticaServerParser;
import nl.ixvodex.timeseriesparsers.HyFSAstroTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.HydamsXMLTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.HydroQuebecPRNTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.IDFTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.IJGKlepstandenTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.IdcTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.IdeamQTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.IdeamTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.IfkisTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.ImisTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.JTWCTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.LilaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.LmwHy3mTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.LmwKnmiCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.LmwLixheTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.LmwWallonieTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.LmwWeatherdataTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.LocationIdsHeaderCsvParser;
import nl.ixvodex.timeseriesparsers.MactaquacDischargeTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.MeiClimateIndexTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.MetOfficeWW3TimeSeriesParser;
import nl.ixvodex.timeseriesparsers.MeteoFranceAsciiTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.MisTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.MjoClimateIndexTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.Mm3pCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.MosaicRadarTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.NRWWiskiParser;
import nl.ixvodex.timeseriesparsers.NeaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.NimrodGridTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.NinoTniClimateIndexTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.NoosTimeSeriesMapSeriesParser;
import nl.ixvodex.timeseriesparsers.NoosTimeSeriesServerParser;
import nl.ixvodex.timeseriesparsers.NwsDataCardHindcastTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.NwsDataCardRatingCurveParser;
import nl.ixvodex.timeseriesparsers.NwsDataCardTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.ONSSynopticParser;
import nl.ixvodex.timeseriesparsers.ObserviewTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.OnsCptecEtaGridParser;
import nl.ixvodex.timeseriesparsers.PdoClimateIndexTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.PegelOnlineTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.QPFTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.RadolanTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.RotterdamPortServerParser;
import nl.ixvodex.timeseriesparsers.ShdExtendedLocationIdTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.ShdTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.SingaporeNeaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.SkyGeoTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.SsarrPrecipitationTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.SsarrTemperatureTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.SwanSpectrumTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.TaiwanCwbAsciiForecastParser;
import nl.ixvodex.timeseriesparsers.TaiwanCwbSeaWaveGridTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.TeleconnClimateIndexTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.TheissCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.TmxCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.TvaDailyWaterViewCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.TvaHourlyWaterViewCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.TvaKentuckyBarkleyTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.TvaTransactionTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UraTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayAnaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayDatawiseTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayDcTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayDherTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayEtaSmnTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayFdcTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayFundagroTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayHermesTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayHydroEstimatorTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayIniaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayInmetTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayPnaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguaySmnTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguaySupervisorTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayTeroTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UruguayTractebelTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UsgsTwisTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.UvfTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.VaisalaXMLTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.VqjaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.WQCSVTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.WW3SpectrumTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.WaterMlServerParser;
import nl.ixvodex.timeseriesparsers.WaterMlTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.WdtfTsoXmlTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.WdtfXmlTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.WiskiServiceTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.WiskiTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.WmoBufrAsciiTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.YacyretaImportServerParser;
import nl.ixvodex.timeseriesparsers.ZhiTianGridTimeSeriesParser;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Timeseries Parsers Factory
 */
public class TimeSeriesParsersFactory {

    /**
     * Keyed by the lowercased format name and valued by the parser class rather than an instance,
     * so create can build a fresh, unshared parser on each call. The bounded wildcard type lets
     * the compiler check at each register call that the class is a Parser over
     * TimeSeriesContentHandler, which is why create needs no cast. Entries are added only from the
     * static initializer, and after that the map is only read. Its putIfAbsent gives the atomic
     * check-and-insert that register relies on to detect duplicates.
     */
    private static final ConcurrentMap<String, Class<? extends Parser<TimeSeriesContentHandler>>> PARSERS = new ConcurrentHashMap<>();

    static {
        // Each call below adds one entry. The listed order has no effect on lookups because keys
        // are hashed, but it decides which call fails: if two names lowercase to the same key, the
        // later call throws. That exception escapes this initializer as
        // ExceptionInInitializerError, and every later use of the class fails with
        // NoClassDefFoundError. A new format therefore needs a name whose lowercased form, such as
        // "ahd" for "AHD", is not already present.
        register("AHD", AhdTimeSeriesParser.class);
        register("AifsML", AifsMLTimeSeriesParser.class);
        register("AifsMLHazard", AifsMLHazardTimeSeriesParser.class);
        register("AifsMLObservations", AifsMLObservationsTimeSeriesParser.class);
        register("Akvo", AkvoTimeSeriesServerParser.class);
        register("AoClimateIndex", AoClimateIndexTimeSeriesParser.class);
        register("Aqualarm", AqualarmTimeSeriesParser.class);
        register("AqualarmRest", AqualarmRestTimeSeriesParser.class);
        // ArcInfoAsciiGrid and AsciiGrid are separate keys ("arcinfoasciigrid" and "asciigrid")
        // bound to different grid parser classes, so the name a caller chooses decides which class
        // parses the file.
        register("ArcInfoAsciiGrid", EsriAsciiGridWithParameterAndTimeInFileNameParser.class);
        register("ARCWAT_DBF", ArcwatDbfTimeSeriesParser.class);
        register("AsciiGrid", EsriAsciiGridParser.class);
        register("AsciiGridWithOptionalFooterLines", EsriAsciiGridWithOptionalFooterLinesParser.class);
        register("Bayern", BayernTimeSeriesParser.class);
        register("BC2000", BC2000TimeSeriesParser.class);
        register("BFG", BfgTimeSeriesParser.class);
        // BIL and BILBIPBSQ differ after lowercasing ("bil" vs "bilbipbsq"), so both entries
        // coexist despite the shared prefix; keys are matched whole, never by prefix.
        register("BIL", BilWithTimFileParser.class);
        register("BILBIPBSQ", BilBipBsqTimeSeriesParser.class);
        register("BrazilAna", BrazilAnaTimeSeriesParser.class);
        register("CanadaMeteo", CanadaWaterMlServerParser.class);
        register("Campbell", CampbellTimeSeriesParser.class);
        register("CEMIG", CEMIGGridTimeSeriesParser.class);
        register("CERF", CerfTimeSeriesGridParser.class);
        register("CHC", CHCTimeSeriesParser.class);
        register("Cmems", CmemsNetcdfMapTimeSeriesServerParser.class);
        register("CorpsFlowsheet", CorpsFlowsheetTimeSeriesParser.class);
        register("COSMO7_COR", Cosmo7corTimeSeriesParser.class);
        register("Covadem", CovademTimeSeriesParser.class);
        register("CroatianHFSResults", CroatianHFSResultsTimeSeriesParser.class);
        register("CS3xTidalSurge", CS3xTidalSurgeTimeSeriesParser.class);
        // The key here is "csv". A later registration of any other spelling, such as "Csv", would
        // collide with it and abort initialization, whereas "generalCsv" and "TmxCsv" are distinct
        // keys.
        register("CSV", CsvTimeSeriesParser.class);
        register("CyMons", CyMonsTimeSeriesParser.class);
        register("Database", GeneralDatabaseParser.class);
        register("DataWare", DataWareTimeSeriesParser.class);
        register("DDSC", DdscTimeSeriesServerParser.class);
        register("Delft3DFlow", Delft3DFlowTimeSeriesParser.class);
        register("DHI_PRESA", DhiPresaTimeSeriesParser.class);
        // The fully qualified name refers to a class in this factory's own package; qualifying it
        // does not change which class is registered.
        register("DHILAWRArcInfoAsciiGrid", nl.ixvodex.fews.system.plugin.dataImport.DhiLawrArcInfoAsciiGridTimeSeriesParser.class);
        register("DigitalDelta", DigitalDeltaTimeSeriesServerParser.class);
        register("DINO", DinoTimeSeriesParser.class);
        // Lowercased to "dinoservice", which differs from the "dino" key of the entry above, so
        // the two names reach different parser classes.
        register("dinoservice", DinoServiceTimeSeriesParser.class);
        register("DiverMon", DiverMonTimeSeriesParser.class);
        register("DXOFFLINE", DxOfflineTimeSeriesParser.class);
        register("DXONLINE", DxOnlineTimeSeriesParser.class);
        register("EA", EaTimeSeriesParser.class);
        register("EasyQ", EasyQTimeSeriesParser.class);
        register("ECTemperature", ECTemperatureTimeSeriesParser.class);
        register("EDStransmission", EDStransmissionTimeSeriesParser.class);
        register("EEX", EEXTimeSeriesParser.class);
        register("EKSW", EkswTimeSeriesParser.class);
        register("EKSW2005", Eksw2005TimeSeriesParser.class);
        register("EnviromonCsv", EnviromonCsvTimeSeriesParser.class);
        register("Era15", Era15TimeSeriesParser.class);
        register("EtaSmn", EtaSmnTimeSeriesParser.class);
        register("EVN", EvnTimeSeriesParser.class);
        register("FewsDatabase", nl.ixvodex.fews.system.plugin.dataImport.FewsDatabaseTimeSeriesParser.class);
        register("FOC", FocTimeSeriesParser.class);
        // FOCnew reuses the class registered for FOC. Duplicate detection looks only at keys, so
        // one class may sit behind several names, and create still returns a separate instance on
        // every call.
        register("FOCnew", FocTimeSeriesParser.class);
        register("generalCsv", GeneralCsvTimeSeriesParser.class);
        register("GermanSnow", GermanSnowAsciiTimeSeriesParser.class);
        register("GHD", GhdTimeSeriesParser.class);
        register("GrayscaleImage", GrayscaleImageTimeSeriesParser.class);
        register("GSMaP", GSMaPParser.class);
        register("GSOD", GsodTimeSeriesParser.class);
        register("HCS", HcsTimeSeriesParser.class);
        register("HecDss", HecDssTimeSeriesParser.class);
        register("Hessen", HessenTimeSeriesParser.class);
        register("HHRR", HhrrTimeSeriesParser.class);
        register("HidroInformatica", HidroInformaticaServerParser.class);
        register("Hims", HimsTimeSeriesParser.class);
        // This class comes from the region configuration package; it can be registered here only
        // because it meets the same Parser over TimeSeriesContentHandler bound that register's
        // parameter type enforces.
        register("historicalEventsXML", RegionConfigHistoricalEventsParser.class);
        register("HVZ-LILA", LilaTimeSeriesParser.class);
        // Lowercasing changes only letters; hyphens and other punctuation stay, so the lookup key
        // is "hydams-xml" and a caller must supply the hyphen.
        register("HYDAMS-XML", HydamsXMLTimeSeriesParser.class);
        register("Hydris", HydrisTimeSeriesParser.class);
        register("HydroQuebecPRN", HydroQuebecPRNTimeSeriesParser.class);
        register("HyFSAstro", HyFSAstroTimeSeriesParser.class);
        register("HYMOSASCII", HymosAsciiTimeSeriesParser.class);
        register("IDEAM", IdeamTimeSeriesParser.class);
        register("IDEAMQ", IdeamQTimeSeriesParser.class);
        register("IFKIS", IfkisTimeSeriesParser.class);
        register("IJGKlepstanden", IJGKlepstandenTimeSeriesParser.class);
        register("IMIS", ImisTimeSeriesParser.class);
        register("IModIDF", IDFTimeSeriesParser.class);
        register("IOCSeaLevelMonitoring", IOCSeaLevelMonitoringTimeSeriesParser.class);
        register("IP1", IP1TimeSeriesParser.class);
        register("JTWC", JTWCTimeSeriesParser.class);
        // The lookup name and the class name differ here: create("Keller") yields an
        // IdcTimeSeriesParser instance.
        register("keller", IdcTimeSeriesParser.class);
        register("KNMI", KnmiTimeSeriesParser.class);
        register("knmicsv", KnmiCsvTimeSeriesParser.class);
        register("KnmiEps", KnmiEpsTimeSeriesParser.class);
        // knmiEvp (key "knmievp") shares its class with knmicsv above; only the keys must be
        // unique.
        register("knmiEvp", KnmiCsvTimeSeriesParser.class);
        register("knmiIris", KnmiIrisTimeSeriesParser.class);
        register("knmiSynops", KnmiSynopsTimeSeriesParser.class);
        register("KnmiWAQUA-TS", KnmiWaquaTimeSeriesParser.class);
        // LILA and HVZ-LILA above resolve to the same class under different keys.
        register("LILA", LilaTimeSeriesParser.class);
        register("LMW", LmwTimeSeriesServerParser.class);
        register("LmwHy3m", LmwHy3mTimeSeriesParser.class);
        register("LmwKnmiCsv", LmwKnmiCsvTimeSeriesParser.class);
        register("LmwLixhe", LmwLixheTimeSeriesParser.class);
        register("LmwUkmo", LmwUkmoTimeSeriesParser.class);
        register("LmwWallonie", LmwWallonieTimeSeriesParser.class);
        register("LmwWeatherdata", LmwWeatherdataTimeSeriesParser.class);
        register("LocationsIdsHeaderCsv", LocationIdsHeaderCsvParser.class);
        register("LUBW", LubwTimeSeriesParser.class);
        register("MactaquacDischarge", MactaquacDischargeTimeSeriesParser.class);
        // This key is already lowercase, so toLowerCase leaves it unchanged when stored. Callers
        // may still pass any case, e.g. "MATROOS_NETCDF-CF_GRID", because create lowercases too.
        register("matroos_netcdf-cf_grid", MatroosNetcdfGridTimeSeriesParser.class);
        register("matroos_netcdf-cf_timeseries", MatroosNetcdfScalarTimeSeriesParser.class);
        register("matroos_netcdfmapseries", MatroosNetcdfMapTimeSeriesServerParser.class);
        register("matroos_netcdfspectrumseries", MatroosNetcdfSpectrumTimeSeriesParser.class);
        register("McIDASArea", McIdasAreaParser.class);
        register("MeiClimateIndex", MeiClimateIndexTimeSeriesParser.class);
        register("MeteoFranceAscii", MeteoFranceAsciiTimeSeriesParser.class);
        register("MetOfficeWW3", MetOfficeWW3TimeSeriesParser.class);
        register("Mis", MisTimeSeriesParser.class);
        register("MjoClimateIndex", MjoClimateIndexTimeSeriesParser.class);
        register("Mm3pCsv", Mm3pCsvTimeSeriesParser.class);
        register("Modifier", PiTimeSeriesModifierParser.class);
        register("ModisSca", ModisScaTimeSeriesParser.class);
        register("Mosaic", MosaicRadarTimeSeriesParser.class);
        register("Msw", MswTimeSeriesParser.class);
        register("NEA", NeaTimeSeriesParser.class);
        register("NetCdfGridDataset", NetcdfGridDatasetTimeSeriesParser.class);
        register("NetcdfHydralab", NetcdfHydralabTimeSeriesParser.class);
        register("NETCDF-CF_TRAJECTORY", NetcdfTrackTimeSeriesParser.class);
        register("NetcdfVerticalProfile", NetcdfVerticalProfileTimeSeriesParser.class);
        register("Nimrod", NimrodGridTimeSeriesParser.class);
        register("NinoClimateIndex", NinoTniClimateIndexTimeSeriesParser.class);
        register("noaa_global_forecast_system", nl.ixvodex.fews.system.plugin.dataImport.NoaaGlobalForecastTimeSeriesParser.class);
        register("noaa_satellite_rainfall_estimate", NoaaSatelliteRainfallEstimateTimeSeriesParser.class);
        register("noos_mapseries", NoosTimeSeriesMapSeriesParser.class);
        register("noos_timeseries", NoosTimeSeriesServerParser.class);
        register("noos_1dmapseries", NoosTimeSeries1dMapSeriesParser.class);
        register("NRWWiski", NRWWiskiParser.class);
        register("ntuquarter", NtuQuarterTimeSeriesParser.class);
        register("NTURAIN", NTURAINTimeSeriesParser.class);
        register("NWS-DATACARD", NwsDataCardTimeSeriesParser.class);
        register("NWS-DATACARD-HINDCAST", NwsDataCardHindcastTimeSeriesParser.class);
        register("NWS-DATACARD-RATING-CURVE", NwsDataCardRatingCurveParser.class);
        register("OBSERVIEW", ObserviewTimeSeriesParser.class);
        register("OFSDE", OfsdeTimeSeriesParser.class);
        register("OMC", OmcTimeSeriesParser.class);
        register("ONS-CPTEC_ETA", OnsCptecEtaGridParser.class);
        register("ONS-Synoptic", ONSSynopticParser.class);
        register("OSHDAsciiGrid", OshdAsciiGridParser.class);
        register("PdoClimateIndex", PdoClimateIndexTimeSeriesParser.class);
        register("PEGELONLINE", PegelOnlineTimeSeriesParser.class);
        // PI and pi_server are distinct keys ("pi" and "pi_server") bound to different classes, so
        // an underscore suffix creates a separate entry rather than a variant of the same one.
        register("PI", PiTimeSeriesParser.class);
        register("pi_server", PiTimeSeriesServerParser.class);
        register("pi_ratingcurves", PiRatingCurveParser.class);
        register("pi_tables", PiTableParser.class);
        register("piDiagnostics", PiDiagnosticsParser.class);
        register("piMapStack", PiMapStackParser.class);
        register("PMDSynoptic", PmdSynopticTimeSeriesParser.class);
        register("PMDTelemetric", PmdTelemetricTimeSeriesParser.class);
        register("QPF", QPFTimeSeriesParser.class);
        register("RADOLAN", RadolanTimeSeriesParser.class);
        register("RijnlandRTD", RijnlandRtdTimeSeriesParser.class);
        register("RotterdamPort", RotterdamPortServerParser.class);
        register("SENAMHI", SenamhiTimeSeriesServerParser.class);
        register("SHD", ShdTimeSeriesParser.class);
        register("SHD-extLoc", ShdExtendedLocationIdTimeSeriesParser.class);
        register("SHEF", ShefTimeSeriesParser.class);
        register("SingaporeLDS", SingaporeLDSParser.class);
        // SingaporeLDS and SingaporeNEA lowercase to "singaporelds" and "singaporenea", two
        // separate entries with different classes.
        register("SingaporeNEA", SingaporeNeaTimeSeriesParser.class);
        register("SkyGeo", SkyGeoTimeSeriesParser.class);
        register("SsarrPrecipitation", SsarrPrecipitationTimeSeriesParser.class);
        register("SsarrTemperature", SsarrTemperatureTimeSeriesParser.class);
        register("SSE", SseTimeSeriesParser.class);
        register("swan-spectrum", SwanSpectrumTimeSeriesParser.class);
        register("SWE", SweTimeSeriesParser.class);
        register("SwissRadar", SwissRadarTimeSeriesParser.class);
        register("Synop", SynopTimeSeriesParser.class);
        register("TAHMO", TahmoTimeSeriesServerParser.class);
        register("TaiwanRmoServer", TaiwanRmoTimeSeriesServerParser.class);
        register("TaiwanCwbAsciiForecast", TaiwanCwbAsciiForecastParser.class);
        register("TaiwanCwbSeaWave", TaiwanCwbSeaWaveGridTimeSeriesParser.class);
        register("TeleconnClimateIndex", TeleconnClimateIndexTimeSeriesParser.class);
        register("TheissCsv", TheissCsvTimeSeriesParser.class);
        register("TMSI", TmsiTimeSeriesParser.class);
        register("Tmx", TmxTimeSeriesParser.class);
        register("TmxCsv", TmxCsvTimeSeriesParser.class);
        // TniClimateIndex maps to the same class as NinoClimateIndex, so two distinct names
        // produce instances of one parser type.
        register("TniClimateIndex", NinoTniClimateIndexTimeSeriesParser.class);
        register("TTRR", TtrrTimeSeriesParser.class);
        register("TvaDailyWaterViewCsv", TvaDailyWaterViewCsvTimeSeriesParser.class);
        register("TvaHourlyWaterViewCsv", TvaHourlyWaterViewCsvTimeSeriesParser.class);
        register("TvaKentuckyBarkley", TvaKentuckyBarkleyTimeSeriesParser.class);
        register("TvaTransaction", TvaTransactionTimeSeriesParser.class);
        register("URA", UraTimeSeriesParser.class);
        register("UruguayAna", UruguayAnaTimeSeriesParser.class);
        register("UruguayDatawise", UruguayDatawiseTimeSeriesParser.class);
        register("UruguayDc", UruguayDcTimeSeriesParser.class);
        register("UruguayDher", UruguayDherTimeSeriesParser.class);
        register("UruguayEtaSmn", UruguayEtaSmnTimeSeriesParser.class);
        register("UruguayFdc", UruguayFdcTimeSeriesParser.class);
        register("UruguayFundagro", UruguayFundagroTimeSeriesParser.class);
        register("UruguayHermes", UruguayHermesTimeSeriesParser.class);
        register("UruguayHydroEstimator", UruguayHydroEstimatorTimeSeriesParser.class);
        register("UruguayInia", UruguayIniaTimeSeriesParser.class);
        register("UruguayInmet", UruguayInmetTimeSeriesParser.class);
        register("UruguayPna", UruguayPnaTimeSeriesParser.class);
        register("UruguaySmn", UruguaySmnTimeSeriesParser.class);
        register("UruguaySupervisor", UruguaySupervisorTimeSeriesParser.class);
        register("UruguayTero", UruguayTeroTimeSeriesParser.class);
        register("UruguayTractebel", UruguayTractebelTimeSeriesParser.class);
        register("UsgsTwis", UsgsTwisTimeSeriesParser.class);
        register("UVF", UvfTimeSeriesParser.class);
        register("VaisalaXML", VaisalaXMLTimeSeriesParser.class);
        register("Vigicrues_web", VigicruesTimeSeriesServerParser.class);
        register("Vigicrues_xml", VigicruesTimeSeriesParser.class);
        register("VQJA", VqjaTimeSeriesParser.class);
        register("WapdaTelemetric", WapdaTelemetricTimeSeriesParser.class);
        register("WaterqualityApp", WaterkwaliteitTimeSeriesServerParser.class);
        register("WdtfXml", WdtfXmlTimeSeriesParser.class);
        register("WdtfTsoXml", WdtfTsoXmlTimeSeriesParser.class);
        register("WIWB", WIWBApiServerParser.class);
        register("Wiski", WiskiTimeSeriesParser.class);
        register("WiskiService", WiskiServiceTimeSeriesParser.class);
        // wml2 and wml2_server are separate keys mapped to separate classes.
        register("wml2", WaterMlTimeSeriesParser.class);
        register("wml2_server", WaterMlServerParser.class);
        register("wmoBufr", WmoBufrTimeSeriesParser.class);
        register("wmoBufrAscii", WmoBufrAsciiTimeSeriesParser.class);
        register("WQCSV", WQCSVTimeSeriesParser.class);
        register("WRFGrads", WRFGradsTimeSeriesParser.class);
        register("WSCCCsv", WSCCCsvTimeSeriesParser.class);
        register("Wsd", WsdTimeSeriesParser.class);
        register("WW3Spectrum", WW3SpectrumTimeSeriesParser.class);
        register("YacyretaImport", YacyretaImportServerParser.class);
        // Last entry. When this initializer finishes without a duplicate, the map holds exactly
        // one entry per lowercased name listed above.
        register("ZhiTian", ZhiTianGridTimeSeriesParser.class);
    }

    /**
     * Private constructor: the class is used only through its static methods, and no instance can
     * be created from outside.
     */
    private TimeSeriesParsersFactory() {
    }

    /**
     * Adds one name-to-class mapping and rejects duplicates. putIfAbsent returns null only when
     * the key was absent and the class has just been stored. Otherwise it leaves the existing
     * mapping untouched and returns the earlier class, which sends control to the exception below.
     * A null name throws NullPointerException at toLowerCase before the map is touched.
     */
    private static void register(final String name, final Class<? extends Parser<TimeSeriesContentHandler>> parserClass) {
        // Locale.ROOT makes lowercasing independent of the default locale. Under a Turkish
        // default, for instance, "IDEAM" would lowercase with a dotless i and fail to match keys
        // produced under another locale; create uses the same locale for the same reason.
        if (PARSERS.putIfAbsent(name.toLowerCase(Locale.ROOT), parserClass) == null) {
            return;
        }
        // The message carries the name as written in this call. Registering "Csv" after "CSV"
        // would report "Parser for Csv already registered", while the map keeps the first class.
        throw new IllegalStateException("Parser for " + name + " already registered");
    }

    /**
     * Returns a new parser for a format name in any letter case, or null when no entry exists.
     * Each call builds a distinct instance, so callers do not share parser state across imports. A
     * null name throws NullPointerException instead of returning null.
     */
    public static Parser<TimeSeriesContentHandler> create(final String name) {
        // Uses the same lowercasing as register, so create("Pi_Server") and create("PI_SERVER")
        // both look up "pi_server". Surrounding whitespace is not trimmed, so " PI" finds nothing.
        final Class<? extends Parser<TimeSeriesContentHandler>> parserClass = PARSERS.get(name.toLowerCase(Locale.ROOT));
        if (parserClass == null) {
            // Null is the only signal for an unknown name; nothing is thrown, so the caller has to
            // check the result.
            return null;
        }
        try {
            // Class.newInstance calls the no-argument constructor, for example yielding a new
            // PiTimeSeriesParser for "pi". It also rethrows any exception the constructor itself
            // throws, checked ones included, without wrapping it.
            return parserClass.newInstance();
        } catch (final InstantiationException | IllegalAccessException e) {
            // InstantiationException (abstract class, interface or no no-argument constructor) and
            // IllegalAccessException (constructor not accessible) become an unchecked
            // RuntimeException that keeps the original as its cause. create therefore declares no
            // checked exceptions, and this failure stays distinct from the null returned for
            // unknown names.
            throw new RuntimeException(e);
        }
    }

}
