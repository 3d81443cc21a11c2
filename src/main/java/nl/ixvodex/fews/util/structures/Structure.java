package nl.ixvodex.fews.util.structures;

/**
 * This is the common contract for pumps and weirs. Pump lays out its inputs differently; see
 * Pump.calculate.
 */
public interface Structure
{
    /**
     * Calculate the discharge in m3/s.
     *
     * @param inputs depending on the weir an array with input values: value[0] -> h(1), value[1] -> h(2), value[2] the height
     *               of the weir, which may be omitted if the height of the weir is specified
     * @return the discharge in m3/s
     */
    public float calculate(final float[] inputs);

    public String getId();

    /**
     * Return name
     */
    public String getName();
}
