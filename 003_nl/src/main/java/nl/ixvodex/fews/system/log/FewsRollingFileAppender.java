/*
 * RollingFileAppender that writes each event through FileAppenderUtils.subAppend and rolls over
 * first once the written byte count reaches maxFileSize. When append is off, an existing log file
 * is moved to a .old backup before the file is opened.
 */
package nl.ixvodex.fews.system.log;

import java.io.IOException;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.spi.LoggingEvent;

public class FewsRollingFileAppender extends RollingFileAppender {
    protected void subAppend(final LoggingEvent event) {
        // See if we need to rollOver
        if (fileName != null && ((CountingQuietWriter) qw).getCount() >= maxFileSize)
            rollOver();
        FileAppenderUtils.subAppend(event, layout, qw, immediateFlush);
    }

    public void activateOptions() {
        if (fileName != null && !fileAppend)
            FileAppenderUtils.makeLogFileBackup(fileName);
        super.activateOptions();
    }

    public void clearLogFile() throws IOException {
        // Reopens the file with the current settings; the old content is dropped only when append
        // is false.
        setFile(getFile(), getAppend(), getBufferedIO(), getBufferSize());
    }

}
