/*
 * Bundles a parsed comparison for a series comparison check: the configured JEP parser, the root
 * of its expression tree, the expression text with its '@' markers removed, the check name and the
 * attribute definitions named in that expression. SeriesComparisonCheckJepUtils builds it and
 * reads it back to find the series variables.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.libx.jep.JepPlus;

import org.nfunk.jep.Node;

/**
 * Object met gegevens voor het uitvoeren van de vergelijkingscontrole
 */
final class SeriesComparisonCheckJepParameters {
    private final JepPlus jepPlus;
    private final Node node;
    private final String expression;
    private final String checkName;
    private ArrayList<AttributeDef> list;

    public String toString() {
        return "checkName=" + checkName + ",expression=" + expression;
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

    public int getAttributeCount() {
        return list.size();
    }

    public AttributeDef getDefinedAttribute(int index) {
        return  list.get(index);
    }

    SeriesComparisonCheckJepParameters(final JepPlus jepPlus, final Node node, final String expression, final String checkName, ArrayList<AttributeDef> list) {
        this.jepPlus = jepPlus;
        this.node = node;
        this.expression =expression;
        this.checkName = checkName;
        this.list = list;
    }

}
