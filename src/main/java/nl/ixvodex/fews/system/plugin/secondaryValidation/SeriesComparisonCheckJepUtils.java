package nl.ixvodex.fews.system.plugin.secondaryValidation;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SecondaryValidationLoggerInfo;

import java.util.Collection;
import java.util.TreeSet;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.nfunk.jep.ASTFunNode;
import org.nfunk.jep.ASTVarNode;
import org.nfunk.jep.Node;
import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Comparative;
import org.nfunk.jep.function.Logical;

final class SeriesComparisonCheckJepUtils {
    /**
     * Each check gets its own parser: assignments are rejected, and undeclared names are accepted
     * so that series variable ids parse without being declared first.
     */
    private static JepPlus createJepInstance() {
        JepPlus jepPlus = new JepPlus();
        jepPlus.addStandardConstants();
        jepPlus.addStandardFunctions();
        jepPlus.setAllowAssignment(false);

        jepPlus.setAllowUndeclared(true);
        jepPlus.setImplicitMul(true);
        jepPlus.setTraverse(false);
        return jepPlus;
    }

    /**
     * Collect all variables for a node recursively
     *
     * @param variableIds variable Id's found in nodes
     * @param node        node to check
     */
    private static void collectVariables(Collection<String> variableIds, Node node) {
        // A null node adds nothing. Children are visited before the node itself, and the
        // collection decides whether repeated names are kept.
        if (node != null) {
            // check if any children have variables.
            int n = node.jjtGetNumChildren();
            for (int i = 0; i < n; i++) {
                collectVariables(variableIds, node.jjtGetChild(i));
            }
            // if this node is a variable, add it
            if (node instanceof ASTVarNode) {
                String variableId = ((ASTVarNode) node).getName();
                variableIds.add(variableId);
            }
        }
    }

    /**
     * Check if a node is a comparative node: this is a node that compares left and right hand side, and returns
     * true/false.
     *
     * @param node node to check
     * @return true if node is a comparison
     */
    private static boolean isComparison(Node node) {
        // Only the root node is tested, so the expression as a whole must end in a comparative or
        // logical operator; an operand of that operator may be any expression.
        if (node instanceof ASTFunNode) {
            return ((ASTFunNode) node).isOperator() &&
                (((ASTFunNode) node).getPFMC() instanceof Comparative || ((ASTFunNode) node).getPFMC() instanceof Logical);
        }
        return false;
    }

    /**
     * A value is usable only when it is neither unreliable nor missing.
     */
    static boolean hasComparableData(TimeSeriesArray timeSeriesArray, int indexOfTime) {
        return !timeSeriesArray.isValueUnreliable(indexOfTime) && !timeSeriesArray.isMissingValue(indexOfTime);
    }

    private static Node initJepNode(JepPlus jepPlus,
                                    String expression,
                                    String checkName) throws WorkflowPluginException {
        Node node = null;
        // The operator rewrite must run before parse, and error messages show the rewritten text.
        expression = jepPlus.preprocessXmlOperators(expression);

        try {
            node = jepPlus.parse(expression);
        } catch (ParseException e) {
            throw new WorkflowPluginException("Cannot process expression '" + expression + "' for " + checkName);
        }

        if (!isComparison(node)) {
            throw new WorkflowPluginException("Expression is not a comparison in " + checkName);
        }
        return node;
    }

    /**
     * Collects all variable Ids from the node, together with the validating variable Ids.
     *
     * @return the set/collection of unique jepVariableIds in this jepExpression
     * @throws nl.ixvodex.fews.system.plugin.WorkflowPluginException
     */
    static String[] getVariableIdsFromNode(SeriesComparisonCheckJepParameters jepParameters,
                                           SecondaryValidationLoggerInfo loggerInfo, String[] validatingVariableIds) throws WorkflowPluginException {
        String checkName = loggerInfo.getCheckName();

        // Use treeset so ordering is maintained.
        TreeSet<String> variableIdSet = new TreeSet<String>();

        // The TreeSet drops duplicates and sorts ids by name. For example, expression ids {b, a}
        // with validating ids [c, a] give [a, b, c].
        collectVariables(variableIdSet, jepParameters.getNode());

        // An expression without variables is rejected before the validating ids are looked at.
        if (variableIdSet.size() == 0)
            throw new WorkflowPluginException(
                    "No variables found in expression '" + jepParameters.getExpression() +
                            "' for comparison " + jepParameters.getCheckName());

        if (validatingVariableIds.length == 0)
            throw new WorkflowPluginException("No validatingVariableIds found in " + checkName);

        for (int i = 0; i < validatingVariableIds.length; i++) {
            if (!variableIdSet.contains(validatingVariableIds[i]))
                variableIdSet.add(validatingVariableIds[i]);

        }

        return variableIdSet.toArray(new String[variableIdSet.size()]);
    }

    static SeriesComparisonCheckJepParameters createJepParameters(SecondaryValidationLoggerInfo loggerInfo) throws WorkflowPluginException {
        // A new parser is built on every call, so no state is shared between checks.
        JepPlus jepPlus = createJepInstance();
        String checkName = loggerInfo.getCheckName();
        String expression = loggerInfo.getExpression();

        Node node = initJepNode(jepPlus, expression, checkName);

        return new SeriesComparisonCheckJepParameters(jepPlus, node, expression, checkName);
    }

    // Prevent construction of this utility class
    private SeriesComparisonCheckJepUtils() {
    }

}
