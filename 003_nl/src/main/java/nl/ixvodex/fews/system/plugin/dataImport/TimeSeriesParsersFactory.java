/*
 * Maps case-insensitive import format names to parser classes and creates a new parser for a name
 * on request. The static block fills one shared, static registry exactly once, when the class is
 * initialised, by calling register for each name. register stores each name lowercased and rejects
 * a second registration of the same lowercased name. create lowercases its argument the same way,
 * finds the class and instantiates it through its no-argument constructor, so every call returns a
 * fresh parser. Several names deliberately share one parser class, and an unknown name yields null
 * rather than an exception.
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
import nl.ixvodex.fews.pi.PiTimeSeriesRESTServerParser;
import nl.ixvodex.fews.pi.PiTimeSeriesServerParser;
import nl.ixvodex.fews.system.data.config.region.RegionConfigHistoricalEventsParser;
import nl.ixvodex.netcdf.CanadaMeteoWCSServerParser;
import nl.ixvodex.netcdf.CmemsNetcdfMapTimeSeriesServerParser;
import nl.ixvodex.netcdf.HycomNetcdfTimeSeriesServerParser;
import nl.ixvodex.netcdf.MatroosNetcdfGridTimeSeriesParser;
import nl.ixvodex.netcdf.MatroosNetcdfMapTimeSeriesServerParser;
import nl.ixvodex.netcdf.MatroosNetcdfScalarTimeSeriesParser;
import nl.ixvodex.netcdf.MatroosNetcdfSpectrumTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfGridDatasetTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfHydralabTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfStorageLatestForecastGridTimeSeriesServerParser;
import nl.ixvodex.netcdf.NetcdfStorageLatestForecastScalarTimeSeriesServerParser;
import nl.ixvodex.netcdf.NetcdfTrackTimeSeriesParser;
import nl.ixvodex.netcdf.NetcdfVerticalProfileTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AhdTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AifsMLAreaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AifsMLHazardTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AifsMLObservationsTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AifsMLTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AoClimateIndexTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AqualarmRestTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.AqualarmTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.BC2000TimeSeriesParser;
import nl.ixvodex.timeseriesparsers.BMADayImportServerParser;
import nl.ixvodex.timeseriesparsers.BMALatestImportServerParser;
import nl.ixvodex.timeseriesparsers.BayernTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.BfgTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.BilBipBsqTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.BrazilAnaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.BshMarnetTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CEMIGGridTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CHCTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CS3xTidalSurgeTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CampbellTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CanadaDFOServerParser;
import nl.ixvodex.timeseriesparsers.CanadaWaterMlServerParser;
import nl.ixvodex.timeseriesparsers.CapAlertTimeSeriesServerParser;
import nl.ixvodex.timeseriesparsers.CapAlertUrlTimeSeriesServerParser;
import nl.ixvodex.timeseriesparsers.CorpsFlowsheetTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CovademTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CovademTrack2TimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CovademTrackTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CroatianHFSResultsTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.CyMonsTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.DataWareTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.DhiPresaTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.DigitalDeltaTimeSeriesServerParser;
import nl.ixvodex.timeseriesparsers.DinoTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.DiverMonTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.EARSSatelliteRainfallEstimateTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.EEXTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.EHDCCServerParser;
import nl.ixvodex.timeseriesparsers.ECTemperatureTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.EDSHydrothermalCsvParser;
import nl.ixvodex.timeseriesparsers.EDStransmissionTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.EnviromonCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.EtaSmnTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.FocTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.GSMaPParser;
import nl.ixvodex.timeseriesparsers.GeneralCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.GeneralDatabaseParser;
import nl.ixvodex.timeseriesparsers.GermanSnowAsciiTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.GradsTimeSeriesParser;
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
import nl.ixvodex.timeseriesparsers.ItaipuForecastServerParser;
import nl.ixvodex.timeseriesparsers.ItaipuJsonTimeSeriesServerParser;
import nl.ixvodex.timeseriesparsers.ItaipuRawDataServerParser;
import nl.ixvodex.timeseriesparsers.ItaipuScheduleServerParser;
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
import nl.ixvodex.timeseriesparsers.MeteoFranceAsciiTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.MetOfficeWW3TimeSeriesParser;
import nl.ixvodex.timeseriesparsers.MisTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.MjoClimateIndexTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.Mm3pCsvTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.MosaicRadarTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.MultiflexMeterServerParser;
import nl.ixvodex.timeseriesparsers.MunisenseServerParser;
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
import nl.ixvodex.timeseriesparsers.ONSWebServiceServerParser;
import nl.ixvodex.timeseriesparsers.ONSXmlServerParser;
import nl.ixvodex.timeseriesparsers.ObscapeImportServerParser;
import nl.ixvodex.timeseriesparsers.ObserviewTimeSeriesParser;
import nl.ixvodex.timeseriesparsers.OnsCptecEtaGridParser;
import nl.ixvodex.timeseriesparsers.OttawaRiverRegulationPlanningBoardSHTTimeSeriesParser;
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
import nl.ixvodex.timeseriesparsers.UkNeaBwqTimeseriesParser;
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
import nl.ixvodex.timeseriesparsers.UyAnaServerParser;
import nl.ixvodex.timeseriesparsers.UyDinaguaServerParser;
import nl.ixvodex.timeseriesparsers.UySaltoServerParser;
import nl.ixvodex.timeseriesparsers.UyUteConventionalServerParser;
import nl.ixvodex.timeseriesparsers.UyUteTelemetricServerParser;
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
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Static-only factory. The lookup table is fixed once class initialisation ends, because register
 * is private and only the static block calls it, so callers can only read it through create.
 */
public class TimeSeriesParsersFactory
{
	/**
	 * Keys are format names lowercased with Locale.ROOT, and values are parser classes rather than
	 * instances. A parser is therefore never shared between callers: create builds a new object
	 * from the stored class each time. The map is written only while the class initialises and is
	 * read concurrently afterwards through create.
	 */
	private static final ConcurrentMap<String, Class<? extends Parser<TimeSeriesContentHandler>>> PARSERS = new ConcurrentHashMap<>();

	/**
	 * Runs once, under the JVM's class-initialisation lock, before create can be reached. If any
	 * register call throws, initialisation fails and the class cannot be used at all. Registration
	 * order does not affect lookups; it only decides which of two clashing names is reported,
	 * namely the later one.
	 */
	static
	{
		// Every name in this block must be unique once lowercased. For example, adding
		// register("csv", ...) next to the existing "CSV" entry would make register throw
		// IllegalStateException here. The first use of the class would then fail with
		// ExceptionInInitializerError, and later uses with NoClassDefFoundError.
		register("AHD", AhdTimeSeriesParser.class);
		register("AifsML", AifsMLTimeSeriesParser.class);
		register("AifsMLArea", AifsMLAreaTimeSeriesParser.class);
		register("AifsMLHazard", AifsMLHazardTimeSeriesParser.class);
		register("AifsMLObservations", AifsMLObservationsTimeSeriesParser.class);
		register("Akvo", AkvoTimeSeriesServerParser.class);
		register("AoClimateIndex", AoClimateIndexTimeSeriesParser.class);
		register("Aqualarm", AqualarmTimeSeriesParser.class);
		register("AqualarmRest", AqualarmRestTimeSeriesParser.class);
		// "ArcInfoAsciiGrid" and "AsciiGrid" are separate keys bound to two different classes, so
		// the exact name chosen decides which grid parser is built.
		register("ArcInfoAsciiGrid", EsriAsciiGridWithParameterAndTimeInFileNameParser.class);
		register("ARCWAT_DBF", ArcwatDbfTimeSeriesParser.class);
		register("AsciiGrid", EsriAsciiGridParser.class);
		register("AsciiGridWithOptionalFooterLines", EsriAsciiGridWithOptionalFooterLinesParser.class);
		register("AzureIotHub", AzureIotHubTimeSeriesParser.class);
		register("Bayern", BayernTimeSeriesParser.class);
		register("BC2000", BC2000TimeSeriesParser.class);
		register("BFG", BfgTimeSeriesParser.class);
		register("BIL", BilWithTimFileParser.class);
		register("BILBIPBSQ", BilBipBsqTimeSeriesParser.class);
		register("BMADay", BMADayImportServerParser.class);
		register("BMALatest", BMALatestImportServerParser.class);
		register("BrazilAna", BrazilAnaTimeSeriesParser.class);
		register("BSH-MARNET", BshMarnetTimeSeriesParser.class);
		register("CanadaDFO", CanadaDFOServerParser.class);
		// The key "CanadaMeteo" selects CanadaWaterMlServerParser, while the similar
		// "CanadaMeteoWCS" on the next line selects a different class from the netcdf package.
		register("CanadaMeteo", CanadaWaterMlServerParser.class);
		register("CanadaMeteoWCS", CanadaMeteoWCSServerParser.class);
		register("Campbell", CampbellTimeSeriesParser.class);
		register("CapAlert", CapAlertTimeSeriesServerParser.class);
		// "CapAlert" and "CapAlerts" differ only by the final letter, yet they map to two
		// different classes. A misspelt configuration name can therefore silently pick the other
		// parser instead of returning null.
		register("CapAlerts", CapAlertUrlTimeSeriesServerParser.class);
		register("CEMIG",CEMIGGridTimeSeriesParser.class);
		register("CERF", CerfTimeSeriesGridParser.class);
		register("CHC", CHCTimeSeriesParser.class);
		register("Cmems", CmemsNetcdfMapTimeSeriesServerParser.class);
		register("CorpsFlowsheet", CorpsFlowsheetTimeSeriesParser.class);
		register("COSMO7_COR", Cosmo7corTimeSeriesParser.class);
		register("Covadem", CovademTimeSeriesParser.class);
		register("CovademTrack", CovademTrackTimeSeriesParser.class);
		register("CovademTrack2", CovademTrack2TimeSeriesParser.class);
		register("CroatianHFSResults", CroatianHFSResultsTimeSeriesParser.class);
		register("CS3xTidalSurge", CS3xTidalSurgeTimeSeriesParser.class);
		// Stored under the key "csv". Any casing such as "Csv" or "csv" passed to create resolves
		// to CsvTimeSeriesParser, and "generalCsv" remains a separate key for
		// GeneralCsvTimeSeriesParser.
		register("CSV", CsvTimeSeriesParser.class);
		register("CyMons", CyMonsTimeSeriesParser.class);
		register("Database", GeneralDatabaseParser.class);
		register("DataWare", DataWareTimeSeriesParser.class);
		register("DDSC", DdscTimeSeriesServerParser.class);
		// resolved by name at class initialisation
		register("Delft3DFlow", (Class<? extends Parser<TimeSeriesContentHandler>>)ExceptionUtils.uncheck(() -> Class.forName("nl.ixvodex.fews.system.plugin.dataImport.Delft3DFlowTimeSeriesParser")));
		register("DHI_PRESA", DhiPresaTimeSeriesParser.class);
		register("DHILAWRArcInfoAsciiGrid", DhiLawrArcInfoAsciiGridTimeSeriesParser.class);
		register("DigitalDelta", DigitalDeltaTimeSeriesServerParser.class);
		register("DINO", DinoTimeSeriesParser.class);
		// The literal is already lowercase. Casing in these literals never matters, because
		// register lowercases every key before storing it.
		register("dinoservice", DinoServiceTimeSeriesParser.class);
		register("DiverMon", DiverMonTimeSeriesParser.class);
		register("DXOFFLINE", DxOfflineTimeSeriesParser.class);
		register("DXONLINE", DxOnlineTimeSeriesParser.class);
		register("EA", EaTimeSeriesParser.class);
		register("EARS_Satellite_Rainfall_Estimate", EARSSatelliteRainfallEstimateTimeSeriesParser.class);
		register("EasyQ", EasyQTimeSeriesParser.class);
		register("ECTemperature", ECTemperatureTimeSeriesParser.class);
		register("EDSHydrothermal", EDSHydrothermalCsvParser.class);
		register("EDStransmission", EDStransmissionTimeSeriesParser.class);
		register("EEX", EEXTimeSeriesParser.class);
		register("EHDCC", EHDCCServerParser.class);
		register("EKSW", EkswTimeSeriesParser.class);
		register("EKSW2005", Eksw2005TimeSeriesParser.class);
		register("EnviromonCsv", EnviromonCsvTimeSeriesParser.class);
		register("Era15", Era15TimeSeriesParser.class);
		register("EtaSmn", EtaSmnTimeSeriesParser.class);
		register("EVN", EvnTimeSeriesParser.class);
		register("Farm21", Farm21JsonTimeSeriesServerParser.class);
		register("FewsDatabase", FewsDatabaseTimeSeriesParser.class);
		register("FOC", FocTimeSeriesParser.class);
		// Shares FocTimeSeriesParser with "FOC". The two keys "foc" and "focnew" are distinct, so
		// register raises no duplicate error; a duplicate check applies to names only, never to
		// classes.
		register("FOCnew", FocTimeSeriesParser.class);
		register("generalCsv", GeneralCsvTimeSeriesParser.class);
		register("GermanSnow", GermanSnowAsciiTimeSeriesParser.class);
		register("GHD", GhdTimeSeriesParser.class);
		register("GRADS", GradsTimeSeriesParser.class);
		register("GrayscaleImage", GrayscaleImageTimeSeriesParser.class);
		register("GSMaP", GSMaPParser.class);
		register("GSOD", GsodTimeSeriesParser.class);
		register("HCS", HcsTimeSeriesParser.class);
		register("HecDss", HecDssTimeSeriesParser.class);
		register("Hessen", HessenTimeSeriesParser.class);
		register("HidroInformatica", HidroInformaticaServerParser.class);
		register("HHRR", HhrrTimeSeriesParser.class);
		register("Hims", HimsTimeSeriesParser.class);
		register("historicalEventsXML", RegionConfigHistoricalEventsParser.class);
		// Shares LilaTimeSeriesParser with the "LILA" entry further down. Both names produce the
		// same kind of parser.
		register("HVZ-LILA", LilaTimeSeriesParser.class);
		register("Hycom_netcdf", HycomNetcdfTimeSeriesServerParser.class);
		register("HYDAMS-XML", HydamsXMLTimeSeriesParser.class);
		register("Hydris", HydrisTimeSeriesParser.class);
		register("HydroQuebecPRN", HydroQuebecPRNTimeSeriesParser.class);
		// Sits out of alphabetical order, which has no effect: the map lookup in create does not
		// depend on the order of registration.
		register("OttawaRiverRegulation", OttawaRiverRegulationPlanningBoardSHTTimeSeriesParser.class);
		register("HyFSAstro", HyFSAstroTimeSeriesParser.class);
		register("HYMOSASCII", HymosAsciiTimeSeriesParser.class);
		register("IDEAM", IdeamTimeSeriesParser.class);
		register("IDEAMQ", IdeamQTimeSeriesParser.class);
		register("IFKIS", IfkisTimeSeriesParser.class);
		register("IJGKlepstanden", IJGKlepstandenTimeSeriesParser.class);
		register("IMIS", ImisTimeSeriesParser.class);
		register("IModIDF", IDFTimeSeriesParser.class);
		register("IOCSeaLevelMonitoring", IOCSeaLevelMonitoringTimeSeriesParser.class);
		register("ItaipuBDH", ItaipuJsonTimeSeriesServerParser.class);
		register("ItaipuForecast", ItaipuForecastServerParser.class);
		register("ItaipuRawData", ItaipuRawDataServerParser.class);
		register("ItaipuSchedule", ItaipuScheduleServerParser.class);
		register("IP1", IP1TimeSeriesParser.class);
		register("JTWC", JTWCTimeSeriesParser.class);
		// The key "keller" does not follow the name of the class it selects, IdcTimeSeriesParser.
		// Searching this block by class name is the way to find every name that yields a given
		// parser.
		register("keller", IdcTimeSeriesParser.class);
		register("KNMI", KnmiTimeSeriesParser.class);
		register("knmicsv", KnmiCsvTimeSeriesParser.class);
		register("KnmiEps", KnmiEpsTimeSeriesParser.class);
		// Reuses KnmiCsvTimeSeriesParser, which is also bound to "knmicsv" two lines above. Each
		// name yields its own new instance of that class.
		register("knmiEvp", KnmiCsvTimeSeriesParser.class);
		register("Knmi-Hdf5-Radar-Nowcast", KnmiHdf5RadarNowcastTimeSeriesParser.class);
		register("knmiIris", KnmiIrisTimeSeriesParser.class);
		register("knmiSynops", KnmiSynopsTimeSeriesParser.class);
		register("KnmiWAQUA-TS", KnmiWaquaTimeSeriesParser.class);
		register("LILA", LilaTimeSeriesParser.class);
		register("LMW", LmwTimeSeriesServerParser.class);
		register("LmwHy3m", LmwHy3mTimeSeriesParser.class);
		register("LmwKnmiCsv", LmwKnmiCsvTimeSeriesParser.class);
		register("LmwLixhe", LmwLixheTimeSeriesParser.class);
		register("LmwUkmo", LmwUkmoTimeSeriesParser.class);
		register("LmwWallonie", LmwWallonieTimeSeriesParser.class);
		register("LmwWeatherdata", LmwWeatherdataTimeSeriesParser.class);
		register("locationIdsHeaderCsv", LocationIdsHeaderCsvParser.class);
		// Differs from "locationIdsHeaderCsv" by one letter. After lowercasing the keys are
		// "locationsidsheadercsv" and "locationidsheadercsv", so both names coexist and build
		// LocationIdsHeaderCsvParser.
		register("LocationsIdsHeaderCsv", LocationIdsHeaderCsvParser.class);
		register("LUBW", LubwTimeSeriesParser.class);
		register("MactaquacDischarge", MactaquacDischargeTimeSeriesParser.class);
		register("matroos_netcdf-cf_grid", MatroosNetcdfGridTimeSeriesParser.class);
		register("matroos_netcdf-cf_timeseries", MatroosNetcdfScalarTimeSeriesParser.class);
		register("matroos_netcdfmapseries", MatroosNetcdfMapTimeSeriesServerParser.class);
		register("matroos_netcdfspectrumseries", MatroosNetcdfSpectrumTimeSeriesParser.class);
		register("McIDASArea", McIdasAreaParser.class);
		register("MeiClimateIndex", MeiClimateIndexTimeSeriesParser.class);
		register("MeteoFranceAscii", MeteoFranceAsciiTimeSeriesParser.class);
		register("MetOfficeWW3", MetOfficeWW3TimeSeriesParser.class);
		register("MinerveJson", MinerveJSonTimeSeriesParser.class);
		register("Mis", MisTimeSeriesParser.class);
		register("MjoClimateIndex", MjoClimateIndexTimeSeriesParser.class);
		register("Mm3pCsv", Mm3pCsvTimeSeriesParser.class);
		// Registered under the key "modifier". PiTimeSeriesModifierParser is reachable only
		// through this exact name, in any casing.
		register("Modifier", PiTimeSeriesModifierParser.class);
		register("ModisSca", ModisScaTimeSeriesParser.class);
		register("Mosaic", MosaicRadarTimeSeriesParser.class);
		register("MultiflexMeter", MultiflexMeterServerParser.class);
		register("MunisenseImport", MunisenseServerParser.class);
		register("Msw", MswTimeSeriesParser.class);
		register("NEA", NeaTimeSeriesParser.class);
		register("NetCdfGridDataset", NetcdfGridDatasetTimeSeriesParser.class);
		register("NetcdfHydralab", NetcdfHydralabTimeSeriesParser.class);
		register("NetCDFStorageLatestForecastScalar", NetcdfStorageLatestForecastScalarTimeSeriesServerParser.class);
		register("NetCDFStorageLatestForecastGrid", NetcdfStorageLatestForecastGridTimeSeriesServerParser.class);
		register("NETCDF-CF_TRAJECTORY", NetcdfTrackTimeSeriesParser.class);
		register("NetcdfVerticalProfile", NetcdfVerticalProfileTimeSeriesParser.class);
		register("Nimrod", NimrodGridTimeSeriesParser.class);
		register("NinoClimateIndex", NinoTniClimateIndexTimeSeriesParser.class);
		register("noaa_global_forecast_system", NoaaGlobalForecastTimeSeriesParser.class);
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
		register("Obscape", ObscapeImportServerParser.class);
		register("OFSDE", OfsdeTimeSeriesParser.class);
		register("OMC", OmcTimeSeriesParser.class);
		register("ONS-CPTEC_ETA", OnsCptecEtaGridParser.class);
		register("ONS-Synoptic", ONSSynopticParser.class);
		register("ONSSoap", ONSXmlServerParser.class);
		register("ONSWebService", ONSWebServiceServerParser.class);
		register("OSHDAsciiGrid", OshdAsciiGridParser.class);
		register("PdoClimateIndex", PdoClimateIndexTimeSeriesParser.class);
		register("PEGELONLINE", PegelOnlineTimeSeriesParser.class);
		// "PI", "pi_server" and "pi_server_SOAP" become the keys "pi", "pi_server" and
		// "pi_server_soap". Each selects a different class, so the suffix decides which parser is
		// created.
		register("PI", PiTimeSeriesParser.class);
		register("pi_server", PiTimeSeriesRESTServerParser.class);
		register("pi_server_SOAP", PiTimeSeriesServerParser.class);
		register("pi_ratingcurves", PiRatingCurveParser.class);
		register("pi_tables", PiTableParser.class);
		register("piDiagnostics", PiDiagnosticsParser.class);
		register("piMapStack", PiMapStackParser.class);
		register("PMDSynoptic", PmdSynopticTimeSeriesParser.class);
		register("PMDTelemetric", PmdTelemetricTimeSeriesParser.class);
		register("QPF", QPFTimeSeriesParser.class);
		register("RADOLAN", RadolanTimeSeriesParser.class);
		register("RijnlandRTD", RijnlandRtdTimeSeriesParser.class);
		register("RivDaily", RivDailyTimeSeriesParser.class);
		register("RotterdamPort", RotterdamPortServerParser.class);
		register("SENAMHI", SenamhiTimeSeriesServerParser.class);
		register("Sencrop", SencropJsonTimeSeriesServerParser.class);
		register("SHD", ShdTimeSeriesParser.class);
		register("SHD-extLoc", ShdExtendedLocationIdTimeSeriesParser.class);
		register("SHEF", ShefTimeSeriesParser.class);
		register("SingaporeLDS", SingaporeLDSParser.class);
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
		// Shares NinoTniClimateIndexTimeSeriesParser with "NinoClimateIndex". Either name produces
		// a parser of the same class.
		register("TniClimateIndex", NinoTniClimateIndexTimeSeriesParser.class);
		register("TTRR", TtrrTimeSeriesParser.class);
		register("TvaDailyWaterViewCsv", TvaDailyWaterViewCsvTimeSeriesParser.class);
		register("TvaHourlyWaterViewCsv", TvaHourlyWaterViewCsvTimeSeriesParser.class);
		register("TvaKentuckyBarkley", TvaKentuckyBarkleyTimeSeriesParser.class);
		register("TvaTransaction", TvaTransactionTimeSeriesParser.class);
		// The key "UkEaBwq" selects UkNeaBwqTimeseriesParser. The name and the class name differ,
		// so the key must be used exactly as written here, in any casing.
		register("UkEaBwq", UkNeaBwqTimeseriesParser.class);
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
		register("UyAna", UyAnaServerParser.class);
		register("UyDinagua", UyDinaguaServerParser.class);
		register("UySalto", UySaltoServerParser.class);
		register("UyUteTelemetric", UyUteTelemetricServerParser.class);
		register("UyUteConventional", UyUteConventionalServerParser.class);
		register("VaisalaXML", VaisalaXMLTimeSeriesParser.class);
		register("Vigicrues_web", VigicruesTimeSeriesServerParser.class);
		register("Vigicrues_xml", VigicruesTimeSeriesParser.class);
		register("VQJA", VqjaTimeSeriesParser.class);
		register("WapdaTelemetric", WapdaTelemetricTimeSeriesParser.class);
		register("WaterqualityApp", WaterkwaliteitTimeSeriesServerParser.class);
		register("WdtfXml", WdtfXmlTimeSeriesParser.class);
		register("WdtfTsoXml", WdtfTsoXmlTimeSeriesParser.class);
		register("WIWB", WIWBApiServerParser.class);
		register("WIWB_async", WIWBAsyncApiServerParser.class);
		register("Wiski", WiskiTimeSeriesParser.class);
		register("WiskiService", WiskiServiceTimeSeriesParser.class);
		// "wml2" and "wml2_server" are distinct keys bound to WaterMlTimeSeriesParser and
		// WaterMlServerParser respectively.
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
		register("ZhiTian", ZhiTianGridTimeSeriesParser.class);
	}

	/**
	 * Private so no instance can be made; everything is reached through the static create method.
	 */
	private TimeSeriesParsersFactory()
	{
	}

	/**
	 * Binds a name to a parser class for the whole life of the class. It may only run during
	 * static initialisation, because it is private and called solely from the static block. The
	 * name must be non-null: toLowerCase on null throws NullPointerException. The class must also
	 * be non-null, since ConcurrentHashMap rejects null values.
	 */
	private static void register(final String name, final Class<? extends Parser<TimeSeriesContentHandler>> parserClass)
	{
		// putIfAbsent returns the class already stored under the lowercased key, or null if there
		// was none. A non-null result means a clash, and the first binding is kept. Example:
		// "TmxCsv" and "tmxcsv" would both map to "tmxcsv", so the second call throws and names
		// the offending spelling.
		if (PARSERS.putIfAbsent(name.toLowerCase(Locale.ROOT), parserClass) != null)
			throw new IllegalStateException("Parser for " + name + " already registered");
	}

	/**
	 * Returns a new parser for a registered name, or null when the name is unknown. Callers must
	 * check for null before use. The name must not be null.
	 */
	public static Parser<TimeSeriesContentHandler> create(String name)
	{
		// Lowercasing with Locale.ROOT matches the form register stored, independent of the
		// default locale. Under a Turkish default locale, plain toLowerCase would turn "IFKIS"
		// into a dotless-i form that never matches the stored "ifkis". Example:
		// create("Pi_Server") looks up "pi_server" and finds PiTimeSeriesRESTServerParser.
		final Class<? extends Parser<TimeSeriesContentHandler>> parserClass = PARSERS.get(name.toLowerCase(Locale.ROOT));
		// An unknown name returns null rather than throwing, so this null is the only signal that
		// no parser is registered.
		if (parserClass == null)
			return null;

		try
		{
			// Calls the class's no-argument constructor, so every registered class needs an
			// accessible one. Each call builds a separate object, which keeps per-parse state from
			// leaking between callers. Any exception the constructor itself throws, checked ones
			// included, passes through newInstance unwrapped and is not caught by the handler
			// below.
			return parserClass.newInstance();
		}
		catch (InstantiationException | IllegalAccessException e)
		{
			// InstantiationException arises when the class cannot be instantiated, for example
			// when it is abstract or has no nullary constructor. IllegalAccessException arises
			// when that constructor is not accessible. Both are rethrown unchecked with the
			// original as cause, so create declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}

}
