/*
 * Splits "code: text" log messages into an event code and the text, and picks the event code
 * stored for a Log4j event.
 */
package nl.ixvodex.fews.common.logging;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;

public final class EventCodeHelper {
	private EventCodeHelper() {
	}
	
  /**
   * Returns the text before the first colon only when it is non-empty, has no space, and holds a
   * '.' or a leading or trailing '*'; "Task.Started: ok" gives "Task.Started".
   */
  public static String getEventCode(String message) {
	  if(message == null) 
		  return null;	
	  int eventCodeEnd = message.indexOf(":");
	  if(eventCodeEnd <= 0) 
		  return null;
	  String eventCode = message.substring(0, eventCodeEnd);
	  if(eventCode.indexOf(' ') != -1)
		  return null;
	  int i = eventCode.indexOf('*');
	  if(i > 0 && i < eventCode.length() - 1)
		  return null;
	  if(eventCode.indexOf('.') == -1 && i == -1)
		  return null;
	  return eventCode;
  }
  
  /**
   * Strips the code, its colon and one following space, so "Task.Started: ok" becomes "ok"; a
   * message without a valid code comes back unchanged.
   */
  public static String getMessage(String message) {
  	String eventCode = getEventCode(message);
    if(eventCode != null) {
      message = message.substring(eventCode.length() + ":".length());
      if(!message.isEmpty() && message.charAt(0) == ' ')
        message = message.substring(1);
    }
    return message;
  }

  /**
   * An ERROR or more severe event without a code gets the logger's last name segment plus
   * ".Error", cut to 64 characters, so logger "a.b.Foo" gives "Foo.Error".
   */
  public static String getEventCodeForDatabase(LogEvent logEvent) {
    String eventCode = EventCodeHelper.getEventCode(logEvent.getMessage().getFormattedMessage());        
    if(eventCode == null && logEvent.getLevel().intLevel() <= Level.ERROR.intLevel()) {
      String loggerName = logEvent.getLoggerName();
      int index = loggerName.lastIndexOf('.');
      if(index != -1 && index !=loggerName.length() - 1)
        loggerName = loggerName.substring(index + 1);
      eventCode = loggerName + ".Error";
      if(eventCode.length() > 64) // limit size
        eventCode = eventCode.substring(0,64);
    }        
    return eventCode;
  }

}
