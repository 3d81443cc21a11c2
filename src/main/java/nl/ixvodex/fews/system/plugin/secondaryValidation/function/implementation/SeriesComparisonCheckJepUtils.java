/*
 * Turns a check's configured expression into a parsed JEP comparison and then lists the series
 * variables it uses. createJepParameters finds each @id@ marker, looks the id up in the region's
 * attribute definitions, strips every '@', and parses the rest through initJepNode, which rejects
 * any tree whose root is not a comparison or logical operator. getVariableIdsFromNode later walks
 * that tree with collectVariables and drops the attribute ids, leaving the other names.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;
import java.util.regex.Pattern;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.libx.jep.JepPlus;

import org.nfunk.jep.ASTFunNode;
import org.nfunk.jep.ASTVarNode;
import org.nfunk.jep.Node;
import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Comparative;
import org.nfunk.jep.function.Logical;

/**
 * Overzichtsklasse voor methodes ten behoeve van het voorbereiden van de JEP expressies.
 */
final class SeriesComparisonCheckJepUtils {
    private static final Pattern COMPILE = Pattern.compile("@");

    /**
     * Undeclared names are allowed so that ids parse without being registered first; assignment is
     * refused and implicit multiplication such as 2x is accepted.
     */
    private static JepPlus createJepInstance() {
        final JepPlus jepPlus = new JepPlus();
        jepPlus.addStandardConstants();
        jepPlus.addStandardFunctions();
        jepPlus.setAllowAssignment(false);
        jepPlus.setAllowUndeclared(true);
        jepPlus.setImplicitMul(true);
        jepPlus.setTraverse(false);
        return jepPlus;
    }

    /**
     * Depth-first: children are visited before the node itself, and a null node adds nothing.
     * Whether duplicates are kept depends on the collection passed in.
     */
    public static void collectVariables(Collection<String> ids, Node node) {
        if (node != null) {
            int n = node.jjtGetNumChildren();
            for (int i = 0; i < n; i++) collectVariables(ids, node.jjtGetChild(i));
            if (node instanceof ASTVarNode) ids.add(((ASTVarNode) node).getName());
        }
    }

    /**
     * Example: 'a > b' and 'a > 1 && b < 2' pass, while 'a + b' or a lone variable fail because
     * the root is not a Comparative or Logical operator.
     */
    public static boolean isComparison(final Node node) {
        if (!(node instanceof ASTFunNode)) return false;
        ASTFunNode n = (ASTFunNode) node;
        return n.isOperator() && (n.getPFMC() instanceof Comparative || n.getPFMC() instanceof Logical);
    }

    private static Node initJepNode(final JepPlus jepPlus, final String expression, final String checkName) throws WorkflowPluginException {
        final String jepExpression = jepPlus.preprocessXmlOperators(expression);
        final Node jepNode;
        try {
            jepNode = jepPlus.parse(jepExpression);
        } catch (ParseException exception) {
            throw new WorkflowPluginException("Cannot process expression '" + jepExpression + "' for " + checkName, exception);
        }
        if (!SeriesComparisonCheckJepUtils.isComparison(jepNode))
            throw new WorkflowPluginException("Expression is not a comparison in " + checkName);
        return jepNode;
    }

    static String[] getVariableIdsFromNode(SeriesComparisonCheckJepParameters parameter) throws WorkflowPluginException {
        // The TreeSet drops duplicates and keeps the ids in natural String order, which is the
        // order of the returned array.
        final TreeSet<String> ids = new TreeSet<String>();
        SeriesComparisonCheckJepUtils.collectVariables(ids, parameter.getNode());
        if (ids.isEmpty())
            throw new WorkflowPluginException("No variables found in expression '" + parameter.getExpression() + "' for comparison " + parameter.getCheckName());
        // Attribute ids are removed only after the empty check, so an expression that names only
        // attributes passes and yields an empty array.
        for (int i = 0; i < parameter.getAttributeCount();  i++) {
            ids.remove(parameter.getDefinedAttribute(i).getId());
        }
        return ids.toArray(new String[ids.size()]);
    }

    static SeriesComparisonCheckJepParameters createJepParameters(final SecondaryValidationLoggerInfo secondaryValidationLoggerInfo, final TaskRunDescriptor scenarioDescriptor) throws WorkflowPluginException {
        final JepPlus jepPlus = SeriesComparisonCheckJepUtils.createJepInstance();
        final String checkName = secondaryValidationLoggerInfo.getCheckName();
        final String expression = secondaryValidationLoggerInfo.getExpression();
        ArrayList<AttributeDef> list = new ArrayList<AttributeDef>();
        // attributen staan in de expressie als @id@
        int j;
        // Each pass takes one @...@ pair and starts the next search after the closing '@'.
        // Example: in 'x > @lim@', i is 4 and j is 8, '@lim' becomes the id 'lim', and the search
        // from 9 finds nothing more. An unpaired '@' throws below.
        for(int i = expression.indexOf('@', 0); i!= -1; i = expression.indexOf('@', j+1)) {
            j = expression.indexOf('@', i+1);
            if (j == -1)
                throw new WorkflowPluginException("Missing closing '@' in expression '" + expression + "' for " + checkName);
            String s = expression.substring(i, j);
            String s1 = s.substring(1, s.length());
            list.add(scenarioDescriptor.getRunTime().getRegionConfig().getAttributeDefs().get(s1 ));
        }
        // Removing every '@' leaves the attribute ids as plain variable names, so 'x > @lim@'
        // becomes 'x > lim'.
        final String jepExpression = COMPILE.matcher(expression).replaceAll("");
        final Node jepNode = SeriesComparisonCheckJepUtils.initJepNode(jepPlus, jepExpression, checkName);
        return new SeriesComparisonCheckJepParameters(jepPlus, jepNode, jepExpression, checkName, list );
    }

    private SeriesComparisonCheckJepUtils() {
    }
}
