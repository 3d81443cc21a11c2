/*
 * Contract for an equation that is evaluated with getValue after its named input variables and
 * coefficients are set.
 */
package nl.ixvodex.fews.system.data.config.region.deprecated;

@SuppressWarnings({"UnusedDeclaration"})
@Deprecated
public interface DeprecatedEquation {

    double getValue();

    boolean setVariableValue(String name, double value);

    String[] getInputVariables();

    String[] getCoefficients();

    boolean setCoefficientValue(String name, double value);

}
