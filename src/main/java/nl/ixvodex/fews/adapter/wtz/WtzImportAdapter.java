/*
 * Runs the WTZ script on a remote host to produce series, fetches the results back and turns the
 * NOOS files into one PI XML file. run reads the PI input series only for their headers, periods
 * and time zone, and writes wtz_import.sh with one WTZ call per series. It copies the script into
 * a new remote work directory, runs it there and packs the whole directory into wtz.tgz, which is
 * copied into the NOOS directory. convertNoosFormatToPiXml then parses that directory, and
 * writePiTimeSeriesFile writes outputDirXML/wtz.xml. Every external command goes through
 * runExternalCommand, and the remote command quoting is WtzExportAdapter.remoteCommand.
 */
package nl.ixvodex.fews.adapter.wtz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiRunFileReader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

@SuppressWarnings("unused")
public class WtzImportAdapter {

	/**
	 * Created in run before the try block, so every later step, including the catch and finally
	 * blocks, can log to it.
	 */
	private PiDiagnostics piDiagnostics;
	private List<File> inputTimeSeriesFiles;
	/**
	 * Set to GMT in convertNoosFormatToPiXml, just before the NOOS files are parsed.
	 */
	private TimeZone timeZone;
	private File outputDirNoos;
	private File outputDirXML;
	/**
	 * Handed as the default missing value to the PI content written in writePiTimeSeriesFile.
	 */
	private long missingValue = 9999999;


	/**
	 * Prints the throwable's full stack trace into a StringWriter and returns that text.
	 */
	public static String getStackTrace(final Throwable aThrowable) {
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

	/**
	 * Single-quotes a value for a POSIX shell, turning each embedded quote into '\''. For example,
	 * it's becomes 'it'\''s'. Null or empty yields '', so it still adds one token.
	 */
	private static String shellQuote(String value) {
		if (value == null || value.isEmpty())
			return "''";
		return "'" + value.replace("'", "'\\''") + "'";
	}

	public static void main(String[] arguments) throws Exception {
		new WtzImportAdapter().run(arguments);
	}

	private void run(String[] arguments) throws Exception {
		// Arguments by position: 0 run file, 1 NOOS directory, 2 XML output directory, 3 ssh
		// program, 4 scp program, 5 host, 6 user, 7 remote WTZ script, 8 remote parent of the work
		// directory. Any other count stops the run before diagnostics exist.
		if (arguments.length != 9) {
			throw new IllegalArgumentException("WtzImportAdapter accepts only the nine arguments: run_info.xml, <outputDirNoos>, <outputDirXML>, <ssh>, <scp>, <host>, <user>, <script>," +
					"<temp dir>");
		}

		String piRunFilename = arguments[0];

		outputDirNoos = new File(arguments[1]);
		if (!outputDirNoos.exists())
			throw new Exception("Directory" + outputDirNoos.getName() + " not found");

		outputDirXML = new File(arguments[2]);
		if (!outputDirXML.exists())
			throw new Exception("Directory" + outputDirXML.getName() + " not found");

		String sshPathAndFilename = arguments[3];
		String scpPathAndFilename = arguments[4];
		String host = arguments[5];
		String user = arguments[6];

		String inputWtz = arguments[7];
		String tempPath = arguments[8];

		File piRunFile = new File(piRunFilename).getCanonicalFile();
		PiRunFileReader reader = new PiRunFileReader(piRunFile);

		inputTimeSeriesFiles = reader.getInputTimeSeriesFiles();
		File outputDiagnosticFile = reader.getOutputDiagnosticFile();
		// Stale diagnostics are removed first. A failed delete throws before the try block, so
		// diagnostics are not written and the reader is not closed.
		if(outputDiagnosticFile.exists())
			outputDiagnosticFile.delete();

		if(outputDiagnosticFile.exists())
			throw new IOException("Can not delete " + outputDiagnosticFile);

		piDiagnostics = new PiDiagnostics(outputDiagnosticFile);

		try {
			TimeSeriesArrays piTimeSeries = readPiTimeSeries();
			TimeSeriesContent content = new SimpleTimeSeriesContent(piTimeSeries);

			Random rand = new Random();
			// nextInt(999999) yields 0 to 999998, so the suffix is 1 to 999999, giving a name such
			// as /tmp/work42.
			int i = 1 + rand.nextInt((999999 - 1) + 1);
			String tempDir = String.format("%s/work%s", tempPath, i);

			String sshCommand = sshPathAndFilename;
			if (!user.isEmpty())
				sshCommand += String.format(" %s@%s", user, host);

			// With a user, this ends in user@host: with no space, so a remote path appended to it
			// names a source on the host. Without a user it is just scp followed by a space, and
			// the path stays local.
			String scpCommand = scpPathAndFilename + " ";
			if (!user.isEmpty())
				scpCommand += String.format("%s@%s:", user, host);

			String inputWtzCommand = String.format("%s WTZ ", inputWtz);

			// The work directory must exist before the script is copied into tempDir/.
			String prefixCommand = String.format("%s mkdir %s", sshCommand, tempDir);
			piDiagnostics.info("command: " + prefixCommand.trim());
			runExternalCommand(prefixCommand.trim());

			String scriptPathAndFilename = String.format("%s/../transfer/wtz_import.sh", outputDirNoos);
			// The script is written into the transfer directory beside the NOOS directory and
			// closed in finally before scp reads it.
			FileOutputStream scriptFile = new FileOutputStream(scriptPathAndFilename);
			try {

			// The script's first line changes into the work directory, so each WTZ call runs there
			// and the tar below packs whatever they leave in it.
			String cdCommand = String.format("cd %s", tempDir);
			piDiagnostics.info("command: " + cdCommand.trim());
			new PrintStream(scriptFile).println(cdCommand.trim());

			int timeseriesCount = content.getTimeSeriesCount();
			for (int i1 = 0; i1 < timeseriesCount; i1++) {
				content.setTimeSeriesIndex(i1);
				// There is no empty-series check here, so every series yields one WTZ line.
				TimeSeriesHeader timeSeriesHeader = content.getTimeSeriesHeader();

				// The line reads <script> WTZ 'loc' 'par' 'source' 'phase' start end GMT NOOS,
				// with optional 'options' last: the reverse of the export's NOOS-to-WTZ order.
				String finalCommand = String.format("%s %s %s", inputWtzCommand, shellQuote(timeSeriesHeader.getLocationId()), shellQuote(timeSeriesHeader.getParameterId()));
				// The qualifier count is checked after the line is started; a count of zero or
				// more than three aborts the whole run.
				if (timeSeriesHeader.getQualifierCount() == 0)
					throw new IllegalArgumentException("Qualifier is missing for " + timeSeriesHeader);
				if (timeSeriesHeader.getQualifierCount() > 3)
					throw new IllegalArgumentException("Maximum three qualifiers are allowed for " + timeSeriesHeader);

				String phase = "";
				String source = "";
				String options = "";

				for (int j = 0, m = timeSeriesHeader.getQualifierCount(); j < m; j++) {
					String qualifierId = timeSeriesHeader.getQualifierId(j);
					// Same key=value rule as the export: prefix match on the trimmed, lower-cased
					// id, values kept only when the split yields exactly two pieces, and a later
					// duplicate overriding.
					if (qualifierId.trim().toLowerCase().startsWith("source")) {
						String[] qualifierSplit = qualifierId.split("=", 0);
						if (qualifierSplit.length == 2)
							source = qualifierSplit[1];
					} else if (qualifierId.trim().toLowerCase().startsWith("phase")) {
						String[] qualifierSplit = qualifierId.split("=", 0);
						if (qualifierSplit.length == 2)
							phase = qualifierSplit[1];
					} else if (qualifierId.trim().toLowerCase().startsWith("options")) {
						String[] qualifierSplit = qualifierId.split("=", 0);
						if (qualifierSplit.length == 2)
							options = qualifierSplit[1];
					}
				}

				String dateTimeFormat = "yyyyMMddHHmm";
				FastDateFormat pattern = null;
				Period timeSeriesPeriod = content.getTimeSeriesPeriod();
				// Unlike the export, the twelve-digit times are formatted in the content's default
				// time zone.
				FastDateFormat fastDateFormat = FastDateFormat.getInstance(dateTimeFormat, content.getDefaultTimeZone(), Locale.US, pattern);

				String stringDateFormatUtc = fastDateFormat.format(timeSeriesPeriod.getStartTime()) + " " + fastDateFormat.format(timeSeriesPeriod.getEndTime()) + " " + "GMT ";
				finalCommand += String.format(" %s %s %s NOOS", shellQuote(source), shellQuote(phase), stringDateFormatUtc);

				if (!options.isEmpty())
					finalCommand += String.format(" %s", shellQuote(options));

				piDiagnostics.info("command: " + finalCommand.trim());
				new PrintStream(scriptFile).println(finalCommand.trim());
			}
			} finally {
				// Closing flushes all lines before the scp below copies the script.
				scriptFile.close();
			}

			String scriptCommand = String.format("%s %s/../transfer/wtz_import.sh ", scpPathAndFilename, outputDirNoos);
			if (!user.isEmpty())
				scriptCommand += String.format(" %s@%s:", user, host);
			scriptCommand += String.format("%s/", tempDir);

			piDiagnostics.info("command: " + scriptCommand.trim());
			runExternalCommand(scriptCommand.trim());

			if (SystemUtils.IS_MS_WINDOWS){
				// On Windows the copied script is converted to Unix line endings before chmod.
				String dos2unixCommand = String.format("%s cd %s; dos2unix wtz_import.sh", sshCommand, tempDir);
				piDiagnostics.info("command: " + dos2unixCommand.trim());
				runExternalCommand(dos2unixCommand.trim());
			}

			String chmodCommand = WtzExportAdapter.remoteCommand(sshCommand, String.format("cd %s; chmod +x wtz_import.sh", tempDir));
			piDiagnostics.info("command: " + chmodCommand.trim());
			runExternalCommand(chmodCommand.trim());

			// Runs the script from the work directory; runExternalCommand reads its output and
			// discards it.
			String scriptRunCommand = WtzExportAdapter.remoteCommand(sshCommand, String.format("cd %s; ./wtz_import.sh", tempDir));
			piDiagnostics.info("command: " + scriptRunCommand.trim());
			runExternalCommand(scriptRunCommand.trim());

			// The script is deleted before packing, so wtz.tgz holds only what the WTZ calls
			// produced there.
			String removeScriptCommand = WtzExportAdapter.remoteCommand(sshCommand, String.format("cd %s; rm wtz_import.sh", tempDir));
			piDiagnostics.info("command: " + removeScriptCommand.trim());
			runExternalCommand(removeScriptCommand.trim());

			// The archive wtz.tgz is created inside the same work directory whose files * names.
			String makeTarCommand = WtzExportAdapter.remoteCommand(sshCommand, String.format("cd %s; tar -zcvf wtz.tgz *", tempDir));
			piDiagnostics.info("command: " + makeTarCommand.trim());
			runExternalCommand(makeTarCommand.trim());

			// Example: scp user@host:/tmp/work42/wtz.tgz /data/noos copies the archive into the
			// NOOS directory.
			String getTarCommand = String.format("%s%s/wtz.tgz %s", scpCommand, tempDir, outputDirNoos);
			piDiagnostics.info("command: " + getTarCommand.trim());
			runExternalCommand(getTarCommand.trim());

			// The work directory is removed only after the archive has been fetched.
			String removeFolderCommand = String.format("%s rm -rf %s", sshCommand, tempDir);
			piDiagnostics.info("command: " + removeFolderCommand.trim());
			runExternalCommand(removeFolderCommand.trim());

			// Reads outputDirNoos, so it has to follow the fetch above.
			convertNoosFormatToPiXml();

			piDiagnostics.info("WtzImportAdapter run has finished successfully.");

		} catch (Exception e) {
			piDiagnostics.error(e);
			throw e;
		} finally {
			// Diagnostics are written first and then the reader is closed, whether the run
			// succeeded or failed.
			piDiagnostics.write();
			reader.close();
		}
	}// End of the run method

	/**
	 * Merges every existing input file into one handler; missing files only warn, but an empty
	 * result throws and aborts the run.
	 */
	private TimeSeriesArrays readPiTimeSeries() throws Exception {
		SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
		PiTimeSeriesParser parser = new PiTimeSeriesParser();

		for (File fileName : inputTimeSeriesFiles) {
			if(fileName.exists()) {
				FileUtils.parse(fileName, parser, handler);
			} else {
				piDiagnostics.warn("Can't find file: " + fileName.getPath());
			}
		}
		final TimeSeriesArrays timeSeriesArrays = handler.getTimeSeriesArrays();
		if(timeSeriesArrays.size() == 0) {
			throw new Exception("No time series found in file in the model input files");
		}
		piDiagnostics.debug(timeSeriesArrays.size() + " time series read from pi file");
		return timeSeriesArrays;
	}

	/**
	 * The handler's default time zone is set to GMT before any NOOS file is parsed.
	 */
	private void convertNoosFormatToPiXml() throws Exception{
		SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
		timeZone = TimeZone.getTimeZone("GMT");
		handler.setDefaultTimeZone(timeZone);
		NoosTimeSeriesParser parser = new NoosTimeSeriesParser();

		parseNoosFiles(handler, parser);
	}

	/**
	 * The parser reads the whole NOOS directory into the handler. If nothing is parsed, no XML
	 * file is written and only a debug line records it.
	 */
	private void parseNoosFiles(SimpleTimeSeriesContentHandler handler, NoosTimeSeriesParser parser) throws Exception {
		File currentFolder;
		currentFolder = outputDirNoos;

		piDiagnostics.debug("parsing content of directory:" + currentFolder);
		parser.parse(currentFolder, handler);

		final TimeSeriesArrays timeSeriesArrays = handler.getTimeSeriesArrays();

		if (timeSeriesArrays.size() > 0) {
			piDiagnostics.debug(timeSeriesArrays.size() + " time series parsed");
			writePiTimeSeriesFile(timeSeriesArrays);
		} else
			piDiagnostics.debug("No time series to be parsed.");
	}

	/**
	 * Wraps the parsed arrays with the default missing value and writes them as PI XML to wtz.xml
	 * in outputDirXML; the debug line names only the directory.
	 */
	private void writePiTimeSeriesFile(TimeSeriesArrays parsedTimeSeriesArrays) throws Exception {
		SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(parsedTimeSeriesArrays);
		content.setDefaultMissingValue(missingValue);

		PiTimeSeriesSerializer serializer = new PiTimeSeriesSerializer();
		File outputFile = new File(outputDirXML, "wtz.xml");
		piDiagnostics.debug("Writing NOOS TimeSeries to "+ outputDirXML.getName());
		FileUtils.write(outputFile, content, serializer);
	}

	@SuppressWarnings({"OverlyBroadThrowsClause"})
	protected void runExternalCommand(String command) throws Exception {
		try {
			String[] commandArrray = new String[3];
			if(SystemUtils.IS_MS_WINDOWS) {
				commandArrray[0] = "cmd.exe";
				commandArrray[1] = "/C";
				commandArrray[2] = command;
			} else {
				commandArrray[0] = "/bin/sh";
				commandArrray[1] = "-c";
				commandArrray[2] = command;
			}
			Process process = new ProcessBuilder(commandArrray).redirectErrorStream(true).start();
			try {
				// The child's output is read to the end, so it never blocks on a full pipe.
				process.getInputStream().transferTo(OutputStream.nullOutputStream());
				process.waitFor();
			} finally {
				// destroy in finally ends the child if reading or waiting stops with an exception.
				process.destroy();
			}
		} catch (Exception e) {
			piDiagnostics.error(e);
			throw e;
		}
	}
}
