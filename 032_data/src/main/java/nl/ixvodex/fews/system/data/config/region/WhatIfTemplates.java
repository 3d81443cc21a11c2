/*
 * Loads a region's what-if template configuration from every parsed what-if templates file and
 * exposes it as a map from template id to template, with NONE standing for an empty configuration.
 * create first parses all files and gathers every template id across them, then builds value types
 * from all parsed files. Next, for each file, it makes one builder per template without
 * references, plus the set of ids each template references. WhatIfTemplatesUtil resolves those
 * references in dependency order, and then every builder is built into the final object. The
 * static getConfigFiles and validate helpers check separately that the config-file properties of a
 * template match active config files.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.WhatIfTemplateComplexType;
import nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexType;
import nl.ixvodex.fews.castor.WhatIfTemplatePropertiesComplexTypeItem;
import nl.ixvodex.fews.castor.WhatIfTemplatePropertyComplexType;
import nl.ixvodex.fews.castor.WhatIfTemplatesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.WildcardPattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The what if templates configuration.
 */
@Immutable
public final class WhatIfTemplates implements None {
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared empty instance: isNone compares against it by identity, and create returns it when
     * there are no files, when no file parses, or when the final build throws.
     */
    public static final WhatIfTemplates NONE = new WhatIfTemplates();
    private final WhatIfTemplateValueTypes valueTypes;
    /**
     * Keyed by template id and filled once in the constructor, which throws on a second template
     * with the same id.
     */
    private final Map<String, WhatIfTemplate> whatIfTemplates;

    @NoneConstructor(ReferencesOtherNones.YES)
    private WhatIfTemplates() {
        this.valueTypes = WhatIfTemplateValueTypes.NONE;
        this.whatIfTemplates = Collections.emptyMap();
    }

    /**
     * Returns the active files of the given type whose name matches configFileName as a wildcard
     * pattern, with a plain "*" using WildcardPattern.ANY directly. The result is a new list in
     * selection order, and it is empty when no file of that type is active.
     */
    public static ArrayList<ConfigFile> getConfigFiles(final ActiveConfigFiles activeConfigFiles, final ConfigType configFileType, final String configFileName) {
        final ConfigFileSelection configFiles = activeConfigFiles.getActiveConfigFiles(configFileType);
        if (configFiles.isEmpty()) {
            return new ArrayList<ConfigFile>();
        }
        final WildcardPattern pattern = TextUtils.equals(configFileName, "*") ? WildcardPattern.ANY : new WildcardPattern(configFileName);
        final ArrayList<ConfigFile> files = new ArrayList<ConfigFile>(configFiles.size());
        for (int i = 0, size = configFiles.size(); i < size; i++) {
            final ConfigFile configFile = configFiles.get(i);
            if (pattern.matches(configFile.getName())) files.add(configFile);
        }
        return files;
    }

    /**
     * Walks the template and, recursively, every template it references, and collects each
     * config-file-typed property whose pattern matches no active file of its type. An empty result
     * means every such property resolves. An unresolved property inside a referenced template also
     * appears in the list of each template that reaches it.
     */
    public static List<WhatIfTemplateConfigFileType> validate(final ActiveConfigFiles activeConfigFiles, WhatIfTemplate whatIfTemplate) {
        List<WhatIfTemplateConfigFileType> files = new ArrayList<WhatIfTemplateConfigFileType>();
        whatIfTemplate.getWhatIfProperties().forEach(whatIfProperty -> {
            if (whatIfProperty.getValueType() instanceof WhatIfTemplateConfigFileType) {
                WhatIfTemplateConfigFileType whatIfTemplateConfigFileType = (WhatIfTemplateConfigFileType) whatIfProperty.getValueType();
                final String pattern = whatIfTemplateConfigFileType.getPattern();
                final ArrayList<ConfigFile> configFiles = getConfigFiles(activeConfigFiles, ConfigType.get(whatIfTemplateConfigFileType.getType()), pattern);
                if (configFiles.isEmpty()) {
                    files.add(whatIfTemplateConfigFileType);
                }
            }
        });

        whatIfTemplate.getWhatIfTemplateReferences().forEach(whatIfTemplateReference -> files.addAll(validate(activeConfigFiles, whatIfTemplateReference.getWhatIfTemplate())));
        return files;
    }

    /**
     * Returns null after logging when unmarshalling fails, so create can skip that file and
     * continue with the rest.
     */
    @Nullable
    private static WhatIfTemplatesComplexType getComplexType(final ConfigFile configFile) {
        try {
            return configFile.unmarshal(WhatIfTemplatesComplexType.class);
        } catch (Exception e) {
            log.error("Config.Error: %s", e);
        }
        return null;
    }

    public WhatIfTemplateValueTypes getValueTypes() {
        return valueTypes;
    }

    /**
     * Builds the configuration from the region's what-if template files, or returns NONE when
     * there are no such files, none of them parses, or the final build throws.
     */
    static WhatIfTemplates create(final ConfigFileSelection<Type.Regions> configFiles, final ModifierTypes modifierTypes) {
        final ConfigFile[] files = configFiles.getAll(RegionConfigType.WHAT_IF_TEMPLATES);
        if (files.length == 0) return NONE;
        // Sorting fixes the order in which files are parsed and later processed, because
        // whatIfTypes keeps insertion order.
        Arrays.sort(files);

        // Parse
        final Map<ConfigFile, WhatIfTemplatesComplexType> whatIfTypes = new LinkedHashMap<>(files.length);
        // Collects every template id defined in any file, before any builder exists.
        // getWhatIfReferences checks references against this list.
        UniqueList<String> whatIfTemplateIds = Clasz.strings.newUniqueList();
        for (ConfigFile configFile : files) {
            final WhatIfTemplatesComplexType whatIfTemplatesComplexType = getComplexType(configFile);
            if (whatIfTemplatesComplexType == null) continue;
            whatIfTypes.put(configFile, whatIfTemplatesComplexType);
            // Ids from every file are gathered before any builder exists, so a template may
            // reference one that is defined in another file.
            addWhatIfTemplateReferences(whatIfTemplateIds, whatIfTemplatesComplexType);
        }
        if (whatIfTypes.isEmpty()) return NONE;
        // Value types come from all parsed files together, so a property in one file can use a
        // value type declared in another.
        WhatIfTemplateValueTypes valueTypes = WhatIfTemplateValueTypes.createFromCastor(whatIfTypes.values().toArray(new WhatIfTemplatesComplexType[whatIfTypes.values().size()]));

        //create the whatIfTemplate builders that have no what if references.
        Map<String, WhatIfTemplate.WhatIfTemplateBuilder> whatIfTemplateReferences = new HashMap<>();
        Map<WhatIfTemplate.WhatIfTemplateBuilder, Set<String>> whatIfReferences = new HashMap<>();
        whatIfTypes.forEach((configFile, whatIfTemplates) -> {

            // Any exception, such as an expiry time under one hour, drops every template of this
            // file because neither putAll below is reached; other files still load.
            try {
                Map<String, WhatIfTemplate.WhatIfTemplateBuilder> templateBuilders = createWhatIfBuilderWithoutWhatIfReferences(modifierTypes, valueTypes, whatIfTemplates, configFile);
                Map<WhatIfTemplate.WhatIfTemplateBuilder, Set<String>> whatIfTemplateReferencesBuilders = getWhatIfReferences(whatIfTemplates, templateBuilders, whatIfTemplateIds);
                // This map is keyed by id, so an id defined in two files keeps the builder of the
                // file processed later in sorted order.
                whatIfTemplateReferences.putAll(templateBuilders);
                whatIfReferences.putAll(whatIfTemplateReferencesBuilders);
            } catch (Exception e) {
                log.error("Config.Error: It was not possible to create the what if templates %s", e);
            }
        });

        //now add the what if references and build the what if templates.
        WhatIfTemplatesUtil.addWhatIfReferences(whatIfReferences);

        // No single file owns the merged set, so ConfigFile.NONE is given as the file that a
        // duplicate-id error reports.
        WhatIfTemplatesBuilder whatIfTemplatesBuilder = new WhatIfTemplatesBuilder(ConfigFile.NONE, valueTypes);
        // Each builder already carries its resolved references at this point, so the templates
        // built here include them.
        whatIfTemplateReferences.values().forEach(b -> whatIfTemplatesBuilder.addWhatIfTemplate(b.build()));

        try {
            return whatIfTemplatesBuilder.build();
        } catch (Exception e) {
            log.error("Config.Error: It was not possible to create the what if templates %s", e);
        }

        return NONE;
    }

    /**
     * Adds each template id of the file to the shared list, skipping ids already present, and logs
     * any reference listed twice within one template. Such duplicates are only logged; the
     * LinkedHashSet in getWhatIfReferences later keeps a single copy.
     */
    private static void addWhatIfTemplateReferences(UniqueList<String> whatIfTemplateIds, WhatIfTemplatesComplexType whatIfTemplatesTypes) {
        for (WhatIfTemplateComplexType whatIfTemplateType : whatIfTemplatesTypes.getWhatIfTemplate()) {
            if (!whatIfTemplateIds.contains(whatIfTemplateType.getId())) {
                whatIfTemplateIds.add(whatIfTemplateType.getId());
            }
            UniqueList<String> duplicates = Clasz.strings.newUniqueList();
            Arrays.stream(whatIfTemplateType.getWhatIfTemplateId()).forEach(whatIfTemplateId -> {
                if (duplicates.contains(whatIfTemplateId)) {
                    log.error("Config.Error: What-if template %s has an duplicated reference to what-if template %s", whatIfTemplateType.getId(), whatIfTemplateId);
                } else {
                    duplicates.add(whatIfTemplateId);
                }
            });
        }
    }


    /**
     * Creates one builder per template in the file. An id repeated within the file is logged, and
     * the later builder replaces the earlier one in the map. Any exception from
     * createWhatIfTemplate propagates and aborts the whole file.
     */
    private static Map<String, WhatIfTemplate.WhatIfTemplateBuilder> createWhatIfBuilderWithoutWhatIfReferences(ModifierTypes modifierTypes, WhatIfTemplateValueTypes valueTypes, WhatIfTemplatesComplexType whatIfTemplatesComplexType, ConfigFile file) throws Exception {
        Map<String, WhatIfTemplate.WhatIfTemplateBuilder> templateBuilderMap = new HashMap<>();
        for (WhatIfTemplateComplexType whatIfTemplateComplexType : whatIfTemplatesComplexType.getWhatIfTemplate()) {
            final WhatIfTemplate.WhatIfTemplateBuilder whatIfTemplateBuilder = createWhatIfTemplate(modifierTypes, valueTypes, whatIfTemplateComplexType, file);
            if (templateBuilderMap.put(whatIfTemplateComplexType.getId(), whatIfTemplateBuilder) != null) {
                log.error("Config.Error: Duplicate whatIfTemplate id found: %s", whatIfTemplateComplexType.getId());
            }
        }
        return templateBuilderMap;
    }

    /**
     * Maps each template's builder to the referenced ids that exist in some file, logging and
     * dropping unknown ids. Every template gets an entry, with an empty set when it has no valid
     * references, and that empty set is what lets the resolver build it in its first pass.
     */
    private static Map<WhatIfTemplate.WhatIfTemplateBuilder, Set<String>> getWhatIfReferences(WhatIfTemplatesComplexType whatIfTemplatesComplexType, final Map<String, WhatIfTemplate.WhatIfTemplateBuilder> whatIfTemplateBuilders, UniqueList<String> whatIfTemplateIds) {
        Map<WhatIfTemplate.WhatIfTemplateBuilder, Set<String>> templateReferenceMap = new HashMap<>();
        for (WhatIfTemplateComplexType whatIfTemplateComplexType : whatIfTemplatesComplexType.getWhatIfTemplate()) {
            final LinkedHashSet<String> whatIfTemplateReferenceIds = new LinkedHashSet<>();
            Arrays.stream(whatIfTemplateComplexType.getWhatIfTemplateId()).forEach(whatIfTemplateId -> {
                if (!whatIfTemplateIds.contains(whatIfTemplateId)) {
                    log.error("Config.Error: What-if template %s has an invalid what-if reference %s", whatIfTemplateComplexType.getId(), whatIfTemplateId);
                    return;
                }
                whatIfTemplateReferenceIds.add(whatIfTemplateId);
            });
            // The builder is looked up by id, so if an id repeats in the file, both entries map to
            // the surviving builder and the later reference set wins.
            templateReferenceMap.put(whatIfTemplateBuilders.get(whatIfTemplateComplexType.getId()), whatIfTemplateReferenceIds);
        }

        return templateReferenceMap;
    }

    /**
     * Builds a template without references: the name falls back to the id, the expiry time is
     * checked, and then modifiers and properties are added.
     */
    private static WhatIfTemplate.WhatIfTemplateBuilder createWhatIfTemplate(ModifierTypes modifierTypes, WhatIfTemplateValueTypes valueTypes, WhatIfTemplateComplexType whatIfTemplateElement, ConfigFile file) throws Exception {
        String id = whatIfTemplateElement.getId();

        String name = whatIfTemplateElement.getName() != null ? whatIfTemplateElement.getName() : id;
        WhatIfTemplate.WhatIfTemplateBuilder whatIfTemplateBuilder = new WhatIfTemplate.WhatIfTemplateBuilder(id, name);

        if (whatIfTemplateElement.getWhatIfExpiryTime() != null) {
            // The span is capped at 100 years, and anything below 3 600 000 ms (one hour) throws;
            // for example, a 30 minute span gives 1 800 000 and fails the whole file in create.
            long expiryTime = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(whatIfTemplateElement.getWhatIfExpiryTime(), file), 100 * TimeUnit.YEAR.getMaximumMillis());
            if (expiryTime < 3600_000) {
                throw file.error("WhatIfTemplate %s has an expiry time smaller than one hour ! Please increase expiry time.", id);
            }
            whatIfTemplateBuilder.setWhatIfExpiryTimeMillis(expiryTime);
        }

        addModifiers(modifierTypes, whatIfTemplateElement, id, whatIfTemplateBuilder);

        if (whatIfTemplateElement.getProperties() != null) {
            addWhatIfProperties(whatIfTemplateElement.getProperties(), whatIfTemplateBuilder, valueTypes, file);
        }
        return whatIfTemplateBuilder;
    }

    /**
     * A property whose valueTypeId is unknown is logged together with the file and skipped, while
     * the template is still built with its other properties.
     */
    private static void addWhatIfProperties(final WhatIfTemplatePropertiesComplexType properties, final WhatIfTemplate.WhatIfTemplateBuilder whatIfTemplateBuilder, final WhatIfTemplateValueTypes valueTypes, final ConfigFile file) {

        WhatIfTemplatePropertiesComplexTypeItem[] whatIfTemplatePropertiesComplexTypeItems = properties.getWhatIfTemplatePropertiesComplexTypeItem();

        for (WhatIfTemplatePropertiesComplexTypeItem whatIfTemplatePropertiesComplexTypeItem : whatIfTemplatePropertiesComplexTypeItems) {
            WhatIfTemplatePropertyComplexType complexType = whatIfTemplatePropertiesComplexTypeItem.getProperty();

            String propertyId = TextUtils.intern(complexType.getId());
            String propertyName = TextUtils.intern(complexType.getName(), propertyId);
            String propertyDescription = TextUtils.intern(complexType.getDescription());

            String valueTypeId = complexType.getValueTypeId();
            WhatIfTemplateValueType whatIfTemplateValueType = valueTypes.getValueType(valueTypeId);
            if (whatIfTemplateValueType == null) {
                log.error("Config.Error: valueTypeId %s is not defined%n%s", valueTypeId, file);
            } else {
                WhatIfProperty property = new WhatIfProperty(propertyId, propertyName, propertyDescription, whatIfTemplateValueType);
                whatIfTemplateBuilder.addWhatIfProperty(property);
            }
        }
    }

    /**
     * Adds only modifier types that exist and are marked as what-if modifier types; any other is
     * logged and left out without failing the template.
     */
    private static void addModifiers(final ModifierTypes modifierTypes, final WhatIfTemplateComplexType element, final String id, final WhatIfTemplate.WhatIfTemplateBuilder whatIfTemplateBuilder) {
        Arrays.stream(element.getModifierType()).forEach(modifierTypeId -> {
            ModifierType modifierType = modifierTypes.getModifierType(modifierTypeId);
            if (modifierType == null) {
                log.error("Config.Error: Modifier type %s is configured in the what-if templates but does not exist in the modifier types, this type wil not be included in the what-if template with id:%s", modifierTypeId, id);
            } else if (!modifierTypes.isWhatIfModifierType(modifierType)) {
                log.error("Config.error: Modifier type %s is not configured as a what-if modifier. This modifier will not be available in what-if template %s", modifierType.getId(), id);
            } else {
                whatIfTemplateBuilder.addModifier(modifierType);
            }
        });
    }

    /**
     * Throws on a second template with the same id, and the error names the given file, which is
     * ConfigFile.NONE when called from create.
     */
    private WhatIfTemplates(final WhatIfTemplateValueTypes whatIfTemplateValueTypes, final Set<WhatIfTemplate> whatIfTemplates, ConfigFile file) throws Exception {
        this.valueTypes = whatIfTemplateValueTypes;
        this.whatIfTemplates = new HashMap<>();
        for (WhatIfTemplate whatIfTemplate : whatIfTemplates) {
            WhatIfTemplate previous = this.whatIfTemplates.put(whatIfTemplate.getId(), whatIfTemplate);
            if (previous != null) {
                throw file.error("There a multiple what if templates configured with id :%s", previous.getId());
            }
        }
    }

    /**
     * Returns null for an id that is not configured.
     */
    public WhatIfTemplate getWhatIfTemplate(String id) {
        return this.whatIfTemplates.get(id);
    }


    /**
     * The array order follows HashMap iteration and is therefore unspecified.
     */
    public WhatIfTemplate[] getWhatIfTemplates() {
        WhatIfTemplate[] templates = new WhatIfTemplate[this.whatIfTemplates.size()];
        return this.whatIfTemplates.values().toArray(templates);
    }

    @Override
    public boolean isNone() {
        // Identity check, so only the shared NONE instance reports true, not any other empty
        // configuration.
        return this == NONE;
    }

    /**
     * Collects the built templates in a set and passes them, with the value types and file, to the
     * private constructor, which performs the duplicate-id check.
     */
    private static final class WhatIfTemplatesBuilder {

        private final ConfigFile configFile;
        private final WhatIfTemplateValueTypes valueTypes;
        private final Set<WhatIfTemplate> whatIfTemplates = new HashSet<>();

        private WhatIfTemplatesBuilder(final ConfigFile configFile, WhatIfTemplateValueTypes valueTypes) {
            this.configFile = configFile;
            this.valueTypes = valueTypes;
        }

        private void addWhatIfTemplate(WhatIfTemplate whatIfTemplate) {
            this.whatIfTemplates.add(whatIfTemplate);
        }

        private WhatIfTemplates build() throws Exception {
            return new WhatIfTemplates(valueTypes, whatIfTemplates, configFile);
        }
    }
}
