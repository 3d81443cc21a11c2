/*
 * Reads and writes a small HBV parameter text file whose lines hold the run start, the run end,
 * the number of time steps per day and, when written, an update flag of 1 or 0. Dates use the
 * pattern "yyyy MM dd HH" in GMT, so minutes and seconds are lost. Both write and read fill the
 * period and timeStep fields that the getters return; before either call they are null.
 */
package nl.ixvodex.fews.adapter.hbv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public class HbvParFile { // NO_UCD

    private File parFile;
    private Period period = null;
    private TimeStep timeStep = null;

    public HbvParFile(File file) throws Exception {
        if (file == null) {
            throw new IllegalArgumentException(" argumnet file cannot be null");
        }
        parFile = file;
    }

    public HbvParFile(String file) throws Exception {
        this(new File(file));
    }

    public void write(Period period, TimeStep timeStep, boolean isUpdate) throws Exception {
        if (period == null) {
            throw new IllegalArgumentException("period == null");
        }
        if (timeStep == null) {
            throw new IllegalArgumentException("timeStep == null");
        }
        // The file stores steps per day, so only fixed-length steps can be written.
        if (!timeStep.isEquidistantMillis()) {
            throw new IllegalArgumentException("!timeStep.isEquidistantMillis()");
        }
        // The stream is opened before the fields are set, so if opening fails the earlier period
        // and time step stay in place.
        PrintStream printStream = new PrintStream(FileUtils.newBufferedOutputStream(parFile));
        try {
            this.period = period;
            DateFormat df = new SimpleDateFormat("yyyy MM dd HH");
            df.setTimeZone(TimeZoneUtils.GMT);
            printStream.println(df.format(period.getStartDate()));
            this.timeStep = timeStep;
            // A step that does not divide a day evenly is truncated by the integer division below:
            // a 3600000 ms step writes 24, but a 7 hour step writes 3.
            Date hbvEndTime = period.getEndDate();
            printStream.println(df.format(hbvEndTime));
            // number of time steps per day
            printStream.println((86400000L / timeStep.getStepMillis()));
            // read stops after the third line, so this flag is written but never read back.
            printStream.println(isUpdate ? "1" : "0");
        } finally {
            printStream.close();
        }
    }

    public void read() throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(parFile));
        try {
            DateFormat df = new SimpleDateFormat("yyyy MM dd HH");
            df.setTimeZone(TimeZoneUtils.GMT);

            // Start time
            String line = reader.readLine();
            Date startDate = df.parse(line);

            // End time
            line = reader.readLine();
            Date endDate = df.parse(line);
            period = new Period(startDate, endDate);

            // Time step
            line = reader.readLine();
            long stepsPerDay = Long.parseLong(line);
            // 24 steps per day gives 3600000 ms. A value of 0 throws ArithmeticException.
            // The step is anchored at the start time that was read.
            timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(86400000L / stepsPerDay, startDate.getTime());
        } finally {
            reader.close();
        }
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public Period getPeriod() {
        return period;
    }
}
