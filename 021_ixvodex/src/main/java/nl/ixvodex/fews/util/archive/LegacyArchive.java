package nl.ixvodex.fews.util.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.archiveserver.gen.ForecastRun;
import nl.ixvodex.fews.archiveserver.gen.ForecastRuns;
import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.system.plugin.archive.ArchiveDataFactory;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.util.LocalConfiguration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Object that represents a Delft FEWS legacy archive contained in a zip file.<br>
 * To process an archive the following sequence should be used.
 * <ol>
 *  <li>Instantiate the object {@link #LegacyArchive(File, String, File)},
 *  <li>Read the archive contents and digest the info.txt entry {@link #digest()},
 *  <li>Write the archive with the generated manifest added {@link #writeUpdatedArchive()}.
 * </ol>
 */
public class LegacyArchive {

  private static final Logger log = Logger.getLogger(LegacyArchive.class);

  private ZipFile archiveZipFile;
  private File updatedFile;

  private Date creationTime;
  private String regionId;
  private String mcId;
  private ZipArchive archiveManifest;
  private ArrayList<LegacyForecastRun> forecastRuns;




  /**
   * One forecast run, as parsed from a single line of info.txt.
   */
  private class LegacyForecastRun {
    private String workflowId;
    private Date dateTime0;

    public LegacyForecastRun(String workflow, Date time0) {
      this.workflowId = workflow;
      this.dateTime0 = time0;
    }

    public String getWorkflowId() {
      return workflowId;
    }

    public Date getDateTime0() {
      return dateTime0;
    }
  }


  /**
   * The default time zone is set for the whole JVM, not just this object. Throws
   * FileNotFoundException for a missing file, a plain Exception for an unreadable or non-regular
   * file, and IllegalArgumentException for a null region. The region is stored upper-cased. A null
   * newArchive makes writeUpdatedArchive rewrite the original zip in place.
   */
  public LegacyArchive(File oldArchive, String region, final File newArchive) throws Exception {

    /** Setting the default time zone to GMT, so that date objects loaded from castor
     * are converted independent of the local setting of the machine.<br>*/
    TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

    /** The castor properties are set before the first marshalling. */
    LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.indent", "true");
    LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.xml.naming", "mixed");

    File temp = oldArchive;
    if (! temp.exists()){
      throw new FileNotFoundException(String.format("Archive %s file does not exist.",oldArchive.getAbsolutePath()));
    }
    if (! (temp.isFile() && temp.canRead()) ){
      throw new Exception(String.format("Unable to read from archive %s.",oldArchive.getAbsolutePath()));
    }
    if (region == null) throw new IllegalArgumentException("Region Id must be supplied, was null.");
    regionId = region.toUpperCase();

    try{
      archiveZipFile = new ZipFile(temp);
      if (archiveZipFile == null){
        throw new Exception(String.format("Zip archive %s is null.",oldArchive.getAbsolutePath()));
      }
    } catch (Exception e) {
      throw e;
    }

    //There is no information on when the archive was created in the Legacy file; we have to use the creation date of the info.txt entry.
    //See also digest() method.
    creationTime = null;

    forecastRuns = new ArrayList<LegacyForecastRun>();

    updatedFile = newArchive;
  }


  /**
   * Must run before writeUpdatedArchive. Each call appends to the runs already collected. Returns
   * the run count, and the manifest is built only when that count is above zero.
   */
  public int digest() throws IOException{

    boolean atEOF;
    String line;
    BufferedReader reader;
    LegacyForecastRun run;

    ZipEntry entry = archiveZipFile.getEntry("info.txt");
    if (entry == null) throw new ZipException("Entry info.txt not found in archive "+ archiveZipFile.getName());

    // The archive has no creation time of its own, so the modification time of the info.txt entry
    // stands in for it.
    this.creationTime = new Date(entry.getTime());

    InputStream is = archiveZipFile.getInputStream(entry);
    // Decoding uses the platform default charset.
    reader = new BufferedReader(new InputStreamReader(is));
    try {
    atEOF = false;

    while (!atEOF){
      line = (String) reader.readLine();
      if (line == null){
        atEOF = true;
      } else {
        run = parseInfoLine(line);
        if (run != null) forecastRuns.add(run);
      }
    }
    } finally {
      reader.close();
    }

    if (log.isDebugEnabled()) log.debug("Found "+forecastRuns.size()+" forecast runs in archive file "+archiveZipFile.getName());

    if (forecastRuns.size() > 0) this.archiveManifest = createArchiveManifest(forecastRuns);

    return forecastRuns.size();
  }


  /**
   * With an output file, the original is copied first and only the copy is modified. Without one,
   * the original zip is rewritten in place. Without a manifest nothing is written.
   */
  public void writeUpdatedArchive() throws IOException, MarshalException, ValidationException{
    archiveZipFile.close();
    if (archiveManifest == null) throw new IllegalStateException("No manifest available for archive "+ archiveZipFile.getName());
    if (updatedFile != null){
      FileUtils.copy(archiveZipFile.getName(), updatedFile.getCanonicalPath());
      addManifestToExistingZip(updatedFile, archiveManifest);
      if (log.isDebugEnabled()) log.debug("Added manifest to archive "+updatedFile.getAbsolutePath());
    } else {
      File existingFile = new File(archiveZipFile.getName());
      addManifestToExistingZip(existingFile, archiveManifest);
      if (log.isDebugEnabled()) log.debug("Added manifest to existing archive "+existingFile.getAbsolutePath());
    }
  }

  /******** Private Methods ****************/

  static final int BUFFER_SIZE = 8192;
  private static final String UNKNOWN_VERSION_STRING = "unknown";

  private ZipArchive createArchiveManifest(ArrayList<LegacyForecastRun> taskRuns){
    ZipArchive manifest = new ZipArchive();

    //Basic data;
    manifest.setDescription("Forecast archive generated by Delft FEWS. Manifest added at a later date, therefore some information might be missing.");
    manifest.setRegionId(regionId);
    manifest.setUser(""); //No information
    manifest.setCreationTime(creationTime);
    // mcId comes from the last info.txt line that parsed, so "MC00" gives "MC00.unknown".
    manifest.setFssSource( (new StringBuilder()).append(mcId).append(".").append(UNKNOWN_VERSION_STRING) .toString());

    //Forecast run elements
    ForecastRuns forecastRuns = new ForecastRuns();

    for (LegacyForecastRun legacyForecastRun : taskRuns) {
     ForecastRun forecastRun = new ForecastRun();
     forecastRun.setWorkflowId(legacyForecastRun.getWorkflowId());
     forecastRun.setTime0(legacyForecastRun.getDateTime0());

     forecastRun.setBuildId(UNKNOWN_VERSION_STRING);
     forecastRun.setConfigurationId(UNKNOWN_VERSION_STRING);
     forecastRun.setJreId(UNKNOWN_VERSION_STRING);
     forecastRuns.addForecastRun(forecastRun);
    }

    manifest.setForecastRuns(forecastRuns);
    return manifest;
  }


  /**
   * Returns null for summary lines containing "Archive contains", for lines with fewer than 12
   * tokens, and for lines whose first token is not "id:". Every line that gets past these checks
   * overwrites mcId, even if its date later fails to parse.
   */
  private LegacyForecastRun parseInfoLine(String line) {

    String[] words;
    StringBuilder builder;

    String mcidStr = null;
    String workflowId = null;
    Date time0 = null;

    if (line.matches( ("(?).*Archive contains.*") )) return null;

    // Splitting is on single whitespace characters, so a double space creates an empty token and
    // shifts every later position.
    words = line.split("\\s");
    if (words.length < 12) {
      if (log.isDebugEnabled()) log.debug("Line in info.txt incomplete, ignored: '"+line+"'" );
      return null;
    }

    int index = 0;
    if (!words[index].equals("id:")) return null;

    //The MC Id is taken from every line; the last one found is used for the whole archive.

    mcidStr = words[1].split(":")[0];
    if (mcidStr != null){
      mcId = mcidStr;
    } else {
      mcId = UNKNOWN_VERSION_STRING;
    }

    workflowId = UNKNOWN_VERSION_STRING;
    if (words[3] != null) workflowId = words[3].replace(",", "");

    builder = new StringBuilder();
    // Tokens 6 to 11 are joined to form the date text that the pattern below parses.
    for (int i = 6; i < 12 ; i+=1){
      builder.append(words[i]);
      builder.append(" ");
    }

    // Day and month names are parsed as English. The zone comes from the text's own "z"
    // field.
    DateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
    try {
      time0 = format.parse(builder.toString());
    } catch (ParseException e) {
      log.error("Unable to parse time0 from line: "+line + " \n Message was: "+ ExceptionUtils.getMessage(e) ,e);
      return null;
    }
    return new LegacyForecastRun(workflowId, time0);
  }


  /**
   * The zip is renamed to a temp file, its entries are copied back except any existing manifest,
   * and a newly marshalled manifest is appended. The result holds exactly one manifest. If the
   * rename fails, an IOException is thrown and the zip is left untouched.
   */
  private void addManifestToExistingZip(File zipFile, ZipArchive archiveManifest) throws IOException, MarshalException, ValidationException {
    boolean notInFiles, renameOk;
    int len;

    // The temp file lives in the same directory as the zip, so File.renameTo stays on one file
    // system.
    File tempFile = File.createTempFile(zipFile.getName(), null, zipFile.getAbsoluteFile().getParentFile());

    //delete it, otherwise you cannot rename your existing zip to it.
    tempFile.delete();

    renameOk = zipFile.renameTo(tempFile);
    if (!renameOk){
      throw new IOException("Could not rename the file " + zipFile.getAbsolutePath() + " to " + tempFile.getAbsolutePath());
    }
    byte[] buf = new byte[BUFFER_SIZE];

    ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(tempFile)));

    ZipOutputStream out = null;
    try {
    out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

    ZipEntry entry = zin.getNextEntry();
    while (entry != null) {
      String name = entry.getName();
      notInFiles = true;
      if (ArchiveDataFactory.getArchiveManifestFilename().equals(name)){
        notInFiles = false;
        log.warn("Manifest file "+ArchiveDataFactory.getArchiveManifestFilename()+ " already exists in zip archive, file will be replaced.");
      }
      if (notInFiles) {
        // Add ZIP entry to output stream.
        ZipEntry newEntry = new ZipEntry(name);
        // Keeping each entry's time preserves the info.txt time that digest reads as the creation
        // time.
        newEntry.setTime(entry.getTime());
        out.putNextEntry(newEntry);
        // Transfer bytes from the ZIP file to the output file
        while ((len = zin.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      }
      entry = zin.getNextEntry();
    }

    // Close the input stream
    zin.close();

    ZipEntry manifestZipEntry = new ZipEntry(ArchiveDataFactory.getArchiveManifestFilename());
    out.putNextEntry(manifestZipEntry);
    BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(out));
    archiveManifest.marshal(bufWriter);
    out.closeEntry();
    out.close();
    } finally {
      zin.close();
      if (out != null) out.close();
    }
    tempFile.delete();
  }

}
