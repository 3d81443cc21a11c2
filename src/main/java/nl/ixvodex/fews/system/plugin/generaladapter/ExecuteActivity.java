/*
 * Base class for general adapter activities that run an external module. The constructor turns the
 * castor config into an argument list, NAME=value environment strings, a timeout in milliseconds
 * and a choice of diagnostic file. Subclasses get protected helpers: one prepares the diagnostic
 * file's directory, one reads the PI diagnostics file and replays its lines into the log to decide
 * success, and one zips each configured dump directory into a uniquely named archive. The getters
 * return the stored lists directly.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.ArgumentsComplexType;
import nl.ixvodex.fews.castor.EnvironmentVariableComplexType;
import nl.ixvodex.fews.castor.EnvironmentVariablesComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice2;
import nl.ixvodex.fews.castor.pi.DiagComplexType;
import nl.ixvodex.fews.castor.pi.LineComplexType;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;

import org.apache.log4j.Logger;

public abstract class ExecuteActivity extends GeneralAdapterActivity {
	private static final Logger log = Logger.getLogger(ExecuteActivity.class);

	private final List<String> arguments;
	private final List<String> environmentVariables;
	private final long timeOutMillis;
	private final String overrulingDiagnosticFileName;
	private final boolean ignoreDiagnosticFile;

	public ExecuteActivity(ExecuteActivityComplexType activityConfig, GeneralAdapter generalAdapter) throws Exception {
		super(activityConfig.getDescription(), generalAdapter);

		ArgumentsComplexType arguments = activityConfig.getArguments();
		// Arrays.asList gives a fixed-size list backed by the castor array, and the no-arguments
		// case gives an empty ArrayList.
		this.arguments = arguments == null ? new ArrayList<String>(0) :
				Arrays.asList(arguments.getArgument());

		EnvironmentVariablesComplexType environmentVariablesComplexType = activityConfig.getEnvironmentVariables();
		if (environmentVariablesComplexType == null ||
				environmentVariablesComplexType.getEnvironmentVariableCount() <= 0) {
			environmentVariables = Collections.emptyList();
		} else {
			environmentVariables = new ArrayList<String>(environmentVariablesComplexType.getEnvironmentVariableCount());

			final int n = environmentVariablesComplexType.getEnvironmentVariableCount();
			for (int i = 0; i < n; i++) {
				EnvironmentVariableComplexType environmentVariable = environmentVariablesComplexType.getEnvironmentVariable(i);
				environmentVariables.add(environmentVariable.getName() + '=' + environmentVariable.getValue());
			}
		}

		// A timeout applies only when one is configured and the system property
		// disableGeneralAdapterActivityTimeOut is not "true", ignoring case; otherwise
		// Long.MAX_VALUE stands for no limit.
		boolean hasTimeOut = activityConfig.getTimeOut() != null &&
				!System.getProperty("disableGeneralAdapterActivityTimeOut", "false").equalsIgnoreCase("true");
		// The configured text is parsed as milliseconds after trimming and raised to at least
		// 10000, so "5000" becomes 10000 and " 60000 " stays 60000; text that is not a number
		// makes Long.parseLong throw and the construction fail.
		timeOutMillis = hasTimeOut ? Math.max(Long.parseLong(activityConfig.getTimeOut().trim()), 10000L) : Long.MAX_VALUE;
		// The diagnostic file choice is the second choice of this castor generation.
		ExecuteActivityComplexTypeChoice2 diagnosticFileChoice = activityConfig.getExecuteActivityComplexTypeChoice2();
		// An overruling file wins and always turns the ignore flag off; only without one is the
		// ignore flag read from config, and with no choice at all the default diagnostic file is
		// used.
		if (diagnosticFileChoice != null) {
			if (diagnosticFileChoice.getOverrulingDiagnosticFile() != null) {
				overrulingDiagnosticFileName = diagnosticFileChoice.getOverrulingDiagnosticFile();
				ignoreDiagnosticFile = false;
			} else {
				overrulingDiagnosticFileName = null;
				ignoreDiagnosticFile = diagnosticFileChoice.getIgnoreDiagnostics();
			}
		} else {
			overrulingDiagnosticFileName = null;
			ignoreDiagnosticFile = false;
		}
	}

	/**
	 * The overruling name is resolved against the adapter's root directory; otherwise the
	 * adapter's own diagnostic file is used.
	 */
	public File getDiagnosticFile() {
		if (overrulingDiagnosticFileName != null) {
			return getGeneralAdapter().resolveRootFile(overrulingDiagnosticFileName);
		}
		return getGeneralAdapter().getDiagnosticFile();
	}

	protected void ensureDiagnosticFileDirExists() throws IOException {
		File diagnosticFile = getDiagnosticFile();
		getGeneralAdapter().ensureDirExists(diagnosticFile.getParentFile());
	}

	/**
	 * Returns false only when the file cannot be read or any line has level 0 or 1; an ignored,
	 * unspecified or absent file counts as success after at most a warning.
	 */
	protected boolean processDiagnosticFile() {
		if (ignoreDiagnosticFile) return true;
		
		File diagnosticFile = getDiagnosticFile();

		if (diagnosticFile == null) {
			log.warn("GA.Execution.Warning: Diagnostic file has not been specified");
			return true;
		}

		if (!diagnosticFile.exists()) {
			log.warn("GA.Execution.Warning: Diagnostic file does not exist: " + diagnosticFile);
			return true;
		}

		DiagComplexType diagComplexType;
		try {
			PiDiagnostics piDiagnostics = new PiDiagnostics(diagnosticFile);
			diagComplexType = piDiagnostics.read();
		} catch (IOException e) {
			log.error("GA.Execution.Error: Could not read diagnostic file " + diagnosticFile + " Message: " + ExceptionUtils.getMessage(e) + ". Skip writing logs of external module. ", e);
			return false; // job failed.
		}

		if (log.isDebugEnabled()) log.debug("Start writing logs of external module.");
		StringBuilder s = new StringBuilder(1000);
		boolean failed = false;
		final int n = diagComplexType.getLineCount();
		for (int i = 0; i < n; i++) {
			LineComplexType line = diagComplexType.getLine(i);
			if (line == null) continue;
			String description = line.getDescription();
			// Literal backslash-n sequences in the module's text become real line breaks before
			// logging.
			if (description != null) description = TextUtils.replaceAll(description, "\\n", "\n");
			s.append(description).append(TextUtils.LINE_SEPARATOR);
			// Levels 0 and 1 are logged as errors and fail the run, 2 as a warning, 3 at info, and
			// 4 and any other level only at debug.
			switch (line.getLevel()) {
				case 0:
					log.error("GA.Execution.Model.Error: In adapter model: " + description);
					failed = true;
					break; // fatal
				case 1:
					log.error("GA.Execution.Model.Error: In adapter model: " + description);
					failed = true;
					break; // error
				case 2:
					log.warn("GA.Execution.Model.Warn: Warn in adapter model: " + description);
					break; // warning
				case 3:
					log.info(description); // message
					break;
				case 4:
					if (log.isDebugEnabled()) log.debug("GA.Execution.Model.Info: " + description);
					break; // verbose
				default:
					if (log.isDebugEnabled()) log.debug(description);
					break; // unknown
			}
		}
		if (log.isDebugEnabled()) log.debug("Stop writing logs of external module.");
		// Lines are cleared after they are replayed, so the parsed diagnostics do not keep their
		// text.
		diagComplexType.clearLine();
		return !failed;
	}

	/**
	 * Returns without doing anything when no dump directories are configured, no dump file
	 * directory is set, or that directory cannot be created.
	 */
	protected void zipDumpDirectory() {
		GeneralAdapter ga = getGeneralAdapter();
		if (ga.getDumpDirList() == null) return;
		File dumpFileDir = ga.getDumpFileDir();
		if (dumpFileDir == null) return;
		try {
			FileUtils.ensureDirExists(dumpFileDir);
		} catch(Exception e) {
			log.warn("GA.Warning: Dump directory does not exist\n" + dumpFileDir);
			return;
		}
		List<String> dumpDirList = ga.getDumpDirList();
		final Ensemble activeEnsemble = ga.getActiveEnsemble();
		FastDateFormat format = FastDateFormat.getInstance("yyyy.MM.dd.HH.mm.ss", ga.getTimeZone(), Locale.US, null);
		List<String> fileName = new ArrayList<String>();
		final int n = dumpDirList.size();
		for (int i = 0; i < n; i++) {
			final File dumpDir = ga.resolveRootFile(dumpDirList.get(i));

			// The name parts are the forecasting shell id unless it is "none", the module instance
			// id, the active ensemble unless it is only the main one, the dump directory name and
			// a timestamp in the adapter's time zone; these are joined with underscores, and
			// invalid file name characters are replaced by underscores.
			fileName.clear();
			String forecastingShellId = ga.getTaskRunDescriptor().getForecastingShellId();
			if (!forecastingShellId.equals("none")) fileName.add(forecastingShellId);
			fileName.add(ga.getModuleInstanceDescriptor().getId());
			if (activeEnsemble != Ensemble.ONLY_MAIN) fileName.add(activeEnsemble.toString());
			fileName.add(dumpDir.getName());
			fileName.add(format.format(System.currentTimeMillis()));
			final File zipFile = new File(dumpFileDir,
					FileUtils.replaceInvalidFileNameChars(TextUtils.join(fileName, '_', '\0'), '_') + ".zip");
			try {
				if (log.isDebugEnabled()) log.debug("Start zipping directory " + dumpDir + " to " + zipFile.getName() + '.');
				final ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
				try {
					// The stream is closed in finally, and any failure is logged per directory, so
					// the remaining directories are still zipped.
					ZipUtils.zipFiles(dumpDir, zipOutputStream);
				} finally {
					zipOutputStream.close();
				}
				if (log.isDebugEnabled()) log.debug("Finished zipping directory " + dumpDir + " to " + zipFile.getName() + '.');
			} catch (Exception e) {
				log.error("GA.Zipping.Error: Could not zip directory " + dumpDir, e);
			}
		}
	}

	public List<String> getArguments() {
		return arguments;
	}

	public List<String> getEnvironmentVariables() {
		return environmentVariables;
	}

	public long getTimeOutMillis() {
		return timeOutMillis;
	}

	@Override
	public String toString() {
		List<Object> res = new ArrayList<Object>(10);
		GeneralAdapter ga = getGeneralAdapter();
		// Tags are resolved only for this text; the stored lists keep their unresolved values.
		if (!arguments.isEmpty()) {
			res.add("arguments:");
			res.addAll(ga.resolveTags(arguments));
		}
		if (!environmentVariables.isEmpty()) {
			res.add("env vars:");
			res.addAll(ga.resolveTags(environmentVariables));
		}
		res.add(super.toString());
		return TextUtils.join(res.toArray(), ' ');
	}

}
