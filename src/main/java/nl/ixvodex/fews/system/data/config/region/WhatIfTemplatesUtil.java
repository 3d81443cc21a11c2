/*
 * Builds what-if templates in dependency order, so that a template is built only after every
 * template it references has been built. It works in rounds on the caller's map from builder to
 * referenced ids, shrinking that map as builders finish, and gives up after 100 rounds.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class WhatIfTemplatesUtil {
    private static final Logger log = LogManager.getLogger();

    private WhatIfTemplatesUtil() {
    }


    /**
     * Mutates its argument: finished builders are removed and unresolved sets are replaced.
     * Example: C references B, and B references A. In round one the first pass builds A, and in
     * the second pass B receives its reference to A and is built. C is built in the same pass if
     * it is visited after B, otherwise in round two.
     */
    static Map<String, WhatIfTemplate> addWhatIfReferences(final Map<WhatIfTemplate.WhatIfTemplateBuilder, Set<String>> whatIfTemplateBuilders) {
        Map<String, WhatIfTemplate> orderedWhatIfTemplates = new HashMap<>();

        int counter = 0;

        while (!whatIfTemplateBuilders.isEmpty()) {
            // A cycle, such as A referencing B while B references A, never empties, so after 100
            // rounds the remaining builders are logged and left unbuilt.
            if (++counter > 100) {
                whatIfTemplateBuilders.forEach((key, value) -> {
                    log.error("Config.Error: What-if template %s contains the following unresolved references and will not be created", key.getId());
                    value.forEach(i -> log.error("Reference:%s", i));
                });
                break;
            }

            //build the whatIfTemplates that have no what if references

            Iterator<WhatIfTemplate.WhatIfTemplateBuilder> firstIterator = whatIfTemplateBuilders.keySet().iterator();
            while (firstIterator.hasNext()) {
                WhatIfTemplate.WhatIfTemplateBuilder whatIfTemplateBuilder = firstIterator.next();
                if (whatIfTemplateBuilders.get(whatIfTemplateBuilder).isEmpty()) {
                    WhatIfTemplate whatIfTemplate = whatIfTemplateBuilder.build();
                    orderedWhatIfTemplates.put(whatIfTemplate.getId(), whatIfTemplate);
                    firstIterator.remove();
                }
            }

            Iterator<WhatIfTemplate.WhatIfTemplateBuilder> secondIterator = whatIfTemplateBuilders.keySet().iterator();
            while (secondIterator.hasNext()) {
                WhatIfTemplate.WhatIfTemplateBuilder whatIfTemplateBuilder = secondIterator.next();
                final Set<String> unOrderedSet = new HashSet<>();

                // Resolved references are attached now and dropped from the set, so each reference
                // is attached only once across rounds.
                for (String whatIfReferenceId : whatIfTemplateBuilders.get(whatIfTemplateBuilder)) {
                    if (orderedWhatIfTemplates.containsKey(whatIfReferenceId)) {
                        whatIfTemplateBuilder.addWhatIfTemplateReference(new WhatIfTemplateReference(orderedWhatIfTemplates.get(whatIfReferenceId)));
                    } else {
                        unOrderedSet.add(whatIfReferenceId);
                    }
                }

                if (unOrderedSet.isEmpty()) {
                    secondIterator.remove();

                    final WhatIfTemplate whatIfTemplate = whatIfTemplateBuilder.build();

                    // A second template with an id already built throws out of the resolver and
                    // stops the whole load.
                    WhatIfTemplate duplicate = orderedWhatIfTemplates.put(whatIfTemplate.getId(), whatIfTemplate);
                    if (duplicate != null) {
                        throw new RuntimeException("the template should be unique");
                    }
                } else {
                    // Replacing the value of an existing key is not a structural change to the
                    // HashMap passed from create, so this iteration can continue.
                    whatIfTemplateBuilders.put(whatIfTemplateBuilder, unOrderedSet);
                }
            }
        }

        return orderedWhatIfTemplates;
    }
}
