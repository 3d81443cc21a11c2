/*
 * Runs an external HTML-to-PDF conversion program on one input file, writing to one output file,
 * and waits up to five minutes for it to finish. A missing program, a timeout and a non-zero exit
 * code are logged rather than thrown.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HtmlReportConvertor
{
    private static final Logger log = LogManager.getLogger( );
    private final String conversionProgramPath;

    public HtmlReportConvertor(String conversionProgramPath)
    {
        this.conversionProgramPath = conversionProgramPath;
        // Construction succeeds even when the program is absent; this check only logs.
        if (!new File(conversionProgramPath).exists())
        {
            log.error("html2pdf conversion program does not exist: " + conversionProgramPath);
        }
    }

    public void convert(File input, File output) throws Exception
    {
        convert(input, output, null);
    }

    public void convert(File input, File output, String arguments) throws Exception
    {
        String inputPath = input.getAbsolutePath();
        String outputPath = output.getAbsolutePath();
        List<String> argList = new ArrayList<>();
        if (arguments != null)
        {
            // Arguments are split on single spaces, so a quoted value containing spaces becomes
            // several arguments.
            String[] splitArguments = arguments.split(" ");
            for (String splitArgument : splitArguments)
            {
                argList.add(splitArgument);
            }
        }
        // Input and output paths always come last, so arguments "-q" give -q, input path, output
        // path.
        argList.add(inputPath);
        argList.add(outputPath);
        String[] args = new String[argList.size()];
        args = argList.toArray(args);

        if (log.isDebugEnabled())
        {
            log.debug( "Executing command: " + conversionProgramPath + " " + String.join(" ", args)   );
        }

        File file = new File(conversionProgramPath);
        Process process = SystemUtils.exec(file, args, null, file.getParentFile());
        final long startTime = System.nanoTime();
        // 300000 ms is five minutes; on timeout the process is killed and the method returns after
        // logging.
        if (!process.waitFor(300000, TimeUnit.MILLISECONDS))
        {
            process.destroyForcibly();
            log.error("Timed out exporting html " + inputPath + " to " + outputPath + " after " + (System.nanoTime() - startTime) / 1E06 + "millis");
            return;
        }

        int exitCode = process.exitValue();

        // Callers get no exception for a non-zero exit.
        if (exitCode != 0)
        {
            log.error("Failed exporting html " + inputPath + " to " + outputPath + ", exitValue " + exitCode + ", after " + (System.nanoTime() - startTime) / 1E06 + "millis");
        }
    }
}
