/*
 * Holds a modifier descriptor, the config file names it applies to and an optional XML text of
 * model parameters. The XML is parsed on the first getParameterGroup call and the parsed groups
 * are kept for later calls. isValid logs an error and returns false when the XML is missing or
 * fails to parse. Expiry, visibility, id and ordering all come from the modifier descriptor.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.util.Comparator;

import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.util.Expirable;

import org.apache.log4j.Logger;

public class ModuleParameterModifier implements Expirable {
    private static final Logger log = Logger.getLogger(ModuleParameterModifier.class);

    /**
     * Sentinel with descriptor NONE and the single file name "NONE"; its configXml is null, so
     * isValid reports it as invalid.
     */
    public static final ModuleParameterModifier NONE = new ModuleParameterModifier();
    public static final ModuleParameterModifier[] EMPTY_ARRAY = new ModuleParameterModifier[0];

    public static final Comparator<ModuleParameterModifier> TOP_TO_BOTTOM_COMPARATOR = new Comparator<ModuleParameterModifier>() {
        public int compare(final ModuleParameterModifier o1, final ModuleParameterModifier o2) {
            return ModifierDescriptor.TOP_TO_BOTTOM_COMPARATOR.compare(o1.modifierDescriptor, o2.modifierDescriptor);
        }
    };

    private final ModifierDescriptor modifierDescriptor;
    private final String[] configFileNames;
    private String configXml = null;
    /**
     * Null until the first successful parse of configXml.
     */
    private PiModelParameterGroups parameterGroups = null;

    private ModuleParameterModifier() {
        this.modifierDescriptor = ModifierDescriptor.NONE;
        this.configFileNames = new String[] { "NONE" };
    }

    public ModuleParameterModifier(final ModifierDescriptor descriptor, final String[] configFileNames) {
        // Goes through the array constructor with no XML, so the descriptor's priority is set to
        // the array length.
        this(descriptor, configFileNames, null);
    }

    /**
     * Unlike the array constructor, this one does not set the descriptor's priority.
     */
    public ModuleParameterModifier(final ModifierDescriptor modifierDescriptor, final String configFileName, final String configXml) {
        if (modifierDescriptor == null) throw new IllegalArgumentException("modifierDescriptor == null");
        if (configFileName == null) throw new IllegalArgumentException("configFileName == null");
        this.modifierDescriptor = modifierDescriptor;
        this.configFileNames = new String[] { configFileName };
        this.configXml = configXml;
    }

    public ModuleParameterModifier(final ModifierDescriptor modifierDescriptor, final String[] configFileNames, final String configXml) {
        if (modifierDescriptor == null) throw new IllegalArgumentException("modifierDescriptor == null");
        if (configFileNames == null) throw new IllegalArgumentException("configFileName == null");
        this.modifierDescriptor = modifierDescriptor;
        // The array is stored as given, so later changes by the caller show through
        // getConfigFileNames.
        this.configFileNames = configFileNames;
        this.configXml = configXml;
        // Changes the shared descriptor: for example, three config file names give it priority 3.
        this.modifierDescriptor.setPriority(this.configFileNames.length);
    }

    public ModifierDescriptor getModifierDescriptor() {
        return modifierDescriptor;
    }

    public SystemActivityDescriptor getSystemActivityDescriptor() { return modifierDescriptor.getSystemActivityDescriptor(); }

    public int getModifierId() { return modifierDescriptor.getModifierId(); }

    public String getConfigXml() {
        return configXml;
    }

    public long getExpiryTime() {
        return modifierDescriptor.getExpiryTime();
    }

    public String[] getConfigFileNames() { return configFileNames; }

    public boolean isVisible() { return modifierDescriptor.isVisible(); }

    public String toString() {
        return modifierDescriptor.toString();
    }

    public PiModelParameterGroup getParameterGroup(String groupId) throws IOException {
        if (parameterGroups == null) {
            // Without XML the result is null, and since nothing is cached, the check runs again on
            // every call.
            if (configXml == null) return null;
            final ModelParametersComplexType castor = PiCastorUtils.createCastorFromXmlText(configXml, ModelParametersComplexType.class);
            parameterGroups = new PiModelParameterGroups(castor, "<xmlText>");
        }
        // A null groupId returns the first group, and a named id returns the first group with that
        // id; either case gives null when no group matches.
        for (PiModelParameterGroup group : parameterGroups.toArray()) {
            if (groupId == null) return group;
            if (group.getId().equals(groupId)) return group;
        }
        return null;
    }

    public boolean isValid() {
        return isValid(this);
    }

    public static boolean isValid(ModuleParameterModifier modifier) {
        if (modifier.configXml == null) {
            log.error("ModuleParameterModifier has no parameters, i.e. no configXml ! " + modifier);
            return false;
        }
        try {
            // Called only to force parsing; the returned group is ignored, and only IOException is
            // caught.
            modifier.getParameterGroup(null);
        }
        catch (IOException e) {
           log.error("ModuleParameterModifier: " + modifier, e);
           return false;
        }
        return true;
    }
}
