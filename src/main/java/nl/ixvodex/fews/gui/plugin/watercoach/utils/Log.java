/*
 * Appends timestamped lines to a text file for a script run. The constructor picks the folder,
 * opens a file named from the given name and the GMT start time, and registers itself with the
 * Clock. Each line then records the system time, the clock's virtual time and the text.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.gui.plugin.watercoach.system.Clock;
import nl.ixvodex.fews.gui.plugin.watercoach.system.ScriptConfig;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

public class Log {

	private final FastDateFormat formatFilename = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
	public final FastDateFormat logEntryFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss z", TimeZoneUtils.GMT, Locale.US, null);
	private BufferedWriter log;
	private final Clock clock;

	public Log(final ScriptConfig scriptConfig, final String name, final Clock clock) {
		this.clock = clock;

		File logFolder;
		String logDir = scriptConfig.getApplicationConfig().getScriptLogPath();
		// Without a configured script log path, the files go to a log folder under the database
		// path.
		if (logDir == null)
			logFolder = new File(scriptConfig.getDatabasePath(), "log");
		else
			logFolder = new File(logDir);

		open(logFolder, name);

		clock.setLog(this);
	}

	public SimpleDateFormat getLogEntryFormat() {
		return logEntryFormat;
	}

	private void open(final File logDir, final String name) {
		final String timeStr = formatFilename.format(System.currentTimeMillis());

		logDir.mkdirs();
		File f = new File(logDir, "log-" + name + "-" + timeStr);

		try{
			log = new BufferedWriter(new FileWriter(f));
		}
		catch (final IOException e){
			e.printStackTrace();
		}
	}

	public void write(final String text) {
		final TimeZone tz = TimeZone.getDefault();

		// The one formatter is reused for both stamps, so its zone is switched to the default zone
		// and then to the clock's zone before each format call.
		this.logEntryFormat.setTimeZone(tz);
		String sysTimeStr = this.logEntryFormat.format(System.currentTimeMillis());

		this.logEntryFormat.setTimeZone(this.clock.getTimeZone());
		String virtualTimeStr = this.logEntryFormat.format(this.clock.getTime().getTime());

		if (log == null)
			return;

		try{
			log.write(sysTimeStr + "  " + virtualTimeStr + "  " + text);
			log.newLine();
			log.flush();
		} catch (final IOException e){
			e.printStackTrace();
		}
	}

	public void close() {
		if (log == null)
			return;
		try{
			log.close();
		} catch (final IOException e){
			e.printStackTrace();
		}
	}
}
