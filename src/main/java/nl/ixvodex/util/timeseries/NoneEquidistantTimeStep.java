package nl.ixvodex.util.timeseries;

/**
 * The nonequidistant time step under its PI name; it behaves as, and equals, IrregularTimeStep.
 */
public final class NoneEquidistantTimeStep extends IrregularTimeStep {
    public static final NoneEquidistantTimeStep INSTANCE = new NoneEquidistantTimeStep();

    private NoneEquidistantTimeStep() {
    }
}
