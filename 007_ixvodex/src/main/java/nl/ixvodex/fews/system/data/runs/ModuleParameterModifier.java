/*
 * Pairs a modifier descriptor with module parameter config XML and the config file names it
 * applies to, hashing by the descriptor through its Entry superclass. getParameterGroup parses the
 * XML into parameter groups on first use, caches them in a field, and maps a requested file name
 * to one of them. Constructors differ in how XML and file names correspond: one XML string shared
 * by all names, or one XML per name position. A private NONE instance without XML prints as "NONE"
 * and reports zero memory.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;

import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModuleParameterModifier extends Entry implements Expirable, MemorySizeProvider {
    public static final Clasz<ModuleParameterModifier> clasz = Clasz.get(ModuleParameterModifier.class);

    private static final Logger log = LogManager.getLogger();
    /**
     * Sentinel built by the private constructor; toString and getMemorySize compare against it by
     * identity.
     */
    private static final ModuleParameterModifier NONE = new ModuleParameterModifier();

    private final ModifierDescriptor modifierDescriptor;
    private final String[] configFileNames;
    private final String locationId;
    private final String[] configXml;
    /**
     * Filled lazily by getParameterGroup without locking, so concurrent first calls may each parse
     * and the last write is kept.
     */
    private PiModelParameterGroups[] parameterGroups = null;

    public static int topToBottomComparator(ModuleParameterModifier m1, ModuleParameterModifier m2) {
        // Ordering is delegated entirely to the descriptors, so two modifiers of the same
        // descriptor compare as that descriptor does.
        return ModifierDescriptor.topToBottomComparator(m1.modifierDescriptor, m2.modifierDescriptor);
    }

    private ModuleParameterModifier() {
        super(0);
        modifierDescriptor = ModifierDescriptor.NONE;
        configFileNames = new String[]{"NONE"};
        configXml = null;
        locationId = null;
    }

    /**
     * @deprecated supports only a single config file.
     */
    @Deprecated
    public ModuleParameterModifier(final ModifierDescriptor modifierDescriptor, final String configFileName, final String configXml) {
        // The hash depends only on the descriptor, so modifiers of the same descriptor share a
        // hash regardless of their XML.
        super(calculateHashCode(modifierDescriptor));
        Arguments.require.notNull(modifierDescriptor)
                .notNull(configFileName);
        this.modifierDescriptor = modifierDescriptor;
        this.configFileNames = new String[]{configFileName};
        this.configXml = new String[]{configXml};
        locationId = null;
    }

    /**
     * @param locationId the location the modifier applies to, or null if it applies regardless of the location.
     */
    public ModuleParameterModifier(final ModifierDescriptor modifierDescriptor, final String[] configFileNames, final String configXml, final String locationId) {
        super(calculateHashCode(modifierDescriptor));
        Arguments.require.notNull(modifierDescriptor)
                .notNull(configFileNames);
        this.modifierDescriptor = modifierDescriptor;
        this.configFileNames = configFileNames;
        this.configXml = new String[]{configXml};
        this.locationId = locationId;
    }

    public ModuleParameterModifier(final ModifierDescriptor modifierDescriptor, final String[] configFileNames, final String configXml) {
        super(calculateHashCode(modifierDescriptor));
        Arguments.require.notNull(modifierDescriptor)
                .notNull(configFileNames);
        // Checked only with assertions enabled: the descriptor's priority must equal the number of
        // file names.
        assert modifierDescriptor.getPriority() == configFileNames.length;
        this.modifierDescriptor = modifierDescriptor;
        this.configFileNames = configFileNames;
        this.configXml = new String[]{configXml};
        locationId = null;
    }

    public ModuleParameterModifier(final ModifierDescriptor modifierDescriptor, final String[] configFileNames, final String[] configXml) {
        super(calculateHashCode(modifierDescriptor));
        Arguments.require.notNull(modifierDescriptor)
                .notNull(configFileNames);
        // Checked only with assertions enabled; this form carries one XML string per file-name
        // position.
        assert modifierDescriptor.getPriority() == 1;
        this.modifierDescriptor = modifierDescriptor;
        this.configFileNames = configFileNames;
        this.configXml = configXml;
        locationId = null;
    }

    public String getLocationId() {
        return locationId;
    }

    public ModifierDescriptor getModifierDescriptor() {
        return modifierDescriptor;
    }

    public SystemActivityDescriptor getSystemActivityDescriptor() {
        return modifierDescriptor.getSystemActivityDescriptor();
    }

    public int getModifierId() {
        return modifierDescriptor.getModifierId();
    }

    public String[] getConfigXmls() {
        return configXml;
    }

    /**
     * Returns the first of the config XMLs.
     */
    public String getConfigXml() {
        return configXml[0];
    }

    public long getExpiryTime() {
        return modifierDescriptor.getExpiryTime();
    }

    public String[] getConfigFileNames() {
        return configFileNames;
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        return modifierDescriptor.toString();
    }

    public PiModelParameterGroup getParameterGroup(String groupId, String configFileName) throws IOException {
        // Reads the field once into a local so the rest of the call uses one consistent array even
        // if another thread fills the cache.
        PiModelParameterGroups[] parameterGroups = this.parameterGroups;
        if (parameterGroups == null) {
            // Without XML nothing is parsed or cached and the lookup yields null.
            if (this.configXml == null) return null;
            // Each XML string becomes one PiModelParameterGroups, parsed with GMT as time zone; a
            // parse failure escapes before the cache is set.
            parameterGroups = PiModelParameterGroups.clasz.newArrayFromMapped(this.configXml, (String xml) -> {
                final ModelParametersComplexType modelParametersComplexType = PiCastorUtils.createCastorFromXmlText(xml, ModelParametersComplexType.class);
                return new PiModelParameterGroups(modelParametersComplexType, TimeZoneUtils.GMT, "<xmlText>");
            });
            this.parameterGroups = parameterGroups;
        }
        PiModelParameterGroups piModelParameterGroups = null;
        // The loop does not stop at a match, so when a file name is listed twice the later
        // position wins.
        for (int i = 0, configFileNamesLength = configFileNames.length; i < configFileNamesLength; i++) {
            String confFileName = configFileNames[i];
            // A single XML serves all listed file names.
            if (TextUtils.equals(confFileName, configFileName) && (parameterGroups.length == 1 || i < parameterGroups.length)) {
                // With names [a, b, c] and one XML, any of them maps to index 0; with two XMLs, b
                // maps to 1 and c is skipped because no XML exists at index 2.
                piModelParameterGroups = parameterGroups[parameterGroups.length == 1 ? 0 : i];
            }
        }
        if (piModelParameterGroups == null) return null;
        PiModelParameterGroup[] groups = piModelParameterGroups.toArray();
        // A null groupId returns the first group; an empty group list or no matching id returns
        // null.
        for (PiModelParameterGroup parameterGroup : groups) {
            if (groupId == null)
                return parameterGroup;
            if (parameterGroup.getId().equals(groupId))
                return parameterGroup;
        }
        return null;
    }

    public boolean isValid() {
        return isValid(this);
    }

    private static boolean isValid(final ModuleParameterModifier gfc) {
        // Logs an error and reports invalid when no XML is present, as for NONE.
        if (gfc.configXml == null) {
            log.error("ModuleParameterModifier has no parameters, i.e. no configXml ! " + gfc);
            return false;
        }
        return true;
    }

    public static int calculateHashCode(final ModifierDescriptor m) {
        return ObjectUtils.hashCode(m);
    }

    @Override
    public long getMemorySize() {
        // Parsed groups are counted only once getParameterGroup has cached them, so the size grows
        // after the first lookup.
        if (this == NONE) return 0;
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(configFileNames) + MemorySizeUtils.sizeOf(configXml) + MemorySizeUtils.sizeOf(parameterGroups);
    }

}
