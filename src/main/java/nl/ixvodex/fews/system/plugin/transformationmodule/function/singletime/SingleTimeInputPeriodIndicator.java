/*
 * Lets a single-time function state which of six input-time matching rules it uses.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime;

public interface SingleTimeInputPeriodIndicator {

   public static enum Type
   {
      CLOSEST,
      PREVIOUS,
      PREVIOUS_OR_MATCH,
      MATCH_OR_MISSING,
      NEXT_OR_MATCH,
      NEXT
   }


    public Type getInputTimeIndicator();
}
