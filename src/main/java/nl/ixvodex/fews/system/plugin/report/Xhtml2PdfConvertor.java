/*
 * Converts an XHTML file to PDF by running an external program with the input and output paths as
 * its two arguments, and logs everything the program prints at debug level. The program path must
 * be set before convert is called.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Perform conversion from xhtml to pdf using stand-alone program.
 */
public class Xhtml2PdfConvertor {
    private static final Logger log = Logger.getLogger(Xhtml2PdfConvertor.class);
    private String convertionProgramPath;

    /**
     * A missing program is only logged and the path is stored anyway; convert then logs an error
     * when the process cannot start.
     */
    public void setConvertionProgramPath(String convertionProgramPath) {
        this.convertionProgramPath = convertionProgramPath;
        if (!new File(this.convertionProgramPath).exists()) {
            log.error("html2pdf convertion program does no exist: " + this.convertionProgramPath);
        }
    }

    public void convert(String inputHtmlPath, String outputPdfPath) {
        //create command line (file paths may contain spaces)
        String command = "\"" + convertionProgramPath + "\" \"" + inputHtmlPath + "\" \"" + outputPdfPath + "\"";
        try {
            if (log.isDebugEnabled()) {
                log.debug("Executing command: " + command);
            }
            // Merging the error stream into standard output lets one reader drain all output, so
            // the program does not block on an unread error pipe.
            Process p = new ProcessBuilder(convertionProgramPath, inputHtmlPath, outputPdfPath).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            BufferedReader err = null;
            try {
                String s;
                // The error stream is merged into standard output, which is read to its end. Both go to
                // the debug log only.
                while ((s = in.readLine()) != null) {
                    if (log.isDebugEnabled()) {
                        log.debug(s);
                    }
                }
                err = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                while ((s = err.readLine()) != null) {
                    if (log.isDebugEnabled()) {
                        log.debug(s);
                    }
                }
            } finally {
                try {
                    in.close();
                } finally {
                    if (err != null) {
                        err.close();
                    }
                }
            }
        } catch (IOException e) {
            // Start and read failures are logged and not rethrown, so a caller cannot tell from
            // convert whether a PDF was produced.
            log.error("Can not execute html2pdf converion program: " + convertionProgramPath, e);
        }
    }

    public void convert(File inputHtmlFile, File outputPdfFile) {
        // Delegates with the absolute paths of both files.
        convert(inputHtmlFile.getAbsolutePath(), outputPdfFile.getAbsolutePath());
    }
}
