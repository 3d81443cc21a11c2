/*
 * Holds one DecisionTree per barrier id, in configuration order. createFromCastor builds a tree
 * from each configured decisionTree element and rejects a second tree for a barrier id already
 * seen. It passes the accepted trees to the constructor, which indexes them by barrier id for get.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.decision;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.DecisionModuleComplexType;
import nl.ixvodex.fews.castor.DecisionTreeComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.plugin.decisionmodule.rules.DecisionModuleRules;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DecisionTrees {
    private static final Logger log = LogManager.getLogger();

    public static DecisionTrees createFromCastor(DecisionModuleComplexType o,
                                                 ConfigFile configFile,
                                                 DecisionModuleRules decisionModuleRules) {
        DecisionTree[] decisionTrees = new DecisionTree[o.getDecisionTreeCount()];
        Map<String, DecisionTree> map = new HashMap<String, DecisionTree>(decisionTrees.length);
        int n = 0;
        int decisionTreeCount = o.getDecisionTreeCount();
        for (int i = 0; i < decisionTreeCount; i++) {
            DecisionTreeComplexType decisionTreeComplexType = o.getDecisionTree(i);
            try {
                DecisionTree decisionTree = DecisionTree.createFromCastor(decisionTreeComplexType, configFile, decisionModuleRules);
                // Trees are keyed by barrier id, so two trees for the same barrier clash. The
                // first is restored and kept, and the later one is only logged and left out of the
                // array.
                DecisionTree previousDecisionTree = map.put(decisionTree.getBarrierId(), decisionTree);
                if (previousDecisionTree != null) {
                    log.error("Config.Error: duplicate barrier id "  + decisionTree.getBarrierId() + "\n" + configFile);
                    map.put(previousDecisionTree.getBarrierId(), previousDecisionTree);
                } else {
                    decisionTrees[n++] = decisionTree;
                }
            } catch (Exception e) {
                // A tree that fails to build is logged and skipped. One example is a tree with no
                // barrierId, which the DecisionTree constructor rejects.
                log.error("Config.Error: barrier id %s %s\n%s", decisionTreeComplexType.getBarrierId(), e, configFile);
            }
        }
        // Resized to the n accepted trees so the constructor sees no null slots.
        return new DecisionTrees(ObjectArrayUtils.resize(decisionTrees, n));
    }

    private final Map<String, DecisionTree> map;

    public DecisionTrees(DecisionTree[] decisionTrees) {
        if (decisionTrees == null)
            throw new NullPointerException("argument decisionTrees missing");

        map = new LinkedHashMap<>(decisionTrees.length);
        for (int i = 0; i < decisionTrees.length; i++) {
            DecisionTree decisionTree = decisionTrees[i];
            // Keys come from each tree's barrierId, so the lookup in get is by barrier, matching
            // DecisionTree.evaluateTree's own barrier id.
            map.put(decisionTree.getBarrierId(), decisionTree);
        }
    }

    public DecisionTree get(String barrierId) {
        // A null barrier id is rejected outright, while an id with no configured tree returns
        // null.
        if (barrierId == null)
            throw new NullPointerException("argument id");
        return map.get(barrierId);
    }
}
