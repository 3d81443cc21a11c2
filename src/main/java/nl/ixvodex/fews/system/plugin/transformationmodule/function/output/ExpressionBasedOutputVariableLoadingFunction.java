package nl.ixvodex.fews.system.plugin.transformationmodule.function.output;

/**
 * Function whose output variables are the ones its expression names, instead of the configured
 * output variable list.
 */
public interface ExpressionBasedOutputVariableLoadingFunction
{
   String[] getOutputIds();
}
