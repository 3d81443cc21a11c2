/*
 * Writes a small text file, parses it with SwanSpectrumTimeSeriesParser through FileUtils.parse
 * into a handler set to scalar maps, and checks the IOException message. One file has no SWAN
 * header; the other is a spectrum where QUANT follows the frequencies in place of the direction
 * block.
 */
package nl.ixvodex.timeseriesparsers;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

class SwanSpectrumTimeSeriesParserTest {
    @TempDir
    Path dir;

    /**
     * Every call must end in an IOException; the helper returns its message.
     */
    private String parse(String name, String text) throws Exception {
        File file = dir.resolve(name).toFile();
        Files.writeString(file.toPath(), text);
        SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
        // The handler takes scalar map time series.
        handler.setTimeSeriesType(TimeSeriesArray.Type.SCALAR_MAP);
        return assertThrows(IOException.class, () -> FileUtils.parse(file, new SwanSpectrumTimeSeriesParser(), handler)).getMessage();
    }

    @Test
    void refusesAFileThatIsNoSwanSpectrum() throws Exception {
        String message = parse("wave.sp2", "<TimeSeries xmlns=\"http://www.ixvodex.nl/fews/PI\"/>\n");
        assertTrue(message.contains("Not a SWAN spectral file"), message);
    }

    @Test
    void refusesOneDimensionalSpectra() throws Exception {
        // After AFREQ comes QUANT, with no NDIR or CDIR block in between, so the spectrum has no
        // directions.
        String message = parse("wave.sp1", "SWAN   1\nTIME\n     1\nLOCATIONS\n     1\n  100.0  200.0\n"
                + "AFREQ\n     2\n  0.05\n  0.10\nQUANT\n     3\nVaDens\nm2/Hz\n  -99.0\n");
        assertTrue(message.contains("Only 2D spectra supported, NDIR or CDIR expected instead of QUANT"), message);
    }
}
