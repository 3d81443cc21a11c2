/*
 * Static helpers for an archive: they copy shared general settings to and from property lists,
 * format and parse GMT time strings, build nested year/month/area/day export folder paths, move
 * files over HTTP, zip an area's active events and delete entries from a Subversion repository.
 * Most methods stand alone. Uploads run from uploadNewOrChangedEvents through
 * uploadEventWithAttachment, which posts each attachment and then the event file, with
 * readServerMessage turning the reply into a boolean. Nearly all folder builders compose
 * getFolderForYear, getFolderForMonth and getFolderForDay. The one piece of shared state is a
 * Calendar per thread, used by getEndOfDay, getTimeForCurrentDay and getDisplayTime, which each
 * set its time zone and time before reading it.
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
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.util.UserPassword;
import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.events.EventReader;
import nl.ixvodex.archive.util.events.EventWriter;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup;
import nl.ixvodex.fews.castor.archive.StringPropertyComplexType;
import nl.ixvodex.fews.castor.UserAndPassword;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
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
import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;

import ucar.nc2.Attribute;
import ucar.nc2.Variable;

/**
 * The constructor is private, so the class is not instantiated from outside; callers use its
 * static methods.
 */
public final class ArchiveUtil
{
	private static final Logger log = Logger.getLogger(ArchiveUtil.class.getName());
	/**
	 * Name of the NetCDF variable attribute that getTimeSeriesSetXml searches for.
	 */
	private static final String TIMESERIESSET_XML = "timeseries_sets_xml";
	/**
	 * Holds one GregorianCalendar per thread, so calls on different threads never share one
	 * mutable Calendar, and a thread does not allocate a new one on each call.
	 */
	private final static ThreadLocal CALENDARS_THREAD_LOCAL = new ThreadLocal();
	/**
	 * Creates this thread's calendar on first use. The time zone is set on every call because an
	 * earlier caller may have left a different one. The time fields still hold whatever the last
	 * caller set, so each caller must set the time before it reads a field.
	 */
	private static Calendar getCalendar(TimeZone timeZone)
	{
		Calendar res = (Calendar)CALENDARS_THREAD_LOCAL.get();
		if (res == null)
		{
			// The start date does not matter, because every caller overwrites the time before
			// using it.
			res = new GregorianCalendar(0, 0, 0);
			CALENDARS_THREAD_LOCAL.set(res);
		}
		res.setTimeZone(timeZone);
		return res;
	}

	private ArchiveUtil()
	{
	}


	/**
	 * Copies the properties by index, in order, into key/value pairs. An empty Properties gives an
	 * empty array, not null.
	 */
	public static SharedGeneralSettingsGroup createSharedGeneralSettingsGroup(Properties properties, String dataSetName)
	{
		SharedGeneralSettingsGroup sharedGeneralSettingsGroup = new SharedGeneralSettingsGroup();
		sharedGeneralSettingsGroup.setDataSetName(dataSetName);
		StringPropertyComplexType[] stringPropertyComplexTypes = new StringPropertyComplexType[properties.size()];
		for (int i = 0; i < properties.size(); i++)
		{
			StringPropertyComplexType stringPropertyComplexType = new StringPropertyComplexType();
			stringPropertyComplexType.setKey(properties.getKey(i));
			stringPropertyComplexType.setValue(properties.getString(i));
			stringPropertyComplexTypes[i] = stringPropertyComplexType;
		}
		sharedGeneralSettingsGroup.setCustomProperty(stringPropertyComplexTypes);
		return sharedGeneralSettingsGroup;
	}

	public static String getDataSetName(SharedGeneralSettingsGroup sharedGeneralSettingsGroup)
	{
		if (sharedGeneralSettingsGroup == null)
			return null;
		else
			return sharedGeneralSettingsGroup.getDataSetName();
	}

	/**
	 * Reverse of createSharedGeneralSettingsGroup: it rebuilds the properties from the custom
	 * key/value pairs in their stored order. A null group gives Properties.NONE rather than null.
	 */
	public static Properties getProperties(SharedGeneralSettingsGroup sharedGeneralSettingsGroup)
	{
		if (sharedGeneralSettingsGroup == null)
			return Properties.NONE;
		Properties.Builder propertiesBuilder = new Properties.Builder();
		for (int i = 0; i < sharedGeneralSettingsGroup.getCustomPropertyCount(); i++)
		{
			propertiesBuilder.addString(
				sharedGeneralSettingsGroup.getCustomProperty(i).getKey(),
				sharedGeneralSettingsGroup.getCustomProperty(i).getValue());
		}
		return propertiesBuilder.build();
	}


	public static String getUrl(String relativeFile, String fileServerUrl)
	{
		String url = fileServerUrl + "/" + relativeFile;
		return url.replace('\\', '/');
	}

	/**
	 * Only the relative part has its backslashes replaced. The first malformed URL ends the whole
	 * call with a RuntimeException that wraps the MalformedURLException, so no partial array is
	 * returned.
	 */
	public static URL[] createUrlsFromRelativeUrls(ArrayList<String> relativeUrls, String baseUrl)
	{
		final URL[] urls = new URL[relativeUrls.size()];
		try
		{
			for (int fileIndex = 0; fileIndex < urls.length; fileIndex++)
			{
				final String expandedUrl = baseUrl + "/" + relativeUrls.get(fileIndex).replace("\\", "/");
				urls[fileIndex] = new URL(expandedUrl);
			}
		}
		catch (final MalformedURLException e)
		{
			throw new RuntimeException(e);
		}
		return urls;
	}

	public static String getSchemaName(File metaDataFile) throws IOException
	{
		// The stream is closed by try-with-resources even when reading the schema name throws.
		try (InputStream inputStream = FileUtils.newBufferedInputStream(metaDataFile))
		{
			return XmlUtils.getSchemaName(inputStream);
		}
	}

	/**
	 * Linear search of the variable's attributes by name. The first match wins, and the result is
	 * null when no attribute has that name.
	 */
	public static String getTimeSeriesSetXml(Variable variable)
	{
		for (int i = 0; i < variable.getAttributes().size(); i++)
		{
			if (TextUtils.equals(variable.getAttributes().get(i).getName(), TIMESERIESSET_XML))
				return variable.getAttributes().get(i).getStringValue();
		}
		return null;
	}

	/**
	 * Removes the repository location plus one more character, the separating slash, from the
	 * entry URL. The entry URL must start with the repository location; a shorter URL makes
	 * substring throw.
	 */
	public static String getRelativePathInSvnRepository(SVNRepository repository, SVNDirEntry metaDataEntry)
	{
		String repoPath = repository.getLocation().toString();
		String filePath = metaDataEntry.getURL().toString();
		return filePath.substring(repoPath.length() + 1);
	}

	/**
	 * An instance method, unlike the rest of the class. The root path is searched anywhere in the
	 * absolute path (indexOf, not a prefix test), and the remainder is returned with forward
	 * slashes. For example, root "data" and file "/x/data/a/b.xml" give "/a/b.xml". When the root
	 * is not found, the result is "/" plus the file name.
	 */
	public String getRelativePath(File root, File file)
	{
		String absolutePath = file.getAbsolutePath();
		String path = root.getPath();
		int i = absolutePath.indexOf(path);
		if (i > -1)
			return absolutePath.substring(i + path.length()).replace('\\','/');
		return "/" + file.getName();
	}

	/**
	 * Maps only GRID and SCALAR. Any other value type throws UnsupportedOperationException.
	 */
	public static GeoNetworkMetaDataWrapper.ResourceType getTimeSeriesResourceType(NetcdfContent netcdf)
	{
		if (netcdf.getValueType() == ValueType.GRID)
			return GeoNetworkMetaDataWrapper.ResourceType.timeseries_grid;
		else if (netcdf.getValueType() == ValueType.SCALAR)
			return GeoNetworkMetaDataWrapper.ResourceType.timeseries_scalar;
		else throw new UnsupportedOperationException("Unsupported Netcdf value type: " + netcdf.getValueType().toString());
	}

	/**
	 * Appends one "key=value" string per property to the given list, which is changed in place.
	 */
	public static void addKeyWords(Properties properties, ArrayList keywords)
	{
		for (int i=0;i<properties.size();i++)
		{
			keywords.add(properties.getKey(i) + "=" + properties.getString(i));
		}
	}

	/**
	 * The body is logged at info level on both paths. Only status 200 counts as success, so
	 * another 2xx status such as 201 still returns false.
	 */
	public static boolean readServerMessage(HttpURLConnection conn) throws IOException
	{
		int responseCode = conn.getResponseCode();
		String message = getMessageFromServlet(conn);
		if (responseCode != HttpURLConnection.HTTP_OK)
		{
			log.info(message);
			return false;
		}
		else
		{
			log.info(message);
			return true;
		}
	}

	/**
	 * Downloads a zip into a temporary file and unzips it into the work folder. Any exception,
	 * including a missing file reported when the input stream is opened, is logged at debug level
	 * and gives false. Timeouts are 10 s to connect and 6,000,000 ms (100 minutes) to read. The
	 * temporary file is removed on success and again in the finally block, so it is not left
	 * behind on failure.
	 */
	public static boolean downloadEventsFromServer(File workFolderForArea, URL url) throws IOException
	{
		File file = File.createTempFile("events", "zip");
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		try
		{
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(6000000);
			try (InputStream inputStream = connection.getInputStream();
				 OutputStream outputStream = FileUtils.newOutputStream(file))
			{
				IOUtils.copy(inputStream, outputStream, new byte[1024]);
			}
			ZipUtils.unzipFiles(file, workFolderForArea);
			Files.delete(file.toPath());
		}
		catch (Exception e)
		{
			log.debug("Events file " + url + " not found ");
			return false;
		}
		finally
		{
			connection.disconnect();
			file.delete();
		}
		return true;
	}

	/**
	 * Prefers the error stream, which is non-null after an error status. Otherwise it tries the
	 * input stream and ignores any IOException from it. When neither stream is available it
	 * returns the status line's message. The body is read in 1024-byte chunks and decoded with the
	 * platform default charset.
	 */
	public static String getMessageFromServlet(HttpURLConnection conn) throws IOException
	{
		InputStream stream = conn.getErrorStream();
		if (stream == null)
			try
			{
				stream = conn.getInputStream();
			}
			catch (IOException e) {}
		if (stream == null )
			return conn.getResponseMessage();

		StringBuilder buffer = new StringBuilder(255);
		byte[] contents = new byte[1024];
		int bytesRead = 0;
		while((bytesRead = stream.read(contents)) != -1)
			buffer.append(new String(contents, 0, bytesRead));

		return buffer.toString();
	}

	/**
	 * Only new or changed events are sent. After each successful upload the flag is cleared and
	 * the event is written back, so the next run skips it. A refused upload stops the batch with
	 * false, but the areas of the events already uploaded still get their zip request. An
	 * exception is logged and the loop moves on to the next event.
	 */
	public static boolean uploadNewOrChangedEvents(String eventsServiceURL, Set<Event> events) throws IOException
	{
		// A set, so each area gets exactly one zip request however many of its events were
		// uploaded.
		Set<String> areas = new HashSet<>();
		boolean allUploaded = true;
		for (Event event : events)
		{
			if (!event.isChangedOrNewEvent())
				continue;
			try
			{
				if (uploadEventWithAttachment(eventsServiceURL, event))
				{
					// The area is recorded and the flag cleared only after the server accepts the
					// event. If EventWriter.write then throws, the catch below logs it, but the
					// area is already in the set.
					areas.add(event.getAreaId());
					event.setChangedOrNew(false);
					EventWriter.write(event);
				}
				else
				{
					allUploaded = false;
					break;
				}
			}
			catch (Exception e)
			{
				log.error("Error occurred while trying to upload event " + event.getId(), e);
			}
		}
		// These zip requests also run after the loop breaks on a refused upload. The result of
		// readServerMessage is ignored, so a failed zip request does not change the value
		// returned.
		for (String areaId : areas)
		{
			URL zipURL = new URL(eventsServiceURL + "/event/zip?areaId=" + areaId);
			HttpURLConnection conn = (HttpURLConnection)zipURL.openConnection();
			conn.setDoOutput(true);
			readServerMessage(conn);
		}
		return allUploaded;
	}


	/**
	 * Attachments go first and the event file second. When any attachment fails, the event file is
	 * not posted, and false is returned.
	 */
	private static boolean uploadEventWithAttachment(String eventsServiceURL, Event event) throws IOException
	{
		URL eventsUploadURL = new URL(eventsServiceURL + "/event/upload");
		boolean success = uploadAttachments(eventsServiceURL, event);
		if (!success)
		{
			log.error("Error when trying to upload attachment");
			return false;
		}
		else
			return uploadFile(eventsUploadURL, event.getFile());
	}

	/**
	 * A missing attachment folder counts as success. Stops at the first failing attachment, and
	 * attachments posted before it stay on the server. The area and event ids are put into the
	 * query string without encoding.
	 */
	private static boolean uploadAttachments(String eventsServiceURL, Event event) throws MalformedURLException
	{
		File attachmentFolder = event.getAttachmentDirectory();
		if (attachmentFolder.exists())
		{
			File[] attachments = attachmentFolder.listFiles();
			if (attachments != null)
			{
				for (File attachment : attachments)
				{
					// "%" is encoded first, so the "%" signs added by the later replacements are
					// not encoded again. For example, "a b%.png" becomes "a%20b%25.png".
					String attachmentName = TextUtils.replaceAll(attachment.getName(), "%", "%25");
					attachmentName = TextUtils.replaceAll(attachmentName, " ", "%20");
					attachmentName = TextUtils.replaceAll(attachmentName, "&", "%26");
					attachmentName = TextUtils.replaceAll(attachmentName, "#", "%23");
					attachmentName = TextUtils.replaceAll(attachmentName, "+", "%2B");
					URL attachmentURL = new URL(eventsServiceURL + "/attachment/upload?" +
						"areaId=" + event.getAreaId() + "&" + "eventId=" + event.getId() + "&" +
						"fileName=" + attachmentName);
					boolean success = uploadAttachment(attachmentURL, attachment);
					if (!success)
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds a new HTTP client for each attachment and closes it with try-with-resources. Sends a
	 * multipart POST with one file part named "attachment". The response status is not checked:
	 * only an exception, such as a URI syntax, connection or I/O error, gives false.
	 */
	private static boolean uploadAttachment(URL url, File file)
	{
		try(CloseableHttpClient client = HttpClientBuilder.create().build())
		{
			HttpPost post = new HttpPost(url.toURI());
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			FileBody fileBody = new FileBody(file);
			builder.addPart("attachment", fileBody);
			post.setEntity(builder.build());
			try(CloseableHttpResponse ignored = client.execute(post))
			{
				// do nothing
			}
			finally
			{
				// Resets the request in the finally block, after the response has been closed.
				post.reset();
			}
		}
		catch (Exception e)
		{
			log.error("Error detected when trying to upload attachment" + file);
			return false;
		}
		return true;
	}

	/**
	 * POSTs the file's bytes as application/xml with a 2 s connect timeout. Redirects are not
	 * followed, so a 3xx reply reaches readServerMessage and gives false.
	 */
	public static boolean uploadFile(URL url, File file) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(2000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty( "Content-Type",  "application/xml");
		conn.setRequestProperty( "charset", "utf-8");
		OutputStream outputStream = conn.getOutputStream();
		try(InputStream reader = FileUtils.newBufferedInputStream(file))
		{
			// Copies one byte at a time as long as the buffered stream reports bytes available.
			while(reader.available()>0)
			{
				outputStream.write(reader.read());
			}
		}
		outputStream.close();
		return readServerMessage(conn);
	}

	/**
	 * Midnight GMT of the current day plus the maximum step length of the DAY time step. For
	 * example, a call at 14:30 GMT starts from 00:00 GMT of that day.
	 */
	public static long getEndOfDay()
	{
		Calendar calendar = getCalendar(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
	}

	/**
	 * Keeps the GMT hour and minute of the given time and moves them to the current date. Seconds
	 * and milliseconds are not reset and come from the current time. For example, a given time of
	 * 06:45:10 with the current time 14:30:20.500 gives 06:45:20.500 today.
	 */
	public static long getTimeForCurrentDay(long time)
	{
		Calendar calendar = getCalendar(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(time);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar.getTimeInMillis();
	}

	/**
	 * Formats H:mm in GMT, with a leading zero only on the minute. For example, 07:05 gives "7:05"
	 * and 14:30 gives "14:30".
	 */
	public static String getDisplayTime(long time)
	{
		Calendar calendar = getCalendar(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(time);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		String timeString = hour+":"+minute;
		if (minute<10)
			timeString = hour+":0"+minute;
		return timeString;
	}


	/**
	 * The copy, not the original file, is registered on the event. It keeps the original name
	 * inside the event's attachment folder.
	 */
	public static void addAttachmentToEvent(File attachment, Event event) throws IOException
	{
		File copyAttachment = new File(event.getAttachmentDirectory(), attachment.getName());
		FileUtils.copy(attachment, copyAttachment);
		event.addAttachment(copyAttachment);
	}

	/**
	 * Each *.xml file directly in the area folder is read as an event. Inactive and unreadable
	 * events are left out of the zip. Each kept event has its attachment list rebuilt from the
	 * folder named after its id, its changed flag cleared, and is written back. Only an
	 * IOException from listing or zipping gives false.
	 */
	public static boolean zipAreaFolder(File areaFolder)
	{
		ArrayList<File> list = new ArrayList<>();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(areaFolder.toPath(), "*.xml"))
		{
			for (Path p : ds)
			{
				final File file = p.toFile();
				try
				{
					final Event event = EventReader.readEvent(file);
					if (!event.isActive())
						continue;

					final File attachmentFolder = new File(file.getParentFile() + File.separator + event.getId());
					File[] files = attachmentFolder.listFiles();
					// Clears the list before adding files back, so attachments whose files were
					// deleted drop out of the event.
					event.removeAttachments();
					if (files != null)
					{
						for (File attachmentFile : files)
						{
							if (attachmentFile.exists())
								event.addAttachment(attachmentFile);
						}
					}
					event.setChangedOrNew(false);
					EventWriter.write(event);
				}
				catch (Exception readException)
				{
					log.error("Error when trying to unmarshal event file:" + file);
					continue;
				}
				// Added after the write-back, so the zipped file holds the cleared flag and the
				// rebuilt attachment list.
				list.add(p.toFile());
			}
			// The zip is named after the folder, for example "area1/area1.zip". When no active
			// event remains, an existing zip is deleted so an old one does not outlive its events.
			File zippedEventFile = new File(areaFolder, areaFolder.getName() + ".zip");
			if (!list.isEmpty())
			{
				try (ZipOutputStream zos = new ZipOutputStream(FileUtils.newBufferedOutputStream(zippedEventFile)))
				{
					ZipUtils.zipFiles(list.toArray(new File[list.size()]), areaFolder, zos);
					log.info("created zip file for area:" + areaFolder);
				}
			}
			else
			{
				Files.deleteIfExists(zippedEventFile.toPath());
			}
		}
		catch (IOException e)
		{
			log.error("cannot create zip file for area " + areaFolder, e);
			return false;
		}
		return true;
	}

	/**
	 * Same computation as getRelativePathInSvnRepository: the entry URL minus the repository
	 * location and one separating slash.
	 */
	private static String getRelativePath(SVNRepository repository, SVNDirEntry metaDataEntry)
	{
		String repoPath = repository.getLocation().toString();
		String filePath = metaDataEntry.getURL().toString();
		return filePath.substring(repoPath.length() + 1);
	}
	
	/**
	 * Deletes one path in a single commit with the message "Delete record". The order is fixed:
	 * open the root, delete the entry, close the root directory, then closeEdit, which sends the
	 * commit. Revision -1 is passed for both the root and the entry. An SVNException is rethrown
	 * wrapped in a RuntimeException.
	 */
	public static void deleteRecordIdFromSvnRepository(SVNDirEntry svnDirEntry, SVNRepository archiveSvnRepository)
	{
		try
		{
			String path = getRelativePath(archiveSvnRepository, svnDirEntry);
			ISVNEditor editor = archiveSvnRepository.getCommitEditor("Delete record", null);
			editor.openRoot(-1);
			editor.deleteEntry(path, -1);
			editor.closeDir();
			editor.closeEdit();
		}
		catch (SVNException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * An encrypted password is decrypted. A plain password is used as it stands, and its encrypted
	 * form is logged as a warning so the configuration can switch to the encrypted element. Any
	 * failure in encrypting or decrypting becomes an IOException that names the user.
	 */
	public static UserPassword getUserPassword(UserAndPassword userAndPassword) throws IOException
	{
		String user = userAndPassword.getUser();
		String password = userAndPassword.getUserAndPasswordChoice().getPassword();
		if (password == null)
		{
			String encryptedPassword = userAndPassword.getUserAndPasswordChoice().getEncryptedPassword();
			try
			{
				password = EncryptionUtils.decrypt(encryptedPassword, "PLACEHOLDER_ENCRYPTION_KEY");
			}
			catch (Exception e)
			{
				throw new IOException(String.format("Error decrypting password for user %s: %s", user, e.getMessage()));
			}
		}
		else
		{
			String encrypt;
			try
			{
				encrypt = EncryptionUtils.encrypt(password, "PLACEHOLDER_ENCRYPTION_KEY");
			}
			catch (Exception e)
			{
				throw new IOException(String.format("Error encrypting password for user %s: %s", user, e.getMessage()));
			}
			log.warn("Using none encrypted password in the archive server configuration file. Replace the <password> with <encryptedPassword>" +

				encrypt + "</encryptedPassword>");
		}
		return new UserPassword(user, password);
	}
	
	/**
	 * Tries the file server base first and the events base second. The relative file is the URL
	 * path that follows the base path. When neither base matches, it only logs and returns,
	 * without downloading. Every exception, including a malformed base URL, is rethrown wrapped in
	 * a RuntimeException.
	 */
	public static void download(URL url, String baseURLFileServer, String baseURLEvents, File downloadFolder)
	{
		try
		{
			String relativeFile = getRelativeURL(url, new URL(baseURLFileServer));
			if (relativeFile == null)
				relativeFile = getRelativeURL(url, new URL(baseURLEvents));
			if (relativeFile == null)
			{
				log.info("It is not possible to determine the relativePath of the url:" + url + "check if you have configured the items baseURLEvents and baseURLFileServer correctly");
				log.info("baseURLFileServer is configured as:" + baseURLFileServer);
				log.info("baseURLEvents is configured as:" + baseURLEvents);
				return;
			}
			download(url, downloadFolder, relativeFile);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The target is resolved under the download folder and normalized, so a relative file such as
	 * "../x" that leads outside the folder is rejected before any directory is created.
	 */
	public static void download(URL url, File downloadFolder, String relativeFile) throws Exception
	{
		File downloadFile = new File(downloadFolder, relativeFile);
		Path basePath = downloadFolder.toPath().toAbsolutePath().normalize();
		Path targetPath = downloadFile.toPath().toAbsolutePath().normalize();
		if (!targetPath.startsWith(basePath))
			throw new IOException("Relative file " + relativeFile + " is outside the download folder " + downloadFolder);
		// The replacement runs after the containment check and only on the part below the base
		// folder. For example, "/2020/a%20b.nc" under "/data" becomes
		// "/data/2020/a_b.nc".
		downloadFile = basePath.resolve(basePath.relativize(targetPath).toString().replace(" ", "_").replace("%20", "_")).toFile();
		// Creates missing parent folders, so nested relative files such as "/2020/a.nc" can be
		// written.
		Files.createDirectories(downloadFile.getParentFile().toPath());
		ArchiveUtil.downloadFile(url, downloadFile);
	}

	/**
	 * Four-digit year in GMT, used as the top level of the export folders.
	 */
	public static String getYearFolderName(long time)
	{
		FastDateFormat format = FastDateFormat.getInstance("yyyy", TimeZoneUtils.GMT, Locale.US, null);
		return format.format(time);
	}

	private static String getMonthFolderName(long time)
	{
		FastDateFormat format = FastDateFormat.getInstance("MM", TimeZoneUtils.GMT, Locale.US, null);
		return format.format(time);
	}

	private static String getDayFolderName(long time)
	{
		FastDateFormat format = FastDateFormat.getInstance("dd", TimeZoneUtils.GMT, Locale.US, null);
		return format.format(time);
	}

	/**
	 * Date in GMT as yyyyMMdd with no separators, used for config export folders.
	 */
	public static String getDateFolderName(long time)
	{
		FastDateFormat format = FastDateFormat.getInstance("yyyyMMdd", TimeZoneUtils.GMT, Locale.US, null);
		return format.format(time);
	}

	public static String getDateTimeAsString(long time)
	{
		FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
		return format.format(time);
	}

	/**
	 * Must stay equal to the pattern used by getDateTimeAsString and parseDateTimeFromString.
	 */
	public static String getDateTimePattern()
	{
		return "yyyyMMddHHmmss";
	}

	/**
	 * A string that does not match yyyyMMddHHmmss is logged and gives Long.MIN_VALUE, not an
	 * exception, so callers must test for that value.
	 */
	public static long parseDateTimeFromString(String dateString)
	{
		FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
		try
		{
			return format.parseToMillis(dateString);
		} catch (ParseException e)
		{
			log.error(e.getMessage(), e);
			return Long.MIN_VALUE;
		}
	}

	/**
	 * The source id plus the GMT time of day, for example "src_061500" for 06:15:00. The date is
	 * left out because the day folder above it holds the date.
	 */
	public static String getExternalForecastFolderName(String sourceId, long time)
	{
		FastDateFormat format = FastDateFormat.getInstance("HHmmss", TimeZoneUtils.GMT, Locale.US, null);
		return sourceId + '_' + format.format(time);
	}

	public static String getExternalForecastTimeAsString(long time)
	{
		FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
		return format.format(time);
	}

	private static File getFolderForDay(File monthFolder, long externalForecastTime)
	{
		String day = getDayFolderName(externalForecastTime);
		return new File(monthFolder, day);
	}

	private static File getFolderForMonth(File baseFolder, long time)
	{
		String monthString = getMonthFolderName(time);
		return new File(baseFolder, monthString);
	}

	private static File getFolderForYear(File basefolder, long time)
	{
		String year = getYearFolderName(time);
		return new File(basefolder, year);
	}

	/**
	 * With overwrite on, each dispatch for the same time zero maps to the same name, so a later
	 * forecast replaces an earlier one. With overwrite off, the dispatch time is appended, giving
	 * workflowId_T0_dispatch, which keeps each run apart.
	 */
	public static String createForecastFolderName(long time0, long dispatchTime, String workflowId, boolean overWritePreviousForecast)
	{
		String timeZeroAsString = ArchiveUtil.getDateTimeAsString(time0);
		if (overWritePreviousForecast)
		{
			return workflowId + '_' + timeZeroAsString;
		}
		else
		{
			String dispatchTimeAsString = ArchiveUtil.getDateTimeAsString(dispatchTime);
			return workflowId + '_' + timeZeroAsString + '_' + dispatchTimeAsString;
		}
	}
	
	/**
	 * Layout is archive/yyyy/MM/catchment/dd/product/sourceId_yyyyMMddHHmmss, all in GMT. The area
	 * folder comes before the day folder.
	 */
	public static File getProductExportFolder(File archiveFolder, long time, String catchmentId, String sourceId)
	{
		File yearFolder = getFolderForYear(archiveFolder, time);
		File monthFolder = getFolderForMonth(yearFolder, time);
		File areaFolder = new File(monthFolder, catchmentId);
		File dayFolder = getFolderForDay(areaFolder, time);
		File productFolder = new File(dayFolder, "product");
		String timeStamp = getDateTimeAsString(time);
		return new File(productFolder, sourceId + '_' + timeStamp);
	}

	/**
	 * The product folder of the time (see above), with the sub folder (none: left out) and the time
	 * zero folder below it.
	 */
	public static File getProductExportFolder(File archiveFolder, long time, String catchmentId, String sourceId, String subFolder, String timeZeroSubFolder)
	{
		File productFolder = getProductExportFolder(archiveFolder, time, catchmentId, sourceId);
		// A null or empty sub folder is left out rather than adding an empty path level.
		if (subFolder != null && !subFolder.isEmpty()) productFolder = new File(productFolder, subFolder);
		return new File(productFolder, timeZeroSubFolder);
	}

	/**
	 * Asks the archive server to harvest the metadata files (relative to its data folder) now, with
	 * the harvester of the catalogue. No archive server configured: IOException; with one, also an
	 * IOException: no client of the archive's harvester is implemented.
	 */
	public static void runImmediateHarvester(List<String> relativeMetaDataFiles, String baseUrlServer, String catalogue, HttpHeadersProvider httpHeadersProvider) throws IOException
	{
		if (baseUrlServer == null || baseUrlServer.isBlank() || baseUrlServer.startsWith("$"))
			throw new IOException("No archive server configured: Archives.xml names no base URL of the archive server");
		throw new IOException("The " + catalogue + " harvester of archive server " + baseUrlServer + " can not be asked to harvest " + relativeMetaDataFiles + ": this build has no harvester client of the archive");
	}

	/**
	 * Layout is archive/yyyy/MM/area/dd/snapshot, in GMT.
	 */
	public static File getSnapShotExportFolder(File archiveFolder, long time, String areaId)
	{
		File yearFolder = getFolderForYear(archiveFolder, time);
		File monthFolder = getFolderForMonth(yearFolder, time);
		File areaFolder = new File(monthFolder, areaId);
		File dayFolder = getFolderForDay(areaFolder, time);
		return new File(dayFolder, "snapshot");
	}

	/**
	 * With multiple daily exports each export gets a folder of its time (HHmmss, GMT) in the day folder.
	 */
	public static File getSnapShotExportFolder(File archiveFolder, long time, String areaId, boolean allowMultipleDailyExports)
	{
		File snapShotFolder = getSnapShotExportFolder(archiveFolder, time, areaId);
		if (!allowMultipleDailyExports) return snapShotFolder;
		String hourMinuteSeconds = FastDateFormat.getInstance("HHmmss", TimeZoneUtils.GMT, Locale.US, null).format(time);
		// Puts the time folder between the day folder and "snapshot", giving
		// .../dd/HHmmss/snapshot.
		return new File(new File(snapShotFolder.getParentFile(), hourMinuteSeconds), "snapshot");
	}

	/**
	 * Layout is archive/yyyy/MM/area/dd/observed.
	 */
	public static File getObservedExportFolder(File archiveFolder, long time, String areaId)
	{
		File yearFolder = getFolderForYear(archiveFolder, time);
		File monthFolder = getFolderForMonth(yearFolder, time);
		File areaFolder = new File(monthFolder, areaId);
		File dayFolder = getFolderForDay(areaFolder, time);
		return new File(dayFolder, "observed");
	}

	/**
	 * Has no day level: observed data is collected per area per month, as
	 * yyyy/MM/catchment/observed.
	 */
	public static File getAmalgamatedObservedFolder(File exportFile, long time, String catchmentId)
	{
		File yearFolder = getFolderForYear(exportFile, time);
		File monthFolder = getFolderForMonth(yearFolder, time);
		File areaFolder = new File(monthFolder, catchmentId);
		return new File(areaFolder, "observed");
	}

	/**
	 * Layout is yyyy/MM/catchment/dd/simulated/ followed by the name from
	 * createForecastFolderName, all taken from time zero.
	 */
	public static File getForecastExportFolder(File exportFile, long time0, String catchmentId, long dispatchTime, String workflowId, boolean overwritePreviousForecast)
	{
		File yearFolder = getFolderForYear(exportFile, time0);
		File monthFolder = getFolderForMonth(yearFolder, time0);
		File areaFolder = new File(monthFolder, catchmentId);
		File dayFolder = getFolderForDay(areaFolder, time0);
		File simulatedFolder = new File(dayFolder,"simulated");
		String buffer = createForecastFolderName(time0, dispatchTime, workflowId, overwritePreviousForecast);
		return new File(simulatedFolder, buffer);
	}

	/**
	 * As above, with the task run id in place of the dispatch time; colons are not allowed in
	 * Windows file names, so "MC00:12" becomes "MC00-12".
	 */
	public static File getForecastExportFolder(File exportFile, long time0, String catchmentId, String taskRunId, String workflowId, boolean overwritePreviousForecast)
	{
		File yearFolder = getFolderForYear(exportFile, time0);
		File monthFolder = getFolderForMonth(yearFolder, time0);
		File areaFolder = new File(monthFolder, catchmentId);
		File dayFolder = getFolderForDay(areaFolder, time0);
		File simulatedFolder = new File(dayFolder,"simulated");
		String timeZeroAsString = ArchiveUtil.getDateTimeAsString(time0);
		if (overwritePreviousForecast)
		{
			return new File(simulatedFolder, workflowId + '_' + timeZeroAsString);
		}
		return new File(simulatedFolder, workflowId + '_' + timeZeroAsString + '_' + TextUtils.replaceAll(taskRunId, ":", "-"));
	}

	/**
	 * Layout is yyyy/MM/catchment/dd/external_forecasts/sourceId_HHmmss, taken from the external
	 * forecast time.
	 */
	public static File getExternalForecastExportFolder(File archiveFolder, String catchmentId, String sourceId, long externalForecastTime)
	{
		File yearFolder = getFolderForYear(archiveFolder, externalForecastTime);
		File monthFolder = getFolderForMonth(yearFolder, externalForecastTime);
		File areaFolder = new File(monthFolder, catchmentId);
		File dayFolder = getFolderForDay(areaFolder, externalForecastTime);
		File externalForecastsFolder = new File(dayFolder,"external_forecasts");
		String time = ArchiveUtil.getExternalForecastFolderName(sourceId, externalForecastTime);
		return new File(externalForecastsFolder, time);
	}

	/**
	 * The folder of an area under which all its config exports stand (config/areaId).
	 */
	public static File getConfigExportBaseFolder(File archiveFolder, String areaId)
	{
		File configFolder = new File(archiveFolder, "config");
		return new File(configFolder, areaId);
	}

	/**
	 * Unlike the time-based folders, there is no year or month nesting here: config/area/yyyyMMdd.
	 */
	public static File getConfigExportFolder(File archiveFolder, String areaId, long creationTime)
	{
		File configFolder = new File(archiveFolder, "config");
		File areaFolder = new File(configFolder, areaId);
		return new File(areaFolder, ArchiveUtil.getDateFolderName(creationTime));
	}

	/**
	 * Has no time level, so each export for an area goes to the same folder.
	 */
	public static File getRatingCurvesExportFolder(File archiveFolder, String areaId)
	{
		File ratingCurvesFolder = new File(archiveFolder, "ratingcurves");
		return new File(ratingCurvesFolder, areaId);
	}
	
	/**
	 * Layout is yyyy/MM/area/dd/messages, taken from the creation time.
	 */
	public static File getMessagesExportFolder(File archiveFolder, long creationTime, String areaId)
	{
		File yearFolder = getFolderForYear(archiveFolder, creationTime);
		File monthFolder = getFolderForMonth(yearFolder, creationTime);
		File areaFolder = new File(monthFolder, areaId);
		File dayFolder = getFolderForDay(areaFolder, creationTime);
		return new File(dayFolder, "messages");
	}

	/**
	 * Keeps, in order, the arrays that are neither empty nor completely missing, with the same
	 * header class. Returns null rather than an empty container when none are left, so callers
	 * must check for null.
	 */
	public static TimeSeriesArrays filterEmptyArrays(TimeSeriesArrays arrays)
	{
		TimeSeriesArrays filteredArrays = new TimeSeriesArrays(arrays.getHeaderClass(), 0);
		for (int i =0;i<arrays.size();i++)
		{
			TimeSeriesArray array = arrays.get(i);
			if (!(array.isEmpty())&&!(array.isCompletelyMissing()))
				filteredArrays.add(array);
		}
		if (filteredArrays.isEmpty())
			return null;
		else
			return filteredArrays;
	}

	/**
	 * An existing path returns true even when it is a file rather than a directory. A failed
	 * mkdirs is logged and returns false.
	 */
	public static boolean createFolder(File file)
	{
		if (file.exists())
			return true;

		boolean create = file.mkdirs();
		if (!create)
		{
			log.error("Could not create directory:" + file);
			return false;
		}
		return true;
	}

	/**
	 * Failures are logged and rethrown. The read timeout of 120000000 ms is about 33 hours.
	 */
	public static void downloadFile(URL url, File targetFile) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		try
		{
			connection.setRequestProperty("accept-charset", "UTF-8");
			connection.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");
			  
			// A connect timeout of 2,000,000 ms, about 33 minutes.
			connection.setConnectTimeout(2000000);
			connection.setReadTimeout(120000000);
			try (InputStream inputStream = connection.getInputStream();
				 OutputStream outputStream = FileUtils.newOutputStream(targetFile))
			{
				IOUtils.copy(inputStream, outputStream, new byte[1024]);
			}
			log.info("Finished downloading file:" + targetFile);
			
		}
		catch (Exception e)
		{
			log.error("Error when trying to download file:" + url + " to the local file " + targetFile, e);
			throw e;
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * A relative file is returned unchanged. An absolute file must lie strictly below the root,
	 * with a separator after it. For example, root "/data" and "/data/a/b" give "a/b", while
	 * "/database/x" and the root itself give null.
	 */
	public static File getRelativeFile(File file, File rootDir)
	{
		if (file == null) {
			return null;
		}
		if (rootDir == null) {
			return null;
		}
		if (!file.isAbsolute()) {
			return file;
		}
		String rootPath = rootDir.getAbsolutePath();
		String filePath = file.getAbsolutePath();

		// The filePath should start with the rootPath
		if (filePath.startsWith(rootPath + File.separator)) {
			String relativePath = filePath.substring(rootPath.length());
			return new File(relativePath.substring(1));
		} else {
			// The relative file can't be created
			return null;
		}
	}

	/**
	 * Compares only the URL paths: host, port and query are ignored. The test is a plain prefix
	 * with no boundary, so base "/files" also matches "/files2/a" and gives "2/a". A base without
	 * a trailing slash leaves a leading "/", so "/files/2020/a.nc" gives "/2020/a.nc".
	 */
	public static String getRelativeURL(URL url, URL baseURL)
	{
		if (url == null)
			return null;
		if (baseURL == null)
			return null;
		String baseURLPath = baseURL.getPath();
		String urlPath = url.getPath();
		if (urlPath.startsWith(baseURLPath))
		{
			return urlPath.substring(baseURLPath.length());
		}
		return null;
	}
	
	public static File convertFileUrlToFile(String urlPath)
	{
		if (urlPath.startsWith("file://"))
			return new File(urlPath.substring("file://".length()));
		else
			return new File(urlPath);
	}
}
