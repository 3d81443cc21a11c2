/*
 * Represents one parameter modifier: a ModifierDescriptor that supplies its hash, id, expiry and
 * ordering, plus config file names, raw parameter XML texts and an optional location id.
 * getParameterGroup parses the XML into parameter groups on its first call and caches them. It
 * then picks the group set whose index matches the requested file name, and returns either the
 * first group or the one whose id equals the location. One shared NONE instance stands for the
 * absent modifier, and toString and isNone recognise it by identity. isValid logs and rejects a
 * modifier that has no XML.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModuleParameterModifier extends Entry<ModuleParameterModifier> implements Expirable, MemorySizeProvider, None {

    public static final Clasz<ModuleParameterModifier> clasz = Clasz.get(ModuleParameterModifier.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared placeholder built by the private constructor; it has no XML, so getParameterGroup
     * returns null for it and isValid reports false.
     */
    private static final ModuleParameterModifier NONE = new ModuleParameterModifier();

    private final ModifierDescriptor modifierDescriptor;

    // Config file names (e.g. MyFeatureSetA.xml); the index of a matching name selects the parameter groups.
    private final String[] configFileNames;

    /**
     * Only the four-argument constructor sets this; every other constructor leaves it null.
     */
    @Nullable
    private final String locationId;

    /**
     * The private NONE constructor leaves this null; the constructors that take a single text
     * always wrap it in a one-element array, even when that text is null.
     */
    @Nullable
    private final String[] configXml;

    @Nullable // Only unmarshall on demand.
    private PiModelParameterGroups[] parameterGroups = null;

    /**
     * Orders two modifiers by passing their descriptors to
     * ModifierDescriptor.topToBottomComparator, so the sign of the result is exactly that
     * comparator's.
     */
    static int topToBottomComparator(final ModuleParameterModifier modifier, final ModuleParameterModifier o) {
        return ModifierDescriptor.topToBottomComparator(modifier.modifierDescriptor, o.modifierDescriptor);
    }

    @NoneConstructor(ReferencesOtherNones.YES)
    private ModuleParameterModifier() {
        // The placeholder uses hash 0 instead of a descriptor hash.
        super(0);
        this.modifierDescriptor = ModifierDescriptor.NONE;
        this.configFileNames = new String[]{"NONE"};
        this.configXml = null;
        this.locationId = null;
    }

    /** @deprecated use new {@link #ModuleParameterModifier(ModifierDescriptor, String[], String)} */
    @Deprecated
    public ModuleParameterModifier(final ModifierDescriptor modifierDescriptor,
                                   final String configFileName,
                                   final String configXml) {
        // Both arguments are checked before the descriptor hash reaches the superclass, so a null
        // argument fails before any field is assigned.
        super(Arguments.require.notNull(modifierDescriptor).notNull(configFileName).toSuper(modifierDescriptor.hashCode()));
        this.modifierDescriptor = modifierDescriptor;
        this.configFileNames = new String[]{configFileName};
        this.configXml = new String[]{configXml};
        this.locationId = null;
    }

    public ModuleParameterModifier(final ModifierDescriptor modifierDescriptor,
                                   final String[] configFileNames,
                                   final String configXml,
                                   final String locationId) {
        super(modifierDescriptor.hashCode());
        Arguments.require.notNull(modifierDescriptor).notNull(configFileNames);
        this.modifierDescriptor = modifierDescriptor;
        this.configFileNames = ObjectUtils.unsafe(configFileNames);
        this.configXml = new String[]{configXml};
        this.locationId = locationId;
    }

    public ModuleParameterModifier(final ModifierDescriptor modifierDescriptor,
                                   final String[] configFileNames,
                                   final String configXml) {
        super(Arguments.require.notNull(modifierDescriptor).notNull(configFileNames).toSuper(modifierDescriptor.hashCode()));
        // Checked only when assertions are enabled: the descriptor priority must equal the number
        // of file names, e.g. priority 3 with three names, all sharing the one XML text.
        assert modifierDescriptor.getPriority() == configFileNames.length;
        this.modifierDescriptor = modifierDescriptor;
        this.configFileNames = ObjectUtils.unsafe(configFileNames);
        this.configXml = new String[]{configXml};
        this.locationId = null;
    }

    public ModuleParameterModifier(final ModifierDescriptor modifierDescriptor,
                                   final String[] configFileNames,
                                   final String[] configXmls) {
        super(Arguments.require.notNull(modifierDescriptor).notNull(configFileNames).toSuper(modifierDescriptor.hashCode()));
        // With several XML texts the priority must be 1 (when assertions are on);
        // getParameterGroup then pairs file name i with parsed text i.
        assert modifierDescriptor.getPriority() == 1;
        this.modifierDescriptor = modifierDescriptor;
        this.configFileNames = ObjectUtils.unsafe(configFileNames);
        this.configXml = ObjectUtils.unsafe(configXmls);
        this.locationId = null;
    }

    @Nullable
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
     * Returns only the first text; for NONE this throws NullPointerException because its array is
     * null.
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
        return this.modifierDescriptor.toString();
    }

    @Nullable
    public PiModelParameterGroup getParameterGroup(@Nullable final String locationId, final String fileName) throws IOException {
        PiModelParameterGroups[] parameterGroups = this.parameterGroups;
        // Parses all XML texts once, then caches the result. The cached array is index-aligned
        // with configXml; a single XML text serves every config file name.
        if (parameterGroups == null) {
            // Without XML nothing can be parsed, so null is returned and nothing is cached; a
            // later call checks again.
            if (configXml == null) return null;
            // Each XML text is unmarshalled to castor objects and wrapped as a
            // PiModelParameterGroups with GMT as time zone.
            parameterGroups = PiModelParameterGroups.clasz.newArrayFromMapped(this.configXml,
                    xmlText -> new PiModelParameterGroups(PiCastorUtils.createCastorFromXmlText(xmlText, ModelParametersComplexType.class), TimeZoneUtils.GMT, "<xmlText>"));
            this.parameterGroups = parameterGroups;
        }
        PiModelParameterGroups parameterGroup = null;
        final String[] configFileNames = this.configFileNames;
        // The loop does not stop at a match, so with duplicate names the last matching index wins;
        // with one parsed set every name maps to index 0, e.g. names [A, B] and one text give A
        // and B the same groups.
        for (int i = 0; i < configFileNames.length; i++) {
            if (TextUtils.equals(configFileNames[i], fileName)) {
                parameterGroup = parameterGroups[parameterGroups.length == 1 ? 0 : i];
            }
        }
        // An unknown file name yields null, not an exception.
        if (parameterGroup == null) return null;
        // With a null location the first group is returned whatever its id; otherwise the first
        // group whose id equals the location, and null when none does.
        for (PiModelParameterGroup moduleParameterGroup : parameterGroup.toArray()) {
            if (locationId == null) return moduleParameterGroup;
            if (TextUtils.equals(moduleParameterGroup.getId(), locationId)) return moduleParameterGroup;
        }
        return null;
    }

    public boolean isValid() {
        return isValid(this);
    }

    private static boolean isValid(final ModuleParameterModifier modifier) {
        if (modifier.configXml == null) {
            log.error("ModuleParameterModifier has no parameters, i.e. no configXml ! {}", modifier);
            return false;
        }
        return true;
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        // The parsed groups add to the size only after getParameterGroup has filled them, so the
        // reported size can grow after the first lookup.
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(configFileNames) + MemorySizeUtils.sizeOf(configXml) + MemorySizeUtils.sizeOf(parameterGroups);
    }

    @Override
    public boolean isNone() {return this == NONE;}
}
