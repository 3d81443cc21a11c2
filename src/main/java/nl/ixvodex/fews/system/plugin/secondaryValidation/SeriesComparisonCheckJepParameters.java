/*
 * Immutable holder that keeps a JepPlus parser, a parsed expression Node, the expression text and
 * a check name together for a series comparison check. It has no behaviour beyond its getters, and
 * toString reports only the check name and expression text.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.libx.jep.JepPlus;

import org.nfunk.jep.Node;

final class SeriesComparisonCheckJepParameters {
    private final JepPlus jepPlus;
    private final Node node;
    private final String expression;
    private final String checkName;

    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder();
        s.append("checkName=").append(checkName);
        s.append(",expression=").append(expression);
        return s.toString();
    }

    public JepPlus getJepPlus() {
        return jepPlus;
    }

    public Node getNode() {
        return node;
    }

    public String getExpression() {
        return expression;
    }

    public String getCheckName() {
        return checkName;
    }

    /**
     * All four values are stored as given, with no checks for null.
     */
    public SeriesComparisonCheckJepParameters(JepPlus jepPlus, Node node, String expression, String checkName) {
        this.jepPlus = jepPlus;
        this.node = node;
        this.expression = expression;
        this.checkName = checkName;
    }
}
