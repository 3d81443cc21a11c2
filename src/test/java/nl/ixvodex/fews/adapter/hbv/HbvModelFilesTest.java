/*
 * Unit tests of HbvParFile and HbvKeyFileParser on files in a temporary directory, without running
 * either adapter. The .par test writes a run period and reads it back, checking the text and the
 * rebuilt time step. It also shows that only equidistant steps can be written. The key file tests
 * fill $tags$ from a Period, with the output depending on the parser's flags, and show that an
 * unknown tag throws while its source file stays as it was.
 */
package nl.ixvodex.fews.adapter.hbv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * The HBV run files the pre-adapter writes into the district directory: the .par run period file
 * and the .key files whose $tags$ are filled in.
 */
class HbvModelFilesTest {
    private static final long T0 = 1262304000000L; // 2010-01-01 00:00 GMT
    private static final long HOUR = 3600000L;

    @TempDir
    Path dir;

    @Test
    void parFileRoundTripsPeriodAndHourlyStep() throws Exception {
        File file = dir.resolve("ptq.par").toFile();
        Period period = new Period(T0, T0 + 48 * HOUR);
        // The third argument becomes the final line of the file, 1 when true.
        new HbvParFile(file).write(period, SimpleEquidistantTimeStep.getInstance(HOUR), true);

        List<String> lines = Files.readAllLines(file.toPath());
        // Forty-eight hours from 2010-01-01 00 end at 2010-01-03 00, and an hourly step gives 24
        // steps per day.
        assertEquals(List.of("2010 01 01 00", "2010 01 03 00", "24", "1"), lines);
        // No .tmp file may remain next to the written file.
        assertFalse(new File(file.getPath() + ".tmp").exists());

        HbvParFile read = new HbvParFile(file);
        read.read();
        assertEquals(period, read.getPeriod());
        TimeStep step = read.getTimeStep();
        assertEquals(HOUR, step.getStepMillis());
        // Both period ends count as times, giving 48 intervals + 1 = 49.
        assertEquals(49, step.getNrOfTimesInPeriod(period));
        assertEquals(T0 + HOUR, step.nextTime(T0));
    }

    @Test
    void parFileRefusesCalendarSteps() {
        TimeStep irregular = IrregularTimeStep.INSTANCE;
        // An irregular step has no fixed length to express as steps per day, so write rejects it.
        assertThrows(IllegalArgumentException.class,
                () -> new HbvParFile(dir.resolve("x.par").toFile()).write(new Period(T0, T0 + HOUR), irregular, false));
    }

    @Test
    void keyFileTagsAreFilledInPlace() throws Exception {
        File key = dir.resolve("ptq.key").toFile();
        Files.write(key.toPath(), List.of("start $byear$-$bmonth$-$bday$ $bhour$h", "end $eyear$-$emonth$-$eday$ $ehour$h", "run $type$"), StandardCharsets.UTF_8);
        // The $b…$ tags take the period start (T0 + 6 h, 2010-1-1 6h) and the $e…$ tags take the
        // end (T0 + 30 h, 2010-1-2 6h), without zero padding.
        HbvKeyFileParser parser = new HbvKeyFileParser(new Period(T0 + 6 * HOUR, T0 + 30 * HOUR));
        parser.setAutoCorrection(true);
        parser.parse(key, key);
        assertEquals(List.of("start 2010-1-1 6h", "end 2010-1-2 6h", "run shortforc"), Files.readAllLines(key.toPath()));

        Files.write(key.toPath(), List.of("$type$"), StandardCharsets.UTF_8);
        // With both auto correction and update set, $type$ becomes autcorr instead of shortforc.
        parser.setUpdate(true);
        parser.parse(key, key);
        assertEquals(List.of("autcorr"), Files.readAllLines(key.toPath()));
    }

    @Test
    void unknownKeyTagFailsAndLeavesTheFile() throws Exception {
        File key = dir.resolve("res.key").toFile();
        Files.write(key.toPath(), List.of("$byear$ $nonsense$"), StandardCharsets.UTF_8);
        // The exception names the unknown tag, and the source file keeps its content.
        IOException e = assertThrows(IOException.class,
                () -> new HbvKeyFileParser(new Period(T0, T0)).parse(key, dir.resolve("out.key").toFile()));
        assertTrue(e.getMessage().contains("nonsense"));
        assertEquals(List.of("$byear$ $nonsense$"), Files.readAllLines(key.toPath()));
    }
}
