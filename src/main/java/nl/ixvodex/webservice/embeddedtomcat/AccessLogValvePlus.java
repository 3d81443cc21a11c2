/*
 * Sends Tomcat access log lines to the log4j debug logger; open is overridden empty, so the valve
 * never opens a log file of its own.
 */
package nl.ixvodex.webservice.embeddedtomcat;

import java.io.CharArrayWriter;

import org.apache.catalina.valves.AccessLogValve;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccessLogValvePlus extends AccessLogValve
{
	private static final Logger log = LogManager.getLogger();

	@Override
	public void log(CharArrayWriter message)
	{
		log.debug(message);
	}

	@Override
	protected synchronized void open()
	{}
}
