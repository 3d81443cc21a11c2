package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Indicate whether the dimension of a given input is time and enable truncating gaps at the start of the output.
 * <p/>
 *
 */

public interface TruncateGapAtStartOutputFunction {

    /**
     * Return the new start time in this run in the case of a gap at the start equal to the time in milliseconds
     *
     * @return the start time in the case of a gap at the start equal to the time in milliseconds
     */
    long getNewStartTime();
}
