/*
 * Holds the ordered decisions configured for one barrier and picks the first one that holds.
 * evaluateTree finds the barrier by id across several Barriers sets. evaluateDecisionTree then
 * tries each decision in configuration order and stores the id of the first match in
 * evaluatedDecisionId. getEvaluatedDecision and getEvaluateTreeDecisionId read that stored result,
 * so they reflect only the most recent evaluateTree call. createFromCastor builds the decisions,
 * drops duplicates and failures, and keeps the rest in a LinkedHashMap, so map order is evaluation
 * order.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.decision;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.DecisionComplexType;
import nl.ixvodex.fews.castor.DecisionTreeComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.decisionmodule.barrier.Barrier;
import nl.ixvodex.fews.system.plugin.decisionmodule.barrier.Barriers;
import nl.ixvodex.fews.system.plugin.decisionmodule.rules.DecisionModuleRules;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Decision a list of decisions for a certain barrier
 */
public class DecisionTree {
    private static final Logger log = LogManager.getLogger();
    private final Map<String, Decision> map;

    private final String barrierId;
    /**
     * Written only by evaluateTree. It is null before the first call, after a missing barrier, or
     * when no decision matched.
     */
    private String evaluatedDecisionId = null;

    static DecisionTree createFromCastor(DecisionTreeComplexType o, ConfigFile configFile, DecisionModuleRules decisionModuleRules) {
        Decision[] decisions = new Decision[o.getDecisionCount()];
        Map<String, Decision> map = new HashMap<String, Decision>(decisions.length);
        String barrierId = o.getBarrierId();
        int n = 0;
        int decisionCount = o.getDecisionCount();
        for (int i = 0; i < decisionCount; i++) {
            DecisionComplexType decisionComplexType = o.getDecision(i);
            try {
                Decision decision = Decision.createFromCastor(decisionComplexType, configFile, decisionModuleRules);
                Decision previousDecision = map.put(decision.getId(), decision);
                // On a duplicate decision id, the first decision stays in both the map and the
                // array, and the later one is only logged.
                if (previousDecision != null) {
                    log.error("Config.Error: duplicate decision id %s%n%s", decision.getId(), configFile);
                    map.put(previousDecision.getId(), previousDecision);
                } else {
                    decisions[n++] = decision;
                }
            } catch (Exception e) {
                // A decision that cannot be built is left out after logging. The tree is still
                // created from the others, possibly with no decisions at all.
                log.error("Config.Error: decision id %s %s%n%s", decisionComplexType.getId(), e, configFile);
            }
        }
        return new DecisionTree(barrierId, ObjectArrayUtils.resize(decisions, n));
    }

    public DecisionTree(String barrierId, Decision[] decisionTree) {
        if (barrierId == null)
            throw new IllegalArgumentException("parameter 'barrierId' is null");
        if (decisionTree == null)
            throw new NullPointerException("argument decisionTree is null");
        this.barrierId = barrierId;
        map = new LinkedHashMap<>(decisionTree.length);
        for (int i = 0; i < decisionTree.length; i++) {
            Decision decision = decisionTree[i];
            map.put(decision.getId(), decision);
        }
    }

    public String getBarrierId() {
        return barrierId;
    }

    public boolean evaluateTree(Barriers[] barriers, Period evaluationPeriod) throws WorkflowPluginException {
        Barrier barrier = null;
        // Barriers sets are searched in array order and null sets are skipped. The first set
        // holding the barrier id wins, so an earlier set shadows a later one that has the same id.
        for (Barriers b : barriers) {
            if (b != null) {
                barrier = b.get(getBarrierId());
                if (barrier != null)
                    break;
            }
        }
        if (barrier == null) {
            String message = "DecisionTree: Problem during evaluation of decisionTree, barrier with id " +
                    getBarrierId() + " does not exist.";
            log.error(message);
            // Cleared so callers don't read the result of an earlier evaluation.
            evaluatedDecisionId = null;
            return false;
        }

        // If evaluateDecisionTree throws, this assignment is skipped and evaluatedDecisionId keeps
        // its earlier value.
        evaluatedDecisionId = evaluateDecisionTree(barrier, evaluationPeriod);
        return evaluatedDecisionId != null;
    }

    private String evaluateDecisionTree(Barrier barrier, Period evaluationPeriod) throws WorkflowPluginException {
        // loop over all decisions in a decisionTree and return the first which meets the decision rule
        for (Map.Entry<String, Decision> decisionEntry : map.entrySet()) {
            String decisionId = decisionEntry.getKey();
            Decision decision = decisionEntry.getValue();
            // The period is set on each decision just before it is tested. Decisions after the
            // first match are not updated and keep whatever period they had.
            decision.setEvaluationPeriod(evaluationPeriod);
            try {
                if (decision.evaluate(barrier)) {
                    return decisionId;
                }
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug(String.format("DecisionTree: Problem occurred during evaluation of decisionTree id %s %s%n",
                            decisionId, ExceptionUtils.getMessage(e)), e);
                }
                // Any failure stops the search and is rethrown wrapped, instead of moving on to
                // the next decision.
                throw new WorkflowPluginException(e);
            }
        }
        // No decision matched, so evaluateTree stores null and returns false.
        return null;
    }

    public Decision getEvaluatedDecision() {
        if (this.evaluatedDecisionId == null)
            return null;
        else
            return map.get(this.evaluatedDecisionId);
    }

    public String getEvaluateTreeDecisionId() {
        return this.evaluatedDecisionId;
    }

    public Decision getFirstDecision() {
        // Takes the first decision in configuration order. On a tree with no decisions, next()
        // throws NoSuchElementException.
        String firstKey = map.keySet().iterator().next();
        return map.get(firstKey);
    }
}
