package nl.ixvodex.fews.system.plugin;

/**
 * Thrown if an error occurs from within a WorkflowPlugin to indicate the 
 * plugin could not process the input or create output. 
 *  
 */
public class WorkflowPluginException extends Exception
{
   public WorkflowPluginException(String message)
   {
      // Passes a null cause, so getCause returns null.
      this(message, null);
   }
   public WorkflowPluginException(String message, Throwable cause)
   {
      super(message, cause);
   }
   /**
    * Throwable derives the message from the cause.
    */
   public WorkflowPluginException(Throwable e)
   {
      super(e);
   }
}
