/*
 * Holds static GUI helpers for the explorer: finding and showing help, interactive time series
 * export through a Swing file chooser, display config lookup, acknowledgement icons, version
 * checks, and file helpers for backup, copy and snapshot comparison. Help uses shared static
 * state: initHelpFile or setHelpFile and setHelpUri fill helpFile and helpUri, and the PDF viewer
 * in help is created lazily on the first help request. Export runs getFileChooser,
 * fillFilterCollections, getSerializers and setLastUsedFileFilter, then shows the dialog, builds
 * the content, writes the file and stores the last directory and type in UserSettings. The version
 * checks compare the application manifest version with strings from the archive or the MC.
 */
package nl.ixvodex.fews.gui;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import nl.ixvodex.archive.util.metadata.ArchiveMetaDataReader;
import nl.ixvodex.archive.util.metadata.MetaData;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.SystemMonitorDisplayComplexType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginRepository;
import nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeUtils;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.FlagSourceColumnUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.dataExport.DinoTufTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.GINTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.GeneralCsvTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.IbeverTimeSeriesSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.KwaliteitsCsvSerializer;
import nl.ixvodex.fews.system.plugin.dataExport.UvfTimeSeriesSerializer;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.lib.hymos.transferdb.HymosTransferDbSerializer;
import nl.ixvodex.libx.pdf.PdfViewer;
import nl.ixvodex.timeseriesserializers.CsvDutchTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvDutchWithQualityAndCommentsTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvDutchWithQualityTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvWithQualityAndCommentsTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.CsvWithQualityTimeSeriesSerializer;
import nl.ixvodex.timeseriesserializers.MenyanthesTimeSeriesSerializer;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LeftAndRightIcons;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.Serializer;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadataConsumer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Static members only; the private constructor below blocks instances.
 */
public final class FewsGuiUtil  {
	private static final Logger log = Logger.getLogger(FewsGuiUtil.class);

	/**
	 * Shown by checkMcVersionMatch when the MC version is null or has no version number that the
	 * pattern can find.
	 */
	public final static String UNKNOWN_VERSION_MESSAGE = "It was not possible to determine the version of the MC, this might cause errors.";

	/**
	 * Lazily created PDF viewer, set only by initHelp and only for a file with a pdf extension; it
	 * is never reset, so a later setHelpFile call does not replace a viewer that already exists.
	 */
	private static PdfViewer help = null;
	/**
	 * Help file chosen by initHelpFile or setHelpFile; null means initHelp shows a "not found"
	 * dialog on each help request.
	 */
	private static File helpFile = null;
	/**
	 * When non-null, a help URI takes precedence over the PDF file in both showHelpTopic and
	 * showTableOfContents.
	 */
	private static URI helpUri = null;

	/**
	 * UserSettings subject shared by the last export directory key and the last export type key
	 * below.
	 */
	private static final String SELECTED_EXPORT_DIRECTORY_SUBJECT = "Export";
	private static final String SELECTED_EXPORT_DIRECTORY_VARIABLE = "LastUsedExportDir";
	private static final String SELECTED_EXPORT_TYPE = "LastUsedExportType";
	/**
	 * Matches four digits, a dot and two digits anywhere in a string; find() returns the first
	 * such run, which the version methods report as the archive or MC version.
	 */
	private static final Pattern pattern = Pattern.compile("[0-9]{4}\\.[0-9]{2}");

	/**
	 * Lookup order is a root config .pdf file, then a root config .chm file, then help/Help.chm
	 * under the region dir if it exists; a chm result is stored but initHelp accepts only pdf, so
	 * it later just logs a warning.
	 */
	public static void initHelpFile() {
		// Only logs; it runs before the lookup and does not stop a chm file from being chosen
		// below.
		checkForObsoleteChmHelpFile();
		try {
			// This local variable hides the static field of the same name; the static field
			// changes only through setHelpFile at the end.
			File helpFile = FewsInstance.getRootConfigFile(".pdf");
			if (helpFile == null)
				helpFile = FewsInstance.getRootConfigFile(".chm");
			if (helpFile == null) {
				File defaultHelpFile = new File(FewsInstance.getRegionDir(), "help/Help.chm");
				if (defaultHelpFile.exists())
					helpFile = defaultHelpFile;
			}
			// Null is passed on when nothing was found, so an earlier help file is cleared.
			setHelpFile(helpFile);
		} catch (RuntimeException e) {
			log.error("Error: " + ExceptionUtils.getMessage(e), e);
		} catch (Exception e) {
			log.error("Config.Error: " + ExceptionUtils.getMessage(e), e);
		}
	}


	/**
	 * chm is no longer supported as alternative pdf file. So check if chm file exists inform user.
	 */
	private static void checkForObsoleteChmHelpFile() {
		try {
			// A FewsException from this lookup is treated as "no chm file" by the empty catch
			// below.
			File helpChmFile = FewsInstance.getRootConfigFile(".chm");
			if (helpChmFile == null)
				helpChmFile = new File(FewsInstance.getRegionDir(), "help/Help.chm");
			if (!helpChmFile.exists())
				return;
			// Only logs an error; startup continues.
			log.error("Config.Error: chm help file not supported since 2016.01. Use pdf help file instead\n" + helpChmFile);
		} catch (FewsException e) {
			// no chm
		}
	}

	/**
	 * Export time series to a file chosen by the user
	 *
	 * @param parent any parent container to use as GUI parent for file chooser
	 * @param config system config
	 * @param configFileContent time series configuration
	 * @param timeSeriesSet set of time series to export
	 * @param flagSourceColumn flag source column to use to determine other reliable flags, e.g. reliable for dino
	 */
	public static void exportTimeSeriesFromGui(
			final Container parent,
			final Config config,
			final RegionConfig configFileContent,
			final TimeSeriesArrays timeSeriesSet,
			final boolean exportAtLeastOneReliable,
			final boolean exportOnlyIfAllReliable,
			final FlagSourceColumn flagSourceColumn,
			final InteractiveExportFormats exportFormats) throws DataStoreException {
		// Required on every call, although only the configured export format path below passes it
		// on to the export content.
		Arguments.require.notNull(flagSourceColumn);
		// The chooser opens in the last used export directory and has all default filters removed,
		// so only the filters added here can be selected.
		final JFileChooser fileChooser = getFileChooser();
		final ArrayList<SimpleFileFilter> allFileFilters = new ArrayList<>();
		final ArrayList<SimpleFileFilter> exportTypeFilters = new ArrayList<>();
		// Maps each filter shown in the chooser to the serializer that writes its format; the
		// selected filter is looked up here after the dialog closes.
		final HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>> fileFilterSerializerMapping = new HashMap<>();
		// Created here rather than in fillFilterCollections because setLastUsedFileFilter also
		// uses it as the default selection.
		final SimpleFileFilter piXmlFileFilter =
			new SimpleFileFilter(new String[]{"xml"}, InteractiveExportFormats
															.getExportTypeDescription(InteractiveExportFormats.ExportType.PI_XML),
								 InteractiveExportFormats.ExportType.PI_XML.name());
		// Built-in filters are added first and the configured formats are appended by
		// getSerializers, so the configured formats appear after the built-in ones in the chooser.
		fillFilterCollections(allFileFilters, exportTypeFilters, fileFilterSerializerMapping, piXmlFileFilter);
		getSerializers(allFileFilters, exportTypeFilters, exportFormats, fileFilterSerializerMapping);

		// When exportAtLeastOneReliable is true, only the filters in exportTypeFilters are
		// offered.
		setLastUsedFileFilter(exportAtLeastOneReliable, fileChooser, allFileFilters, exportTypeFilters, piXmlFileFilter);

		final int approval = fileChooser.showSaveDialog(parent);
		// Read before the cancel check, but stored in UserSettings only after an export attempt.
		final File lastSelectedDirectory = fileChooser.getCurrentDirectory();
		// Only an explicit cancel returns here; other results go on, and a missing selection is
		// caught by the null check below.
		if (approval == JFileChooser.CANCEL_OPTION)
			return;
		File file = fileChooser.getSelectedFile();
		if (file == null)
			return;
		// Built from the raw offset, so daylight saving is ignored: a default zone one hour ahead
		// of UTC gives a fixed one-hour offset in summer and in winter.
		TimeZone timeZone =  TimeZoneUtils.getTimeZone(TimeZone.getDefault().getRawOffset());
		// The cast holds because getFileChooser removed the default filters and only
		// SimpleFileFilter instances were added.
		final SimpleFileFilter fileFilter = ((SimpleFileFilter)fileChooser.getFileFilter());
		// When the chosen name does not pass the selected filter, the filter's first extension is
		// appended; for example "levels" with a csv filter becomes "levels.csv".
		if (!fileFilter.accept(file))
			file = new File(file.getPath() + '.' + fileFilter.getExtension(0));

		// Null means no serializer was registered under the selected filter; the export is then
		// stopped with a message.
		final Serializer<TimeSeriesContent> serializer = fileFilterSerializerMapping.get(fileFilter);
		if (serializer == null) {
			String msg = "Can not find serializer for export " + fileFilter.getDescription();
			JOptionPane.showMessageDialog(parent, "Export was not started because:" + msg);
			return;
		}
		final TimeSeriesContent tsc;
		// Configured formats are found by the filter description, which for them is the format
		// name; when no configured format matches, ief is null and plain content is written.
		final InteractiveExportFormat ief = exportFormats.getInteractiveExportFormat(fileFilter.getDescription());
		if (ief != null) {
			// Conversions and the id map are resolved from the ids configured on the export
			// format, with the id map taken at the current system time.
			final FlagConversions flagConversions = config.getDefaultFlagConversions(ief.getFlagConversionsId());
			final UnitConversions unitConversions = config.getDefaultUnitConversions(ief.getUnitConversionsId());
			final String idMapId = ief.getIdMapId();
			final IdMap idMap = config.unmarshalIdMap(configFileContent, idMapId, FewsInstance.getEnvironment().getSystemTime());
			// An id that does not resolve stops the export with a message before any file is
			// written.
			if (idMap == null) {
				String msg = idMapId + " is not a valid idMap id";
				JOptionPane.showMessageDialog(parent, "Export was not started because:" + msg);
				return;
			}
			// A view at system time is used so the export content can read the series data through
			// the data store.
			final TimeSeriesView timeSeriesView = FewsInstance.getDataStore().createTimeSeriesView(configFileContent, FewsInstance.getEnvironment().getSystemTime());
			final FewsTimeSeriesHeaders fewsTimeSeriesHeaders = FewsTimeSeriesHeaders.getHeaders(timeSeriesSet);
			// Headers are sorted so that series are written in a stable order, whatever order the
			// input set had.
			fewsTimeSeriesHeaders.sort(FewsTimeSeriesHeader::comparator);

			// Header attribute definitions picked by the format's table metadata are put into the
			// map returned by getAttributeDefMap, each with its own id as the column value.
			AttributeDef[] defs = AttributeUtils.getHeaderAttributeDefs(configFileContent.getAttributeDefs(), ief.getTimeSeriesTableMetadata());
			Map<AttributeDef, String> attributesPerColumn = ief.getAttributeDefMap();
			for (int i = 0; i < defs.length; i++)
				attributesPerColumn.put(defs[i], defs[i].getId());

			// The inverted exportOnlyIfAllReliable flag and the flag source column are passed on;
			// the two literal false arguments are fixed for every interactive export.
			tsc = new TimeSeriesExportContent(timeSeriesView, fewsTimeSeriesHeaders, timeZone, flagConversions,
											  unitConversions, idMap, ief.getMissingValue(), ief.getMissingValueText(),
											  false, ief.isConvertValuesToEnumerationLabels(),
											  !exportOnlyIfAllReliable, attributesPerColumn, flagSourceColumn, false);
		} else {
			// The same inverted reliability flag is passed here for the plain content path.
			SimpleTimeSeriesContent simpleTimeSeriesContent = new SimpleTimeSeriesContent(timeSeriesSet, !exportOnlyIfAllReliable);
			// Custom flag sources and flag source column ids and keys are copied only when the
			// region config has flag source columns.
			if (configFileContent.getFlagSourceColumns() != null){
				simpleTimeSeriesContent.setCustomFlagSources(FlagSourceColumnUtils.getCustomFlagSourceIds(configFileContent.getCustomFlagSources()));
				simpleTimeSeriesContent.setFlagSourceColumnIds(FlagSourceColumnUtils.getFlagSourceColumnIds(configFileContent.getFlagSourceColumns()));
				simpleTimeSeriesContent.setFlagSourceColumnStorageKeys(FlagSourceColumnUtils.getFlagSourceColumnStorageKeys(configFileContent.getFlagSourceColumns()));
			}
			simpleTimeSeriesContent.setDefaultTimeZone(timeZone);
			tsc = simpleTimeSeriesContent;
		}

		// A write failure is shown to the user and not rethrown, so the settings below are still
		// saved.
		try {
			FileUtils.write(file, tsc, serializer);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parent, ExceptionUtils.getMessage(e));
		}

		// Storing the directory and the filter description lets getFileChooser and
		// setLastUsedFileFilter restore both on the next export.
		UserSettings.setString(SELECTED_EXPORT_DIRECTORY_SUBJECT, SELECTED_EXPORT_DIRECTORY_VARIABLE, lastSelectedDirectory.getPath());
		UserSettings.setString(SELECTED_EXPORT_DIRECTORY_SUBJECT, SELECTED_EXPORT_TYPE, fileFilter.getDescription());
	}

	/**
	 * Adds the offered filters to the chooser and selects the one whose description equals the
	 * saved export type, or the PI XML filter when no offered filter matches.
	 */
	private static void setLastUsedFileFilter(final boolean exportAtLeastOneReliable, final JFileChooser fileChooser,
											  final ArrayList<SimpleFileFilter> allFileFilters,
											  final ArrayList<SimpleFileFilter> exportTypeFilters,
											  final SimpleFileFilter piXmlFileFilter) {
		SimpleFileFilter lastFileFilter = piXmlFileFilter;
		// Returns an empty string when no type was saved.
		final String validLastExportTypeString = getLastSelectedExportTypeFromUserSettings(SELECTED_EXPORT_DIRECTORY_SUBJECT, SELECTED_EXPORT_TYPE);
		for (SimpleFileFilter fileFilter : allFileFilters) {
			// All filters are offered unless exportAtLeastOneReliable is set; then only those in
			// exportTypeFilters are offered, and only offered filters can become the selection.
			if (!exportAtLeastOneReliable || exportTypeFilters.contains(fileFilter)) {
				fileChooser.addChoosableFileFilter(fileFilter);
				if (validLastExportTypeString.equals(fileFilter.getDescription()))
					lastFileFilter = fileFilter;
			}
		}
		fileChooser.setFileFilter(lastFileFilter);
	}

	/**
	 * Returns a chooser set to the last export directory, or the platform default when none was
	 * saved, with every default filter removed, including accept-all.
	 */
	public static JFileChooser getFileChooser() {
		JFileChooser fileChooser = new JFileChooser();
		final File lastUsedPath1 = getLastSelectedDirFromUserSettings(SELECTED_EXPORT_DIRECTORY_SUBJECT, SELECTED_EXPORT_DIRECTORY_VARIABLE);
		fileChooser.setCurrentDirectory(lastUsedPath1);
		final FileFilter[] choosableFileFilters = fileChooser.getChoosableFileFilters();
		// getChoosableFileFilters returns an array, so removing filters inside this loop does not
		// disturb the iteration.
		for (final FileFilter choosableFileFilter : choosableFileFilters) {
			fileChooser.removeChoosableFileFilter(choosableFileFilter);
		}
		return fileChooser;
	}

	/**
	 * Builds the 15 built-in filters, lists all of them in allFileFilters, puts 5 of them in
	 * exportTypeFilters (PI XML and the four quality CSV variants) and maps each one to its
	 * serializer.
	 */
	private static void fillFilterCollections(final ArrayList<SimpleFileFilter> allFileFilters,
											  final ArrayList<SimpleFileFilter> exportTypeFilters,
											  final HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>> fileFilterSerializerMapping,
											  final SimpleFileFilter piXmlFileFilter) {
		// The third argument is the enum name, which isValidInteractiveExportType later compares
		// with the export type of configured formats.
		final SimpleFileFilter ginXmlFileFilter =
			new SimpleFileFilter(new String[]{"xml"},
								 InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.GIN_XML),
								 InteractiveExportFormats.ExportType.GIN_XML.name());
		final SimpleFileFilter csvFileFilter =
			new SimpleFileFilter(new String[]{"csv"},
								 InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV),
								 InteractiveExportFormats.ExportType.CSV.name());
		final SimpleFileFilter csvDutchFileFilter =
			new SimpleFileFilter(new String[]{"csv"},
								 InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_DUTCH),
								 InteractiveExportFormats.ExportType.CSV_DUTCH.name());
		final SimpleFileFilter csvQualityFileFilter =
			new SimpleFileFilter(new String[]{"csv"},
								 InteractiveExportFormats
									 .getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_WITH_QUALITY),
								 InteractiveExportFormats.ExportType.CSV_WITH_QUALITY.name());
		final SimpleFileFilter csvDutchQualityFileFilter =
			new SimpleFileFilter(new String[]{"csv"},
								 InteractiveExportFormats.getExportTypeDescription(
									 InteractiveExportFormats.ExportType.CSV_DUTCH_WITH_QUALITY),
								 InteractiveExportFormats.ExportType.CSV_DUTCH_WITH_QUALITY.name());
		final SimpleFileFilter csvQualityCommentsFileFilter =
			new SimpleFileFilter(new String[]{"csv"},
								 InteractiveExportFormats.getExportTypeDescription(
									 InteractiveExportFormats.ExportType.CSV_WITH_QUALITY_COMMENTS),
								 InteractiveExportFormats.ExportType.CSV_WITH_QUALITY_COMMENTS.name());
		final SimpleFileFilter csvDutchQualityCommentsFileFilter = new SimpleFileFilter(new String[]{"csv"},
																						InteractiveExportFormats
																							.getExportTypeDescription(
																								InteractiveExportFormats.ExportType.CSV_DUTCH_WITH_QUALITY_COMMENTS),
																						InteractiveExportFormats.ExportType.CSV_DUTCH_WITH_QUALITY_COMMENTS
																							.name());
		final SimpleFileFilter ibeverFileFilter =
			new SimpleFileFilter(new String[]{"csv"},
								 InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.IBEVER),
								 InteractiveExportFormats.ExportType.IBEVER.name());
		final SimpleFileFilter kwaliteitsFileFilter =
			new SimpleFileFilter(new String[]{"csv"},
								 InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.CSV_KWALITEIT),
								 InteractiveExportFormats.ExportType.CSV_KWALITEIT.name());
		// The two Hymos filters share the mdb extension; they differ only in description and in
		// the version number given to the serializer, 450 or 403.
		final SimpleFileFilter hymos450FileFilter =
			new SimpleFileFilter(new String[]{"mdb"},
								 InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.HYMOS_450),
								 InteractiveExportFormats.ExportType.HYMOS_450.name());
		final SimpleFileFilter hymos403FileFilter =
			new SimpleFileFilter(new String[]{"mdb"},
								 InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.HYMOS_403),
								 InteractiveExportFormats.ExportType.HYMOS_403.name());
		final SimpleFileFilter menyanthesFileFilter =
			new SimpleFileFilter(new String[]{"csv"},
								 InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.MENYANTHES),
								 InteractiveExportFormats.ExportType.MENYANTHES.name());
		final SimpleFileFilter uvfFileFilter =
			new SimpleFileFilter(new String[]{"uvf"},
								 InteractiveExportFormats
									 .getExportTypeDescription(InteractiveExportFormats.ExportType.UNIVERSAL_VARIABLES_FORMAT),
								 InteractiveExportFormats.ExportType.UNIVERSAL_VARIABLES_FORMAT.name());
		final SimpleFileFilter dinoTufFileFilter =
			new SimpleFileFilter(new String[]{"tuf"},
								 InteractiveExportFormats.getExportTypeDescription(InteractiveExportFormats.ExportType.DINO_TUF),
								 InteractiveExportFormats.ExportType.DINO_TUF.name());

		// This order is the order in which the filters appear in the chooser.
		allFileFilters.add(piXmlFileFilter);
		allFileFilters.add(ginXmlFileFilter);
		allFileFilters.add(csvFileFilter);
		allFileFilters.add(csvDutchFileFilter);
		allFileFilters.add(csvQualityFileFilter);
		allFileFilters.add(csvDutchQualityFileFilter);
		allFileFilters.add(csvQualityCommentsFileFilter);
		allFileFilters.add(csvDutchQualityCommentsFileFilter);
		allFileFilters.add(ibeverFileFilter);
		allFileFilters.add(kwaliteitsFileFilter);
		allFileFilters.add(hymos450FileFilter);
		allFileFilters.add(hymos403FileFilter);
		allFileFilters.add(menyanthesFileFilter);
		allFileFilters.add(uvfFileFilter);
		allFileFilters.add(dinoTufFileFilter);

		// These filters are the only ones offered when at least one reliable value is required.
		exportTypeFilters.add(csvQualityFileFilter);
		exportTypeFilters.add(csvDutchQualityFileFilter);
		exportTypeFilters.add(csvQualityCommentsFileFilter);
		exportTypeFilters.add(csvDutchQualityCommentsFileFilter);
		exportTypeFilters.add(piXmlFileFilter);

		// PI XML is always written in PI version 1.23.
		fileFilterSerializerMapping.put(piXmlFileFilter, new PiTimeSeriesSerializer(PiVersion.VERSION_1_23));
		fileFilterSerializerMapping.put(ginXmlFileFilter, new GINTimeSeriesSerializer());
		fileFilterSerializerMapping.put(csvFileFilter, new CsvTimeSeriesSerializer());
		fileFilterSerializerMapping.put(csvDutchFileFilter, new CsvDutchTimeSeriesSerializer());
		fileFilterSerializerMapping.put(csvQualityFileFilter, new CsvWithQualityTimeSeriesSerializer());
		fileFilterSerializerMapping.put(csvDutchQualityFileFilter, new CsvDutchWithQualityTimeSeriesSerializer());
		fileFilterSerializerMapping
			.put(csvQualityCommentsFileFilter, new CsvWithQualityAndCommentsTimeSeriesSerializer());
		fileFilterSerializerMapping
			.put(csvDutchQualityCommentsFileFilter, new CsvDutchWithQualityAndCommentsTimeSeriesSerializer());
		fileFilterSerializerMapping.put(ibeverFileFilter, new IbeverTimeSeriesSerializer());
		fileFilterSerializerMapping.put(kwaliteitsFileFilter, new KwaliteitsCsvSerializer());
		fileFilterSerializerMapping.put(hymos403FileFilter, new HymosTransferDbSerializer(403));
		fileFilterSerializerMapping.put(hymos450FileFilter, new HymosTransferDbSerializer(450));
		fileFilterSerializerMapping.put(menyanthesFileFilter, new MenyanthesTimeSeriesSerializer());
		fileFilterSerializerMapping.put(uvfFileFilter, new UvfTimeSeriesSerializer());
		fileFilterSerializerMapping.put(dinoTufFileFilter, new DinoTufTimeSeriesSerializer());

	}

	/**
	 * Walks the configured formats and adds a filter and serializer for each format that yields a
	 * serializer: an export type of "generalCsv" gives the general CSV serializer, and a
	 * serializer class is loaded by name. A format with a built-in export type adds nothing here,
	 * an unknown type or a class that fails to load is logged as a config error, and a format with
	 * neither set is skipped.
	 */
	@SuppressWarnings({"unchecked"})
	private static void getSerializers(final ArrayList<SimpleFileFilter> allFileFilters,
									   final ArrayList<SimpleFileFilter> exportTypeFilters,
									   final InteractiveExportFormats exportFormats,
									   final HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>> fileFilterSerializerMapping) {
		for (final InteractiveExportFormat interactiveExportFormat : exportFormats.getInteractiveExportFormats()) {
			Serializer<TimeSeriesContent> serializer = null;

			SimpleFileFilter fileFilter2 = null;
			if (interactiveExportFormat.getExportType() != null) {
				// For generalCsv the filter always uses the csv extension and the format name as
				// its description.
				if (TextUtils.equals(interactiveExportFormat.getExportType(), "generalCsv")) {
					serializer = new GeneralCsvTimeSeriesSerializer();
					fileFilter2 = new SimpleFileFilter(new String[]{"csv"}, interactiveExportFormat.getName(),
													   interactiveExportFormat.getExportType());
				} else if (!isValidInteractiveExportType(interactiveExportFormat.getExportType(), fileFilterSerializerMapping)) {
					String msg = "Interactive export format " + interactiveExportFormat.getName() + " with type " + interactiveExportFormat
						.getExportType() + " in Explorer.xml not available for interactive time series export.";
					log.error("Config.Error: " + msg);
				}
			} else if (interactiveExportFormat.getSerializerClass() != null) {
				// Returns null on any loading failure; the failure is logged inside
				// getSerializerFromClass and again below.
				serializer =
					getSerializerFromClass(interactiveExportFormat.getSerializerClass(), interactiveExportFormat.getBinPath());
				// The filter uses the configured file extension and a null export type, since
				// getExportType() was null in this branch.
				fileFilter2 = new SimpleFileFilter(new String[]{interactiveExportFormat.getFileFilter()},
												   interactiveExportFormat.getName(), interactiveExportFormat.getExportType());
				if (serializer == null) {
					String msg = "Serializer class " + interactiveExportFormat.getSerializerClass()
								 + " of interactive export format " + interactiveExportFormat.getName()
								 + " in Explorer.xml not available for interactive time series export.";
					log.error("Config.Error: " + msg);
				}
			}

			// Only formats with a serializer get a filter; formats marked isExportUnreliable are
			// also added to exportTypeFilters.
			if (serializer != null) {
				allFileFilters.add(fileFilter2);
				if (interactiveExportFormat.isExportUnreliable())
					exportTypeFilters.add(fileFilter2);
				// Properties and table metadata are given to the serializer before it is
				// registered, so the serializer has them when the export writes with it.
				final Properties properties = interactiveExportFormat.getProperties();
				if (properties != null && !properties.isEmpty()) {
					FewsGuiUtil.addProperties(interactiveExportFormat, serializer, properties);
				}
				final TimeSeriesTableMetadata timeSeriesTableMetadata = interactiveExportFormat.getTimeSeriesTableMetadata();
				if (timeSeriesTableMetadata != null) {
					FewsGuiUtil.addTimeSeriesTableMetadata(interactiveExportFormat, serializer, timeSeriesTableMetadata);
				}
				fileFilterSerializerMapping.put(fileFilter2, serializer);
			}
		}
	}


	/**
	 * Linear scan comparing the given type with the export type stored on each filter in the
	 * mapping; true on the first match.
	 */
	private static boolean isValidInteractiveExportType(final String exportType, final HashMap<SimpleFileFilter, Serializer<TimeSeriesContent>> fileFilterSerializerMapping) {
		for (final SimpleFileFilter simpleFileFilter : fileFilterSerializerMapping.keySet()) {
			if (TextUtils.equals(exportType, simpleFileFilter.getExportType()))
				return true;
		}
		return false;
	}


	/**
	 * Only serializers that implement TimeSeriesTableMetadataConsumer receive the metadata; for
	 * others the metadata is dropped with a warning.
	 */
	private static void addTimeSeriesTableMetadata(InteractiveExportFormat interactiveExportFormat, Serializer<TimeSeriesContent> serializer,
												   TimeSeriesTableMetadata metadata) {
		if (serializer instanceof TimeSeriesTableMetadataConsumer) {
			((TimeSeriesTableMetadataConsumer)serializer).setTimeSeriesTableMetadata(metadata);
		} else {
			log.warn(String.format("Table with columns configured for export %s that can not handle it", interactiveExportFormat.getName()));
		}
	}

	/**
	 * Only serializers that implement PropertiesConsumer receive the properties; for others the
	 * properties are dropped and an error is logged.
	 */
	private static void addProperties(final InteractiveExportFormat interactiveExportFormat, final Serializer<TimeSeriesContent> serializer,
									  final Properties properties) {
		if (serializer instanceof PropertiesConsumer) {
			((PropertiesConsumer)serializer).setProperties(properties);
		} else {
			log.error(String.format("Properties configured for export %s that can not handle them", interactiveExportFormat.getName()));
		}
	}

	/**
	 * Returns null when no directory was saved; JFileChooser then opens its default directory.
	 */
	private static File getLastSelectedDirFromUserSettings(String subject, String variable) {
		File lastSelectedDir = null;
		if (UserSettings.variableExists(subject, variable)) {
			lastSelectedDir = new File(UserSettings.getString(subject, variable));
		}
		return lastSelectedDir;
	}

	/**
	 * Returns an empty string rather than null when nothing was saved, so callers can call equals
	 * without a null check.
	 */
	private static String getLastSelectedExportTypeFromUserSettings(String subject, String variable) {
		String lastSelectedExportType = "";
		if (UserSettings.variableExists(subject, variable)) {
			lastSelectedExportType = UserSettings.getString(subject, variable);
		}
		return lastSelectedExportType;
	}

	/**
	 * Changing the file after a viewer exists has no effect, because initHelp runs only while help
	 * is null.
	 */
	public static void setHelpFile(File helpFile) {
		FewsGuiUtil.helpFile = helpFile;
	}

	public static void setHelpUri(URI helpUri) {
		FewsGuiUtil.helpUri = helpUri;
	}

	private FewsGuiUtil() {
		// do not initialize
	}

	/**
	 * The listener wraps a lambda in ActionListenerDecorator; each event calls showHelpTopic with
	 * the given context and topic.
	 */
	public static ActionListener createHelpTopicListener(final Window parent, final int helpContext, final String cshTopic) {
		return new ActionListenerDecorator(e -> showHelpTopic(parent, helpContext, cshTopic));
	}

	public static ActionListener createHelpTableOfContentsListener(final Window parent) {
		return new ActionListenerDecorator(e -> showTableOfContents(parent));
	}

	/**
	 * Callers check that help is null first, which the assertion states. A missing file shows a
	 * dialog on each request; a pdf extension, in any case, creates the viewer; any other
	 * extension, such as chm, only logs a warning.
	 */
	private static void initHelp(final Window parent) {
		assert help == null;

		if (helpFile == null) {
			JOptionPane.showMessageDialog(parent, "Help PDF file in root of " +
												  FewsInstance.getRegionDir() + " not found", "Fews", JOptionPane.INFORMATION_MESSAGE);
		} else if (FileUtils.getFileExt(helpFile).equalsIgnoreCase("pdf")) {
			help = new PdfViewer(helpFile);

		} else {
			log.warn("No help file defined");
		}
	}

	/**
	 * True when any display config uses the forecaster notes schema; otherwise reads the system
	 * monitor display config and checks for a bulletin board plus element. Any failure, including
	 * a FileNotFoundException from the lookup, gives false.
	 */
	public static boolean bulletinBoardPlusConfigured(Config config) {
		if (FewsUtils.getDisplayConfigFiles(config, "forecasterNotesDisplay.xsd").length > 0)
			return true;
		final SystemMonitorDisplayComplexType systemMonitorDisplay;
		try {
			final ConfigFile obsoleteDisplayConfigFile =
				FewsGuiUtil.getObsoleteDisplayConfigFile(config, null, SystemMonitorDialog.class);
			if (obsoleteDisplayConfigFile == null)
				return false;
			systemMonitorDisplay = obsoleteDisplayConfigFile.unmarshal(SystemMonitorDisplayComplexType.class);
		} catch (Exception e) {
			return false;
		}
		return systemMonitorDisplay.getBulletinBoardPlus() != null;
	}

	/**
	 * Combines the acknowledgement icon with a manual action icon shown on its right; for example
	 * an ERROR acknowledgement level with a WARN manual level gives MESSAGE_UNACKN_ERROR on the
	 * left and EMAIL on the right.
	 */
	public static Icon getAcknowledgementIcon(final Level acknowledgementLevel, final Level manualActionNeededLevel,
											  final boolean warningAlwaysUnacknowledged) {
		final Icon acknowledgementIcon = getAcknowledgementIcon(acknowledgementLevel, warningAlwaysUnacknowledged);
		if (manualActionNeededLevel == null)
			return acknowledgementIcon;

		final Icon manualActionNeededIcon = getManualAcknowledgementIcon(manualActionNeededLevel);
		if (manualActionNeededIcon == null)
			return acknowledgementIcon;
		return new LeftAndRightIcons(acknowledgementIcon, manualActionNeededIcon);
	}

	/**
	 * FATAL and ERROR always count as unacknowledged, WARN only when warningAlwaysUnacknowledged
	 * is set, and every other level, including null, shows as acknowledged.
	 */
	public static Icon getAcknowledgementIcon(final Level acknowledgeLevel, final boolean warningAlwaysUnacknowledged) {
		if (acknowledgeLevel == Level.FATAL)
			return FewsIcons.MESSAGE_UNACKN_FATAL;
		if (acknowledgeLevel == Level.ERROR)
			return FewsIcons.MESSAGE_UNACKN_ERROR;
		if (acknowledgeLevel == Level.WARN && warningAlwaysUnacknowledged)
			return FewsIcons.MESSAGE_UNACKN_WARNING;
		return FewsIcons.MESSAGE_ACKNOWLEDGED;
	}

	/**
	 * FATAL and ERROR share the error mail icon; any other level, including null, gives the plain
	 * mail icon.
	 */
	public static Icon getManualAcknowledgementIcon(final Level level) {
		if(level == Level.FATAL)
			return FewsIcons.EMAIL_ERROR;
		if(level == Level.ERROR)
			return FewsIcons.EMAIL_ERROR;
		return FewsIcons.EMAIL;
	}

	/**
	 * Rejects a null environment and delegates to the Config overload with the environment's data
	 * store config.
	 */
	public static ConfigFile getObsoleteDisplayConfigFile(final FewsEnvironment environment, String id, Class<? extends FewsExplorerPlugin> clazz)
		throws FileNotFoundException {
		if (environment == null)
			throw new IllegalArgumentException("environment == null");
		return getObsoleteDisplayConfigFile(environment.getDataStore().getConfig(), id, clazz);
	}

	/**
	 * Tries three lookups in order: the configured id among the active display config files, then
	 * the first display instance descriptor whose class name equals clazz with an active config
	 * file, then the schema name registered for clazz. If all three fail it throws
	 * FileNotFoundException, so it never returns null.
	 */
	public static ConfigFile getObsoleteDisplayConfigFile(final Config config, String id, Class<? extends FewsExplorerPlugin> clazz)
		throws FileNotFoundException {
		if (config == null)
			throw new IllegalArgumentException("config == null");

		// A null or blank id skips the direct lookup and goes straight to the descriptors.
		if (TextUtils.trimToNull(id) != null) {
			// first look for configured id
			ConfigFile configFile = config.getDefaultConfigFiles().getActiveDisplayConfigFiles().get(id);
			if (configFile != null)
				return configFile;
			// configured id not found, fall back to the display instance descriptors
			if (log.isDebugEnabled())
				log.debug("Can not find " + id + " display config file configured for " + clazz.getSimpleName() + " in Explorer.xml");
		}

		// The first matching descriptor that has an active config file wins; matching descriptors
		// without one are passed over.
		for (final DisplayInstanceDescriptor instanceDescriptor : config.getSystemConfig().getDisplayInstanceDescriptors()) {
			if (!TextUtils.equals(clazz.getName(), instanceDescriptor.getDisplayDescriptor().getClassName())) {
				continue;
			}
			final ConfigFile descConfigFile = config.getDefaultConfigFiles().getActiveDisplayConfigFiles().get(instanceDescriptor);
			if (descConfigFile != null) {
				return descConfigFile;
			}
		}
		String schemaName = FewsExplorerPluginRepository.getSchemaName(clazz);
		if (schemaName != null) {
			ConfigFile configFile = getConfigFile(config, schemaName);
			if (configFile != null) {
				return configFile;
			}
		}
		throw new FileNotFoundException("No config file specified as argument for  " + clazz.getSimpleName());
	}


	/**
	 * Returns the first default display config file whose schema name equals schemaName, or null.
	 * Errors while reading schema names are ignored in the first pass and logged in the second,
	 * which runs only when no match was found.
	 */
	public static ConfigFile getConfigFile(Config config, String schemaName) {
		ConfigFileSelection defaults = config.getDisplayConfigFiles().getDefaults();
		for (int i = 0, defaultsSize = defaults.size(); i < defaultsSize; i++) {
			ConfigFile configFile = defaults.get(i);
			try {
				if (TextUtils.equals(schemaName, configFile.getSchemaName()))
					return configFile;
			}catch (Exception e) {/* errors are logged below */}
		}
		// no match found, log the files whose schema name can not be read
		for (int i = 0, defaultsSize = defaults.size(); i < defaultsSize; i++) {
			ConfigFile configFile = defaults.get(i);
			try {
				configFile.getSchemaName();
			} catch (Exception e) {
				log.error("Error:" + e.getMessage(), e);

			}
		}
		return null;
	}

	/**
	 * With a help URI set, the topic is opened in the browser and helpContext is ignored;
	 * otherwise the PDF viewer is created on first use, and if that fails the call returns after
	 * initHelp has shown its dialog or warning.
	 */
	public static void showHelpTopic(final Window parent, final int helpContext, final String cshTopic) {
		if(helpUri != null) {
			openHelpUri(cshTopic);
			return;
		}

		if (help == null)
			initHelp(parent);
		if (help == null)
			return;
		help.showTopic(parent, helpContext, cshTopic);
	}

	/**
	 * A topic is added as a URI fragment with all spaces removed: '#' is appended first only when
	 * the URI has none, so topic "Data Editor" on a URI without '#' becomes that URI plus
	 * "#DataEditor". An invalid result falls back to the plain help URI, and a browse failure is
	 * only logged.
	 */
	private static void openHelpUri(final String cshTopic) {
		try {
			URI uri = helpUri;
			String uriString = helpUri.toString();
			if(cshTopic != null) {
				try {
					if(!uriString.contains("#")) {
						uriString += '#';
					}
					uriString += cshTopic.replaceAll(" ", "");
					uri = new URI(uriString);
				} catch (URISyntaxException exception) {
					log.error("Invalid URI: " + uriString + ". Retry without anchor");
					uri = helpUri;
				}
			}

			Desktop.getDesktop().browse(uri);
		}
		catch (IOException exception) {
			log.error("Can not reach help URL: " + helpUri);
		}
	}

	/**
	 * Same precedence as showHelpTopic; with a help URI, a null topic opens the plain URI.
	 */
	public static void showTableOfContents(final Window parent) {
		if(helpUri != null) {
			openHelpUri(null);
			return;
		}

		if(help == null)
			initHelp(parent);
		if(help == null)
			return;
		help.showTableOfContents(parent);
	}

	/**
	 * Loads the class from the application class loader when binPath is null, or else from a
	 * BinDirClassLoader over binPath with the application loader as parent and a list of package
	 * prefixes. It then creates an instance through the no-argument constructor. Each failure is
	 * logged and gives null.
	 */
	private static Serializer<TimeSeriesContent> getSerializerFromClass(final String exportClassName, final String binPath) {
		final ClassLoader classLoader;
		final File dir;
		if (binPath == null) {
			classLoader = FewsGuiUtil.class.getClassLoader();
			// In this branch dir is used only in the "class not found" log message.
			dir = App.getBinDir();
		} else {
			try {
				dir = new File(binPath);
				classLoader = BinDirClassLoader.get(
						dir,
						null,
						FewsGuiUtil.class.getClassLoader(),
						new String[]{"nl.ixvodex.util", "nl.ixvodex.csf", "org.apache.log4j", "com.sun.jna"}
				);
			} catch (final IOException e) {
				log.error(e.getMessage(), e);
				return null;
			}
		}
		// load the class and create a new instance of it
		final Class<?> exportClass;
		try {
			exportClass = classLoader.loadClass(exportClassName);
		} catch (final ClassNotFoundException e) {
			log.error("Can not find class " + exportClassName + " in " + dir, e);
			return null;
		}
		final Object o;
		try {
			// Class.newInstance needs an accessible no-argument constructor; any failure here,
			// including one thrown by the constructor, is caught below.
			o = exportClass.newInstance();
		} catch (final Exception e) {
			log.error("Can not create serializer from class " + exportClassName, e);
			return null;
		}
		// Only the raw Serializer type can be checked at runtime; the type parameter in the
		// unchecked cast below is not verified.
		if (!(o instanceof Serializer)) {
			log.error("Class " + exportClassName + " should implement a time series serializer interface");
			return null;
		}

		return (Serializer<TimeSeriesContent>)o;
	}

	/**
	 * Counts as a match when the archive version string contains the manifest implementation
	 * version. A mismatch only logs a warning with the extracted version number, or with a generic
	 * message when the pattern finds none.
	 */
	public static void checkArchiveVersionMatch(String archiveVersion) {
		Matcher matcher = pattern.matcher(archiveVersion);
		String fewsVersion = App.getManifest().getImplementationVersion();
		if (archiveVersion.contains(fewsVersion)) {
			if (log.isDebugEnabled() && matcher.find())
				log.debug("Archive version: " + matcher.group() + " matches FEWS Version: " + fewsVersion);
		} else {
			String message;
			if (matcher.find())
				message = "FEWS Version: " + fewsVersion + " does not match Archive version: " + matcher.group() + ", this can cause errors, please contact the FEWS administrator.";
			else
				message = "It was not possible to determine the version of the Archive, this might cause  errors.";
			log.warn(message);
		}
	}

	/**
	 * Returns the first version number matched by the pattern, or "none".
	 */
	public static String getArchiveVersion(final String archiveVersion) {
		final Matcher matcher = pattern.matcher(archiveVersion);
		return matcher.find() ? matcher.group() : "none";
	}

	/**
	 * Unlike the archive check, a null version or a mismatch asks the user, through
	 * showOcMcMismatchConfirmDialog, whether to continue.
	 */
	public static void checkMcVersionMatch(String mcVersion) {
		if (mcVersion == null) {
			showOcMcMismatchConfirmDialog(UNKNOWN_VERSION_MESSAGE);
			return;
		}

		String fewsVersion = App.getManifest().getImplementationVersion();
		if (mcVersion.contains(fewsVersion)) {
			if (log.isDebugEnabled()) {
				Matcher matcher = pattern.matcher(mcVersion);
				if (matcher.find())
					log.debug("Mc version version: " + matcher.group() + " matches FEWS Version: " + fewsVersion);
			}
		} else {
			Matcher matcher = pattern.matcher(mcVersion);
			if (matcher.find())
				showOcMcMismatchConfirmDialog("FEWS OC Version: " + fewsVersion + " does not match MC version: " + matcher.group() + ", this can cause errors, please contact the FEWS administrator.");
			else
				showOcMcMismatchConfirmDialog(UNKNOWN_VERSION_MESSAGE);
		}
	}

	/**
	 * The threshold comes from explorer config, or defaults to 1,000,000 for an embedded local
	 * data store and 5,000,000 otherwise. The cheap indexed count is checked first, and the full
	 * count only when the indexed count reaches the threshold. For example, with a threshold of
	 * 1,000,000, an indexed count of 1,200,000 and a full count of 1,300,000, a warning is logged
	 * and a dialog is shown.
	 */
	public static void checkNumberOfTimeSeriesBlobs(final DataStore dataStore, final ExplorerComplexType explorerComplexType)
		throws DataStoreException {

		int numberOfTimeSeriesBlobsForWarning;
		if (explorerComplexType.hasNumberOfTimeSeriesBlobsForWarning()) {
			numberOfTimeSeriesBlobsForWarning = explorerComplexType.getNumberOfTimeSeriesBlobsForWarning();
		} else if (dataStore.getDataSource().getLocal().isEmbedded()) {
			numberOfTimeSeriesBlobsForWarning = 1000000;
		} else {
			numberOfTimeSeriesBlobsForWarning = 5000000;
		}

		if (dataStore.getRuns().getTimeSeriesBlobs().getIndexedBlobCount() < numberOfTimeSeriesBlobsForWarning)
			return;

		// Optimization: Only get the full table count if we think it might exceed the limit
		final int size = dataStore.getRuns().getTimeSeriesBlobs().size();
		// The two checks use different bounds: an indexed count equal to the threshold goes on to
		// the full count, but a full count equal to the threshold does not warn.
		if (size <= numberOfTimeSeriesBlobsForWarning)
			return;

		log.warn(size + " time series rows in database. This amount might cause FEWS to run slow.");
		// The dialog is queued on the Swing event thread, so this method can be called from any
		// thread; size is final so the Runnable can capture it.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(App.getMainWindow(), size + " time series rows in database. This amount might cause FEWS to run slow."
																   + " \nYou can check whether the amalgamate module is running correctly."
																   + " \nThe amount of time series for this warning is configurable by numberOfTimeSeriesBlobsForWarning in explorer.xml.",
											  "High amount of time series in database", JOptionPane.WARNING_MESSAGE);
			}
		});

	}

	/**
	 * Answering No ends the JVM with status -1; Yes or closing the dialog, which returns
	 * CLOSED_OPTION, lets the program continue.
	 */
	private static void showOcMcMismatchConfirmDialog(String message) {
		if (JOptionPane.showConfirmDialog(App.getMainWindow(), message + "\nDo you wish to continue?", "OC-MC Version mismatch", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
			System.exit(-1);
	}

	/**
	 * Returns null when only one region is meant. With no arguments, the working directory counts
	 * as a parent of several regions only if it has no localDataStore, no config, no entry whose
	 * name contains "clientConfig" in any case, and at least one subdirectory. With arguments, the
	 * first one must contain the platform path separator, for example "a:b" on Unix gives the
	 * files a and b.
	 */
	public static File[] getRegionDirParents(final String[] args) {
		if (args.length == 0) {
			File regionDir = new File(System.getProperty("user.dir"));
			//if a folder with localDataStore exists, it is not a multiple region folder
			if(new File(regionDir, "localDataStore").exists())
				return null;
			if(new File(regionDir, "config").exists())
				return null;
			if(regionDir.listFiles((file) -> TextUtils.containsIgnoreCase(file.getName(), "clientConfig")).length != 0)
				return null;
			if(regionDir.listFiles(File::isDirectory).length == 0)
				return null;
			return new File[]{regionDir};
		}
		if (args[0].indexOf(File.pathSeparatorChar) == -1)
			return null;
		String[] paths = TextUtils.split(args[0], File.pathSeparatorChar, '\0', '\0', true);
		File[] files = new File[paths.length];
		for (int i = 0; i < files.length; i++)
			files[i] = new File(paths[i]);
		return files;
	}

	/**
	 * Creates a backup directory named after configDir's absolute path with a yyyyMMddHHmm
	 * timestamp appended, zips every file in each subdirectory of configDir into config.zip there,
	 * then deletes those subdirectories. Files lying directly in configDir are neither zipped nor
	 * deleted. On an IOException it logs and returns false.
	 */
	public static boolean zipConfigFilesToBackupDir(File configDir) {
		final String datetime = FastDateFormat
			.getInstance("yyyyMMddHHmm", TimeZone.getDefault(), Locale.getDefault(), null).format(System.currentTimeMillis());
		final File zipDir = new File(configDir.getAbsolutePath() + datetime);

		try {
			FileUtils.ensureDirExists(zipDir);

			final File zipFile = new File(zipDir, "config.zip");
			log.info("Backup configuration to " + zipFile.getAbsolutePath() + " ...");

			//Collect files to be zipped
			File[] removeFolders = configDir.listFiles(FileUtils.DIRS);
			// Files from all subdirectories are joined into one array so a single zip call writes
			// them with configDir as the base.
			File[] filesToZip = Clasz.files.emptyArray();
			for (File removeFolder : removeFolders) {
				File[] files = FileUtils.searchDirectoryStructure(removeFolder, FileUtils.ALL_FILES, true);
				filesToZip = Clasz.files.join(filesToZip, files);
			}

			//Zip
			try (ZipOutputStream zipOutputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(zipFile))) {
				ZipUtils.zipFiles(filesToZip, configDir, zipOutputStream);
			}

			//Remove the folders now they are zipped
			for (File removeFolder : removeFolders) {
				FileUtils.deleteIfExists(removeFolder);
			}

			return true;
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Deletes the target first, then copies with REPLACE_EXISTING and makes the copy writable for
	 * all users. Each IOException is logged and gives false, and a failed delete stops before any
	 * copy is made.
	 */
	public static boolean copy(File source, File target) {
		log.info("Start copying " + source.toPath() + "   to   " + target.toPath());
		try {
			FileUtils.deleteIfExists(target);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return false;
		}
		try {
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			FileUtils.setWritableForAllUsers(target);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return false;
		}
		log.info("Copying " + target.toPath() + "   finished.  File size=" + target.length());
		return true;
	}

	/**
	 * Compares the creation time in the local snapshot metaData.xml under
	 * REGION_HOME/localDataStore with the one in the metaData.xml next to the new file. It returns
	 * true only when the new time is strictly later, so equal times give false. A missing file or
	 * an unreadable time gives false.
	 */
	public static boolean isNewerFdbAvailable(String newFdbFilePath) {
		File metaDataFile = new File(GlobalProperties.getFile("REGION_HOME"), "/localDataStore/metaData.xml");
		if (!metaDataFile.exists()) {
			log.error("No snapshot metaData.xml available in localDatastore folder, 'Load latest snapshot' will not work !");
			return false;
		}
		File newFdbFile = new File(newFdbFilePath);
		if (!FileUtils.exists(newFdbFile))
			return false;
		File newFdbMetaDataFile = new File(newFdbFile.getParentFile(), "/metaData.xml");
		if (!FileUtils.exists(newFdbMetaDataFile))
			return false;
		// Long.MIN_VALUE is the failure sentinel returned by readCreationTime, so it is checked
		// before the times are compared.
		long localTime = readCreationTime(metaDataFile, "snapShotMetaData.xsd");
		if (localTime == Long.MIN_VALUE)
			return false;
		long newFdbTime = readCreationTime(newFdbMetaDataFile, "snapShotMetaData.xsd");
		if (newFdbTime == Long.MIN_VALUE)
			return false;
		return newFdbTime > localTime;
	}

	/**
	 * Returns the data set creation time from the metadata, or Long.MIN_VALUE when the reader
	 * returns null or throws an IOException; the IOException is logged.
	 */
	public static long readCreationTime(File metaDataFile, String schema) {
		try {
			MetaData metaData = ArchiveMetaDataReader.readMetaData(metaDataFile, schema);
			if (metaData == null)
				return Long.MIN_VALUE;
			return metaData.getDataSetCreationTime();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return Long.MIN_VALUE;
		}
	}

}
