/*
 * Command-line pre-processing step. It reads PI time series from inputDir, deletes the files in
 * outputDir, and serializes the series into outputDir with the NOOS serializer. The constructor
 * checks the three positional directory arguments and creates a fresh piDiagnostic.xml in
 * diagnosticDir, and run records any failure there and writes the diagnostics before rethrowing.
 */
package nl.ixvodex.fews.adapter.nautboom;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.fews.pi.PiDiagnostics;
import nl.ixvodex.fews.pi.PiUtils;
import nl.ixvodex.fews.system.plugin.dataExport.NoosTimeSeriesSerializer;
import nl.ixvodex.util.MainMethodArgs;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class NautboomPreAdapter {
    /**
     * The order defines the positional arguments: args[0], args[1] and args[2].
     */
    private static final String[] ARG_NAMES = new String[]{
            "inputDir",
            "outputDir",
            "diagnosticDir",
    };
    private PiDiagnostics piDiagnostics;
    private File inputDir = null;
    private File outputDir = null;
    private File diagnosticDir = null;

    public NautboomPreAdapter(MainMethodArgs args) throws Exception {

        try {
            String inputDirStr = args.getString("inputDir");
            inputDir = new File(inputDirStr);

            if (!inputDir.exists()) throw new IOException("Can not find " + inputDir);

            outputDir = args.getDir("outputDir");
            if (!outputDir.exists()) throw new IOException("Can not find " + outputDir);

            diagnosticDir = args.getDir("diagnosticDir");
            if (!diagnosticDir.exists()) throw new IOException("Can not find " + diagnosticDir);
            File pi = new File(diagnosticDir, "piDiagnostic.xml");
            pi.delete();
            // Aborts when an old diagnostics file cannot be removed, so every run starts with an
            // empty one.
            if (pi.exists()) throw new IOException("Can not delete " + pi);
            piDiagnostics = new PiDiagnostics(pi);
            for (int i = 0, n = args.size(); i < n; i++) piDiagnostics.debug(args.toString(i));
        } catch (Exception e) {
            // diagnostics may not exist yet when the failure happened before they were created
            if (piDiagnostics != null) {
                piDiagnostics.error(e);
                piDiagnostics.write();
            }
            throw e;
        }
    }

    private void deleteOutputFiles() throws IOException {

        // Only direct entries are deleted. An entry that cannot be removed is logged, and the
        // diagnostics are written at once, but the loop and the run carry on.
        for(File file: outputDir.listFiles()) {
            file.delete();
            if (file.exists()) {
                piDiagnostics.error("Can not delete file:" + file.getName());
                piDiagnostics.write();

            }
        }
    }

    public static void main(String[] args) throws Exception {
        MainMethodArgs margs = new MainMethodArgs(args, ARG_NAMES);
        new NautboomPreAdapter(margs).run();
    }

    public void run() throws Exception {

        try {

            // The read comes before the deletion, so a failed read leaves the existing output
            // files in place.
            TimeSeriesArrays timeSeriesArrays = PiUtils.readPiTimeSeries(piDiagnostics, inputDir);
            deleteOutputFiles();
            NoosTimeSeriesSerializer serializer = new NoosTimeSeriesSerializer();
            SimpleTimeSeriesContent timeSeriesContent = new SimpleTimeSeriesContent(timeSeriesArrays);

            serializer.serialize(timeSeriesContent, outputDir);

        } catch (Exception e) {
            piDiagnostics.error(e);

            throw e;
        } finally {
            piDiagnostics.write();
        }
    }

}
