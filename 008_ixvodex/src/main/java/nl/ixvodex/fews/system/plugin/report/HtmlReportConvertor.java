package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The purpose of this class is to make the html2pdf conversion program accessible to the rest of the system.<br>
 * The conversion program converts HTML to PDF.
 *
 */
public class HtmlReportConvertor {
    private static final Logger log = LogManager.getLogger();

    private final String conversionProgramPath;

    public HtmlReportConvertor(String conversionProgramPath) {
        this.conversionProgramPath = conversionProgramPath;
        // A missing program is only logged here, so construction never fails on it; the problem
        // shows up when convert runs.
        if (!new File(this.conversionProgramPath).exists()) {
            log.error("html2pdf conversion program does not exist: " + this.conversionProgramPath);
        }
    }

    public void convert(File htmlFile, File pdfFile) throws Exception {
        convert(htmlFile, pdfFile, null);
    }

    /**
     * Converts an input html file to the pdf destination file.
     *
     * @param htmlFile the input html file to convert.
     * @param pdfFile the output pdf file to generate.
     * @param templateName space-separated arguments passed to the conversion program before the file paths, may be null.
     * @throws Exception the conversion has failed.
     */
    public void convert(File htmlFile, File pdfFile, String templateName) throws Exception {
        String inputFilePath = htmlFile.getAbsolutePath();
        String outputFilePath = pdfFile.getAbsolutePath();
        List<String> commandArguments = new ArrayList<>();
        if (templateName != null) {
            // Arguments are split on single spaces and passed before the input and output paths.
            // For example, "-a -b" gives [-a, -b, input, output]. Two spaces in a row produce an
            // empty argument.
            String[] s = templateName.split(" ");
            for (String arg : s) {
                commandArguments.add(arg);
            }
        }
        commandArguments.add(inputFilePath);
        commandArguments.add(outputFilePath);
        String[] extraArguments = commandArguments.toArray(new String[commandArguments.size()]);

        if (log.isDebugEnabled()) {
            log.debug("Executing command: " + conversionProgramPath + " " + String.join(" ", extraArguments));
        }

        File convertProgramPath = new File(conversionProgramPath);
        // The program runs with its own directory as the working directory.
        Process process = SystemUtils.exec(convertProgramPath, extraArguments, null, convertProgramPath.getParentFile());
        long nanoTime = System.nanoTime();
        // Waits at most 300000 ms (5 minutes). If the process is still running afterwards,
        // exitValue() throws IllegalThreadStateException and the process is destroyed.
        ThreadUtils.waitFor(process, 300000L);
        int exitValue;
        try {
            exitValue = process.exitValue();
        } catch (IllegalThreadStateException e) {
            process.destroy();
            throw e;
        }

        // A non-zero exit is logged, with the time since start in milliseconds (nanoseconds /
        // 1E6), and an exception is raised for it.
        if (exitValue != 0) {
            String message = "Failed exporting html " + inputFilePath + " to " + outputFilePath + ", exitValue " + exitValue + ", after " + (System.nanoTime() - nanoTime) / 1E6 + "millis";
            log.error(message);
            throw new Exception(message);
        }
    }
}
