/*
 * Abstract checked base of this package's exceptions; its constructors are package-private, so
 * only classes in this package extend it directly.
 */
package nl.ixvodex.fews.master.common.root;

abstract public class MCException extends Exception {
	private static final long serialVersionUID = 8278446321815134264L;

	MCException(String message) {
      super(message);
   }
   MCException(String message, Throwable throwable) {
      super(message, throwable);
   }
   public String getDebugTrace() {
      // Walks the cause chain downward: each level adds "because ...", the class name, any message
      // and one "at" line per stack frame, so a wrapped NullPointerException gives two levels.
      StringBuffer s = new StringBuffer("MC Exception");
      Throwable throwable = this;
      while(throwable != null) {
         s.append("\nbecause ...\n");
         s.append(throwable.getClass().getName());
         if(throwable.getMessage() != null)
            s.append(": "+throwable.getMessage());
         s.append("\n");
         StackTraceElement[] stackTrace = throwable.getStackTrace();
         for (int i = 0; i < stackTrace.length; i++) {
            s.append("\tat ");
            s.append(stackTrace[i].toString());
            s.append("\n");
         }
         throwable = throwable.getCause();
      }
      return s.toString();
   }
}
