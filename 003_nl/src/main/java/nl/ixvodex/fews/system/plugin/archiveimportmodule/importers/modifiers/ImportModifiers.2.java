/*
 * Imports modifiers read from a PI modifier into the runs of the data store. For location
 * attribute modifiers, deleteExistingLocationAttributeModifiersBeforeImport runs first and removes
 * stored modifiers for the same location and attribute. Each entry is then added with the one
 * value kind it holds. For a multiple model parameter modifier, each modified parameter set is
 * turned into XML text and stored with the config files under the modifier descriptor. Both paths
 * use the shared regionConfig, locations, dataStore and log fields.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers;

// Rest of ImportModifiers (joined from this part), left here: the modifier kinds the archive export does not write in
// this build, whose stores are another generation than the built one:
// - location attributes: the runs keep no location attribute modifiers (no Runs.getAttributeModifiers); with it the
//   field `private final AttributeModifiers attributeModifiers;`, its two constructor lines
//   `attributeModifiers = dataStore.getRuns().getAttributeModifiers();` and the call in processModifier
//   `processLocationAttributeModifiers(piModifier, modifierDescriptor, existingDescriptors);` (first of the calls);
// - multiple model parameters: ModuleParameterModifiers.add(descriptor, files, String[] xmls) (built: one xml per
//   modifier); `processMultipleModelParameterModifier(piModifier, modifierDescriptor);` (after the module parameter call).
// - commit: ModifiersUtil.commitModifiers(descriptors, dataStore, regionConfig, false) (newer display's util: sync level
//   98 -> 5); in the built class the descriptors are stored when added and commit queues them for save.

public class ImportModifiers {

    /**
     * Entries whose attribute id or location id does not resolve are logged and skipped, so the
     * remaining entries are still imported.
     */
    private void processLocationAttributeModifiers(
        PiModifier piModifier, ModifierDescriptor modifierDescriptor, Set<ModifierDescriptor> existingDescriptors)
        throws DataStoreException {
        // This runs over all entries before the first add, so stored modifiers for the same
        // location and attribute are handled before the new values go in.
        deleteExistingLocationAttributeModifiersBeforeImport(piModifier, existingDescriptors);
        for (int i = 0; i < piModifier.getLocationAttributeModifiersCount(); i++) {
            PiLocationAttributeModifier locationAttributeModifier = piModifier.getPiLocationAttributeModifier(i);
            AttributeDef attributeDef = regionConfig.getAttributeDefs().get(locationAttributeModifier.getAttributeId());
            if (attributeDef == null) {
                log.error("Attribute " + locationAttributeModifier.getAttributeId() + " does not exists");
                continue;
            }
            Location location = locations.getByPersistentId(locationAttributeModifier.getLocationId());
            if (location == null) {
                log.error("Location " + locationAttributeModifier.getLocationId() + " does not exists");
            } else {
                // The value kind is the first one present: text when not null, else a number that
                // is not NaN, else a time other than Long.MIN_VALUE, else the boolean. For
                // example, text null, number NaN and time 1000 adds the time.
                if (locationAttributeModifier.getText() != null) {
                    attributeModifiers.add(modifierDescriptor, location, attributeDef, locationAttributeModifier.getText());
                } else if (!Double.isNaN(locationAttributeModifier.getNumber())) {
                    attributeModifiers.add(modifierDescriptor, location, attributeDef, locationAttributeModifier.getNumber());
                } else if (locationAttributeModifier.getTime() != Long.MIN_VALUE) {
                    attributeModifiers.add(modifierDescriptor, location, attributeDef, locationAttributeModifier.getTime());
                } else {
                    attributeModifiers.add(modifierDescriptor, location, attributeDef, locationAttributeModifier.isValue());
                }
            }
        }
    }
    /**
     * For each entry that resolves to a location and an attribute, this looks up the modifiers
     * stored under TaskRunDescriptor.NONE for that pair. A stored modifier whose descriptor is in
     * existingDescriptors is only warned about and kept. Any other stored modifier has its
     * descriptor passed to Runs.delete.
     */
    private void deleteExistingLocationAttributeModifiersBeforeImport(
        PiModifier piModifier, Set<ModifierDescriptor> existingDescriptors) throws DataStoreException {
        for (int i = 0; i < piModifier.getLocationAttributeModifiersCount(); i++) {
          PiLocationAttributeModifier piLocationAttributeModifier = piModifier.getPiLocationAttributeModifier(i);
          Location location = locations.getByPersistentId(piLocationAttributeModifier.getLocationId());
          // Entries with an unknown location or attribute are skipped without a message here;
          // processLocationAttributeModifiers logs them.
          if (location == null) continue;
          AttributeDef attributeDef = regionConfig.getAttributeDefs().get(piLocationAttributeModifier.getAttributeId());
          if (attributeDef == null) continue;
          dataStore
              .getRuns()
              .getAttributeModifiers()
              .get(TaskRunDescriptor.NONE, location, attributeDef)
              .forEach(
                  attributeModifier -> {
                    if (existingDescriptors.contains(attributeModifier.getModifierDescriptor())) {
                      log.warn(
                          "More than 1 modifier was found in the import data for attribute "
                              + attributeDef
                              + " and location "
                              + location
                              + " only the most recent modifier will be used");
                    } else {
                      log.warn(
                          "There is already a location attribute modifier for attribute "
                              + attributeDef
                              + " available for location "
                              + location
                              + " the modifier with name  "
                              + attributeModifier.getModifierDescriptor().getName()
                              + " this modifier will be deleted");
                      dataStore.getRuns().delete(new ModifierDescriptor[]{attributeModifier.getModifierDescriptor()});
                    }
                  });
        }
    }

    /**
     * Does nothing when the PI modifier has no multiple model parameter modifier. The XML array
     * matches the modified parameter sets by index. An empty set of parameters gives an empty
     * array, which is still passed to add.
     */
    private void processMultipleModelParameterModifier(
            PiModifier piModifier, ModifierDescriptor modifierDescriptor) {
        if (piModifier.getPiMultipleModelParameterModifier() != null) {
            PiMultipleModelParameterModifier piMultipleModelParameterModifier = piModifier.getPiMultipleModelParameterModifier();
            String[] configFiles = piMultipleModelParameterModifier.getConfigFiles();
            ModelParametersComplexType[] modelParametersComplexTypes = piMultipleModelParameterModifier.getModifiedParameters();
            String[] xmlModifiedParameters =  new String[modelParametersComplexTypes.length];
            int index = 0;
            // index only advances after a conversion succeeds; a failure leaves the loop through
            // the thrown exception.
            while (xmlModifiedParameters.length > index) {
                try {
                    String xmlText =
                            PiCastorUtils.getXmlText(modelParametersComplexTypes[index],
                                                     "parameters",
                                                     "pi_modelparameters.xsd");
                    xmlModifiedParameters[index] = xmlText;
                    index++;
                } catch (IOException e) {
                    // The IOException leaves this method unchecked, and nothing is added for this
                    // modifier.
                    throw new RuntimeException(e);
                }
            }
            dataStore.getRuns().getModuleParameterModifiers().add(modifierDescriptor, configFiles, xmlModifiedParameters);
        }
    }
}
