/*
 * Identifies where a request came from and carries that identity in message properties. Six static
 * factories build one of five source types, each keeping only the identifiers its type uses, and
 * the identifier getters throw for identifiers a type lacks. applyToMsg writes the type and
 * identifiers into a Msg, and fromMsg rebuilds a Source from them. An OC source made before login
 * keeps its address and reports "OC:" plus that address as its task run ID until onLogin supplies
 * a real one; onLogout returns it to the address form. Text form, equality and hashing all use the
 * same per-type identifiers.
 */
package nl.ixvodex.fews.master.common.requestcontext;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;

public final class Source {
   /**
    * Type codes written to and read from the SourceType message property; fromMsg rejects any
    * other value.
    */
   public static final String SOURCE_TYPE_OC = "OC";
   public static final String SOURCE_TYPE_FS = "FS";
   public static final String SOURCE_TYPE_MC = "MC";
   public static final String SOURCE_TYPE_MEC = "MEC";
   public static final String SOURCE_TYPE_MCPROXY = "MCP";
   /**
    * Property names shared by applyToMsg and fromMsg; both must use the same names for a round
    * trip to rebuild an equal Source.
    */
   private static final String MSG_PROP_SOURCE_TYPE = "SourceType";
   private static final String MSG_PROP_SOURCE_TASK_RUN_ID = "SourceTaskRunID";
   private static final String MSG_PROP_SOURCE_MC_ID = "SourceMCID";
   private static final String MSG_PROP_SOURCE_FSS_ID = "SourceFSSID";
   private static final String MSG_PROP_SOURCE_CPT_ID = "SourceCptID";
   /**
    * Marks a task run ID that stands for a pre-login OC source: address "abc" travels as "OC:abc",
    * and fromMsg strips these three characters to get "abc" back.
    */
   private static final String PRELOGIN_PREFIX = "OC:";

   private final String sourceType;
   /**
    * Not final because onLogin and onLogout replace it on a pre-login OC source.
    */
   private String taskRunId;
   /**
    * Non-null only for sources made by newOCPreLoginSource; onLogin, onLogout and
    * isOCPreLoginSource test it to tell that kind apart.
    */
   private final String ocAddress;
   private final String mcId;
   private final String fssId;
   private final String cptId;

   @Override
   public String toString() {
      try {
         StringBuffer s = new StringBuffer();
         s.append(sourceType).append(" ");
         if (getSourceType().equals(SOURCE_TYPE_OC) || getSourceType().equals(SOURCE_TYPE_FS))
            s.append(getTaskRunID());
         else if (getSourceType().equals(SOURCE_TYPE_MC) || getSourceType().equals(SOURCE_TYPE_MCPROXY)) {
            s.append(getMCID());
            if (getSourceType().equals(SOURCE_TYPE_MCPROXY))
               s.append(".").append(getFSSID());
            s.append(".").append(getCptID());
         }
         return s.toString();
      } catch (MCException e) {
         // toString cannot declare the checked MCException the getters may throw, so it is
         // rethrown unchecked with the original as cause; equals and hashCode do the same.
         RuntimeException eRuntime = new IllegalArgumentException();
         eRuntime.initCause(e);
         throw eRuntime;
      }
   }

   /**
    * Builds every kind except pre-login OC; ocAddress stays null, so onLogin and onLogout refuse
    * such a source.
    */
   private Source(String sourceType, String taskRunId, String mcId, String fssId, String cptId) {
      this.sourceType = sourceType;
      this.taskRunId = taskRunId;
      ocAddress = null;
      this.mcId = mcId;
      this.fssId = fssId;
      this.cptId = cptId;
   }

   /**
    * Builds a pre-login OC source with no task run ID yet, so getTaskRunID derives one from the
    * address.
    */
   private Source(String sourceType, String ocAddress) {
      this.sourceType = sourceType;
      taskRunId = null;
      this.ocAddress = ocAddress;
      mcId = null;
      fssId = null;
      cptId = null;
   }

   public static Source newOCPreLoginSource(String ocAddress) {
      return new Source(SOURCE_TYPE_OC, ocAddress);
   }

   public static Source newOCSource(String taskRunId) {
      return new Source(SOURCE_TYPE_OC, taskRunId, null, null, null);
   }

   public static Source newFSSource(String taskRunId) {
      return new Source(SOURCE_TYPE_FS, taskRunId, null, null, null);
   }

   public static Source newMCSource(String mcId, String cptId) {
      return new Source(SOURCE_TYPE_MC, null, mcId, null, cptId);
   }

   public static Source newMCProxySource(String mcId, String fssId, String cptId) {
      return new Source(SOURCE_TYPE_MCPROXY, null, mcId, fssId, cptId);
   }
   public static Source newMECSource(String taskRunId) {
      return new Source(SOURCE_TYPE_MEC, taskRunId, null, null, null);
   }


   public String getSourceType() {
      return sourceType;
   }

   /**
    * Stays true after onLogin, because login sets taskRunId but keeps the address.
    */
   public boolean isOCPreLoginSource() throws MCException {
      return getSourceType().equals(SOURCE_TYPE_OC) && ocAddress != null;
   }

   /**
    * For MCP sources the FSS ID is appended, so cptId "c" and FSS ID "f" give "c.f"; other types
    * return cptId as stored.
    */
   public String getApplicationName() {
      if(getSourceType().equals(SOURCE_TYPE_MCPROXY)) return cptId + "." + getFSSID();
      else return cptId;
   }

   public String getTaskRunID() throws MCException {
      // A null taskRunId means a pre-login source that has not logged in, so "OC:" plus the
      // address is returned instead.
      if(getSourceType().equals(SOURCE_TYPE_OC) || getSourceType().equals(SOURCE_TYPE_FS) || getSourceType().equals(SOURCE_TYPE_MEC))
         return taskRunId == null ? PRELOGIN_PREFIX + ocAddress : taskRunId;
      else
         throw new IllegalArgumentException("TaskRunID not defined for this source type");
   }

   public String getMCID() throws MCException {
      if(getSourceType().equals(SOURCE_TYPE_MC) || getSourceType().equals(SOURCE_TYPE_MCPROXY))
         return mcId;
      else
         throw new IllegalArgumentException("MCID not defined for this source type");
   }

   public String getFSSID() {
      if(getSourceType().equals(SOURCE_TYPE_MCPROXY)) return fssId;
      else throw new IllegalArgumentException("FSSID not defined for this source type");
   }

   public String getCptID() throws MCException {
      if(getSourceType().equals(SOURCE_TYPE_MC) || getSourceType().equals(SOURCE_TYPE_MCPROXY))
         return cptId;
      else
         throw new IllegalArgumentException("CptID not defined for this source type");
   }

   /**
    * From here on getTaskRunID, equals, hashCode and applyToMsg use the assigned ID instead of the
    * "OC:" form.
    */
   public void onLogin(String theTaskRunID) throws MCException {
      if(ocAddress == null)
         throw new IllegalArgumentException("Login-assigned TaskRunID only makes sense for pre-login OC sources");
      taskRunId = theTaskRunID;
   }

   /**
    * Clears the assigned ID so the source again reports "OC:" plus its address.
    */
   public void onLogout() throws MCException {
      if(ocAddress == null)
         throw new IllegalArgumentException("Login-assigned TaskRunID only makes sense for pre-login OC sources");
      taskRunId = null;
   }

   /**
    * Dispatches on the SourceType property; only OC needs extra parsing, since its task run ID may
    * carry the pre-login prefix.
    */
   public static Source fromMsg(Msg theMsg) throws MCException {
      String theSourceType = theMsg.getStringProperty(MSG_PROP_SOURCE_TYPE);
      if(theSourceType.equals(SOURCE_TYPE_OC)) {
         String theTaskRunID = theMsg.getStringProperty(MSG_PROP_SOURCE_TASK_RUN_ID);
         // A prefixed ID came from a pre-login source, so its address is restored; a pre-login
         // source that had logged in was sent with its real ID and arrives as an ordinary OC
         // source.
         if(theTaskRunID.startsWith(PRELOGIN_PREFIX))
            return newOCPreLoginSource(theTaskRunID.substring(PRELOGIN_PREFIX.length()));
         else
            return newOCSource(theTaskRunID);
      } else if(theSourceType.equals(SOURCE_TYPE_FS))
         return newFSSource(theMsg.getStringProperty(MSG_PROP_SOURCE_TASK_RUN_ID));
      else if(theSourceType.equals(Source.SOURCE_TYPE_MEC))
         return newMECSource(theMsg.getStringProperty(MSG_PROP_SOURCE_TASK_RUN_ID));
      else if(theSourceType.equals(SOURCE_TYPE_MC))
         return newMCSource(theMsg.getStringProperty(MSG_PROP_SOURCE_MC_ID), theMsg.getStringProperty(MSG_PROP_SOURCE_CPT_ID));
      else if(theSourceType.equals(SOURCE_TYPE_MCPROXY))
         return newMCProxySource(theMsg.getStringProperty(MSG_PROP_SOURCE_MC_ID), theMsg.getStringProperty(MSG_PROP_SOURCE_FSS_ID), theMsg.getStringProperty(MSG_PROP_SOURCE_CPT_ID));
      else
         throw new MCInvalidRequestException("ErrorInvalidMessage", "Invalid source type: " + theSourceType);
   }

   /**
    * Writes the type and then exactly the properties fromMsg reads for that type; SourceFSSID is
    * set only for MCP.
    */
   public void applyToMsg(Msg theMsg) throws MCException {
      theMsg.setStringProperty(MSG_PROP_SOURCE_TYPE, getSourceType());
      if(getSourceType().equals(SOURCE_TYPE_OC) || getSourceType().equals(SOURCE_TYPE_FS))
         theMsg.setStringProperty(MSG_PROP_SOURCE_TASK_RUN_ID, getTaskRunID());
      else if(getSourceType().equals(SOURCE_TYPE_MC) || getSourceType().equals(SOURCE_TYPE_MCPROXY)) {
         theMsg.setStringProperty(MSG_PROP_SOURCE_MC_ID, getMCID());
         if(getSourceType().equals(SOURCE_TYPE_MCPROXY))
            theMsg.setStringProperty(MSG_PROP_SOURCE_FSS_ID, getFSSID());
         theMsg.setStringProperty(MSG_PROP_SOURCE_CPT_ID, getCptID());
      } else if(getSourceType().equals(Source.SOURCE_TYPE_MEC))
         theMsg.setStringProperty(MSG_PROP_SOURCE_TASK_RUN_ID, getTaskRunID());

   }

   @Override
   public boolean equals(Object theRHS) {
      // For anything that is not a Source, including null, Object.equals compares identity and so
      // yields false.
      if(!(theRHS instanceof Source))
         return super.equals(theRHS);

      Source theOther = (Source)theRHS;
      try {
         // Sources of different types never match, so the getters below run only where both sides
         // carry the identifier.
         if(!getSourceType().equals(theOther.getSourceType()))
            return false;
         // OC and FS compare getTaskRunID, so two pre-login sources for the same address are
         // equal, and after onLogin("r1") a pre-login source equals newOCSource("r1").
         if(getSourceType().equals(SOURCE_TYPE_OC) || getSourceType().equals(SOURCE_TYPE_FS)) {
            if(!getTaskRunID().equals(theOther.getTaskRunID()))
               return false;
         } else if(getSourceType().equals(SOURCE_TYPE_MC) || getSourceType().equals(SOURCE_TYPE_MCPROXY)) {
            if(!getMCID().equals(theOther.getMCID()))
               return false;
            if(getSourceType().equals(SOURCE_TYPE_MCPROXY) && !getFSSID().equals(theOther.getFSSID()))
               return false;
            if(!getCptID().equals(theOther.getCptID()))
               return false;
         }
         return true;
      } catch (MCException e) {
         RuntimeException eRuntime = new IllegalArgumentException();
         eRuntime.initCause(e);
         throw eRuntime;
      }
   }

   @Override
   public int hashCode() {
      try {
         // XORs the type's hash with each identifier equals compares, so equal sources hash alike;
         // equal identifiers cancel, e.g. newMCSource("a", "a") gives "MC".hashCode() ^ 97 ^ 97 =
         // 2454. A pre-login source's hash changes when onLogin or onLogout changes its task run
         // ID.
         int h = sourceType.hashCode();
         if(sourceType.equals(SOURCE_TYPE_OC) || getSourceType().equals(SOURCE_TYPE_FS))
            h = h ^ getTaskRunID().hashCode();
         else if(getSourceType().equals(SOURCE_TYPE_MC) || getSourceType().equals(SOURCE_TYPE_MCPROXY)) {
            h ^= getMCID().hashCode();
            if(sourceType.equals(SOURCE_TYPE_MCPROXY))
               h ^= getFSSID().hashCode();
            h ^= getCptID().hashCode();
         }
         return h;
      } catch (MCException e) {
         RuntimeException eRuntime = new IllegalArgumentException();
         eRuntime.initCause(e);
         throw eRuntime;
      }
   }

}
