/*
 * Command-line post-processing step. It parses inputDir with a NOOS time-series parser, writes any
 * series found to outputDir/nautboom.xml as PI XML, then moves .nc.gz files from inputDir to
 * outputDir with their last underscore part removed from the name. main maps three positional
 * arguments, and the constructor checks the directories and creates a fresh piDiagnostic.xml in
 * diagnosticDir. run records any failure in diagnostics and writes them before the exception
 * propagates.
 */
package nl.ixvodex.fews.adapter.nautboom;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.wtz.NoosTimeSeriesParser;
import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiTimeSeriesSerializer;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MainMethodArgs;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class NautboomPostAdapter {
    /**
     * This order defines the positional arguments: args[0] is inputDir, args[1] outputDir and
     * args[2] diagnosticDir.
     */
    private static final String[] ARG_NAMES = new String[]{
            "inputDir", "outputDir", "diagnosticDir",
    };
    private PiDiagnostics piDiagnostics;
    private File inputDir = null;
    private File outputDir = null;
    private File diagnosticDir = null;
    private File noosFile = null;
    private Period period;
    private TimeZone timeZone;

    private void run() throws Exception {
        try {
            convertNoosFormatToPiXml();
        } catch (Exception e) {
            piDiagnostics.error(e);

            throw e;
        } finally {
            piDiagnostics.write();
        }
    }

    private void convertNoosFormatToPiXml() throws Exception {
        SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();
        timeZone = TimeZone.getTimeZone("GMT");
        contentHandler.setDefaultTimeZone(timeZone);
        NoosTimeSeriesParser timeSeriesParser = new NoosTimeSeriesParser();


        if (!inputDir.exists()) {
            throw new Exception("Inputdirectory" + inputDir.getName() + " not found");
        }

        // Parsing runs before the move, so the parser still sees the .nc.gz files in inputDir.
        parseNoosFiles(contentHandler, timeSeriesParser);
        moveNetcdfFilesToOutputdir();

    }

    private void moveNetcdfFilesToOutputdir() {

        File[] netcdfFiles = inputDir.listFiles();
        for (int index = 0; index < netcdfFiles.length; index++) {
            File netcdfFile= netcdfFiles[index];
            String fileName = FileUtils.getNameWithoutExt(netcdfFile);
            // Only files whose full name ends in "nc.gz" and whose base name (from
            // FileUtils.getNameWithoutExt) contains an underscore are moved. For example, a base
            // name "a_b_c" becomes "a_b", and the target is "a_b.nc.gz".
            int firstIndex = fileName.lastIndexOf("_");
            if (firstIndex != -1) {
                String newFileName = fileName.substring(0, firstIndex);
                if (netcdfFile.getName().endsWith("nc.gz") ) {
                    File target = new File(outputDir, newFileName + ".nc.gz");
                    // A failed rename throws immediately, so files later in the listing are not
                    // moved.
                    if (!netcdfFile.renameTo(target)) throw new IllegalStateException("Can not move " + netcdfFile + " to " + target);
                }
            }
        }
    }

    private void parseNoosFiles(SimpleTimeSeriesContentHandler contentHandler, NoosTimeSeriesParser timeSeriesParser) throws Exception {
        piDiagnostics.debug("parsing content of directory:" + inputDir);
        timeSeriesParser.parse(inputDir, contentHandler);
        TimeSeriesArrays timeSeriesArrays = contentHandler.getTimeSeriesArrays();

        // With no series parsed, nautboom.xml is not created at all.
        if (timeSeriesArrays.size() > 0) {
            period = timeSeriesArrays.getPeriod();
            piDiagnostics.debug(timeSeriesArrays.size() + " time series parsed");
            timeZone = TimeZone.getTimeZone("GMT");
            File file = new File(outputDir, "nautboom.xml");
            piDiagnostics.debug("write " + file);
            timeSeriesArrays.write(file, new PiTimeSeriesSerializer(), timeZone);

        } else {
            piDiagnostics.debug("No time series to be parsed.");
        }
    }

    public NautboomPostAdapter(MainMethodArgs args) throws Exception {
        try {
            String inputDirStr = args.getString("inputDir");
            inputDir = new File(inputDirStr);

            if (!inputDir.exists()) throw new IOException("Can not find " + inputDir);

            outputDir = args.getDir("outputDir");
            if (!outputDir.exists()) throw new IOException("Can not find " + outputDir);

            diagnosticDir = args.getDir("diagnosticDir");
            if (!diagnosticDir.exists()) throw new IOException("Can not find " + diagnosticDir);
            // The old diagnostics file is deleted and checked so this run never appends to a
            // previous one. If deletion fails, the constructor aborts.
            File pi = new File(diagnosticDir, "piDiagnostic.xml");
            pi.delete();
            if (pi.exists()) throw new IOException("Can not delete " + pi);
            piDiagnostics = new PiDiagnostics(pi);
            // Records every named argument, including missing ones, as a debug line.
            for (int i = 0, n = args.size(); i < n; i++) piDiagnostics.debug(args.toString(i));
        } catch (Exception e) {
            // diagnostics may not exist yet when the failure happened before they were created
            if (piDiagnostics != null) {
                // Only reached when the failure happened after diagnostics were created, so the
                // error is saved to disk before rethrowing.
                piDiagnostics.error(e);
                piDiagnostics.write();
            }
            throw e;
        }
    }

    public static void main(String[] args) throws Exception {
        MainMethodArgs margs = new MainMethodArgs(args, ARG_NAMES);
        new NautboomPostAdapter(margs).run();
    }
}
