/*
 * Imports a forecast pairing XML file into the data store, either through a file dialog or from a
 * given file. importParingsFromGui lets the user pick the file and builds a ForecastPairingParser
 * from the current environment. It then hands both to parse, which opens the file as an XML
 * stream, runs the parser and closes the streams. When the import is started from the GUI,
 * failures reach the user as a message dialog.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing.importer;

import java.awt.Container;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.AutoCharsetStreamReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.CharsetProvider;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.swing.SimpleFileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ImportForecastPairings {

    private static final Logger log = LogManager.getLogger();

    private ImportForecastPairings() {
    }

    /**
     * Preselects a file named by lastFileAccessKey in the region directory. Only the first entry
     * of externalForecastTimeSeriesSets is given to the parser, and GMT is passed as its time
     * zone.
     */
    public static void importParingsFromGui(Container parent, String lastFileAccessKey, FewsEnvironment fewsEnvironment, List<TimeSeriesSets> externalForecastTimeSeriesSets) {
        JFileChooser chooser = FewsGuiUtil.getFileChooser();
        chooser.setFileFilter(new SimpleFileFilter("xml"));
        chooser.setSelectedFile(new File(FewsInstance.getRegionDir(), lastFileAccessKey));
        // Cancelling the dialog or returning no selection ends the import without a message.
        if (chooser.showOpenDialog(parent) == JFileChooser.CANCEL_OPTION) return;
        final File file = chooser.getSelectedFile();
        if (file == null) return;
        try {
            parse(file, new ForecastPairingParser(TimeZoneUtils.GMT, fewsEnvironment.getDataStore(), fewsEnvironment.getSession(), fewsEnvironment.getRegionConfig(), fewsEnvironment.getSystemTime(), externalForecastTimeSeriesSets.get(0)));
        } catch (Exception e) {
            // Any failure, including the IOException built by parse, is shown to the user as its
            // message text only.
            JOptionPane.showMessageDialog(parent, ExceptionUtils.getMessage(e));
        }
    }

    public static void parse(File file, ForecastPairingParser parser) throws Exception {
        // The parser's own charset is used when it provides one; otherwise the platform default is
        // passed to AutoCharsetStreamReader.
        Charset charset = (parser instanceof CharsetProvider) ?
                ((CharsetProvider) parser).getCharset() : Charset.defaultCharset();
        // Both readers are closed automatically, in reverse order of opening; the file path labels
        // them for error locations.
        try (LineReader lineReader = new LineReader(
                new AutoCharsetStreamReader(
                        new BufferedInputStream(
                                FileUtils.newDeflatedInputStream(file)), charset), file.getPath());
             AutoCloseableXMLStreamReader reader = XmlUtils.createStreamReader(lineReader, file.getPath())) {
            // Only failures during parsing are wrapped: the message adds the file name and the
            // reader's current location, is logged with its cause, and is rethrown as an
            // IOException. Failures while opening the file propagate unchanged.
            try {
                parser.parse(reader);
            } catch (Exception e) {
                String message = "Error importing pairing file: " + ExceptionUtils.getMessage(e)
                        + " at " + FileUtils.getVirtualFileName(file) + " " + XmlUtils.getXmlStreamReaderLocationInfo(reader);
                log.error(message, e);
                throw new IOException(message, e);
            }
        }
    }

}
