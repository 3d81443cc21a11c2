/*
 * Variable ids that InputSelectorFactory resolves into the selector's input sets.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider;

public interface ExpressionBasedInputVariableLoadingSecondaryValidation {
    String[] getExpressionVariableIds();
}
