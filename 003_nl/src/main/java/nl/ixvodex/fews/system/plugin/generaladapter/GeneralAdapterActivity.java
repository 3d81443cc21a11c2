/*
 * Base for general adapter activities, holding a description and the owning adapter, both fixed at
 * construction. A null adapter is rejected straight away, so subclasses can call
 * getGeneralAdapter() without checking; the description also serves as toString().
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

public abstract class GeneralAdapterActivity implements GeneralAdapterRunnable {

   private final String description;
   private final GeneralAdapter generalAdapter;

   public GeneralAdapterActivity(final String description, final GeneralAdapter generalAdapter) throws Exception {
      if (generalAdapter == null) {
         throw new GeneralAdapterException("GeneralAdapter is null.");
      }
      this.description = description;
      this.generalAdapter = generalAdapter;
   }

   public final String getDescription() {
      return description;
   }

   public final GeneralAdapter getGeneralAdapter() {
      return generalAdapter;
   }

   @Override
   public String toString() {
      return description;
   }
}
