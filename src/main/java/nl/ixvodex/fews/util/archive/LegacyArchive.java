package nl.ixvodex.fews.util.archive;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.NoSuchFileException;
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
 * Class for digesting and processing legacy FEWS archive ZIP files
 * 
 * <p>
 * When using the class, pay attention to the following points.
 * <li>The constructor sets the default time zone to GMT
 * <li>All archives must have a region Id attached, this Id must be supplied
 * to the constructor.
 * 
 */

public class LegacyArchive {

	/**
	 * Class constants
	 */

	private static final Logger log = Logger.getLogger(LegacyArchive.class);

	/**
	 * Internal data fields
	 */
	// file and date information
	private ZipFile archiveZipFile;
	/**
	 * Target of the rewritten archive; null means the original zip is rewritten in place.
	 */
	private File updatedFile;
	/**
	 * Null until digest runs.
	 */
	private Date creationTime;
	// region information
	private String regionId;
	/**
	 * Overwritten by every parsed run line, so the manifest carries the mc id of the last usable
	 * line.
	 */
	private String mcId;
	// Archive manifest information
	private ZipArchive archiveManifest;
	// information from archive
	private ArrayList<LegacyForecastRun> forecastRuns;
	/** the size of the buffer to use in reading the zip files */
	static final int BUFFER_SIZE = 8192;
	/** String to indicate unknown version */
	private static final String UNKNOWN_VERSION_STRING = "unknown";

	/**
	 * Data class for storing only the information that is available in the old
	 * info.txt file as original run information carrier
	 * 
	 */
	private static class LegacyForecastRun {

		private String workflowId;
		private Date dateTime0;

		/**
		 * Construct legacy forecast run information item
		 * 
		 * @param workflow
		 *            workflow Id
		 * @param time0
		 *            time0 as a Date instance
		 */
		public LegacyForecastRun(String workflow, Date time0) {
			super();
			this.workflowId = workflow;
			this.dateTime0 = time0;
		}

		// Accessors and no mutators
		public String getWorkflowId() {
			return workflowId;
		}

		public Date getDateTime0() {
			return dateTime0;
		}

	}

	/**
	 * Construct a special zip archive class for legacy FEWS archives
	 * 
	 * @param oldArchive
	 *            existing archive file
	 * @param region
	 *            the region definition for this archive
	 * @param newArchive
	 *            reference to updated archive. If no reference is supplied, new
	 *            manifest file is added to existing archive
	 * @throws Exception
	 *             on error during constructor
	 */
	public LegacyArchive(File oldArchive, String region, File newArchive)
			throws Exception {
		// Set GMT and XML parameters
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		// Activate indent and naming config
		LocalConfiguration.getInstance().getProperties()
				.setProperty("org.exolab.castor.indent", "true");
		// These Castor settings are process-wide and apply to every later marshal, including the
		// manifest written by addManifestToExistingZip.
		LocalConfiguration.getInstance().getProperties()
				.setProperty("org.exolab.castor.xml.naming", "mixed");
		// check that the old archive exists and is readable
		if (!oldArchive.exists()) {
			// A missing file gives NoSuchFileException. A directory or an unreadable file gives a
			// plain Exception.
			throw new NoSuchFileException(String.format(
					"Archive %s file does not exist.",
					oldArchive.getAbsolutePath()));
		} else if (!oldArchive.isFile() || !oldArchive.canRead()) {
			throw new Exception(String.format(
					"Unable to read from archive %s.",
					oldArchive.getAbsolutePath()));
		}
		// test for region availability and validity
		if (region == null) {
			throw new IllegalArgumentException(
					"Region Id must be supplied, was null.");
		}
		// Stored in upper case and copied unchanged into the manifest.
		this.regionId = region.toUpperCase();

		// archive existence is tested earlier
		archiveZipFile = new ZipFile(oldArchive);
		if (archiveZipFile == null) {
			throw new Exception(String.format(
					"Zip archive %s is null.",
					oldArchive.getAbsolutePath()));
		}
		// reset the creation time, set when digesting
		creationTime = null;
		// assets that will be created
		forecastRuns = new ArrayList<LegacyForecastRun>();

		// output file, may be null
		updatedFile = newArchive;
	}

	/**
	 * Digest the contents of the archive and parse back information files.
	 * Creates a manifest object when forecast runs were found.
	 * 
	 * @return number of forecast runs parsed for this archive
	 * @throws IOException
	 *             if there is an IO error while reading the zip file
	 */

	public int digest() throws IOException {
		// get the information file from the archive
		final ZipEntry infoEntry = archiveZipFile
				.getEntry("info.txt");
		// An archive without info.txt cannot be converted. ZipException is an IOException, so
		// callers see it as a read error.
		if (infoEntry == null) {
			throw new ZipException("Entry info.txt not found in archive "
					+ archiveZipFile.getName());
		}
		// The modification time of the info.txt entry is used as the manifest creation time.
		creationTime = new Date(infoEntry.getTime());
		// read and parse the information file
		final InputStream is = archiveZipFile.getInputStream(infoEntry);
		// Decoded with the platform default charset.
		try (final BufferedReader reader = new BufferedReader(new InputStreamReader(
				is))) {
		String line;
		// read the lines of the information file
		boolean atEOF = false;
		while (!atEOF) {
			line = reader.readLine();
			if (line == null) {
				// there are no more lines
				atEOF = true;
				continue;
			}
			// Lines that yield null are skipped, so one bad line does not stop the digest.
			// forecastRuns is never cleared, so calling digest twice adds the same runs again.
			final LegacyForecastRun run = parseInfoLine(line);
			if (run != null) {
				forecastRuns.add(run);
			}
		}
		}
		if (log.isDebugEnabled()) {
			log.debug("Found " + Integer.valueOf(forecastRuns.size())
					+ " forecast runs in archive file "
					+ archiveZipFile.getName());
		}

		if (forecastRuns.size() > 0) {
			// create the manifest from the forecastRuns
			archiveManifest = createArchiveManifest(forecastRuns);
		}

		return forecastRuns.size();
	}

	/**
	 * Write the updated archive to <code>updatedFile</code>, or add the
	 * manifest to the existing archive when no updated file was supplied.
	 * 
	 * @throws IOException
	 *             on error in read/write
	 * @throws MarshalException
	 *             on error during serialisation of manifest object
	 * @throws ValidationException
	 *             on error in serialisation of manifest object
	 */
	public void writeUpdatedArchive() throws IOException, MarshalException,
			ValidationException {
		// The manifest comes from digest, so digest must run first. With a target file, the
		// original is copied and only the copy is rewritten; otherwise the original zip file
		// itself is replaced. Without a manifest nothing is written.
		archiveZipFile.close();
		if (archiveManifest == null) {
			throw new IllegalStateException("No manifest available for archive "
					+ archiveZipFile.getName());
		}
		if (updatedFile != null) {
			// create a new zip file for output
			FileUtils.copy(archiveZipFile.getName(), updatedFile
					.getCanonicalPath());
			this.addManifestToExistingZip(updatedFile, archiveManifest);
			if (log.isDebugEnabled()) {
				log.debug("Added manifest to archive "
						+ updatedFile.getAbsolutePath());
			}
		} else {
			// ZipFile.getName returns the path the archive was opened with.
			final File existingFile = new File(archiveZipFile.getName());
			this.addManifestToExistingZip(existingFile, archiveManifest);
			if (log.isDebugEnabled()) {
				log.debug("Added manifest to existing archive "
						+ existingFile.getAbsolutePath());
			}
		}

	}

	/**
	 * Create the archive manifest as it would be generated by the Fews
	 * Archiver. Data that is missing is supplied with actual text that can be
	 * queried when needed.
	 * 
	 * @param taskRuns digested task runs from the info.txt file
	 *            
	 * @return archive manifest XML-based object
	 */
	private ZipArchive createArchiveManifest(
			ArrayList<LegacyForecastRun> taskRuns) {
		// create a manifest file
		ZipArchive manifest = new ZipArchive();

		// add the values from the actual run

		manifest
				.setDescription("Forecast archive generated by Delft FEWS. Manifest added at a later date, therefore some information might be missing.");

		manifest.setRegionId(this.regionId);
		// Legacy info.txt holds no user, so the user is left empty.
		manifest.setUser("");
		manifest.setCreationTime(this.creationTime);
		// For example, mcId "MC1" gives "MC1.unknown".
		final String fssSource = new StringBuilder().append(mcId).append(".")
				.append(UNKNOWN_VERSION_STRING).toString();
		manifest.setFssSource(fssSource);
		// sets the forecast runs one by one
		ForecastRuns forecastRuns = new ForecastRuns();
		for (LegacyForecastRun legacyForecastRun : taskRuns) {
			ForecastRun forecastRun = new ForecastRun();
			forecastRun.setWorkflowId(legacyForecastRun.getWorkflowId());
			forecastRun.setTime0(legacyForecastRun.getDateTime0());
			// Build, configuration and JRE ids are not in info.txt, so all are set to "unknown".
			forecastRun.setBuildId(UNKNOWN_VERSION_STRING);
			forecastRun.setConfigurationId(UNKNOWN_VERSION_STRING);
			forecastRun.setJreId(UNKNOWN_VERSION_STRING);
			forecastRuns.addForecastRun(forecastRun);
		}

		manifest.setForecastRuns(forecastRuns);

		return manifest;
	}

	/**
	 * Parse one run line from the info.txt file
	 * <p>
	 * The line is split on white space. The first word must be 'id:', the
	 * part of the second word before the first ':' is the mc id, the fourth
	 * word contains the workflow id and words seven to twelve contain the
	 * time0 in the format 'EEE MMM dd HH:mm:ss z yyyy'.
	 * 
	 * @param line
	 *            one line from the info.txt file
	 * @return the scanned run information, or null if the line is not usable
	 */
	private LegacyForecastRun parseInfoLine(String line) {
		// do nothing with lines that are not useable, check on "^.*Archive
		// contains.*$".
		if (line.matches("(?).*Archive contains.*")) {
			return null;
		}
		// split the line on white space
		final String[] words = line.split("\\s");
		// check on number of words, this also ensures that the words used
		// below exist
		// mind that the split always creates at least one field, that would
		// be the full line
		// we expect a minimum of 12 fields to get some info
		if (words.length < 12) {
			if (log.isDebugEnabled()) {
				log.debug("Line in info.txt incomplete, ignored: '" + line
						+ "'");
			}
			return null;
		}
		// check for task run start
		if (!words[0].equals("id:")) {
			return null;
		}
		// retrieve the mc id, the part of the second word before the first ':'
		String mcidStr = words[1].split(":")[0];
		// mcId is set before time0 is parsed, so a line whose date fails to parse still changes
		// mcId.
		mcId = (mcidStr != null ? mcidStr : "unknown");
		
		String workflowId = UNKNOWN_VERSION_STRING;
		
		if (words[3] != null) {
			// Commas are stripped, so "Import," becomes "Import".
			workflowId = words[3].replace(",", "");
		}

		// get the date by concatenating the date words, separated by spaces
		final StringBuilder builder = new StringBuilder();
		// Joins words 6 to 11 (weekday, month, day, time, zone, year), each followed by a space.
		for (int i = 6; i < 12; i++) {
			builder.append(words[i]).append(" ");
		}

		// Weekday and month names are parsed as English, whatever the default locale.
		final DateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
		Date time0;
		try {
			time0 = format.parse(builder.toString());
		} catch (ParseException e) {
			log.error("Unable to parse time0 from line: " + line
					+ " \n Message was: " + ExceptionUtils.getMessage(e), e);
			return null;
		}

		// instantiate the raw object
		return new LegacyForecastRun(workflowId, time0);
	}

	/**
	 * Add the manifest object to an existing zip file represented by JAVA
	 * <b>File</b> object
	 * 
	 * @param zipFile
	 *            pointer to JAVA file object
	 * @param archiveManifest
	 *            manifest object describing the contents of the archive
	 * @throws IOException
	 *             on error during writing to the zip file
	 * @throws MarshalException
	 *             on error during serialisation of manifest object
	 * @throws ValidationException
	 *             on error in serialisation of manifest object
	 */
	private void addManifestToExistingZip(File zipFile,
			ZipArchive archiveManifest) throws IOException, MarshalException,
			ValidationException {
		// createTempFile only reserves a unique name. The file is deleted so that renameTo can
		// take over that name. It lies beside the zip, so renameTo stays on one file system.
		File tempFile = File.createTempFile(zipFile.getName(), null, zipFile.getAbsoluteFile().getParentFile());
		// Delete the temp file as we only needed to register a unique name
		tempFile.delete();

		// Try to rename file object into the temp file
		boolean renameOk = zipFile.renameTo(tempFile);
		// If renameTo fails, the archive is left untouched.
		if (!renameOk) {
			throw new IOException("Could not rename the file "
					+ zipFile.getAbsolutePath() + " to "
					+ tempFile.getAbsolutePath());
		}
		// read temp filename into input stream and write new zip file
		try (ZipInputStream zin = new ZipInputStream(
				FileUtils.newBufferedInputStream(tempFile));
				ZipOutputStream out = new ZipOutputStream(FileUtils
						.newBufferedOutputStream(zipFile))) {
			ZipEntry entry = zin.getNextEntry();
			byte[] buf = new byte[BUFFER_SIZE];
			// warn when manifest file is found and skip it,
			// the new manifest file is added afterwards
			while (entry != null) {
				String name = entry.getName();
				boolean notInFiles = true;
				// An existing manifest entry is dropped here. The new one is appended after the
				// loop, so the archive ends up with exactly one manifest.
				if (ArchiveDataFactory.getArchiveManifestFilename().equals(name)) {
					notInFiles = false;
					log
							.warn("Manifest file " + ArchiveDataFactory.getArchiveManifestFilename() +
									" already exists in zip archive, file will be replaced.");
				}
				if (notInFiles) {
					// Add the file at the next entry
					ZipEntry newEntry = new ZipEntry(name);
					// Only the name and time of each entry are carried over; the data is
					// compressed again with default settings.
					newEntry.setTime(entry.getTime()); // Keep original date
					out.putNextEntry(newEntry);
					int len;
					// zin.read returns bytes of the current entry only and signals its end with
					// -1.
					while ((len = zin.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				}
				entry = zin.getNextEntry();
			}
			ZipEntry manifestZipEntry = new ZipEntry(ArchiveDataFactory.getArchiveManifestFilename());
			out.putNextEntry(manifestZipEntry);
			BufferedWriter bufWriter = new BufferedWriter(
					new OutputStreamWriter(out));
			// Write the manifest to the zip file
			archiveManifest.marshal(bufWriter);
			out.closeEntry();
			// Remove the temp file
			tempFile.delete();
		} catch (IOException | MarshalException | ValidationException | RuntimeException e) {
			// put the original archive back in place of the partial one
			if (tempFile.exists()) {
				zipFile.delete();
				tempFile.renameTo(zipFile);
			}
			throw e;
		}
	}

}
