/*
 * Converts an HTML report into another file, such as the PDF copies made for reports, by running
 * an external program at a fixed path. The arguments are the optional space-separated options
 * followed by the absolute input and output paths. The program runs in its own folder. The
 * constructor only logs when the program is missing, so that case fails later, at convert time.
 * convert waits up to five minutes, then kills the process and throws; a nonzero exit value also
 * throws.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.util.SystemUtils;

import org.apache.log4j.Logger;

public class HtmlReportConvertor {
	private static final Logger log = Logger.getLogger(HtmlReportConvertor.class);

	private final String conversionProgramPath;

	public HtmlReportConvertor(String conversionProgramPath) {
		this.conversionProgramPath = conversionProgramPath;
		if (!new File(this.conversionProgramPath).exists()) {
			log.error("html2pdf conversion program does not exist: " + this.conversionProgramPath);
		}
	}

	public void convert(File input, File output) throws Exception {
		convert(input, output, null);
	}

	public void convert(File input, File output, String options) throws Exception {
		String inputPath = input.getAbsolutePath();
		String outputPath = output.getAbsolutePath();

		ArrayList<String> arguments = new ArrayList<String>();
		if(options != null) {
			// Options are split on single spaces, so "-a  -b" gives the three arguments "-a", ""
			// and "-b", and quoted values containing spaces are split as well.
			final String[] split = options.split(" ");
			for (String s : split) {
				arguments.add(s);
			}
		}
		arguments.add(inputPath);
		arguments.add(outputPath);
		final String[] execArguments = arguments.toArray(new String[arguments.size()]);

		if (log.isDebugEnabled()) {
			log.debug("Executing command: " + this.conversionProgramPath + ' ' + String.join(" ", execArguments));
		}
		final File conversionProgramFile = new File(this.conversionProgramPath);
		final Process process = SystemUtils.exec(conversionProgramFile, execArguments, null, conversionProgramFile.getParentFile());
		long start = System.nanoTime();
		// 5 * 60 * 1000 gives a limit of 300000 ms; elapsed time is logged as nanoseconds divided
		// by 1e6, i.e. milliseconds with a fraction.
		if (!process.waitFor(5 * 60 * 1000, TimeUnit.MILLISECONDS)) {
			process.destroy();
			String message = "Timed out exporting html " + inputPath + " to " + outputPath + " after " + (System.nanoTime() - start) / 1e6 + "millis";
			log.error(message);
			throw new Exception(message);
		}
		int exitValue = process.exitValue();
		if (exitValue != 0) {
			String message = "Failed exporting html " + inputPath + " to " + outputPath + ", exitValue " + exitValue + ", after " + (System.nanoTime() - start) / 1e6 + "millis";
			log.error(message);
			throw new Exception(message);
		}
	}
}
