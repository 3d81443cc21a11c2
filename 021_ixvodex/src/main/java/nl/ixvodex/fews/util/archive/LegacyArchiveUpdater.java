/*
 * Batch driver that adds manifests to legacy archive zips, configured by one properties file
 * holding numbered groups of input directory, optional output directory and region id. main checks
 * the argument count, main2 loads and logs the properties and starts a single background thread
 * that executes run. run builds the groups through processProperties, then for each zip in each
 * input directory constructs a LegacyArchive, digests it and writes it. A failure on one archive
 * is logged and skipped, while a failure in reading the configuration ends the whole run.
 */
package nl.ixvodex.fews.util.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MainMethodArgs;

import org.apache.log4j.Logger;

public class LegacyArchiveUpdater implements Runnable {
  private static final Logger log = Logger.getLogger(LegacyArchiveUpdater.class);

  /**
   * The single name is read back by index 0 in main2 to find the properties file.
   */
  private static final String[] ARG_NAMES = {"PropertiesFile",
  };

  private Properties properties;


  /**
   * One configured group; regionString must not be null, or toUpperCase throws a
   * NullPointerException.
   */
  private class LegacyArchiveDir {
    private File inputDir;
    private File outputDir;
    private String regionId;

    public LegacyArchiveDir(String inString, String outString, String regionString) throws FileNotFoundException{
      inputDir = new File(inString);

      if (! inputDir.isDirectory()){
        throw new FileNotFoundException("inputdir "+inString+" is a non-existing directory!");
      }

      if (outString != null){
        outputDir = new File(outString);
        // The existence check is repeated after mkdirs, so a directory that could not be created
        // surfaces as FileNotFoundException.
        if (! outputDir.exists()) outputDir.mkdirs();
        if (! outputDir.exists()) throw new FileNotFoundException("Could not create outputdir: "+outputDir.getAbsolutePath());
      } else {
        log.warn("No output directory defined for input directory "+inputDir.getAbsolutePath());
      }

      regionId = regionString.toUpperCase();
    }

    public File getInputDir() {
      return inputDir;
    }

    public File getOutputDir() {
      return outputDir;
    }

    public String getRegionId() {
      return regionId;
    }

  }

  public static void main(final String[] args) {
    // Anything but exactly one argument prints the usage and exits with status -1.
    if (args.length != 1) {
      System.out.println("Usage: LegacyArchiveUpdater <properties_file>");
      System.exit(-1);
    }
    try {
      main2(new MainMethodArgs(args, ARG_NAMES));
    } catch (Exception e) {
      log.error(e.getMessage(),e);
      e.printStackTrace();
    }

  }

  public static void main2(MainMethodArgs args) throws Exception{

    File propsfile = args.getExistingFile(ARG_NAMES[0], null);
    Properties props = new Properties();
    FileInputStream in = new FileInputStream(propsfile);
    try {
      props.load(in);
    } finally {
      in.close();
    }
    if (log.isDebugEnabled()) log.debug("Read properties from file: "+ propsfile.getAbsolutePath());

    StringWriter swriter = new StringWriter();
    PrintWriter pwriter = new PrintWriter(swriter);
    props.list(pwriter);
    if (log.isDebugEnabled()) log.debug("Contents of properties: \n "+swriter);

    LegacyArchiveUpdater updater = new LegacyArchiveUpdater(props);
    // main2 returns right after start; errors inside run are only logged and printed, never
    // rethrown to the caller.
    Thread t = new Thread(updater);
    t.start();
  }


  public LegacyArchiveUpdater(Properties props){
    super();
    if (props == null) throw new IllegalArgumentException("Properties == null");

    properties = props;
  }


  @Override
  public void run() {
    FilenameFilter filter = new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        // String.matches tests the pattern against the whole file name, not a substring.
        if (name.matches("(?).*zip")) return true;
        return false;
      }
    };

    try {
      ArrayList<LegacyArchiveDir> archiveDirs = processProperties();
      for (LegacyArchiveDir dir : archiveDirs) {
        log.info("Start processing input directory "+dir.getInputDir().getCanonicalPath());
        File[] fileList = dir.getInputDir().listFiles(filter);
        for (File archiveFile : fileList) {
          try {
            if (log.isDebugEnabled()) log.debug("Processing archive "+archiveFile.getCanonicalPath());
            String filename = archiveFile.getName();
            File outputfile = null;
            if (dir.getOutputDir() != null){
              outputfile = new File(dir.getOutputDir(),filename);
            }
            // The order is required: digest builds the manifest that writeUpdatedArchive needs; an
            // archive with no parsed runs gets no manifest, so the write throws
            // IllegalStateException, caught below.
            LegacyArchive archive = new LegacyArchive(archiveFile, dir.getRegionId(), outputfile);
            if (log.isDebugEnabled()) log.debug("Processing "+archiveFile.getName() + " for region "+dir.getRegionId()+ " to result in "+ (outputfile != null ? outputfile.getCanonicalPath() : archiveFile.getCanonicalPath()) );
            archive.digest();
            archive.writeUpdatedArchive();
          } catch (Exception e) {
            log.error("Processing of archive "+archiveFile.getAbsolutePath() + " failed: "+ExceptionUtils.getMessage(e),e);
          }
        }
        log.info("End processing input directory "+dir.getInputDir().getCanonicalPath());
      }
    } catch (Exception e) {
      log.error(e.getMessage(),e);
        e.printStackTrace();
    }
  }

  /**
   * Keys are grouped by the text after their last dot, e.g. inputdir.1, outputdir.1 and regionid.1
   * form one group. Every key in the file must end in an integer, or new Integer throws
   * NumberFormatException. Groups come out in the properties' iteration order, not numeric order.
   */
  private ArrayList<LegacyArchiveDir> processProperties() throws FileNotFoundException {
    ArrayList<LegacyArchiveDir> result = new ArrayList<LegacyArchiveDir>();

    ArrayList<String> inputDirs = new ArrayList<String>();
    ArrayList<Integer> sequenceNumbers = new ArrayList<Integer>();

    Set<Map.Entry<Object,Object>> entries = properties.entrySet();

    for (Map.Entry<Object,Object> entry : entries) {
      String keystr = (String) entry.getKey();

      if (keystr.matches("inputdir.*")){
        inputDirs.add(keystr);
      }
    }

    for (String inDirStr : inputDirs) {
      String[] chops = inDirStr.split("\\.");
      String number = chops[chops.length-1];
      sequenceNumbers.add(new Integer(number));
    }

    for (Integer num : sequenceNumbers) {
      String inputdirStr = null;
      String outputdirStr = null;
      String regionidStr = null;
      // Each group rescans all entries; a key type missing for a number leaves its string null.
      for (Map.Entry<Object,Object> entry : entries) {
        String keysstr = (String) entry.getKey();
        String[] chops = keysstr.split("\\.");
        Integer number = new Integer(chops[chops.length-1]);

        if (number.equals(num)){
          if (keysstr.matches("inputdir.*")) inputdirStr = (String) entry.getValue();
          if (keysstr.matches("outputdir.*")) outputdirStr = (String) entry.getValue();
          if (keysstr.matches("regionid.*")) regionidStr = (String) entry.getValue();
        }
      }//For all entries in properties

      // A missing outputdir means in-place rewriting, while a missing inputdir or regionid makes
      // the LegacyArchiveDir constructor throw.
      result.add(new LegacyArchiveDir(inputdirStr, outputdirStr, regionidStr));
    }

    return result;
  }
}
