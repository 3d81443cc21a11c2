/*
 * Static helpers for an archive program: they convert between settings groups and property lists,
 * read location and parameter data from NetCDF variables, build the year/month/location/day folder
 * trees that exports are written to, and move events and their attachments to and from HTTP
 * servlets. Event upload runs through uploadNewOrChangedEvents. For each changed event it posts
 * the attachments as multipart, then posts the event XML, then rewrites the event file as
 * unchanged, and at the end it calls the area manager once per affected area. The calendar helpers
 * reuse one Calendar per thread and reset its time zone on every use. Folder names are formatted
 * in GMT with the US locale, so a given instant gives the same path whatever the host's settings.
 */
package nl.ixvodex.archive.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.archive.harvest.catalogues.GeonetworkCatalogue;
import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.events.EventReader;
import nl.ixvodex.archive.util.events.EventWriter;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup;
import nl.ixvodex.fews.castor.archive.StringPropertyComplexType;
import nl.ixvodex.fews.castor.archive.UserAndPassword;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;

import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public final class ArchiveUtil {

	private static final Logger log = LogManager.getLogger();
	/**
	 * Name of the NetCDF attribute that getTimeSeriesSetXml reads from a variable.
	 */
	private static final String TIMESERIESSET_XML = "timeseries_sets_xml";
	/**
	 * Raw ThreadLocal holding one Calendar per thread, created lazily by getCalendar, so threads
	 * never share mutable calendar fields.
	 */
	private static final ThreadLocal CALENDARS_THREAD_LOCAL = new ThreadLocal();

	/**
	 * Returns this thread's Calendar with the requested zone set. Its fields still hold the
	 * previous caller's values, so each caller sets the time in millis before reading or changing
	 * fields.
	 */
	private static Calendar getCalendar(final TimeZone timeZone) {
		Calendar calendar = (Calendar) CALENDARS_THREAD_LOCAL.get();
		if (calendar == null) {
			// The starting date does not matter, because every caller overwrites the time straight
			// after getCalendar returns.
			calendar = new GregorianCalendar(0, 0, 0);
			CALENDARS_THREAD_LOCAL.set(calendar);
		}
		calendar.setTimeZone(timeZone);
		return calendar;
	}

	/**
	 * Private constructor: the class has only static members and is never instantiated.
	 */
	private ArchiveUtil() {

	}

	/**
	 * Collects the distinct ensemble member ids of the records and skips the literal "none".
	 * Because the ids pass through a HashSet, the returned list does not follow the record order.
	 * A null id throws NullPointerException at the equals call.
	 */
	public static ArrayList<String> createEnsembleMemberList(ArrayList<TimeSeriesRecord> records) {
		final Set<String> ensembleMemberList = new HashSet<String>();
		for (int index = 0; index < records.size(); index++) {
			final String ensembleMemberId = records.get(index).getEnsembleMemberId();
			if (!ensembleMemberId.equals("none")) {
				ensembleMemberList.add(ensembleMemberId);
			}
		}
		return new ArrayList<String>(ensembleMemberList);
	}

	/**
	 * For a non-equidistant variable, the parameter is the first element of the location/parameter
	 * pair that NetcdfUtils matches against parameterIds, and no match throws. For any other
	 * variable, the full variable name is used as the parameter.
	 */
	public static String getParameter(final Variable variable, String[] parameterIds) {
		if (NetcdfUtils.isNonEquidistant(variable)) {
			final Box pair = NetcdfUtils.getLocationAndParameter(variable, parameterIds);
			if (pair == null) {
				throw new RuntimeException("Cannot determine parameter");
			}
			return (String) pair.getObject1();
		} else {
			return variable.getFullName();
		}
	}

	public static URL[] createUrlsFromRelativeUrls(ArrayList<String> relativeUrls, String baseUrl) {
		final URL[] urls = new URL[relativeUrls.size()];

		try {
			for (int fileIndex = 0; fileIndex < urls.length; fileIndex++) {
				final String expandedUrl = baseUrl + "/" + relativeUrls.get(fileIndex).replace("\\", "/");
				urls[fileIndex] = new URL(expandedUrl);
			}
		} catch (final MalformedURLException e) {
			throw new RuntimeException(e);
		}

		return urls;
	}

	/**
	 * Copies each property, in index order, into a key/value custom property of a new group named
	 * dataSet; getProperties performs the reverse conversion.
	 */
	public static SharedGeneralSettingsGroup createSharedGeneralSettingsGroup(Properties properties, String dataSet) {
		final SharedGeneralSettingsGroup sharedGeneralSettings = new SharedGeneralSettingsGroup();
		sharedGeneralSettings.setDataSetName(dataSet);
		for (int index = 0; index < properties.size(); index++) {
			final StringPropertyComplexType stringPropertyComplexType = new StringPropertyComplexType();
			stringPropertyComplexType.setKey(properties.getKey(index));
			stringPropertyComplexType.setValue(properties.getString(index));
			sharedGeneralSettings.addCustomProperty(stringPropertyComplexType);
		}
		return sharedGeneralSettings;
	}

	public static String getDataSetName(SharedGeneralSettingsGroup sharedGeneralSettings) {
		if (sharedGeneralSettings == null) {
			return null;
		} else {
			return sharedGeneralSettings.getDataSetName();
		}
	}

	/**
	 * Rebuilds a Properties from the group's custom properties in order. A null group gives
	 * Properties.NONE rather than null, so callers can iterate the result without a null check.
	 */
	public static Properties getProperties(SharedGeneralSettingsGroup sharedGeneralSettings) {
		if (sharedGeneralSettings == null) {
			return Properties.NONE;
		} else {
			final Properties.Builder builder = new Properties.Builder();

			for (int index = 0; index < sharedGeneralSettings.getCustomPropertyCount(); index++) {
				final String key = sharedGeneralSettings.getCustomProperty(index).getKey();
				final String value = sharedGeneralSettings.getCustomProperty(index).getValue();
				builder.addString(key, value);
			}

			return builder.build();
		}
	}

	/**
	 * The replace runs on the joined string, so backslashes in dataSetUrl become slashes as well
	 * as those in relativePath, e.g. "base" and "a\b" give "base/a/b".
	 */
	public static String getUrl(String relativePath, String dataSetUrl) {
		return (dataSetUrl + "/" + relativePath).replace('\\', '/');
	}

	/**
	 * The try-with-resources closes the stream even when XmlUtils throws while parsing.
	 */
	public static String getSchemaName(File file) throws IOException {
		try (final InputStream inputStream = FileUtils.newBufferedInputStream(file)) {
			return XmlUtils.getSchemaName(inputStream);
		}
	}

	/**
	 * Returns null when the variable has no such attribute; otherwise returns its string value.
	 */
	public static String getTimeSeriesSetXml(Variable variable) {
		final Attribute attribute = variable.findAttribute(TIMESERIESSET_XML);
		if (attribute == null) {
			return null;
		}
		return attribute.getStringValue();
	}

	public static String getRelativePathInSvnRepository(SVNRepository repository, SVNDirEntry dirEntry) {
		final String repositoryLocation = repository.getLocation().toString();
		return dirEntry.getURL().toString().substring(repositoryLocation.length());
	}

	/**
	 * Maps the GRID and SCALAR value types to their resource types; any other value type throws.
	 */
	public static GeoNetworkMetaDataWrapper.ResourceType getTimeSeriesResourceType(NetcdfContent netcdfContent) {
		if (netcdfContent.getValueType() == ValueType.GRID) {
			return GeoNetworkMetaDataWrapper.ResourceType.timeseries_grid;
		} else if (netcdfContent.getValueType() == ValueType.SCALAR) {
			return GeoNetworkMetaDataWrapper.ResourceType.timeseries_scalar;
		}
		throw new UnsupportedOperationException("Unsupported Netcdf value type: " + netcdfContent.getValueType());
	}

	/**
	 * Deletes, one call at a time, every record id that the catalogue reports, and a null list
	 * means there is nothing to do. Any exception, including one raised by the interrupt check,
	 * ends the loop and is only logged, so the catalogue can be left partly emptied.
	 */
	public static void emptyCatalogue(GeonetworkCatalogue geonetworkCatalogue) {
		try {
			final List<String> dataSetIds = geonetworkCatalogue.requestAllRecords();
			if (dataSetIds == null) {
				return;
			}
			// Checks for interruption before the first delete, and the loop then checks again at
			// index 0, 100, 200 and so on, each time passing back the timestamp returned by the
			// previous check.
			long lastCheckTimeMillis = ThreadUtils.checkInterrupted(Long.MIN_VALUE);
			for (int index = 0; index < dataSetIds.size(); index++) {
				final String dataSetId = dataSetIds.get(index);
				if (index % 100 == 0) {
					lastCheckTimeMillis = ThreadUtils.checkInterrupted(lastCheckTimeMillis);
				}
				geonetworkCatalogue.deleteMetaData(dataSetId);
			}
		} catch (final Exception e) {
			log.error("Error when trying to delete the records from the catalogue");
		}
	}

	/**
	 * Appends one "key=value" string per property to the raw list, so keywords must be mutable.
	 */
	public static void addKeyWords(Properties properties, ArrayList keywords) {
		for (int index = 0; index < properties.size(); index++) {
			keywords.add(properties.getKey(index) + "=" + properties.getString(index));
		}
	}

	/**
	 * Reads the message before testing the code, so the body is consumed and logged either way.
	 * Only HTTP 200 returns true; any other status, including other 2xx codes, returns false.
	 */
	public static boolean readServerMessage(HttpURLConnection uc) throws IOException {
		final int responseCode = uc.getResponseCode();
		final String response = getMessageFromServlet(uc);
		if (responseCode != HttpURLConnection.HTTP_OK) {
			log.info(response);
			return false;
		} else {
			log.info(response);
			return true;
		}
	}

	/**
	 * Copies the response into a temp file and unzips it into eventsFolder. Any failure while
	 * downloading or unzipping is logged at debug level as a missing file and is not rethrown.
	 * Only creating or deleting the temp file can throw IOException.
	 */
	public static void downloadEventsFromServer(File eventsFolder, URL url) throws IOException {
		log.info("Start downloading events from url:" + url);
		final File tmpFile = File.createTempFile("events", "zip");
		final HttpURLConnection uc = (HttpURLConnection) url.openConnection();
		try {
			// Connect timeout is 10 s; read timeout is 6,000,000 ms, which is 100 minutes.
			uc.setConnectTimeout(10000);
			uc.setReadTimeout(6000000);
			try (final InputStream in = uc.getInputStream(); final OutputStream out = FileUtils.newOutputStream(tmpFile)) {
				IOUtils.copy(in, out, new byte[1024]);
			}
			ZipUtils.unzipFiles(tmpFile, eventsFolder);
			Files.delete(tmpFile.toPath());
		} catch (final Exception e) {
			log.debug("Events file " + url + " not found ");
		} finally {
			uc.disconnect();
			// Runs after a failed download or unzip too, so the temp file is removed in every
			// case; after a success the earlier delete has already removed it and this call does
			// nothing.
			Files.deleteIfExists(tmpFile.toPath());
		}
	}

	/**
	 * Tries the error stream first, because getInputStream throws for error statuses, then the
	 * input stream, and falls back to the status line text when neither is available. Bytes are
	 * decoded with the platform default charset, one 1024-byte chunk at a time.
	 */
	public static String getMessageFromServlet(HttpURLConnection uc) throws IOException {
		InputStream messageStream = uc.getErrorStream();
		if (messageStream == null) {
			try {
				messageStream = uc.getInputStream();
			} catch (IOException e) {
				//ignore
			}
		}
		if (messageStream == null) {
			return uc.getResponseMessage();
		} else {
			final StringBuilder message = new StringBuilder(255);
			final byte[] buffer = new byte[1024];
			int read;
			while ((read = messageStream.read(buffer)) != -1) {
				message.append(new String(buffer, 0, read));
			}
			return message.toString();
		}
	}

	/**
	 * For each event flagged as changed or new, uploads its attachments and XML, then clears the
	 * flag and rewrites the file so the next run skips that event. A false upload result returns
	 * false at once, leaving later events and all area calls unsent. An exception for one event is
	 * logged and the loop moves on to the next event.
	 */
	public static boolean uploadNewOrChangedEvents(String areaManagerUrl, String eventServerUrl, String eventAttachmentServerUrl, Set<Event> events) throws IOException {
		final Set<String> areaIds = new HashSet<String>();
		for (final Event event : events) {
			if (!event.isChangedOrNewEvent()) {
				continue;
			}
			try {
				if (uploadEventWithAttachment(eventAttachmentServerUrl, eventServerUrl, event)) {
					areaIds.add(event.getAreaId());
					//set changed or new to false and re-write the file
					event.setChangedOrNew(false);
					EventWriter.write(event);
				} else {
					return false;
				}
			} catch (final Exception e) {
				log.error("Error occurred while trying to upload event " + event.getId(), e);
			}
		}
		// Runs once per distinct area id that had a successful upload, because the ids are
		// gathered in a Set.
		for (final String areaId : areaIds) {
			final URL areaServletUrl = new URL(areaManagerUrl + "?areaId=" + areaId);

			final HttpURLConnection uc = (HttpURLConnection) areaServletUrl.openConnection();
			// Nothing is written to the connection; readServerMessage sends the request through
			// getResponseCode, and its result is ignored here.
			uc.setDoOutput(true);
			readServerMessage(uc);
		}
		return true;
	}

	/**
	 * The URL is parsed first, so a malformed eventServerUrl throws before any attachment is sent.
	 * The event file is posted only after every attachment succeeds.
	 */
	private static boolean uploadEventWithAttachment(String eventAttachmentServerUrl, String eventServerUrl, Event event) throws IOException {
		final URL eventUrl = new URL(eventServerUrl);
		if (!uploadAttachments(eventAttachmentServerUrl, event)) {
			log.error("Error when trying to upload attachment");
			return false;
		} else {
			return uploadFile(eventUrl, event.getFile());
		}
	}

	/**
	 * Sends one request per file in the attachment directory, with areaId, eventId and fileName as
	 * query parameters, and spaces in the name become %20. A missing directory or a failed listing
	 * counts as success. The method stops at the first attachment that fails.
	 */
	private static boolean uploadAttachments(String eventAttachmentServerUrl, Event event) throws MalformedURLException {
		final File attachmentDirectory = event.getAttachmentDirectory();
		if (attachmentDirectory.exists()) {
			final File[] eventAttachments = attachmentDirectory.listFiles();
			if (eventAttachments != null) {
				for (final File attachment : eventAttachments) {
					final String fileName = TextUtils.replaceAll(attachment.getName(), " ", "%20");
					final URL eventAttachmentUrl = new URL(eventAttachmentServerUrl + "?areaId=" + event.getAreaId() + "&eventId=" + event.getId() + "&fileName=" + fileName);
					if (!uploadAttachment(eventAttachmentUrl, attachment)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Posts the file as the multipart part "attachment". It returns true whenever execute finishes
	 * without an exception, because the response status is not read. The client is closed by the
	 * try-with-resources, and reset in the finally releases the request.
	 */
	private static boolean uploadAttachment(URL eventAttachmentServerUrl, File attachment) {
		try (final CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
			final HttpPost httppost = new HttpPost(eventAttachmentServerUrl.toURI());

			final MultipartEntityBuilder mpEntityBuilder = MultipartEntityBuilder.create();
			mpEntityBuilder.addPart("attachment", new FileBody(attachment));
			httppost.setEntity(mpEntityBuilder.build());
			try {
				final CloseableHttpResponse response = httpClient.execute(httppost);
				if (response != null) {
					response.close();
				}
			} finally {
				httppost.reset();
			}
		} catch (final Exception e) {
			log.error("Error detected when trying to upload attachment" + attachment);
			return false;
		}
		return true;
	}

	/**
	 * Posts the file bytes as application/xml, with redirects off and a 2 s connect timeout;
	 * success is decided by readServerMessage, so only HTTP 200 returns true.
	 */
	public static boolean uploadFile(URL eventServerUrl, File file) throws IOException {
		final HttpURLConnection uc = (HttpURLConnection) eventServerUrl.openConnection();
		uc.setConnectTimeout(2000);
		uc.setDoOutput(true);
		uc.setDoInput(true);
		uc.setInstanceFollowRedirects(false);
		uc.setRequestMethod("POST");
		uc.setRequestProperty("Content-Type", "application/xml");
		uc.setRequestProperty("charset", "utf-8");
		final OutputStream os = uc.getOutputStream();

		try (final InputStream is = FileUtils.newBufferedInputStream(file)) {
			// Copies one byte per read call, for as long as the stream reports bytes available.
			while (is.available() > 0) {
				os.write(is.read());
			}
		}
		os.close();
		return readServerMessage(uc);
	}

	/**
	 * Takes the current GMT time, zeroes the hour and minute, and adds the DAY step. Seconds and
	 * milliseconds are kept from the current time, so at 14:35:20 GMT the result is the next day
	 * at 00:00:20 GMT.
	 */
	public static long getEndOfDay() {
		final Calendar calendar = getCalendar(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		return calendar.getTimeInMillis() + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
	}

	/**
	 * Asks NetcdfUtils, for each variable in the file, for the 1D variable with the given standard
	 * name. It returns that variable only when every variable that yields one yields the same
	 * instance, compared by identity. It returns null when no variable yields one or when two
	 * different variables are found.
	 */
	private static Variable findVariable(NetcdfFile netcdfFile, String standardName) {
		final List<Variable> variables = netcdfFile.getVariables();

		Variable standardNameVariable = null;
		for (Variable netcdfVariable : variables) {

			Variable var = NetcdfUtils.findVariable1DByDimensionAndStandardNameForVariable(netcdfVariable, netcdfFile, standardName);

			if (var == null) {
				continue;
			}

			if (standardNameVariable != null && var != standardNameVariable) {
				return null;
			}

			standardNameVariable = var;
		}
		return standardNameVariable;
	}

	/**
	 * Reads the whole variable into a flat double array and rethrows read failures unchecked.
	 */
	private static double[] readData(Variable variable) {
		try {
			return (double[]) variable.read().get1DJavaArray(Double.class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null when ids, names or a single latitude or longitude variable cannot be found. The result holds
	 * ids, names, latitudes and longitudes, in that order.
	 */
	public static QuadKey<String[], String[], double[], double[]> getLocationInfoFromNetcdfFile(NetcdfFile netcdfFile) throws Exception {

		// Station ids are read through the time-series id variable; names are read from the file
		// itself.
		final Variable variable = NetcdfUtils.getTimeSeriesIdVariable(netcdfFile);

		final String[] ids = NetcdfUtils.readStationIds(netcdfFile, variable);

		if (ids == null) {
			return null;
		}
		final String[] names = NetcdfUtils.readStationNames(netcdfFile);

		if (names == null) {
			return null;
		}

		// Latitude and longitude must each resolve to exactly one variable across the file; an
		// ambiguous match returns null, as a missing one does. The array lengths are not compared
		// with the number of ids.
		final Variable latitudeVariable = findVariable(netcdfFile, "latitude");
		if (latitudeVariable == null) {
			return null;
		}

		final Variable longitudeVariable = findVariable(netcdfFile, "longitude");
		if (longitudeVariable == null) {
			return null;
		}

		final double[] lat = readData(latitudeVariable);

		final double[] lon = readData(longitudeVariable);

		return new QuadKey<String[], String[], double[], double[]>(ids, names, lat, lon);
	}

	/**
	 * Keeps only the hour and minute of eventTime in GMT and applies them to today's GMT date with
	 * seconds and milliseconds zeroed. For example, an event at 06:45:30 GMT on any day gives
	 * today at 06:45:00 GMT.
	 */
	public static long getTimeForCurrentDay(long eventTime) {
		final Calendar calendar = getCalendar(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(eventTime);
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int minutes = calendar.get(Calendar.MINUTE);
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return DateUtils.roundTimeToWholeSeconds(calendar.getTimeInMillis());
	}

	/**
	 * Uses the JVM default time zone, unlike the GMT folder-name helpers. A new SimpleDateFormat
	 * is created on each call because that class is not thread-safe.
	 */
	public static String getScheduleDisplayTime(long time) {
		return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
	}

	/**
	 * Same as getScheduleDisplayTime: a fresh formatter each call, in the default time zone.
	 */
	public static String getDisplayTime(long time) {
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(time));
	}

	/**
	 * Copies the file into the event's attachment directory under the same name and registers the
	 * copy, not the source file, with the event.
	 */
	public static void addAttachmentToEvent(File attachmentFile, Event event) throws IOException {
		final File targetFile = new File(event.getAttachmentDirectory(), attachmentFile.getName());
		FileUtils.copy(attachmentFile, targetFile);
		event.addAttachment(targetFile);
	}

	/**
	 * Reads each *.xml file in the folder, without recursing, as an event. Each active event has
	 * its attachment list rebuilt from the subfolder named after its id, its flag cleared and its
	 * file rewritten, and is then added to the zip. Inactive and unreadable files are left out.
	 * The zip is named after the folder and sits inside it; it is deleted when no event qualifies.
	 * The method returns false only when listing the folder or writing the zip throws IOException.
	 */
	public static boolean zipAreaFolder(File archiveAreas) {
		final ArrayList<File> zipFiles = new ArrayList<>();
		Event event;
		try (final DirectoryStream<Path> directoryStream = Files.newDirectoryStream(archiveAreas.toPath(), "*.xml")) {
			for (final Path path : directoryStream) {
				final File file = path.toFile();
				try {
					event = EventReader.readEvent(file);
					assert event != null;
					if (!event.isActive()) {
						continue;
					}
					final File[] attachments = new File(file.getParentFile() + File.separator + event.getId()).listFiles();
					// Clears the list before re-adding, so attachments whose files are gone from
					// disk drop out of the event.
					event.removeAttachments();
					if (attachments != null) {
						for (final File attachment : attachments) {
							if (attachment.exists()) {
								event.addAttachment(attachment);
							}
						}
					}
					//set changed or new to false and re-write the file
					event.setChangedOrNew(false);
					EventWriter.write(event);
				} catch (Exception e) {
					log.error("Error when trying to unmarshal event file:" + file);
					continue;
				}
				// Reached only for active events that were read and rewritten without an
				// exception.
				zipFiles.add(path.toFile());
			}
			final File targetFile = new File(archiveAreas, archiveAreas.getName() + ".zip");
			if (zipFiles.isEmpty()) {
				Files.deleteIfExists(targetFile.toPath());
			} else {
				try (final ZipOutputStream zos = new ZipOutputStream(FileUtils.newBufferedOutputStream(targetFile))) {
					ZipUtils.zipFiles(zipFiles.toArray(new File[zipFiles.size()]), archiveAreas, zos);
					log.info("created zip file for area:" + archiveAreas);
				}
			}
		} catch (IOException e) {
			log.error("cannot create zip file for area " + archiveAreas, e);
			return false;
		}
		return true;
	}

	/**
	 * Same prefix strip as getRelativePathInSvnRepository, but the extra character drops the
	 * separator, so the earlier example gives "a/b", a path relative to the root.
	 */
	private static String getRelativePath(SVNRepository repository, SVNDirEntry modifiedEntry) {
		final String repositoryLocation = repository.getLocation().toString();
		return modifiedEntry.getURL().toString().substring(repositoryLocation.length() + 1);
	}

	/**
	 * Deletes the entry in one commit: open the root, delete the path at the latest revision (-1),
	 * close the root, then commit with closeEdit. The editor needs this call order. SVNException
	 * is rethrown unchecked.
	 */
	public static void deleteRecordIdFromSvnRepository(SVNDirEntry modifiedEntry, SVNRepository repository) {
		try {
			final String path = getRelativePath(repository, modifiedEntry);
			final ISVNEditor editor = repository.getCommitEditor("Delete record", null);
			editor.openRoot(-1);
			editor.deleteEntry(path, -1);
			editor.closeDir();
			editor.closeEdit();
		} catch (SVNException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A plain password is used as it is, and a warning logs its encrypted form for the
	 * configuration file. Otherwise the encrypted password is decrypted. A failure in either
	 * branch becomes an IOException that names the user.
	 */
	public static UserPassword getUserPassword(UserAndPassword userAndPassword) throws IOException {
		final String user = userAndPassword.getUser();
		String password = userAndPassword.getUserAndPasswordChoice().getPassword();
		String encryptedPassword;
		if (password == null) {
			encryptedPassword = userAndPassword.getUserAndPasswordChoice().getEncryptedPassword();
			try {
				password = EncryptionUtils.decrypt(encryptedPassword, "encryptionKeyPlaceholder");
			} catch (Exception e) {
				throw new IOException(String.format("Error decrypting password for user %s: %s", user, e.getMessage()));
			}
		} else {
			try {
				encryptedPassword = EncryptionUtils.encrypt(password, "encryptionKeyPlaceholder");
			} catch (Exception e) {
				throw new IOException(String.format("Error encrypting password for user %s: %s", user, e.getMessage()));
			}
			log.warn("Using none encrypted password in the archive server configuration file. Replace the <password> with <encryptedPassword>" +
			encryptedPassword + "</encryptedPassword>");
		}
		return UserPassword.create(user, password);
	}

	/**
	 * The relative path is the part of url's path after the path of fileServerBaseUrl. When url
	 * does not lie under that base, the method logs and returns without downloading. Any other
	 * failure, such as a malformed base URL, is rethrown unchecked.
	 */
	public static void download(URL url, String fileServerBaseUrl, File baseEventDirectory) {
		try {
			final String relativePath = getRelativeURL(url, new URL(fileServerBaseUrl));
			if (relativePath == null) {
				log.info("It is not possible to determine the relativePath of the url:" + url + " check if you have configured the items baseURLEvents and baseURLFileServer correctly");
				log.info("baseURLFileServer is configured as:" + fileServerBaseUrl);
				return;
			}
			download(url, baseEventDirectory, relativePath);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void download(URL url, File baseEventDirectory, String relativePath) throws Exception {
		// Spaces and %20 both become underscores, e.g. "a%20b/c d.nc" gives "a_b/c_d.nc".
		final String path = relativePath.replace(" ", "_").replace("%20", "_");
		final File target = new File(baseEventDirectory, path);
		final File targetFile = new File(target.getAbsolutePath());

		final Path basePath = baseEventDirectory.getAbsoluteFile().toPath().normalize();
		// normalize removes ".." segments and startsWith compares whole path elements, so a path
		// such as "../x" that resolves outside the base directory throws before anything is
		// written.
		if (!targetFile.toPath().normalize().startsWith(basePath)) {
			throw new IOException("Relative path " + relativePath + " of url " + url + " points outside " + baseEventDirectory);
		}

		// Creates the parent folders first, because downloadFile only opens the target file.
		Files.createDirectories(targetFile.getParentFile().toPath());
		ArchiveUtil.downloadFile(url, targetFile);
	}

	/**
	 * The folder-name helpers from here down all format in GMT with the US locale; for time 0 they
	 * give year "1970", month "01", day "01", HHmmss "000000" and date "19700101".
	 */
	private static String getYearFolderName(long time) {
		return FastDateFormat.getInstance("yyyy", TimeZoneUtils.GMT, Locale.US, null).format(time);
	}

	private static String getHourMinuteSecondsFolderName(long time) {
		return FastDateFormat.getInstance("HHmmss", TimeZoneUtils.GMT, Locale.US, null).format(time);
	}

	public static String getMonthFolderName(long time) {
		return FastDateFormat.getInstance("MM", TimeZoneUtils.GMT, Locale.US, null).format(time);
	}

	private static String getDayFolderName(long time) {
		return FastDateFormat.getInstance("dd", TimeZoneUtils.GMT, Locale.US, null).format(time);
	}

	public static String getDateFolderName(long time) {
		return FastDateFormat.getInstance("yyyyMMdd", TimeZoneUtils.GMT, Locale.US, null).format(time);
	}

	public static String getDateTimeAsString(long time) {
		return FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null).format(time);
	}

	/**
	 * Appends the GMT time of day, so name "run" at time 0 gives "run_000000".
	 */
	public static String getExternalForecastFolderName(String name, long time) {
		return name + "_" + FastDateFormat.getInstance("HHmmss", TimeZoneUtils.GMT, Locale.US, null).format(time);
	}

	public static String getExternalForecastTimeAsString(long time) {
		return FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null).format(time);
	}

	private static File getFolderForDay(File forecastFolder, long exportTime) {
		final String folderName = getDayFolderName(exportTime);
		return new File(forecastFolder, folderName);
	}

	public static File getFolderForMonth(File forecastFolder, long exportTime) {
		final String folderName = getMonthFolderName(exportTime);
		return new File(forecastFolder, folderName);
	}

	public static File getFolderForYear(File forecastFolder, long exportTime) {
		final String folderName = getYearFolderName(exportTime);
		return new File(forecastFolder, folderName);
	}

	/**
	 * Observed folders carry only the event time; other folders also carry the forecast time, e.g.
	 * "run_19700101000000_19700101060000".
	 */
	public static String createForecastFolderName(long eventTime, long forecastTime, String name, boolean isObserved) {
		final String date = getDateTimeAsString(eventTime);
		if (isObserved) {
			return name + "_" + date;
		}
		final String time = getDateTimeAsString(forecastTime);
		return name + "_" + date + "_" + time;
	}

	public static String createForecastFolderName(long eventTime, String timeString, String name, boolean isObserved) {
		final String date = getDateTimeAsString(eventTime);
		if (isObserved) {
			return name + "_" + date;
		}

		// Colons become hyphens, so "06:00" becomes "06-00", because colons are not allowed in
		// Windows file names.
		timeString = TextUtils.replaceAll(timeString, ":", "-");
		return name + "_" + date + "_" + timeString;
	}

	/**
	 * Builds yyyy/MM/locationId/dd/product/productName_yyyyMMddHHmmss, with every part taken from
	 * exportTime in GMT.
	 */
	public static File getProductExportFolder(File exportFolder, long exportTime, String locationId, String productName) {
		File folder = getFolderForYear(exportFolder, exportTime);
		folder = getFolderForMonth(folder, exportTime);
		folder = new File(folder, locationId);
		folder = getFolderForDay(folder, exportTime);
		folder = new File(folder, "product");

		final String date = getDateTimeAsString(exportTime);
		return new File(folder, productName + "_" + date);
	}

	/**
	 * Observed snapshots get an extra HHmmss level, which keeps snapshots from the same day in
	 * separate folders; the last folder is "snapshot".
	 */
	public static File getSnapShotExportFolder(File exportFolder, long exportTime, String locationId, boolean isObserved) {
		File folder = getFolderForYear(exportFolder, exportTime);
		folder = getFolderForMonth(folder, exportTime);
		folder = new File(folder, locationId);
		folder = getFolderForDay(folder, exportTime);
		if (isObserved) {
			folder = new File(folder, getHourMinuteSecondsFolderName(exportTime));
		}
		return new File(folder, "snapshot");
	}

	public static File getObservedExportFolder(File exportFolder, long exportTime, String locationId) {
		File folder = getFolderForYear(exportFolder, exportTime);
		folder = getFolderForMonth(folder, exportTime);
		folder = new File(folder, locationId);
		folder = getFolderForDay(folder, exportTime);
		return new File(folder, "observed");
	}

	/**
	 * Like getObservedExportFolder but without the day level, so one observed folder serves a
	 * whole month per location.
	 */
	public static File getAmalgamatedObservedFolder(File exportFolder, long exportTime, String locationId) {
		File folder = getFolderForYear(exportFolder, exportTime);
		folder = getFolderForMonth(folder, exportTime);
		folder = new File(folder, locationId);
		return new File(folder, "observed");
	}

	/**
	 * The forecast folder name uses exportTime as its event time and timeString, with colons
	 * turned into hyphens, as the forecast part.
	 */
	public static File getForecastExportFolder(File exportFolder, long exportTime, String locationId, String timeString, String name, boolean isObserved) {
		File folder = getFolderForYear(exportFolder, exportTime);
		folder = getFolderForMonth(folder, exportTime);
		folder = new File(folder, locationId);
		folder = getFolderForDay(folder, exportTime);
		folder = new File(folder, "simulated");

		final String forecastFolderName = createForecastFolderName(exportTime, timeString, name, isObserved);
		return new File(folder, forecastFolderName);
	}

	/**
	 * Same layout as the String overload, but the forecast part is formatted from time as
	 * yyyyMMddHHmmss.
	 */
	public static File getForecastExportFolder(File exportFolder, long exportTime, String locationId, long time, String name, boolean isObserved) {
		File folder = getFolderForYear(exportFolder, exportTime);
		folder = getFolderForMonth(folder, exportTime);
		folder = new File(folder, locationId);
		folder = getFolderForDay(folder, exportTime);
		folder = new File(folder, "simulated");

		final String forecastFolderName = createForecastFolderName(exportTime, time, name, isObserved);
		return new File(folder, forecastFolderName);
	}

	/**
	 * Uses the same year/month/location/day tree under "external_forecasts", with a folder named
	 * name_HHmmss.
	 */
	public static File getExternalForecastExportFolder(File exportFolder, String locationId, String name, long exportTime) {
		File folder = getFolderForYear(exportFolder, exportTime);
		folder = getFolderForMonth(folder, exportTime);
		folder = new File(folder, locationId);
		folder = getFolderForDay(folder, exportTime);
		folder = new File(folder, "external_forecasts");

		final String forecastFolderName = getExternalForecastFolderName(name, exportTime);
		return new File(folder, forecastFolderName);
	}

	/**
	 * Builds config/description/yyyyMMdd, with no location or year/month levels.
	 */
	public static File getConfigExportFolder(File exportFolder, String description, long exportTime) {
		File folder = new File(exportFolder, "config");
		folder = new File(folder, description);
		folder = new File(folder, getDateFolderName(exportTime));
		return folder;
	}

	/**
	 * Has no time part, so repeated exports with the same description share one folder.
	 */
	public static File getRatingCurvesExportFolder(File exportFolder, String description) {
		File folder = new File(exportFolder, "ratingcurves");
		folder = new File(folder, description);
		return folder;
	}

	public static File getMessagesExportFolder(File exportFolder, long exportTime, String locationId) {
		File folder = getFolderForYear(exportFolder, exportTime);
		folder = getFolderForMonth(folder, exportTime);
		folder = new File(folder, locationId);
		folder = getFolderForDay(folder, exportTime);
		folder = new File(folder, "messages");
		return folder;
	}

	/**
	 * Returns a new collection with the same header class that keeps only arrays that are neither
	 * empty nor completely missing. When none remain it returns null, not an empty collection, so
	 * callers must check for null.
	 */
	public static TimeSeriesArrays filterEmptyArrays(final TimeSeriesArrays timeSeriesArrays) {
		final TimeSeriesArrays filteredTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 0);

		// Filter out empty arrays
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			if (!timeSeriesArray.isEmpty() && !timeSeriesArray.isCompletelyMissing()) {
				filteredTimeSeriesArrays.add(timeSeriesArray);
			}
		}
		if (filteredTimeSeriesArrays.isEmpty()) {
			return null;
		}
		return filteredTimeSeriesArrays;
	}

	/**
	 * Returns true when the path already exists, even as a plain file, or when mkdirs creates it;
	 * otherwise logs and returns false.
	 */
	public static boolean createFolder(File folder) {
		if (folder.exists()) {
			return true;
		} else if (!folder.mkdirs()) {
			log.error("Could not create directory:" + folder);
			return false;
		}
		return true;
	}

	/**
	 * Connect timeout is 2,000,000 ms (about 33 minutes) and read timeout is 120,000,000 ms (about
	 * 33 hours). Failures are logged and not rethrown, so callers do not learn that a download
	 * failed.
	 */
	public static void downloadFile(URL downloadFile, File targetFile) throws Exception {
		final HttpURLConnection uc = (HttpURLConnection) downloadFile.openConnection();
		try {
			uc.setRequestProperty("accept-charset", "UTF-8");
			uc.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");
			uc.setConnectTimeout(2000000);
			uc.setReadTimeout(120000000);
			try (final InputStream is = uc.getInputStream(); final OutputStream out = FileUtils.newOutputStream(targetFile)) {
				IOUtils.copy(is, out, new byte[1024]);
			}
			log.info("Finished downloading file:" + targetFile + " from URL:" + downloadFile);

		} catch (Exception e) {
			log.error("Error when trying to download file:" + downloadFile + " to the local file " + targetFile, e);
		} finally {
			uc.disconnect();
		}
	}

	/**
	 * Returns absoluteFile relative to baseDirectory, e.g. base "/data" and file "/data/x/y" give
	 * "x/y". It returns null when either argument is null or the file is not under the base. A
	 * relative file is returned unchanged, and a file equal to the base gives an empty path.
	 */
	public static File getRelativeFile(File absoluteFile, File baseDirectory) {
		if (absoluteFile == null) {
			return null;
		}
		if (baseDirectory == null) {
			return null;
		}
		if (!absoluteFile.isAbsolute()) {
			return absoluteFile;
		}
		final String basePath = baseDirectory.getAbsolutePath();
		final String path = absoluteFile.getAbsolutePath();
		if (path.startsWith(basePath)) {
			final String relativePath = path.substring(basePath.length());
			if (!relativePath.startsWith("\\") && !relativePath.startsWith("/")) {
				// The prefix test compares strings, so this rejects "/data/abc" under base
				// "/data/ab": the remainder "c" has no leading separator and the base does not end
				// in one.
				if (!relativePath.isEmpty() && !basePath.endsWith("\\") && !basePath.endsWith("/")) {
					return null;
				}
				return new File(relativePath);
			} else {
				return new File(relativePath.substring(1));
			}
		} else {
			return null;
		}
	}

	/**
	 * Compares only URL paths and ignores scheme and host. The result keeps its leading slash,
	 * e.g. base path "/files" and "/files/a/b.nc" give "/a/b.nc".
	 */
	public static String getRelativeURL(URL absoluteURL, URL baseURL) {
		if (absoluteURL == null) {
			return null;
		}
		if (baseURL == null) {
			return null;
		}
		final String baseUrlPath = baseURL.getPath();
		final String path = absoluteURL.getPath();
		if (path.startsWith(baseUrlPath)) {
			return path.substring(baseUrlPath.length());
		} else {
			return null;
		}
	}

	public static File convertFileUrlToFile(String url) {
		if (url.startsWith("file://")) {
			return new File(url.substring("file://".length()));
		} else {
			return new File(url);
		}

	}

}
