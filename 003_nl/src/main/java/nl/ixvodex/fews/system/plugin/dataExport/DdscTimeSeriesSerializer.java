package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.FastOutputStreamWriter;
import nl.ixvodex.util.io.ServerSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Posts timeseries values as JSON to a DDSC service.
 * Also images can be exported.
 */
public class DdscTimeSeriesSerializer implements ServerSerializer<TimeSeriesContent>,  PropertiesConsumer {

	public static final String EXPORT_IMAGE_FOLDER_PROPERTY = "image.folder";

	private final Map uuidMap = new HashMap();
	private static final Logger log = LogManager.getLogger();
	public static final int MISSING_VALUE = -999;

	private String imageFolder = null;
	private Properties properties = null;
	/**
	 * Maps location + "_" + timestamp to the full absolute file path.
	 */
	private final Map<String, String> fileNameMap = new LinkedHashMap<String, String>();

	private final FastDateFormat dateFormatDate = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.US, null);
	private final FastDateFormat dateFormatTime = FastDateFormat.getInstance("HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH_mm_ss", TimeZoneUtils.GMT, Locale.US, null);

	/**
	 * Posts each timeseries that has a uuid mapping for its parameter and location to
	 * the given url followed by the uuid and "/data/".
	 */
	public void serialize(final TimeSeriesContent content, final URL url, final String username, final String password) throws Exception {
		if (url == null) {
			throw new IllegalArgumentException("url == null");
		}
		// Must run before the loop: it resets imageFolder, rebuilds the uuid and file maps, and
		// moves the time series index. setProperties must have been called first, because
		// properties starts null.
		configureProperties(content);
		log.info("Starting DdscTimeseriesSerializer for URL "+ url);
		// The output formats are kept in GMT to match the Z suffix. Timestamps in file names
		// are still read with dateFormat in GMT.
		dateFormatTime.setTimeZone(TimeZoneUtils.GMT);
		dateFormatDate.setTimeZone(TimeZoneUtils.GMT);
		int timeSeriesCount = content.getTimeSeriesCount();
		for (int i = 0; i < timeSeriesCount; i++) {
			content.setTimeSeriesIndex(i);
			TimeSeriesHeader timeSeriesHeader = content.getTimeSeriesHeader();
			String key = timeSeriesHeader.getParameterId() + "," + timeSeriesHeader.getLocationId();
			String uuid = (String) uuidMap.get(key);
			if (uuid == null) {
				log.warn("No uuid mapping found for '" + key + "'");
			} else {
				// The base URL is joined by plain concatenation, so it must end with a path
				// separator for the uuid to become its own segment.
				URL url1 = new URL(url.toExternalForm() + uuid + "/data/");
				log.info("Posting data to url " + url1);
				// When an image folder is configured, the whole export posts images and no values
				// are posted.
				if (imageFolder == null) {
					postTimeSeries(content, url1, username, password);
				} else {
					postImages(content, url1, username, password);
				}
			}
		}
	}

	private void postTimeSeries(final TimeSeriesContent content, final URL url1, final String username, final String password) throws Exception {
		HttpURLConnection connection = null;
		try {
			connection = openHttpOutputStream(url1.toExternalForm(), username, password, new HashMap<String, String>(), "application/json");
			try(OutputStream out = connection.getOutputStream()) {
				if (out != null) {
					writeTimeSeriesData(content, out);
				}
			}
			// The response is read only after the body stream is closed. Any status of 400 or
			// higher is logged together with the error body.
			int responseCode = connection.getResponseCode();
			if (responseCode >= 400) {
				log.warn("Error while sending data to service:");
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getErrorStream())))) {
					String line;
					while ((line = reader.readLine()) != null) {
						log.warn(line);
					}
				}
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Uses the time series index set by the serialize loop. Keys are location + "_" + timestamp,
	 * so entries are selected by a prefix match on the location id followed by exactly one timestamp.
	 */
	private void postImages(final TimeSeriesContent content, final URL urlPart, final String username, final String password) throws Exception {
		for (Map.Entry<String, String> entry : fileNameMap.entrySet()) {
			final String fileName = entry.getValue();
			final String locationPrefix = content.getTimeSeriesHeader().getLocationId() + "_";
			if (entry.getKey().startsWith(locationPrefix) && entry.getKey().substring(locationPrefix.length()).split("_").length == 3) {
				writeFile(content, urlPart, username, password, entry, fileName);
			}
		}
	}

	private void writeFile(final TimeSeriesContent content, final URL urlPart, final String username, final String password, final Map.Entry<String, String> entry, final String filename) throws Exception {
		log.info("uploading image file: " + filename);
		// Strips the location id and the following underscore, leaving the timestamp. For example,
		// key "L1_<ts>" with location "L1" gives "<ts>".
		String date = entry.getKey().substring(1+(content.getTimeSeriesHeader().getLocationId().length()));
		byte[] bytes;
		// The whole file is read into memory before the connection is opened.
		try(RandomAccessFile file = new RandomAccessFile(filename,"r")){
			bytes = new byte[(int) file.length()];
			file.read(bytes);
		}
		HttpURLConnection connection = null;
		try {
			Map<String,String> headers = new HashMap<String, String>();
			// Parsed back with the GMT file-name format, then sent in the datetime header using
			// the GMT output formats.
			long timestamp = dateFormat.parseToMillis(date);
			System.out.println("Timestamp" + timestamp);
			headers.put("datetime",  dateFormatDate.format(timestamp)+"T"+ dateFormatTime.format(timestamp) + "Z");
			connection = openHttpOutputStream(urlPart.toExternalForm(), username, password, headers, "image/jpg");

			try(OutputStream out = connection.getOutputStream()) {
				if (out != null) {
					out.write(bytes);
					out.flush();
				}
			}
			int responseCode = connection.getResponseCode();
			if (responseCode >= 400) {
				log.warn("Error while sending data to service: "+responseCode);
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getErrorStream())))) {
					String line;
					while ((line = reader.readLine()) != null) {
						log.warn(line);
					}
				}
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}


	/**
	 * With zero time steps nothing is written, not even "[]", so the POST body is empty. Missing
	 * values are skipped, values are sent as quoted strings, and closing the writer also closes
	 * the output stream.
	 */
	void writeTimeSeriesData(final TimeSeriesContent content, final OutputStream outputStream) {
		int timeCount = content.getContentTimeCount();
		if (timeCount == 0) {
			log.debug("No timesteps to write");
			return;
		}
		try (Writer writer = new FastOutputStreamWriter(outputStream, "UTF-8")) {
			writer.write("[");
			boolean needComma = false;
			for (int timeIndex = 0; timeIndex < timeCount; timeIndex++) {
				content.setContentTimeIndex(timeIndex);
				if (!content.isValueMissing()) {
					long timeStamp = content.getTime();
					float value = content.getValue();
					// Puts a comma before every element except the first written one, so skipped
					// missing values leave no stray commas.
					if(needComma) writer.write(",");
					writer.write("{");
					writer.write("\"value\": \"" + value + "\",");
					String time = dateFormatDate.format(timeStamp) + "T" + dateFormatTime.format(timeStamp) +"Z";
					writer.write( "\"datetime\": \"" +time+ "\"");
					writer.write("}\n");
					needComma = true;
				}
			}
			
			writer.write("]");
			
		} catch (IOException e) {
			log.warn("Error writing timeSeries %s", e);
			throw new UncheckedIOException(e);
		}
	}


	/**
	 * Credentials are sent as plain request headers named username and password. The connection is
	 * opened before it is returned.
	 */
	private static HttpURLConnection openHttpOutputStream(String url, final String username, final String password, final Map<String,String> props, final String contentType) throws Exception {
		URL url1 = new URL(url);
		HttpURLConnection httpConnection = (HttpURLConnection) url1.openConnection();
		//Set Request Method to an HTTP POST
		httpConnection.setRequestMethod("POST");
		//we send a request body
		httpConnection.setDoOutput(true);
		//we are expecting a response
		httpConnection.setDoInput(true);
		//times out after 15 seconds
		httpConnection.setReadTimeout(15000);
		httpConnection.setConnectTimeout(15000);
		httpConnection.setRequestProperty("username", username);
		httpConnection.setRequestProperty("password", password);
		httpConnection.setRequestProperty("Content-Type", contentType);
		httpConnection.setRequestProperty("Accept", "application/json");
		// Extra headers are applied after the standard ones, so an entry with the same name
		// replaces them.
		for (Map.Entry<String, String> stringStringEntry : props.entrySet()) {
			httpConnection.setRequestProperty(stringStringEntry.getKey(), stringStringEntry.getValue());
		}
		httpConnection.connect();
		return httpConnection;
	}

	public void setProperties(final Properties properties) {
		this.properties = properties;
	}

	/**
	 * imageFolder is reset on each call, so a property set without image.folder falls back to JSON
	 * export. Every other key becomes a uuid mapping and is expected in the form
	 * "parameterId,locationId".
	 */
	void configureProperties(TimeSeriesContent content){
		imageFolder = null;
		uuidMap.clear();
		fileNameMap.clear();
		for (int i = 0; i < properties.size(); i++) {
			final String key = properties.getKey(i);
			final String value = properties.getString(i);
			if (EXPORT_IMAGE_FOLDER_PROPERTY.equalsIgnoreCase(key)) {
				imageFolder = value;
				configureFileNameMap(content);
			} else {
				uuidMap.put(key, value);
			}
		}
	}


	private void configureFileNameMap(final TimeSeriesContent content) {
		File file = new File(imageFolder);
		// Problems with the folder are only logged. If the path is not a directory, listImageFiles
		// returns an empty set.
		if (!file.exists()) {
			log.warn("Configured image folder does not exist: " + file.getAbsolutePath());
		}
		if (!file.isDirectory()) {
			log.warn("Configured image folder isn't a folder: " + file.getAbsolutePath());
		}
		Map<String, Period> timesPerLocation = new LinkedHashMap<>();
		int timeSeriesCount = content.getTimeSeriesCount();
		for (int i = 0; i < timeSeriesCount; i++) {
			content.setTimeSeriesIndex(i);
			// When several series share a location, the period of the last one wins.
			timesPerLocation.put(content.getTimeSeriesHeader().getLocationId(), content.getTimeSeriesPeriod());
		}
		configureMap(timesPerLocation, listImageFiles(file.getAbsolutePath()));
	}

	/**
	 * Expects png or jpg files in the image folder, with a filename like <name>_(<location>)_<timestamp>.png|jpg,
	 * where the location is taken from between the parentheses in the second and third underscore separated parts
	 * and the timestamp from the last three parts.
	 * Fill a map with Location + timestamp as key ands <absolute filename+path> as value. Only if there is data present
	 * at that moment in time for that location.
	 *
	 * @param timesPerLocation given map with locations as key en time period as value.
	 */
	private void configureMap(final Map<String, Period> timesPerLocation, final Set<File> files) {
		// For example, "cam_(L_1)_<yyyy-MM-dd>T<HH>_<mm>_<ss>.jpg" gives location "L_1". Parts 1
		// and 2 are joined so that one underscore is allowed inside the parentheses. The timestamp
		// spans three parts because its time uses underscores.
		for (File file : files) {
			if (file.getAbsolutePath().toLowerCase().endsWith(".png") || file.getAbsolutePath().toLowerCase().endsWith(".jpg")) {
				final String fileName = file.getName();
				final String[] split = fileName.split("_");
				if (split.length > 3) {
					final String location = split[1] + "_" + split[2];
					int start = location.indexOf('(');
					int end = location.indexOf(')');
					if (start != -1 && end != -1 && start < end) {
						String locationName = location.substring(start + 1, end);
						final String timestampString = split[split.length - 3] + "_" + split[split.length - 2] + "_" + split[split.length - 1];
						// Cutting at the first dot removes the extension, since the timestamp
						// itself holds no dot.
						int dot = timestampString.indexOf(".");
						if (dot != -1) {
							final String timestamp = timestampString.substring(0, dot);
							try {
                                Date stamp = dateFormat.parse(timestamp);
                                System.out.println("File name: " + fileName + " Time stamp: " + stamp.getTime());
                                // Only images whose time falls within a series period for that
                                // location are kept.
                                if (timesPerLocation.get(locationName) != null && timesPerLocation.get(locationName).contains(stamp)) {
                                    // This key format is what postImages matches by prefix and
                                    // what writeFile strips back to the timestamp.
                                    fileNameMap.put(locationName + "_" + timestamp, file.getAbsolutePath());
                                }
							} catch (ParseException e) {
								log.warn("Error parsing timestamp " + timestamp);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the entire hierarchy of files inside a directory as a Set.
	 * @param src (=String) path to the directory.
	 */
	public static Set<File> listImageFiles(String src) {
		// Returns directories as well as files, at every depth and in no fixed order. The image
		// extension filter is applied in configureMap.
		File dir = new File(src);
		Set<File> files = new HashSet<File>();
		File[] entries = dir.listFiles();
		if (entries != null) {
			files.addAll(Arrays.asList(entries));
			for (File entry: entries) {
				if (entry.isDirectory())  files.addAll(listImageFiles(entry.getAbsolutePath()));
			}
		}
		return files;
	}
}
