package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Define the way the ensemble member of the input data needs to be handled.
 *
 */

public interface InputDataLoadingEnsembleMatchingTypeProvider {
    
    /**
     * This selects how ensemble members of the input must match.
     */
    enum Type {
        /**
         * The ensemble member should match exactly, this only works if matching ensemble member is for all locations
         */
        EXACT_MATCH,
        /**
         * All ensemble members should match
         */
        ALL;
    }

    /**
     * default type is EXACT_MATCH
     *
     * @return the input data loading ensemble matching type
     */
    default Type getInputDataLoadingEnsembleMatchingType(){
        // Exact member matching applies unless an implementor overrides this method.
        return Type.EXACT_MATCH;
    }
}
