/*
 * Lists the kinds of configuration files, each with an id, a directory name, an optional required
 * file extension and three flags: binary, whether names may contain a space, and whether duplicate
 * names are allowed. Two static tables, hashed by id and by directory name, back the get and
 * getByDirName lookups. The shorter constructors fill in each omitted flag as false.
 */
package nl.ixvodex.fews.system.data.config.system;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

public enum ConfigType {
   SYSTEM("system", "SystemConfigFiles", "xml"),
   REGION("region", "RegionConfigFiles", "xml"),
   WORKFLOW("workflow", "WorkflowFiles", "xml"),
   MODULE("module", "ModuleConfigFiles", "xml"),
   MODULE_PARAMETER("module parameter", "ModuleParFiles", "xml"),
   MODULE_DATA_SET("module dataset", "ModuleDataSetFiles", "zip", true),
   DISPLAY("display", "DisplayConfigFiles", "xml"),
   ID_MAP("id map", "IdMapFiles", "xml"),
   UNIT_CONVERSION("unit conversion", "UnitConversionsFiles", "xml"),
   FLAG_CONVERSION("flag conversion", "FlagConversionsFiles", "xml"),
   TRAVEL_TIMES("travel times", "TravelTimesFiles", "xml"),
   CORRELATION_EVENT_SET("correlation event set", "CorrelationEventSetsFiles", "xml"),
   COEFFICIENT_SET("coefficient set", "CoefficientSetsFiles", "xml"),

   /**
    * A null extension means no particular extension is required.
    */
   REPORT_TEMPLATE("report template", "ReportTemplateFiles", null),
   REPORT_IMAGE("report image", "ReportImageFiles", null, true),

   MAP_LAYER("map layer", "MapLayerFiles", null, true),
   ICON("icon", "IconFiles", null, true),
   ROOT("root", "RootConfigFiles", null, true),
   PI_SERVICE("pi service", "PiServiceConfigFiles", "xml"),
   /**
    * Uses the six-argument constructor: binary, no required extension, no space in names,
    * duplicate names allowed.
    */
   WEB_RESOURCE("web resource", "WebResourceFiles", true, null, false, true),
   /**
    * Uses the five-argument constructor, whose binary flag comes before the extension: binary, zip
    * files, names may contain a space.
    */
   COLD_STATE("cold state", "ColdStateFiles", true, "zip", true);

   /**
    * Entries are keyed by the hash of their id; get passes the hash plus the id, and idEquals
    * picks the entry whose id really matches when hashes collide.
    */
   private static final UnmodifiableSet<ConfigType> SET = new UnmodifiableSet<>(ConfigType.values(), e -> e.id.hashCode());
   private static final UnmodifiableSet<ConfigType> SET_BY_DIR_NAME = new UnmodifiableSet<>(ConfigType.values(), e -> e.dirName.hashCode());

   private final String id;
   private final String dirName;
   @Nullable private final String requiredFileExtension;
   private final boolean binary;
   private final boolean nameContainsSpace;
   private final boolean allowDuplicateNames;

   @Nullable
   public static ConfigType get(final String id) {
      // A null id is rejected before hashing, and an id that no constant has returns null.
      Arguments.require.notNull(id);
      return SET.get(id.hashCode(), id, ConfigType::idEquals);
   }

   @Nullable
   public static ConfigType getByDirName(final String id) {
      Arguments.require.notNull(id);
      return SET_BY_DIR_NAME.get(id.hashCode(), id, ConfigType::dirNameEquals);
   }

   ConfigType(final String id, final String dirName, @Nullable final String requiredFileExtension) {
      this(id, dirName, requiredFileExtension, false);
   }

   /**
    * This constructor takes the extension before binary and passes them on in the opposite order,
    * matching the longer constructors.
    */
   ConfigType(final String id, final String dirName, @Nullable final String requiredFileExtension, final boolean binary) {
      this(id, dirName, binary, requiredFileExtension, false, false);
   }

   ConfigType(final String id, final String dirName, final boolean binary, @Nullable final String requiredFileExtension, final boolean nameContainsSpace) {
      this(id, dirName, binary, requiredFileExtension, nameContainsSpace, false);
   }

   ConfigType(final String id, final String dirName, final boolean binary, @Nullable final String requiredFileExtension, final boolean nameContainsSpace, final boolean allowDuplicateNames) {
      this.id = id;
      this.dirName = dirName;
      this.binary = binary;
      this.requiredFileExtension = requiredFileExtension;
      this.nameContainsSpace = nameContainsSpace;
      this.allowDuplicateNames = allowDuplicateNames;
   }

   public String getId() {
      return id;
   }

   private boolean idEquals(final String value) {
      return TextUtils.equals(id, value);
   }

   public String getDirName() {
      return dirName;
   }

   private boolean dirNameEquals(final String value) {
      return TextUtils.equals(dirName, value);
   }

   @Override public String toString() {
      return id;
   }

   public boolean isBinary() {
      return binary;
   }

   public boolean getNameContainsSpace() {
      return nameContainsSpace;
   }

   @Nullable public String getRequiredFileExtension() {
      return requiredFileExtension;
   }

   public boolean isAllowDuplicateNames() {
      return allowDuplicateNames;
   }

   /**
    * True only for SYSTEM, REGION, DISPLAY, UNIT_CONVERSION and CORRELATION_EVENT_SET.
    */
   public boolean isPreUnmarshalledOnStartup() {
      if (this == SYSTEM) return true;
      if (this == REGION) return true;
      if (this == DISPLAY) return true;
      if (this == UNIT_CONVERSION) return true;
      if (this == CORRELATION_EVENT_SET) return true;
      return false;
   }
}
