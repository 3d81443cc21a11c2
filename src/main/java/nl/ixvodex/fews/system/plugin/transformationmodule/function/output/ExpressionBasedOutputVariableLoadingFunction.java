package nl.ixvodex.fews.system.plugin.transformationmodule.function.output;

/**
 * Function whose output variables are the ones its expression names, instead of the configured
 * output variable list.
 */
public interface ExpressionBasedOutputVariableLoadingFunction
{
   /**
    * Resolves the output variable ids named in the expression from all defined variable ids.
    *
    * @throws Exception if the expression names an undefined variable.
    */
   void initializeOutputVariableIds(String[] allDefinedVariableIds) throws Exception;

   String[] getOutputIds();
}
