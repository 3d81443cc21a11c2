/*
 * Collects the settings of a PI run description in memory and writes them as one "Run" XML
 * document, naming pi_run.xsd, only when close() is called. Callers set single values through
 * setters and fill file lists either through the live lists the getters return or through the few
 * list setters. close() converts every date with the time zone current at that moment, turns each
 * File into its path string, leaves out empty properties, marshals the result to the output stream
 * and then closes that stream. Nothing reaches the stream before close().
 */
package nl.ixvodex.fews.pi;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.DateTimeComplexType;
import nl.ixvodex.fews.castor.pi.RunComplexType;
import nl.ixvodex.fews.castor.pi.types.LogLevelString;
import nl.ixvodex.fews.castor.pi.types.VersionString;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;

public final class PiRunFileWriter implements Closeable {
	/**
	 * Owned by this writer once constructed: close() closes it after the document is written.
	 */
	private final OutputStream outputStream;
	/**
	 * Used only as a label: it goes to the XML stream writer, to marshalling and into the error
	 * message, and for the File constructor it is the run file's path.
	 */
	private final String virtualFileName;

	/**
	 * Defaults to 1.5, which is below 1.8, so by default the log level below is not written even
	 * though it is INFO.
	 */
	private PiVersion version = PiVersion.VERSION_1_5;
	private PiLogLevel logLevel = PiLogLevel.INFO;
	/**
	 * Used for the time zone element and for converting every date in close(), so a change made
	 * any time before close() applies to all dates.
	 */
	private TimeZone timeZone = TimeZoneUtils.GMT;
	/**
	 * A null date stays unset in the output, because createPiDateTime maps null to null.
	 */
	private Date startDateTime = null;
	private Date endDateTime = null;
	private Date time0 = null;
	private Date lastObservationDateTime = null;
	private File workDir = null;
	/**
	 * The getters hand out these list objects themselves, so adding to a returned list adds a file
	 * to the run; the lists are final so such references stay valid after a list setter runs.
	 */
	private final List<File> inputParameterFiles = new ArrayList<>();
	private final List<File> inputStateDescriptionFiles = new ArrayList<>();
	private final List<File> inputTimeSeriesFiles = new ArrayList<>();
	private final List<File> inputMapStackFiles = new ArrayList<>();
	private final List<File> inputShapeFiles = new ArrayList<>();
	private final List<File> inputNetcdfFiles = new ArrayList<>();
	private final List<File> inputLongitudinalProfilesFiles = new ArrayList<>();
	private final List<File> inputRatingCurveFiles = new ArrayList<>();
	private final List<File> inputPiTablesFiles = new ArrayList<>();
	private final List<File> inputLocationAttributCsvFiles = new ArrayList<>();
	private File outputDiagnosticFile = null;
	private final List<File> outputStateDescriptionFiles = new ArrayList<>();
	private final List<File> outputTimeSeriesFiles = new ArrayList<>();
	private final List<File> outputMapStackFiles = new ArrayList<>();
	private final List<File> outputNetcdfFiles = new ArrayList<>();
	private final List<File> outputLongitudinalProfilesFiles = new ArrayList<>();
	private final List<File> outputCsvModuleRunTableFiles = new ArrayList<>();
	/**
	 * Properties are written only when this is not empty, so the NONE default produces no
	 * properties element.
	 */
	private Properties properties = Properties.NONE;

	/**
	 * The stream is opened here through PiUtils, so a failure to open the run file is reported by
	 * the constructor and not by close().
	 */
	public PiRunFileWriter(final File runFile) throws IOException {
		outputStream = PiUtils.newOutputStream(runFile);
		virtualFileName = runFile.getPath();
	}

	/**
	 * The caller's stream is closed by close(), so the caller should not go on writing to it
	 * afterwards.
	 */
	public PiRunFileWriter(final BufferedOutputStream outputStream, final String virtualFileName) {
		this.outputStream = outputStream;
		this.virtualFileName = virtualFileName;
	}

	@Override
	public void close() throws IOException {
		//Create PI run complex type
		final RunComplexType complexType = new RunComplexType();
		complexType.setVersion(VersionString.valueOf(version.toString()));
		// The log level is added only from version 1.8 on, compared by int id; for 1.5 the field
		// is set to null whatever logLevel holds.
		if (version.getIntId() >= PiVersion.VERSION_1_8.getIntId()) {
			complexType.setLogLevel(LogLevelString.valueOf(logLevel.toString()));
		} else {
			complexType.setLogLevel(null);
		}

		complexType.setTimeZoneChoice(PiCastorUtils.createTimeZoneChoice(timeZone));
		complexType.setStartDateTime(createPiDateTime(startDateTime));
		complexType.setEndDateTime(createPiDateTime(endDateTime));
		complexType.setTime0(createPiDateTime(time0));
		complexType.setLastObservationDateTime(createPiDateTime(lastObservationDateTime));
		// getPath gives null for an unset work directory or diagnostic file, so those elements are
		// then left unset.
		complexType.setWorkDir(getPath(workDir));
		// Each list becomes a String array of File.getPath values; an empty list gives an empty
		// array.
		complexType.setInputParameterFile(getPaths(inputParameterFiles));
		complexType.setInputStateDescriptionFile(getPaths(inputStateDescriptionFiles));
		complexType.setInputTimeSeriesFile(getPaths(inputTimeSeriesFiles));
		complexType.setInputNetcdfFile(getPaths(inputNetcdfFiles));
		complexType.setInputMapStackFile(getPaths(inputMapStackFiles));
		complexType.setInputLongitudinalProfilesFile(getPaths(inputLongitudinalProfilesFiles));
		complexType.setInputRatingCurveFile(getPaths(inputRatingCurveFiles));
		complexType.setInputPiTablesFile(getPaths(inputPiTablesFiles));
		complexType.setInputLocationAttributeCsvFile(getPaths(inputLocationAttributCsvFiles));
		complexType.setOutputDiagnosticFile(getPath(outputDiagnosticFile));
		complexType.setOutputStateDescriptionFile(getPaths(outputStateDescriptionFiles));
		complexType.setOutputTimeSeriesFile(getPaths(outputTimeSeriesFiles));
		complexType.setOutputNetcdfFile(getPaths(outputNetcdfFiles));
		complexType.setOutputMapStackFile(getPaths(outputMapStackFiles));
		complexType.setOutputLongitudinalProfilesFile(getPaths(outputLongitudinalProfilesFiles));
		complexType.setOutputCsvModuleRunTableFile(getPaths(outputCsvModuleRunTableFiles));
		if (!properties.isEmpty()) {
			// Keys pass through removeDuplicateKeyDecoration, so decorated keys are written with
			// the decoration stripped.
			complexType.setProperties(PiCastorUtils.createCastorProperties(properties, PiRunFileWriter::removeDuplicateKeyDecoration));
		}

		//Write xml file
		try (final OutputStream outputStream = this.outputStream;
				 final AutoCloseableXMLStreamWriter writer = XmlUtils.createStreamWriter(this.outputStream, virtualFileName)) {
			// The stream is declared as a resource next to the writer so it is closed even if
			// creating the writer fails; resources close in reverse order, writer first, then
			// stream.
			PiCastorUtils.marshal(writer, virtualFileName, complexType, "Run", "pi_run.xsd");

		} catch (final Exception e) {
			// Any failure while creating the writer, marshalling or closing is wrapped in an
			// IOException naming the file, with the original exception as cause.
			throw new IOException(String.format("Can not write %s %s", virtualFileName, ExceptionUtils.getMessage(e)), e);
		}
	}

	/**
	 * Strips the decoration from keys that start with '$' and contain "@!#", keeping only the text
	 * between them: "$abc@!#2" has the marker at index 4, so substring(1, 4) gives "abc". An empty
	 * key, a key not starting with '$', or one without the marker is returned unchanged.
	 */
	private static String removeDuplicateKeyDecoration(final String encodedKey) {
		if (encodedKey.isEmpty()) return encodedKey;
		if (encodedKey.charAt(0) != '$') return encodedKey;
		final int pos = encodedKey.indexOf("@!#");
		if (pos == -1) return encodedKey;
		return encodedKey.substring(1, pos);
	}

	private DateTimeComplexType createPiDateTime(final Date date) {
		// Reads the timeZone field at call time, which is why the zone set last before close()
		// governs all dates.
		return date == null ? null : PiCastorUtils.createPiDateTime(date.getTime(), timeZone);
	}

	public PiVersion getVersion() {
		return version;
	}

	public void setVersion(final PiVersion version) {
		// Rejected here because close() calls toString and getIntId on the version.
		if (version == null) {
			throw new IllegalArgumentException("version == null");
		}
		this.version = version;
	}

	public PiLogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(final PiLogLevel logLevel) {
		if (logLevel == null) throw new IllegalArgumentException("logLevel == null");
		this.logLevel = logLevel;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(final TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(final Date startDateTime) {
		// A copy is stored, so later changes to the caller's Date do not alter the run; null is
		// kept as null.
		this.startDateTime = clone(startDateTime);
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(final Date endDateTime) {
		this.endDateTime = clone(endDateTime);
	}

	public Date getTime0() {
		return time0;
	}

	public void setTime0(final Date time0) {
		this.time0 = clone(time0);
	}

	public Date getLastObservationDateTime() {
		return lastObservationDateTime;
	}

	public void setLastObservationDateTime(final Date lastObservationDateTime) {
		this.lastObservationDateTime = clone(lastObservationDateTime);
	}

	public File getWorkDir() {
		return workDir;
	}

	public void setWorkDir(final File workDir) {
		this.workDir = workDir;
	}

	public List<File> getInputParameterFiles() {
		return inputParameterFiles;
	}

	/**
	 * Replaces the contents but keeps the same list object, so lists obtained earlier from the
	 * getter see the new files; a null argument makes addAll throw NullPointerException after the
	 * list has already been cleared.
	 */
	public void setInputParameterFiles(final List<File> files) {
		inputParameterFiles.clear();
		inputParameterFiles.addAll(files);
	}

	public List<File> getInputStateDescriptionFiles() {
		return inputStateDescriptionFiles;
	}

	public List<File> getInputTimeSeriesFiles() {
		return inputTimeSeriesFiles;
	}

	public List<File> getInputMapStackFiles() {
		return inputMapStackFiles;
	}

	public List<File> getInputShapeFiles() {
		return inputShapeFiles;
	}

	public List<File> getInputNetcdfFiles() {
		return inputNetcdfFiles;
	}

	public List<File> getInputLongitudinalProfilesFiles() {
		return inputLongitudinalProfilesFiles;
	}

	public List<File> getInputRatingCurveFiles() {
		return inputRatingCurveFiles;
	}

	public List<File> getInputPiTablesFiles() {
		return inputPiTablesFiles;
	}

	public List<File> getInputLocationAttributCsvFiles() {
		return inputLocationAttributCsvFiles;
	}

	public File getOutputDiagnosticFile() {
		return outputDiagnosticFile;
	}

	public void setOutputDiagnosticFile(final File outputDiagnosticFile) {
		this.outputDiagnosticFile = outputDiagnosticFile;
	}

	/**
	 * Makes file the only output state description file; null leaves none.
	 */
	public void setOutputStateDescriptionFile(final File file) {
		outputStateDescriptionFiles.clear();
		if (file != null) outputStateDescriptionFiles.add(file);
	}

	public List<File> getOutputStateDescriptionFiles() {
		return outputStateDescriptionFiles;
	}

	public List<File> getOutputTimeSeriesFiles() {
		return outputTimeSeriesFiles;
	}

	public List<File> getOutputMapStackFiles() {
		return outputMapStackFiles;
	}

	public List<File> getOutputNetcdfFiles() {
		return outputNetcdfFiles;
	}

	public List<File> getOutputLongitudinalProfilesFiles() {
		return outputLongitudinalProfilesFiles;
	}

	public List<File> getOutputCsvModuleRunTableFiles() {
		return outputCsvModuleRunTableFiles;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(final Properties properties) {
		this.properties = properties;
	}

	// ----------------------------------------------------------------------
	// Implementation
	// ----------------------------------------------------------------------

	private static String[] getPaths(final List<File> files) {
		// Maps each File to its path string.
		return Clasz.strings.newArrayFromMapped(files, File::getPath);
	}

	private static String getPath(final File file) {
		return file == null ? null : file.getPath();
	}

	private static Date clone(final Date date) {
		// A copy with the same millisecond value; null passes through.
		return date == null ? date : new Date(date.getTime());
	}
}
