/*
 * Sends time series from PI input files to a remote WTZ host over ssh and scp, and has them run
 * there. run reads the run file and writes the series as NOOS files into the NOOS directory. It
 * zips that directory into ../transfer and copies the zip and a generated shell script into a new
 * remote work directory, where the script is made executable and run. The script unzips, renames
 * each series file and calls the WTZ script once per non-empty series, then deletes the work
 * directory. A remote marker file receives OK or error, and every external command is started
 * through runExternalCommand.
 */
package nl.ixvodex.fews.adapter.wtz;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiRunFileReader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.plugin.dataExport.NoosTimeSeriesSerializer;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class WtzExportAdapter {

	/**
	 * Created in run before the try block, so the catch and finally blocks, readPiTimeSeries and
	 * runExternalCommand can all log to it.
	 */
	private PiDiagnostics piDiagnostics;
	/**
	 * Taken from the run file; readPiTimeSeries parses each entry that exists and only warns about
	 * the others.
	 */
	private List<File> inputTimeSeriesFiles;
	private File outputDirNoos;
	/**
	 * Set in run to the zip in the transfer directory beside outputDirNoos, just before the NOOS
	 * files are zipped into it.
	 */
	private File zipFileName;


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
	 * Wraps a value in single quotes for a POSIX shell. Each embedded quote becomes '\'' so the
	 * quoting closes, escapes the quote and reopens. For example, it's becomes 'it'\''s'. Null or
	 * empty yields '', so it still adds one token.
	 */
	private static String shellQuote(String value) {
		if (value == null || value.isEmpty())
			return "''";
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * With an ssh command the remote commands are passed to it as one quoted argument, so the local
	 * shell does not split them at ';'. With an empty one (this machine) they run as given.
	 */
	static String remoteCommand(String sshCommand, String commands) {
		// An ssh command that is blank after trimming counts as empty. Example: sshCommand ssh
		// user@host and commands cd /tmp/work42; chmod +x wtz_export.sh give ssh user@host "cd
		// /tmp/work42; chmod +x wtz_export.sh". The commands are put inside double quotes as they
		// are, so they must hold no double quote themselves.
		return sshCommand.trim().isEmpty() ? commands : String.format("%s \"%s\"", sshCommand, commands);
	}

	public static void main(String[] arguments) throws Exception {
		new WtzExportAdapter().run(arguments);
	}

	private void run(String[] arguments) throws Exception {
		// Arguments by position: 0 run file, 1 NOOS directory, 2 ssh program, 3 scp program, 4
		// host, 5 user, 6 remote WTZ script, 7 remote exit-marker path, 8 remote parent of the
		// work directory. Any other count stops the run before diagnostics exist.
		if (arguments.length != 9) {
			throw new IllegalArgumentException("WtzExportAdapter accepts only the nine arguments: run_info.xml, <outputdirNoos>, <ssh>, <scp>, <host>, <user>, <script>," +
					"<exit file>," +
					"<temp dir>");
		}

		String piRunFilename = arguments[0];

		outputDirNoos = new File(arguments[1]);
		if (!outputDirNoos.exists())
			throw new Exception("Directory" + outputDirNoos.getName() + " not found");

		String sshPathAndFilename = arguments[2];
		String scpPathAndFilename = arguments[3];
		String host = arguments[4];
		String user = arguments[5];

		String inputWtz = arguments[6];
		String exitFile = arguments[7];
		String tempPath = arguments[8];

		File piRunFile = new File(piRunFilename).getCanonicalFile();
		PiRunFileReader reader = new PiRunFileReader(piRunFile);

		inputTimeSeriesFiles = reader.getInputTimeSeriesFiles();
		File outputDiagnosticFile = reader.getOutputDiagnosticFile();
		// The old diagnostics file is removed so this run's messages stand alone. If it cannot be
		// removed, the IOException is thrown before the try block, so no error marker is written.
		if(outputDiagnosticFile.exists())
			outputDiagnosticFile.delete();

		if(outputDiagnosticFile.exists())
			throw new IOException("Can not delete " + outputDiagnosticFile);

		piDiagnostics = new PiDiagnostics(outputDiagnosticFile);

		OutputStream noosFile = null;
		try {
			// readPiTimeSeries throws when no series were read at all; that lands in the catch
			// block, which writes the error marker.
			TimeSeriesArrays piTimeSeries = readPiTimeSeries();
			NoosTimeSeriesSerializer serializer = new NoosTimeSeriesSerializer();
			TimeSeriesContent content = new SimpleTimeSeriesContent(piTimeSeries);
			// The serializer's output fills outputDirNoos, and that directory's whole content is
			// zipped below.
			serializer.serialize(content, outputDirNoos);

            Random rand = new Random();
            // nextInt(999999) returns 0 to 999998, so i runs from 1 to 999999; with temp path /tmp
            // this gives a name such as /tmp/work42.
            int i = 1 + rand.nextInt((999999 - 1) + 1);
			String tempDir = String.format("%s/work%s", tempPath, i);

			String sshCommand = sshPathAndFilename;
			// With an empty user, no user@host is appended and the commands act on this machine;
			// the scp targets below follow the same rule.
			if (!user.isEmpty())
				sshCommand += String.format(" %s@%s", user, host);

			String inputWtzCommand = String.format("%s NOOS ", inputWtz);

			// The remote work directory has to exist before the scp calls copy into tempDir/.
			String prefixCommand = String.format("%s mkdir %s", sshCommand, tempDir);
			piDiagnostics.info("command: " + prefixCommand.trim());
			runExternalCommand(prefixCommand.trim());

			// The zip lies outside outputDirNoos, so it is not among the files being zipped.
			String zipPathAndFilename = String.format("%s/../transfer/wtz_export.zip", outputDirNoos);
			zipFileName = new File(zipPathAndFilename);

			// try-with-resources closes the stream, completing the zip before scp reads it.
			try(ZipOutputStream  zipOutputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(zipFileName))) {
				ZipUtils.zipFiles(outputDirNoos, zipOutputStream);
			}

			// Example: scp /data/noos/../transfer/wtz_export.zip user@host:/tmp/work42/, with the
			// trailing slash copying into the work directory.
			String zipPrefixCommand = String.format("%s %s/../transfer/wtz_export.zip ", scpPathAndFilename, outputDirNoos);
			if (!user.isEmpty())
				zipPrefixCommand += String.format(" %s@%s:", user, host);
			zipPrefixCommand += String.format("%s/", tempDir);

			piDiagnostics.info("command: " + zipPrefixCommand.trim());
			runExternalCommand(zipPrefixCommand.trim());

			// Each line of the script is also logged as a command; every println wraps the same
			// stream in a new PrintStream.
			noosFile = FileUtils.newOutputStream(new File(String.format("%s/../transfer/wtz_export.sh", outputDirNoos)));

			// The script is started from inside the work directory, so this unpacks the copied zip
			// there before any rename.
			String unzipCommand = String.format("unzip -q wtz_export.zip;");
			piDiagnostics.info("command: " + unzipCommand.trim());
			new PrintStream(noosFile).println(unzipCommand.trim());

			int timeseriesCount = content.getTimeSeriesCount();
			for (int i1 = 0; i1 < timeseriesCount; i1++) {
				content.setTimeSeriesIndex(i1);
				TimeSeriesHeader timeSeriesHeader = content.getTimeSeriesHeader();
				// Empty series are skipped before the qualifier checks, so they need no qualifiers
				// and get no lines.
				if (content.isTimeSeriesEmpty()) {
					piDiagnostics.info("Timeseries is empty for " + timeSeriesHeader);
					continue;
				}

				// A non-empty series must carry one to three qualifiers; either violation aborts
				// the run and writes the error marker.
				if (timeSeriesHeader.getQualifierCount() == 0)
					throw new IllegalArgumentException("Qualifier is missing for " + timeSeriesHeader);
				if (timeSeriesHeader.getQualifierCount() > 3)
					throw new IllegalArgumentException("Maximum three qualifiers are allowed for " + timeSeriesHeader);

				String phase = "";
				String source = "";
				String options = "";
				for (int j = 0, m = timeSeriesHeader.getQualifierCount(); j < m; j++) {
					String qualifierId = timeSeriesHeader.getQualifierId(j);
					// Qualifiers have the form key=value and match by prefix on the trimmed,
					// lower-cased id, so Source=x counts as source. split with limit 0 drops
					// trailing empty pieces: phase=fc gives fc, while phase= (one piece) and a=b=c
					// (three pieces) leave the value empty. A later qualifier with the same key
					// overrides, and the value keeps its own case and spaces.
					if (qualifierId.trim().toLowerCase().startsWith("source")){
						String [] qualifierSplit = qualifierId.split("=", 0);
						if (qualifierSplit.length == 2)
							source = qualifierSplit[1];
					} else if (qualifierId.trim().toLowerCase().startsWith("phase")){
						String [] qualifierSplit = qualifierId.split("=", 0);
						if (qualifierSplit.length == 2)
							phase = qualifierSplit[1];
					} else if (qualifierId.trim().toLowerCase().startsWith("options")){
						String [] qualifierSplit = qualifierId.split("=", 0);
						if (qualifierSplit.length == 2)
							options = qualifierSplit[1];
					}
				}

				String dateTimeFormat = "yyyyMMddHHmm";
				FastDateFormat pattern = null;
				Period timeSeriesPeriod = content.getTimeSeriesPeriod();
				FastDateFormat fastDateFormat = FastDateFormat.getInstance(dateTimeFormat, TimeZoneUtils.GMT, Locale.US, pattern);

				// Start and end are twelve digits each (year, month, day, hour, minute) in GMT,
				// followed by the literal GMT. They go unquoted
				// because they hold no shell specials.
				String stringDateFormatUtc = fastDateFormat.format(timeSeriesPeriod.getStartTime()) + " " + fastDateFormat.format(timeSeriesPeriod.getEndTime()) + " " + "GMT ";
				// On Windows each series file gets a dos2unix line in the script, run before its
				// rename.
				if (SystemUtils.IS_MS_WINDOWS) {
					String dos2unixCommand = String.format("dos2unix %s", shellQuote(timeSeriesHeader.getLocationId() + "_" + timeSeriesHeader.getParameterId() + ".txt"));
					piDiagnostics.info("command: " + dos2unixCommand.trim());
					new PrintStream(noosFile).println(dos2unixCommand.trim());
				}

				String mvCommand = String.format("mv -f %s %s", shellQuote(timeSeriesHeader.getLocationId() + "_" + timeSeriesHeader.getParameterId() + ".txt"), shellQuote(timeSeriesHeader.getLocationId() + "." + timeSeriesHeader.getParameterId()));
				piDiagnostics.info("command: " + mvCommand.trim());
				new PrintStream(noosFile).println(mvCommand.trim());

				// The line reads <script> NOOS 'loc' 'par' 'source' 'phase' start end GMT WTZ
				// 'inputdir=>.' with optional 'options' last. An empty source or phase still
				// passes '', which keeps the later arguments in place.
				String finalCommand = String.format("%s %s %s", inputWtzCommand, shellQuote(timeSeriesHeader.getLocationId()), shellQuote(timeSeriesHeader.getParameterId()));
				finalCommand += String.format(" %s %s %s WTZ 'inputdir=>.'", shellQuote(source), shellQuote(phase), stringDateFormatUtc);

				if (!options.isEmpty())
					finalCommand += String.format(" %s", shellQuote(options));

				piDiagnostics.info("command: " + finalCommand.trim());
				new PrintStream(noosFile).println(finalCommand.trim());
			}

			// cd .. leaves the work directory before rm -rf removes it, and exit ends the script.
			String cdCommand = String.format("cd ..");
			piDiagnostics.info("command: " + cdCommand.trim());
			new PrintStream(noosFile).println(cdCommand.trim());

			String removeFolderCommand = String.format("rm -rf %s", tempDir);
			piDiagnostics.info("command: " + removeFolderCommand.trim());
			new PrintStream(noosFile).println(removeFolderCommand.trim());

			String exitCommand = String.format("exit");
			piDiagnostics.info("command: " + exitCommand.trim());
			new PrintStream(noosFile).println(exitCommand.trim());

			// Closing flushes every script line to disk before scp copies the file.
			noosFile.close();

			String scriptCommand = String.format("%s %s/../transfer/wtz_export.sh ", scpPathAndFilename, outputDirNoos);
			if (!user.isEmpty())
				scriptCommand += String.format(" %s@%s:", user, host);
			scriptCommand += String.format("%s/", tempDir);

			piDiagnostics.info("command: " + scriptCommand.trim());
			runExternalCommand(scriptCommand.trim());

			if (SystemUtils.IS_MS_WINDOWS){
				String dos2unixCommand = String.format("%s cd %s; dos2unix wtz_export.sh; exit", sshCommand, tempDir);
				piDiagnostics.info("command: " + dos2unixCommand.trim());
				runExternalCommand(dos2unixCommand.trim());
			}

			// Example: ssh user@host "cd /tmp/work42; chmod +x wtz_export.sh"; exit, where the
			// trailing exit runs in the local shell.
			String chmodCommand = remoteCommand(sshCommand, String.format("cd %s; chmod +x wtz_export.sh", tempDir)) + "; exit";
			piDiagnostics.info("command: " + chmodCommand.trim());
			runExternalCommand(chmodCommand.trim());

			// The script's output and errors go to wtz.log inside the work directory.
			String shCommand = remoteCommand(sshCommand, String.format("cd %s; ./wtz_export.sh > wtz.log 2>&1", tempDir)) + "; exit";
			piDiagnostics.info("command: " + shCommand.trim());
			runExternalCommand(shCommand.trim());

			String exitSshCommand = String.format("%s exit", sshCommand);
			piDiagnostics.info("command: " + exitSshCommand.trim());
			runExternalCommand(exitSshCommand.trim());

			// Writes OK into the exit file on the remote host, or on this machine when the user is
			// empty.
			String okCommand = String.format("%s \"echo OK > %s\"; exit", sshCommand, exitFile);
			piDiagnostics.info("command: " + okCommand.trim());
			runExternalCommand(okCommand.trim());

			piDiagnostics.info("WtzExportAdapter run has finished successfully.");

		} catch (Exception e) {
			// The try block's sshCommand is out of scope here, so it is rebuilt the same way.
			String sshCommand = sshPathAndFilename;
			if (!user.isEmpty())
				sshCommand += String.format(" %s@%s", user, host);

			// The error marker tells the remote side the run failed; the exception is then logged
			// and rethrown.
			String errorCommand = String.format("%s \"echo error > %s\"; exit", sshCommand, exitFile);
			piDiagnostics.info("command: " + errorCommand.trim());
			runExternalCommand(errorCommand.trim());

			piDiagnostics.error(e);
			throw e;
		} finally {
			// Covers a failure while the script is still being written, when the stream has not
			// yet been closed.
			if (noosFile != null)
				noosFile.close();
			// Writes the diagnostics file after both success and failure.
			piDiagnostics.write();
		}
	}

	/**
	 * Parses every existing input file into one handler, so series from all the files end up in a
	 * single TimeSeriesArrays. Missing files only warn, but an empty result throws.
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
