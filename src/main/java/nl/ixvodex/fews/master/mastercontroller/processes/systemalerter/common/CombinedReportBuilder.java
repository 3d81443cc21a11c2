/*
 * Merges the entries of several zipped reports into one output stream, writing each entry name
 * only once. generateCombinedReport opens each report's raw stream as a ZipInputStream and copies
 * its entries in order. Each entry is copied only if its normalised, lowercased name has not yet
 * been added from any earlier report. When the output is a ZipOutputStream, each copied entry gets
 * its own zip entry with the source timestamp. Otherwise the entry bytes are simply appended one
 * after another.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.common.mc.Report;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Combines the contents of the given zipped reports into one output stream, skipping entries that were already added.
 *
 */
public class CombinedReportBuilder
{
    private static final Logger log = LogManager.getLogger();


    /**
     * Reports are processed in array order, so when names collide the earliest report wins.
     */
    private Report[] myReportsList;
    /**
     * The stream is written to but never closed here; the caller finishes it, for example by
     * closing a ZipOutputStream.
     */
    private OutputStream myOutputStream;
    private static final int BUFFER_SIZE = 2048;

    public CombinedReportBuilder(Report[] reportsList, OutputStream outputStream) {
        myReportsList = reportsList;
        myOutputStream = outputStream;
    }

    /**
     * A null or empty report list writes nothing. A failure in one report is logged with its
     * identifiers and the next report is tried. Entries copied from the failing report before the
     * error stay in the output.
     */
    public void generateCombinedReport(){
        if(myReportsList == null ||  myReportsList.length <= 0){
            return;
        }

        // The set spans all reports and stores lowercased names, so "Index.html" in one report and
        // "index.html" in a later one yield a single entry.
        Set<String> addedFilesSet = new LinkedHashSet<>();//To maintain insertion order.
        for (Report reportSpecs : myReportsList) {
            try {
                addReportContentsToOutput(reportSpecs.getRawStream(), myOutputStream,
                    addedFilesSet);
            } catch (Exception e) {
                log.error("Failed to unzip report " + reportSpecs.getReportId() + ":" + reportSpecs.getTaskRunId() + ":" + reportSpecs.getModuleInstanceId() + " :" + e.getMessage(), e);
            }
        }
    }

    private void addReportContentsToOutput(InputStream reportContentStream, OutputStream output,
                                           Set<String> addedFilesSet) throws IOException {
        // Try-with-resources closes the ZipInputStream, and with it the report's raw stream, even
        // when copying throws.
        try (ZipInputStream zipInputStream = new ZipInputStream(reportContentStream)) {
            unzipFiles(zipInputStream, output, addedFilesSet);
        }
    }

    private void unzipFiles(ZipInputStream zipInputStream, OutputStream output, Set<String> addedFilesSet) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        for (ZipEntry zipEntry = zipInputStream.getNextEntry(); zipEntry != null;
             zipEntry = zipInputStream.getNextEntry()) {
            // replaceAll treats "//" as a plain regex, so "a//b.html" becomes "a/b.html". Three
            // slashes, as in "a///b", become "a//b", because matches do not overlap.
            String name = zipEntry.getName().replaceAll("//", "/");
            ZipEntry zipOutputStreamEntry = new ZipEntry(name);
            zipOutputStreamEntry.setTime(zipEntry.getTime());
            // The duplicate check must come before putNextEntry, because ZipOutputStream throws a
            // ZipException on a repeated entry name. A skipped entry is never read, and
            // getNextEntry moves past its data.
            if (addedFilesSet.add(zipOutputStreamEntry.getName().toLowerCase())) {
                if (output instanceof ZipOutputStream)
                    ((ZipOutputStream) output).putNextEntry(zipOutputStreamEntry);
                // Directory entries are recreated in a zip output but carry no content.
                if (!zipEntry.isDirectory()) {
                    copyBetweenStreams(zipInputStream, output, buffer);
                }
                if (output instanceof ZipOutputStream)
                    ((ZipOutputStream) output).closeEntry();

            }
        }
    }

    /**
     * The buffer is shared by all entries of one report, so one allocation is made per report
     * rather than per entry.
     */
    private void copyBetweenStreams(InputStream inputStream, OutputStream outputStream, byte[] buffer)
        throws IOException {
        if (inputStream == null)
            throw new IllegalArgumentException("inputStream == null");
        if (outputStream == null)
            throw new IllegalArgumentException("outputStream == null");
        if (buffer == null)
            throw new IllegalArgumentException("buffer == null");
        if (buffer.length == 0)
            throw new IllegalArgumentException("buffer.length = 0");

        // On a ZipInputStream, read returns -1 at the end of the current entry, not the end of the
        // archive, so this loop copies exactly one entry.
        int numBytesRead = inputStream.read(buffer);
        while (numBytesRead != -1) {
            outputStream.write(buffer, 0, numBytesRead);
            numBytesRead = inputStream.read(buffer);
        }
    }
    public OutputStream getOutputStream(){
        return myOutputStream;
    }
}
