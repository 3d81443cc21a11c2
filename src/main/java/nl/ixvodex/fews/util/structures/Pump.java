package nl.ixvodex.fews.util.structures;

/**
 * A pump's discharge is either a fixed capacity or a value read from a FloatLookupTable. Which one
 * applies is decided by the constructor used.
 */
public class Pump implements Structure
{

    /**
     * Constant pump capacity, no lookup.
     */
    public static final int CONSTANTLOOKUP = -1;

    /**
     * lookup based on the pump state.
     */
    public static final int STATELOOKUP = 0;

    /**
     * lookup based on the difference between upstream and downstream water level.
     */

    public static final int HEADLOOKUP = 1;

    /**
     * Lookup based on the difference between upstream and downstream water level and the pump state.
     */
    public static final int STATEHEADLOOKUP = 2;

    private final String id;
    private final String name;
    private final float capacity;
    private final FloatLookupTable capacityTable;
    /**
     * This field is not final because setLookupType may change it after construction.
     */
    private int lookupType;

    /**
     * Creates a pump with a function/lookup table of pump capacity against head difference & state
     * @param id id
     * @param name name
     * @param capacityTable pump capacity table
     * @param lookupType type of lookup ( we support STATELOOKUP, HEADLOOKUP or STATEHEADLOOKUP
     */
    public Pump(final String id, final String name, final FloatLookupTable capacityTable, final int lookupType)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("id");
        }
        if (capacityTable == null)
        {
            throw new IllegalArgumentException("capacityTable");
        }
        if (lookupType != STATELOOKUP && lookupType != HEADLOOKUP && lookupType != STATEHEADLOOKUP )
        {
            throw new IllegalArgumentException("lookupType must be of type : " + STATELOOKUP + ", " + HEADLOOKUP + " or " + STATEHEADLOOKUP);
        }
        this.id = id;
        this.name = name;
        this.capacityTable = capacityTable;
        // NaN marks the constant capacity as unused for a table-driven pump.
        this.capacity = Float.NaN;
        this.lookupType = lookupType;
    }


    /**
     * Creates a pump with a constant capacity
     * @param id id
     * @param name name
     * @param constantCapacity constantCapacity of the constant pump in m3/s
     */
    public Pump(final String id, final String name, final float constantCapacity)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("id");
        }
        if (Float.isNaN(constantCapacity))
        {
            throw new IllegalArgumentException("constanctCapacity == NaN");
        }
        this.id = id;
        this.name = name;
        this.capacity = constantCapacity;
        this.capacityTable = null; // lookup table is not used for a constant pump
        // Only this constructor sets CONSTANTLOOKUP. The other constructor and setLookupType
        // accept only the three table types.
        lookupType = CONSTANTLOOKUP; // constant lookup
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return name;
    }
    public int getLookupType()
    {
        return lookupType;
    }

    public void setLookupType(int lookupType)
    {
        // Only the three table types pass this check, so a pump can never be set back to
        // CONSTANTLOOKUP here.
        if (lookupType != STATELOOKUP && lookupType != HEADLOOKUP && lookupType != STATEHEADLOOKUP )
        {
            throw new IllegalArgumentException("lookupType must be of type : " + STATELOOKUP + ", " + HEADLOOKUP + " or " + STATEHEADLOOKUP);
        }
        this.lookupType = lookupType;
    }

    /**
     * Calculate the discharge in m3/s.
     * @param inputs inputs when STATELOOKUP : inputs[0] = on/off state, (CONSTANTLOOKUP ignores this). When HEADLOOKUP : inputs[0] =
     * upstream water leve, and inputs[1] = downstream water level, when STATEHEADLOOKUP inputs[0] = upstream water leve, and
     * inputs[1] = downstream water level, and inputs[2] = pump state
     * @return the discharge in m3/s
     */
    @Override
    public float calculate(final float[] inputs)
    {
        // These checks run before the constant branch. A constant pump therefore still needs a
        // non-empty array, even though it ignores the values.
        if (inputs == null || inputs.length == 0)
        {
            throw new IllegalArgumentException("input not valid: null or length == 0");
        }

        // Each table type needs an exact number of inputs. Extra values are rejected, not ignored.
        if (lookupType == STATELOOKUP && inputs.length != 1)
        {
            throw new IllegalArgumentException("state lookup requires 1 input value: pump-state");
        }

        if (lookupType == HEADLOOKUP && inputs.length != 2)
        {
            throw new IllegalArgumentException("head lookup requires 2 input values: Upstream level, Downstream level");
        }
        if (lookupType == STATEHEADLOOKUP && inputs.length != 3)
        {
            throw new IllegalArgumentException("state and head lookup requires 3 input values: upstream level, downstream level, pump-state");
        }

        if (lookupType == CONSTANTLOOKUP)
        {
            // The capacity is a float widened to double, so casting back loses nothing.
            return (float) calculateConstant();
        }


        return (float) calculateLookup(inputs);
    }

    private double calculateLookup(float[] inputs)
    {
        double dh;
        switch (lookupType)
        {
            case STATELOOKUP:
                return (capacityTable.lookup(new float[]{inputs[0]}));
            case HEADLOOKUP:
                // The key is downstream minus upstream. For upstream 1.2 and downstream 3.0, dh is
                // 1.8.
                dh = inputs[1] - inputs[0];
                return (capacityTable.lookup(new float[]{(float) dh}));
            case STATEHEADLOOKUP:
                dh = inputs[1] - inputs[0];
                // The two-dimensional key order is head difference first, then pump state.
                return (capacityTable.lookup(new float[]{(float) dh, inputs[2]}));
            // This branch is not reached through calculate, because CONSTANTLOOKUP returns earlier
            // and the other values are limited to the three table types.
            default:
                return Double.NaN;
        }
    }

    private double calculateConstant()
    {
        // the inputs are ignored, a constant pump always returns its capacity
        return capacity;
    }
}
