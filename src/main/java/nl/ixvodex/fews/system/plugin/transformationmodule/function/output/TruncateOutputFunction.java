package nl.ixvodex.fews.system.plugin.transformationmodule.function.output;

/**
 * Function whose output values are clamped to a minimum and a maximum; a limit of -999.99 is not
 * applied.
 */
public interface TruncateOutputFunction
{
   float getMinValue();

   float getMaxValue();
}
