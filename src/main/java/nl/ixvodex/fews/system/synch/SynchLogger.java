package nl.ixvodex.fews.system.synch;

import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;

/**
 * This class is responsible to log anything happening during the synch
 * session with other MCs.
 *
 */
public class SynchLogger extends Logger
{
	private final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(SynchLogger.class);
   private final Source myMcSource;
   
   public SynchLogger(final Source theSource) throws MCException
   {	
   	myMcSource = theSource;
   }

   /**
    * Writes only debug output; type, code and level are ignored, and nothing is logged unless
    * debug is enabled.
    */
   public void doLogEntry(final int theType, final String theCode,
      final int theLevel, final String theText) throws MCException
   {
   	// The guard skips building the text, and the getTaskRunID call, when debug is off.
   	if(log.isDebugEnabled())
   	{
   		log.debug(theText + " for TaskRun Id - " + myMcSource.getTaskRunID());
   	}
   }

   /**
    * Returns the source string.
    *
    * @return String - The Source String
    * @throws MCException - MC Internal Error
    */
   public String getSourceString() throws MCException
   {
      return myMcSource.toString();
   }
}
