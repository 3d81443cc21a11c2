/*
 * Converts an XHTML file to PDF by starting an external program, given by path, with the absolute
 * input and output paths as its two arguments, then waiting up to five minutes for it. A timeout,
 * a non-zero exit code or a missing program is only logged, so callers must check the output file
 * themselves.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.process.ShowWindow;

import org.apache.log4j.Logger;

public class Xhtml2PdfConvertor {
    private static final Logger log = Logger.getLogger(Xhtml2PdfConvertor.class);

    private final String convertionProgramPath;

    public Xhtml2PdfConvertor(String convertionProgramPath) {
        this.convertionProgramPath = convertionProgramPath;
        // A missing program is only logged; the object is still built.
        if(!new File(this.convertionProgramPath).exists()){
            log.error("html2pdf conversion program does not exist: " + this.convertionProgramPath);
        }
    }

    public void convert(File inputHtmlFile, File outputPdfFile) throws Exception {
        String inputHtmlPath = inputHtmlFile.getAbsolutePath();
        String outputPdfPath = outputPdfFile.getAbsolutePath();

        // This string is built only for the debug log; the process gets the two paths as separate
        // arguments, and the program's parent directory is passed to SystemUtils.exec.
        String command = convertionProgramPath + ' ' + inputHtmlPath + ' ' + outputPdfPath;
        if(log.isDebugEnabled())
            log.debug("Executing command: " + command);
        File file = new File(convertionProgramPath);
        Process process = SystemUtils.exec(file, new String[]{inputHtmlPath,outputPdfPath}, null, file.getParentFile(), ShowWindow.HIDE);

        long startTime = System.nanoTime();
        // 5 * 60 * 1000 = 300000 ms, five minutes; on timeout the process is destroyed and convert
        // returns without reading an exit value.
        if (!process.waitFor(5 * 60 * 1000, TimeUnit.MILLISECONDS)) {
            process.destroy();
            log.error("Failed exporting html " + inputHtmlPath + " to pdf at " + outputPdfPath + ", timed out after " + (System.nanoTime()-startTime)/1E06 + "millis");
            return;
        }
        int exitValue = process.exitValue();
        if (exitValue != 0) {
            log.error("Failed exporting html " + inputHtmlPath + " to pdf at " + outputPdfPath + ", exitValue " + exitValue + ", after " + (System.nanoTime()-startTime)/1E06 + "millis");
        }
    }
}
