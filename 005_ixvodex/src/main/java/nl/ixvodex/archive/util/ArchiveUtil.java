/*
 * Static helpers for an archive that keeps events, NetCDF-derived data and exports in date-based
 * folder trees and moves files to and from HTTP servers. Event upload runs
 * uploadNewOrChangedEvents → uploadEventWithAttachment, which sends the attachments as multipart
 * posts and then the event XML as a raw POST; replies are read through readServerMessage and
 * getMessageFromServlet. Downloads end in downloadFile, and download first checks that the target
 * path stays inside the chosen folder. Export folder paths are built in GMT as year/month/area/day
 * through getFolderWithAreaAndTime. The only shared state is the static logger.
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
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.archive.harvest.util.OpenArchiveMetaDataWrapper;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.events.EventReader;
import nl.ixvodex.archive.util.events.EventWriter;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.regionconfig.LocationRecord;
import nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup;
import nl.ixvodex.fews.castor.archive.StringPropertyComplexType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.netcdf.NetcdfUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.ZipUtils;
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

import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Cannot be instantiated because the constructor is private; every member is static.
 */
public final class ArchiveUtil
{
  private static final Logger log = LogManager.getLogger();

  /**
   * The year-0 date given to the constructor does not matter, because each caller overwrites the
   * instant with setTimeInMillis before reading any field.
   */
  private static Calendar getCalendar(TimeZone timeZone)
  {
    Calendar cal = new GregorianCalendar(0, 0, 0);
    cal.setTimeZone(timeZone);
    return cal;
  }

  private ArchiveUtil() {}

  /**
   * For a non-equidistant variable, the parameter is the first object of the location/parameter
   * pair that NetcdfUtils resolves with the given ids, and a null pair throws. For any other
   * variable, its full name is used as the parameter.
   */
  public static String getParameter(Variable var, String[] nonLoctimIds)
  {
    if (NetcdfUtils.isNonEquidistant(var))
    {
      Box buf = NetcdfUtils.getLocationAndParameter(var, nonLoctimIds);
      if (buf == null) throw new RuntimeException("Cannot determine parameter");
      return (String)buf.getObject1();
    }
    else
    {
      return var.getFullName();
    }
  }
  public static URL[] createUrlsFromRelativeUrls(ArrayList<String> relativeTmpUrls, String baseURl)
  {
    String url;
    URL[] regularUrls = new URL[relativeTmpUrls.size()];
    String regular;
    for (int i = 0; i < regularUrls.length; i++)
    {
      try
      {
        url = baseURl +"/" +relativeTmpUrls.get(i);
        regular = url.replace("\\", "/");
        regularUrls[i] = new URL(regular);
      }
      catch (MalformedURLException e)
      {
        throw new RuntimeException(e);
      }
    }
    return regularUrls;
  }
  /**
   * Copies the properties into custom string properties by index, in their original order;
   * getProperties performs the reverse conversion.
   */
  public static SharedGeneralSettingsGroup createSharedGeneralSettingsGroup(Properties properties, String name)
  {
    SharedGeneralSettingsGroup sharedGeneralSettingsGroup = new SharedGeneralSettingsGroup();
    sharedGeneralSettingsGroup.setDataSetName(name);
    for (int i = 0; i < properties.size(); i++)
    {
      StringPropertyComplexType stringPropertyComplexType = new StringPropertyComplexType();
      stringPropertyComplexType.setKey(properties.getKey(i));
      stringPropertyComplexType.setValue(properties.getString(i));

      sharedGeneralSettingsGroup.addCustomProperty(stringPropertyComplexType);
    }
    return sharedGeneralSettingsGroup;
  }

  /**
   * A null group gives a null name instead of throwing.
   */
  public static String getDataSetName(SharedGeneralSettingsGroup generalSettingsGroup)
  {
    if (generalSettingsGroup == null)
    {
      return null;
    }
    return generalSettingsGroup.getDataSetName();
  }

  /**
   * A null group gives Properties.NONE, not null, so callers can use the result directly. Keys and
   * values are added in the group's index order.
   */
  public static Properties getProperties(SharedGeneralSettingsGroup generalSettingsGroup)
  {
    if (generalSettingsGroup == null)
    {
      return Properties.NONE;
    }
    final Properties.Builder builder = new Properties.Builder();
    for (int i = 0; i < generalSettingsGroup.getCustomPropertyCount(); i++)
    {
      builder.addString(generalSettingsGroup.getCustomProperty(i).getKey(), generalSettingsGroup.getCustomProperty(i).getValue());
    }
    return builder.build();
  }
  public static String getUrl(String id, String archiveRootURL)
  {
    return (archiveRootURL +"/" +id).replace('\\','/');
  }
  /**
   * The stream is closed by try-with-resources even when schema detection throws.
   */
  public static String getSchemaName(final File file) throws IOException
  {
    String name;
    try (final InputStream in = FileUtils.newBufferedInputStream(file))
    {
      name = XmlUtils.getSchemaName(in);
    }
    return name;
  }
  /**
   * Returns null when the variable has no "timeseries_sets_xml" attribute.
   */
  public static String getTimeSeriesSetXml(Variable var)
  {
    Attribute att = var.findAttribute("timeseries_sets_xml");
    if (att == null)
    {
      return null;
    }
    else
    {
      return att.getStringValue();
    }
  }
  /**
   * Only GRID and SCALAR contents map to a resource type; any other value type throws
   * UnsupportedOperationException.
   */
  public static OpenArchiveMetaDataWrapper.ResourceType getTimeSeriesResourceType(NetcdfContent content)
  {
    if (content.getValueType() == ValueType.GRID)
    {
      return OpenArchiveMetaDataWrapper.ResourceType.timeseries_grid;
    }
    else if (content.getValueType() == ValueType.SCALAR)
    {
      return OpenArchiveMetaDataWrapper.ResourceType.timeseries_scalar;
    }
    else
    {
      throw new UnsupportedOperationException("Unsupported Netcdf value type: " +content.getValueType());
    }
  }
  /**
   * getResponseCode sends the request. The body is read before the status is checked, so the
   * server's text is logged in both outcomes. The result is true only for status 200.
   */
  public static boolean readServerMessage(HttpURLConnection connection) throws IOException
  {
    int status = connection.getResponseCode();
    String response = getMessageFromServlet(connection);
    if (status != HttpURLConnection.HTTP_OK)
    {
      log.info(response);
      return false;
    }
    log.info(response);
    return true;
  }
  /**
   * Timeouts are 10 s to connect and 100 × 60 × 1000 ms, which is 100 minutes, to read. Every
   * exception, a missing file included, is only logged at debug level, so the method returns
   * normally whether or not any events arrived.
   */
  public static void downloadEventsFromServer(File targetDirectoryEventData, URL eventDataUrl) throws IOException
  {
    log.info("Start downloading events from url:" +eventDataUrl );
    File zipFile = File.createTempFile("events","zip");
    HttpURLConnection connection= (HttpURLConnection)eventDataUrl.openConnection();
    try
    {
      connection.setConnectTimeout(10 * 1000);
      connection.setReadTimeout(100 * 60 * 1000);
      // Both streams are closed before unzipping so the temporary zip is complete on disk when
      // ZipUtils reads it.
      try (InputStream inputStream = connection.getInputStream(); OutputStream fileOutputStream = FileUtils.newOutputStream(zipFile))
      {
        IOUtils.copy(inputStream, fileOutputStream, new byte[1024]);
      }
      ZipUtils.unzipFiles(zipFile, targetDirectoryEventData);
      // The temporary zip is deleted only after unzipping succeeds.
      Files.delete(zipFile.toPath());
    }catch (Exception e)
    {
      log.debug("Events file "+eventDataUrl+" not found ");
    }
    finally {
      connection.disconnect();
    }
  }
  /**
   * The error stream is preferred because it carries the body of a failed response. If it is null,
   * the normal input stream is tried. If neither stream is available, the HTTP status message line
   * is returned.
   */
  public static String getMessageFromServlet(HttpURLConnection connection) throws IOException
  {
    InputStream errorStream = connection.getErrorStream();

    if (errorStream == null)
    {   // error stream may be null
      try
      {
        // The IOException thrown here for an error status is ignored, because the error text is
        // expected on the error stream instead.
        errorStream = connection.getInputStream();
      } catch (IOException e)
      {
        // error is reported using an errorStream
      }
    }
    if (errorStream == null) return connection.getResponseMessage();
    final StringBuilder message = new StringBuilder(255);
    byte[] messageBuf = new byte[1024];
    int bytesRead;
    // Each chunk of up to 1024 bytes is decoded on its own with the platform default charset.
    while ((bytesRead = errorStream.read(messageBuf)) != -1)
    {
      message.append(new String(messageBuf, 0, bytesRead));
    }
    return message.toString();
  }

  /**
   * Only events flagged as changed or new are sent. After a successful upload the flag is cleared
   * and the event is written back, so it is not sent again on the next run. A false result stops
   * the loop, but the areas of events already uploaded are still notified. An exception is only
   * logged, and the loop moves on to the next event.
   */
  public static boolean uploadNewOrChangedEvents(String url, String URLEventUpDown, String URLAttachmentDown,Set<Event> events) throws IOException
  {
    // A set, so an area with several uploaded events is notified only once.
    Set<String> areaIdsThatHaveBeenModified = new HashSet<String>();
    boolean allUploaded = true;
    for (Event event : events)
    {
      if (!event.isChangedOrNewEvent())
      {
        continue;
      }
      try
      {
        // Events are sent one at a time, and each is marked as sent only after its own upload
        // succeeds.
        boolean uploaded = uploadEventWithAttachment(URLAttachmentDown,URLEventUpDown,event);
        if (uploaded)
        {
          areaIdsThatHaveBeenModified.add(event.getAreaId());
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
        log.error("Error occurred while trying to upload event " + event.getId(),e);
      }
    }
    for (String areaId : areaIdsThatHaveBeenModified)
    {
      // Only spaces in the area id are encoded, as %20; all other characters pass through
      // unchanged.
      URL urlArea = new URL(url +"?areaId=" +areaId.replace(" ","%20"));
      HttpURLConnection connection =(HttpURLConnection) urlArea.openConnection();
      try
      {
        connection.setDoOutput(true);
        // The boolean result is ignored, so a failed area notification does not change the value
        // this method returns.
        readServerMessage(connection);
      }finally
      {
        connection.disconnect();
      }
    }
    return allUploaded;
  }
  /**
   * The URL is built first, so a malformed event URL throws before any attachment is sent. The
   * event file is posted only after every attachment has been accepted.
   */
  private static boolean uploadEventWithAttachment(String URLAttachmentDown, String URLEventUpDown, final Event event)
      throws IOException
  {
    URL url = new URL(URLEventUpDown);
    if (!uploadAttachments(URLAttachmentDown, event))
    {
      log.error("Error when trying to upload attachment");
      return false;
    }
    return uploadFile(url, event.getFile());
  }
  /**
   * A missing attachment directory, or a listing that returns null, counts as success because
   * there is nothing to send. The first failed attachment stops the loop; attachments sent before
   * it stay on the server.
   */
  private static boolean uploadAttachments(String URLAttachmentDown, final Event event) throws MalformedURLException
  {
    final File attachmentDirectory = event.getAttachmentDirectory();
    if (attachmentDirectory.exists())
    {
      File[] attachmentsList = attachmentDirectory.listFiles();
      if (attachmentsList != null)
      {
        for (final File attachment : attachmentsList)
        {
          String name = attachment.getName();
          // "%" is escaped first so the later escapes are not escaped again: "a b%.txt" becomes "a
          // b%25.txt" and then "a%20b%25.txt". With the opposite order, "%20" would turn into
          // "%2520". The area id and event id go into the query without encoding.
          String encoded = TextUtils.replaceAll(name, "%", "%25");
          encoded = TextUtils.replaceAll(encoded, " ", "%20");
          encoded = TextUtils.replaceAll(encoded, "&", "%26");
          encoded = TextUtils.replaceAll(encoded, "#", "%23");
          encoded = TextUtils.replaceAll(encoded, "+", "%2B");
          if (!uploadAttachment(new URL(URLAttachmentDown +"?areaId=" +event.getAreaId() +"&eventId=" +event.getId() +"&fileName=" +encoded), attachment))
          {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * A new HTTP client is built for each attachment and closed by try-with-resources. The file is
   * sent as the multipart part named "attachment". True means the request completed without an
   * exception, because the response status is not read. Any exception, including a URI conversion
   * error, is logged without its stack trace and gives false.
   */
  private static boolean uploadAttachment(URL urlAttachment, File attachment)
  {
    try
    {
      try(CloseableHttpClient httpClient = HttpClientBuilder.create().build())
      {
        HttpPost httppost = new HttpPost(urlAttachment.toURI());
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addPart("attachment", new FileBody(attachment));
        httppost.setEntity(builder.build());
        try
        {
          CloseableHttpResponse response = httpClient.execute(httppost);
          if (response != null) response.close();
        }finally
        {
          // reset releases the request's connection even when execute throws.
          httppost.reset();
        }
      }
      return true;
    } catch (Exception e)
    {
      log.error("Error detected when trying to upload attachment" +attachment);
      return false;
    }
  }
  /**
   * Sends the file as the POST body with content type application/xml and a 2 s connect timeout.
   * Redirects are not followed, so a 3xx reply is not status 200 and gives false.
   */
  public static boolean uploadFile(URL url, File file) throws IOException
  {
    HttpURLConnection con = (HttpURLConnection) url.openConnection();
      try
      {
        con.setConnectTimeout(2 * 1000);
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setInstanceFollowRedirects(false);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/xml");
        con.setRequestProperty("charset", "utf-8");

        OutputStream os = con.getOutputStream();
        try (InputStream in = FileUtils.newBufferedInputStream(file))
        {
          while (in.available() > 0)
          {
            os.write(in.read());
          }
        }
        // The output stream is closed before the reply is read so the request body is complete.
        os.close();
        return readServerMessage(con);
      } finally
      {
        con.disconnect();
      }
  }
  /**
   * Every variable is asked for a 1-D variable with the given standard name along its dimension,
   * and the matches are compared by identity. One distinct match is returned. No match gives null,
   * and two different matches give null because the coordinate is then ambiguous.
   */
  private static Variable findVariable(NetcdfFile netcdfFile, String standardName)
  {
    Variable foundVariable = null;
    for (Variable variable : netcdfFile.getVariables())
    {
      Variable found =
          NetcdfUtils.findVariable1DByDimensionAndStandardNameForVariable(variable, netcdfFile, standardName);
      if (found == null)
      {
        continue;
      }
      else if (foundVariable == null || foundVariable == found)
      {
        foundVariable = found;
      }
      else if (foundVariable != found)
      {
        return null;
      }
    }
    return foundVariable;
  }

  /**
   * Reads the whole variable into a double array and rethrows an IOException unchecked.
   */
  private static double[] readData(Variable variable)
  {
    try
    {
      return ((double[]) variable.read().get1DJavaArray(Double.class));
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }
  /**
   * Builds one record per station id. The method returns an empty list when there are no ids or
   * when latitude or longitude cannot be resolved to a single variable. Station names fall back to
   * the ids. Both coordinate arrays must be at least as long as the id array. Coordinates are
   * narrowed to float, and each record receives the current time when it is created.
   */
  public static List<LocationRecord> getLocationInfoFromNetcdfFile(NetcdfFile netcdfFile, String dataSourceName) throws Exception
  {
    Variable idVar = NetcdfUtils.getTimeSeriesIdVariable(netcdfFile);
    String[] ids = NetcdfUtils.readStationIds(netcdfFile,idVar);
    if (ids == null)
    {
      return Collections.emptyList();
    }
    String[] names = NetcdfUtils.readStationNames(netcdfFile);
    if (names == null)
    {
      names = ids;
    }
    Variable varLatitude = findVariable(netcdfFile, "latitude");
    if (varLatitude == null)
    {
      return Collections.emptyList();
    }
    Variable varLongitude = findVariable(netcdfFile, "longitude");
    if (varLongitude == null)
    {
      return Collections.emptyList();
    }
    double[] latitudes = readData(varLatitude);
    double[] longitudes = readData(varLongitude);
    List<LocationRecord> locationRecords = new ArrayList<>();
    for (int i = 0; i < ids.length; i++)
    {
      float latitude = (float) latitudes[i];
      float longitude = (float) longitudes[i];
      LocationRecord locationRecord = new LocationRecord(ids[i], names[i], latitude, longitude, dataSourceName, System.currentTimeMillis());
      locationRecords.add(locationRecord);
    }
    return locationRecords;
  }
  /**
   * Keeps the GMT hour and minute of the given time and places them on today's GMT date, with
   * seconds and milliseconds set to zero. For example, a file time whose GMT clock reads 06:30:45
   * gives today at 06:30:00 GMT. The result can be earlier than now.
   */
  public static long getTimeForCurrentDay(long netcdfFileTime)
  {
    Calendar calendar = getCalendar(TimeZone.getTimeZone("GMT"));
    calendar.setTimeInMillis(netcdfFileTime);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    calendar.setTimeInMillis(System.currentTimeMillis());
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return DateUtils.roundTimeToWholeSeconds(calendar.getTimeInMillis());
  }
  /**
   * Time of day only, in GMT with the US locale; the date is dropped.
   */
  public static String getScheduleDisplayTime(long time)
  {
    FastDateFormat format = FastDateFormat.getInstance("HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    return format.format(time);
  }
  /**
   * Full date and time in GMT, day first.
   */
  public static String getDisplayTime(long time)
  {
    FastDateFormat format = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    return format.format(new Date(time));
  }

  /**
   * The copy in the event's attachment directory is registered, not the original file, and the
   * copy keeps the original file name.
   */
  public static void addAttachmentToEvent(File attachment, Event event) throws IOException
  {
    File copyTo = new File(event.getAttachmentDirectory(), attachment.getName());
    FileUtils.copy(attachment,copyTo);
    event.addAttachment(copyTo);
  }
  /**
   * Scans only the *.xml files directly inside the area folder; the area's own .zip does not match
   * that pattern. Unreadable or inactive events are skipped. Each active event has its attachment
   * list rebuilt from disk, its changed flag cleared, and its file rewritten before it is added to
   * the zip. False is returned only when the directory or zip I/O fails.
   */
  public static boolean zipAreaFolder(final File areaFolder)
  {
    final List<File> eventFilesMatchingZip = new ArrayList<File>();
    try
    {
      try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(areaFolder.toPath(), "*.xml"))
      {
        for (Path file : directoryStream)
        {
          File out = file.toFile();
          Event event;
          try
          {
            event = EventReader.readEvent(out);
            // This assertion is checked only when the JVM runs with assertions enabled.
            assert event != null;
            if (event.isActive())
            {
              // The attachments sit in a sibling folder named after the event id, next to the XML
              // file.
              File attachmentDir = new File(out.getParentFile()+File.separator+event.getId());
              File[] attachments = attachmentDir.listFiles();
              // Old attachment entries are cleared first, so files that no longer exist on disk
              // drop out of the event.
              event.removeAttachments();
              if (attachments != null)
              {
                for (File attachment : attachments)
                {
                  if (attachment.exists())
                  {
                    event.addAttachment(attachment);
                  }
                }
              }
              event.setChangedOrNew(false);
              EventWriter.write(event);
            }
            else continue;
          } catch (Exception e)
          {
            log.error("Error when trying to unmarshal event file:"+out);
            continue;
          }
          // Only active events that were read without an error reach this line.
          eventFilesMatchingZip.add(file.toFile());
        }
        File zipFile = new File(areaFolder, areaFolder.getName() + ".zip");
        // When no active events remain, any old zip is deleted so it cannot go on serving events
        // that are gone.
        if (eventFilesMatchingZip.isEmpty())
        {
          Files.deleteIfExists(zipFile.toPath());
        }
        else
        {
          try (ZipOutputStream zos = new ZipOutputStream(FileUtils.newBufferedOutputStream(zipFile)))
          {
            ZipUtils.zipFiles(eventFilesMatchingZip.toArray(new File[eventFilesMatchingZip.size()]), areaFolder, zos);
            log.info("created zip file for area:" + areaFolder);
          }
        }
      }
    } catch (IOException e)
    {
      log.error("cannot create zip file for area "+areaFolder,e);
      return false;
    }
    return true;
  }
  public static void download(URL url, String baseURLFileServerWithoutIndexFile, File downloadFolder)
  {
    try
    {
      URL baseFileServerUrl = new URL(baseURLFileServerWithoutIndexFile);
      String relativeLocalPath =getRelativeURL(url,baseFileServerUrl);
      if (relativeLocalPath == null)
      {
        log.info("It is not possible to determine the relativePath of the url:"+url+" check if you " +
            "have configured the items baseURLEvents and baseURLFileServer correctly");
        log.info("baseURLFileServer is configured as:"+baseURLFileServerWithoutIndexFile);
        return;
      }
      download(url,downloadFolder,relativeLocalPath);
    }catch(Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  /**
   * Despite its name, the third argument is used as a path relative to the folder. Spaces and
   * "%20" both become "_", so "area 1/x%20y.nc" is stored as "area_1/x_y.nc". Missing parent
   * folders are created before the download starts.
   */
  public static void download(URL url, File baseFolderToStoreDownloadedFiles, String absoluteURLToFile) throws Exception
  {
    String filename = absoluteURLToFile.replace(" ", "_").replace("%20","_");
    File destinationFile = new File(baseFolderToStoreDownloadedFiles, filename);
    // Rejects names such as "../x" whose resolved path would leave the base folder.
    if (!isInsideFolder(new File(baseFolderToStoreDownloadedFiles, ""), destinationFile))
    {
      throw new IOException("Download path " + filename + " is outside the folder " + baseFolderToStoreDownloadedFiles);
    }
    File fileToDownload = new File(destinationFile.getAbsolutePath());
    File parentFolder = fileToDownload.getParentFile();
    Files.createDirectories(parentFolder.toPath());

    downloadFile(url, fileToDownload);
  }
  /**
   * normalize removes "." and ".." as text, without resolving links. A path equal to the folder
   * itself is rejected. For example, folder /d with file /d/../e gives /e, which is outside the
   * folder.
   */
  private static boolean isInsideFolder(File folder, File file)
  {
    Path folderPath = folder.getAbsoluteFile().toPath().normalize();
    Path filePath = file.getAbsoluteFile().toPath().normalize();
    return filePath.startsWith(folderPath) && !filePath.equals(folderPath);
  }
  /**
   * This and the sibling helpers below format in GMT with the US locale, so folder names do not
   * depend on the machine's time zone.
   */
  private static String getYearFolderName(long calendarTime)
  {
    FastDateFormat format = FastDateFormat.getInstance("yyyy", TimeZoneUtils.GMT, Locale.US, null);
    return format.format(calendarTime);
  }
  private static String getHourMinuteSecondsFolderName(long calendarTime)
  {
    FastDateFormat format = FastDateFormat.getInstance("HHmmss", TimeZoneUtils.GMT, Locale.US, null);
    return format.format(calendarTime);
  }
  public static String getMonthFolderName(long calendarTime)
  {
    FastDateFormat format = FastDateFormat.getInstance("MM", TimeZoneUtils.GMT, Locale.US, null);
    return format.format(calendarTime);
  }
  private static String getDayFolderName(long calendarTime)
  {
    FastDateFormat format = FastDateFormat.getInstance("dd", TimeZoneUtils.GMT, Locale.US, null);
    return format.format(calendarTime);
  }
  public static String getDateFolderName(long calendarTime)
  {
    FastDateFormat format = FastDateFormat.getInstance("yyyyMMdd", TimeZoneUtils.GMT, Locale.US, null);
    return format.format(calendarTime);
  }
  /**
   * Produces the same 14-digit pattern that getDateTimePattern returns and parseDateTimeFromString
   * reads back.
   */
  public static String getDateTimeAsString(long calendarTime)
  {
    FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
    return format.format(calendarTime);
  }
  /**
   * For example, name "ecmwf" with a GMT clock of 12:00:05 gives "ecmwf_120005".
   */
  public static String getExternalForecastFolderName(String name, long calendarTime)
  {
    String timeString = getHourMinuteSecondsFolderName(calendarTime);
    return name+"_" +timeString;
  }
  public static String getExternalForecastTimeAsString(long calendarTime)
  {
    FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
    return format.format(calendarTime);
  }
  private static File getFolderForDay(File areaFolder, long calendarTime)
  {
    String dayName = getDayFolderName(calendarTime);
    return new File(areaFolder, dayName);
  }
  public static File getFolderForMonth(File dayFolder, long calendarTime)
  {
    String monthName = getMonthFolderName(calendarTime);
    return new File(dayFolder, monthName);
  }
  public static File getFolderForYear(File rootFolder, long calendarTime)
  {
    String yearFolderName = getYearFolderName(calendarTime);
    return new File(rootFolder, yearFolderName);
  }
  /**
   * Matches the pattern used by getDateTimeAsString and parseDateTimeFromString.
   */
  public static String getDateTimePattern()
  {
    return "yyyyMMddHHmmss";
  }

  /**
   * A string that cannot be parsed is logged and gives Long.MIN_VALUE, so callers must test for
   * that value before using the result.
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
   * When doLocal is false, the current time is appended, so repeated exports of the same forecast
   * get separate folders.
   */
  public static String createForecastFolderName(long netcdfFileTime, String predefinedForecastName, boolean doLocal)
  {
    String forecastTime = getDateTimeAsString(netcdfFileTime);
    if (doLocal)
    {
      return predefinedForecastName + "_" + forecastTime;
    }
    return predefinedForecastName + "_" + forecastTime +"_" +getDateTimeAsString(System.currentTimeMillis());
  }
  /**
   * When doLocal is false, the zone is appended with every ":" turned into "-", so "+01:00"
   * becomes "+01-00".
   */
  public static String createForecastFolderName(long netcdfFileTime, String zone, String predefinedForecastName, boolean doLocal)
  {
    String forecastTime = getDateTimeAsString(netcdfFileTime);
    if (doLocal)
    {
      return predefinedForecastName + "_" + forecastTime;
    }
    return predefinedForecastName + "_" + forecastTime +"_" +TextUtils.replaceAll(zone,":","-");
  }

  /**
   * Resolves to <yyyy>/<MM>/<areaId>/<dd>/product/<name>_<yyyyMMddHHmmss>, all in GMT.
   */
  public static File getProductExportFolder(File outputDirectory, long exportTime, String areaId, String productIdentifierName)
  {
    File viewPointAreaFolder = getFolderWithAreaAndTime(outputDirectory, exportTime, areaId);
    File productFolder = new File(viewPointAreaFolder, "product");
    String activation = getDateTimeAsString(exportTime);
    return new File(productFolder, productIdentifierName+"_"+activation);
  }
  /**
   * When multiple snapshots are enabled, an HHmmss level is inserted between the day folder and
   * "snapshot", so exports made on the same day do not share a folder.
   */
  public static File getSnapShotExportFolder(File outputDirectory, long exportTime, String areaId, boolean snapShotExportMultiple)
  {
    File viewPointAreaFolder = getFolderWithAreaAndTime(outputDirectory, exportTime, areaId);
    File folderWithTime = viewPointAreaFolder;
    if (snapShotExportMultiple)
    {
      folderWithTime  = new File(viewPointAreaFolder, getHourMinuteSecondsFolderName(exportTime));
    }
    File snapShotFolder = new File(folderWithTime, "snapshot");
    return snapShotFolder;
  }
  public static File getObservedExportFolder(File outputDirectory, long exportTime, String areaId)
  {
    File viewPointAreaFolder = getFolderWithAreaAndTime(outputDirectory, exportTime, areaId);
    return new File(viewPointAreaFolder, "observed");
  }
  /**
   * Unlike the export folders, this path has no day level: <yyyy>/<MM>/<areaId>/observed.
   */
  public static File getAmalgamatedObservedFolder(File rootFolderCollectedObservedData, long exportTime, String areaId)
  {
    File yearFolder = getFolderForYear(rootFolderCollectedObservedData, exportTime);
    File monthFolder = getFolderForMonth(yearFolder, exportTime);
    File areaFolder = new File(monthFolder, areaId);
    return new File(areaFolder, "observed");
  }
  /**
   * This path has no year or month levels: <areaId>/<parentWhatIfId>/<start
   * yyyyMMddHHmmss>/<export yyyyMMddHHmmss>.
   */
  public static File getForecastExportFolderForWhatIf(File outputDirectory, String areaId, String parentWhatIfId, 
  long whatIfStartTime, long exportTime)
  {
    File areaFolder = new File(outputDirectory, areaId);
    File whatIfIdFolder = new File(areaFolder, parentWhatIfId);
    File whatIfStartTimeFolder = new File(whatIfIdFolder, getDateTimeAsString(whatIfStartTime));
    File exportTimeFolder = new File(whatIfStartTimeFolder,(getDateTimeAsString(exportTime)));
    return exportTimeFolder;
  }
  /**
   * Same layout as the overload below; only the folder name suffix differs, carrying the zone
   * instead of the current time.
   */
  public static File getForecastExportFolder(File outputDirectory, long exportTime, String areaId, String zone,
                                             String predefinedForecastName, boolean doLocal)
  {

    File viewPointAreaFolder = getFolderWithAreaAndTime(outputDirectory, exportTime, areaId);
    File simulatedFolder = new File(viewPointAreaFolder, "simulated");
    String forecastName = createForecastFolderName(exportTime, zone, predefinedForecastName, doLocal);
    File snapShotFolder = new File(simulatedFolder, forecastName);
    return snapShotFolder;

  }
  public static File getForecastExportFolder(File outputDirectory, long exportTime, String areaId, String predefinedForecastName, boolean doLocal)
  {

    File viewPointAreaFolder = getFolderWithAreaAndTime(outputDirectory, exportTime, areaId);
    File simulatedFolder = new File(viewPointAreaFolder, "simulated");
    String forecastName = createForecastFolderName(exportTime, predefinedForecastName, doLocal);
    File snapShotFolder = new File(simulatedFolder, forecastName);
    return snapShotFolder;

  }
  /**
   * The folder name carries only the GMT time of day, because the date is already given by the
   * parent folders.
   */
  public static File getExternalForecastExportFolder(File outputDirectory, String areaId, String forecastName, long exportTime)
  {
    File viewPointAreaFolder = getFolderWithAreaAndTime(outputDirectory, exportTime, areaId);
    File externalForecastsFolder = new File(viewPointAreaFolder, "external_forecasts");
    String externalFolderText = getExternalForecastFolderName(forecastName, exportTime);
    return new File(externalForecastsFolder, externalFolderText);
  }

  public static File getConfigExportBaseFolder(File outputDirectory, String baseFolderName)
  {
    File configFolder = new File(outputDirectory, "config");
    return new File(configFolder, baseFolderName);
  }
  /**
   * Resolves to config/<baseFolderName>/<yyyyMMdd> in GMT.
   */
  public static File getConfigExportFolder(File outputDirectory, String baseFolderName, long time)
  {
    File configFolder = new File(outputDirectory, "config");
    File configBaseFolder = new File(configFolder,baseFolderName);
    String dateFolder = getDateFolderName(time);
    File exportFolder = new File(configBaseFolder,dateFolder);
    return  exportFolder;
  }
  public static File getRatingCurvesExportFolder(File outputDirectory, String ratingCurveVersion)
  {
    File ratingCurvesFolder = new File(outputDirectory, "ratingcurves");
    return new File(ratingCurvesFolder, ratingCurveVersion);
  }

  public static File getMessagesExportFolder(File outputDirectory, long exportTime, String areaId)
  {
    File viewPointAreaFolder = getFolderWithAreaAndTime(outputDirectory, exportTime, areaId);
    return new File(viewPointAreaFolder, "messages");
  }
  public static File getLogsExportFolder(File outputDirectory, long exportTime, String areaId)
  {
    File viewPointAreaFolder = getFolderWithAreaAndTime(outputDirectory, exportTime, areaId);
    return new File(viewPointAreaFolder, "logs");
  }
  /**
   * The area folder sits between the month and day levels: <yyyy>/<MM>/<areaId>/<dd>. All export
   * paths that use this helper therefore group by area within each month.
   */
  private static File getFolderWithAreaAndTime(File outputDirectory, long exportTime, String areaId)
  {
    File yearFolder = ArchiveUtil.getFolderForYear(outputDirectory, exportTime);
    File monthFolder = ArchiveUtil.getFolderForMonth(yearFolder, exportTime);
    File areaFolder = new File(monthFolder, areaId);
    File dayFolder = getFolderForDay(areaFolder, exportTime);


    return dayFolder;
  }

  /**
   * Keeps the header class and the order of the arrays. Arrays that are empty or completely
   * missing are dropped. When nothing is left, the method returns null rather than an empty
   * collection, so callers must check for null.
   */
  public static TimeSeriesArrays filterEmptyArrays(TimeSeriesArrays arrays)
  {
    TimeSeriesArrays filteredArrays = new TimeSeriesArrays(arrays.getHeaderClass(),0);
    for (int i = 0; i < arrays.size(); i++)
    {
      TimeSeriesArray currentArray = arrays.get(i);
      if (!currentArray.isEmpty() && !currentArray.isCompletelyMissing())
      {
        filteredArrays.add(currentArray);
      }
    }
    if(filteredArrays.isEmpty())
    {
      return null;
    }
    else
    {
      return filteredArrays;
    }
  }

  /**
   * mkdirs also creates missing parent folders. An existing path counts as success.
   */
  public static boolean createFolder(File folder)
  {
    if (folder.exists())
    {
      return true;
    }
    boolean succes = folder.mkdirs();
    if (!succes)
    {
      log.error("Could not create directory:"+folder);
      return false;
    }
    return true;
  }
  /**
   * Only the file name part of configfile goes into the query, while the local target keeps any
   * sub-path given in configfile.
   */
  public static void downloadConfigFile(String urlDownloadConfigFiles, File targetFolder, String configfile) throws Exception
  {
    File targetFile = new File(targetFolder, configfile);
    URL fullUrl = new URL(urlDownloadConfigFiles +"?configFileName="+targetFile.getName());
    downloadFile(fullUrl,targetFile);
  }
  /**
   * Errors are logged and rethrown, so callers can tell a failed download from a finished
   * one. The timeouts are 2,000,000 ms to connect (about 33 minutes) and 120,000,000 ms to read
   * (about 33 hours).
   */
  public static void downloadFile(URL urlWithFilename, File targetFile) throws Exception
  {
    HttpURLConnection httpURLConnection = (HttpURLConnection) urlWithFilename.openConnection();
    try
    {
      httpURLConnection.setRequestProperty("accept-charset", "UTF-8");
      httpURLConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");
      httpURLConnection.setConnectTimeout(2000000);
      httpURLConnection.setReadTimeout(100 * 1200000);
      // The output file is closed before the completion message is logged.
      try (InputStream inputStream = httpURLConnection.getInputStream(); OutputStream fileOutputStream = FileUtils.newOutputStream(targetFile))
      {
       IOUtils.copy(inputStream, fileOutputStream, new byte[1024]);
      }
      log.info("Finished downloading file:" + targetFile +" from URL:"+urlWithFilename);
    }catch(Exception e)
    {
      log.error("Error when trying to download file:" + urlWithFilename +" to the local file " +targetFile,e);
      throw e;
    }finally
    {
      httpURLConnection.disconnect();
    }

  }
  /**
   * Null input gives null, and a relative target is returned unchanged. Otherwise the base path is
   * removed from the front of the absolute path string, together with one leading separator, so
   * base /a/b and target /a/b/c/d give c/d. A target outside the base gives null.
   */
  public static File getRelativeFile(File target, File base)
  {
    if (target == null)
    {
      return null;
    }
    if (base == null)
    {
      return null;
    }
    if (!target.isAbsolute())
    {
      return target;
    }
    String baseString = base.getAbsolutePath();
    String target1 = target.getAbsolutePath();

    if (target1.startsWith(baseString))
    {
      String substring = target1.substring(baseString.length());
      if (substring.startsWith("\\") || substring.startsWith("/"))
      {
        return new File(substring.substring(1));
      }
      return new File(substring);
    }
    return null;
  }
  /**
   * Only the URL paths are compared, so the host, the query and the fragment are ignored. The
   * result keeps a leading "/" when the base path has no trailing slash: base "/files" and target
   * "/files/a.nc" give "/a.nc".
   */
  public static String getRelativeURL(URL target, URL base)
  {
    if (target == null)
    {
      return null;
    }
    if (base == null)
    {
      return null;
    }
    String url = base.getPath();
    String target1 = target.getPath();
    if (target1.startsWith(url))
    {
      return target1.substring(url.length());
    }
    return null;
  }

  public static String getRelativePathForThreddsCatalogueURL(String baseUrlFileServerForThredds, String relativeTmpUrl)
  {

    if (!relativeTmpUrl.startsWith("http"))
    {// content type is file //
      return relativeTmpUrl;
    }
    else
    {//content type is http //
      baseUrlFileServerForThredds = baseUrlFileServerForThredds.replace("catalogue.xml", "");
      return getRelativeURL(relativeTmpUrl, baseUrlFileServerForThredds);
    }
  }

  /**
   * Plain case-sensitive prefix match on the strings; a target that is not under the base gives
   * null.
   */
  public static String getRelativeURL(String target, String base)
  {
    if (target == null)
    {
      return null;
    }
    if (base == null)
    {
      return null;
    }
    if (target.startsWith(base))
    {
      return target.substring(base.length());
    }
    return null;
  }

  public static File convertFileUrlToFile(String fileUrl)
  {
    if (fileUrl.startsWith("file://"))
    {
      return new File(fileUrl.substring("file://".length()));
    }
    else
    {
      return new File(fileUrl);
    }
  }
}
