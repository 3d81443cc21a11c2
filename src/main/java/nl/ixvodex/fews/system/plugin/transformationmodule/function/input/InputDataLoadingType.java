package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * This interface must be used for transformation modules that
 * 1. Do not load input data themselves. (some functions load there input data themselves
 *    with the help of task run properties. These functions should not implement this interface)
 * 2. Load input data from the database
 */
public interface InputDataLoadingType {

    /**
     * The loading strategy the transformation module uses to fetch this function's input from the
     * database.
     */
    public enum Type {LOCATIONSET, EXPRESSION_BASED, ENSEMBLE, LOCATION, CHILDRENLOCATION}

    /**
     * The function returns the input data loading type
     */
    public Type getInputDataLoadingType();

}
