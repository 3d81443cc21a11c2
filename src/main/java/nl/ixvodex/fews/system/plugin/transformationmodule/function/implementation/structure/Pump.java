package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

/**
 * This object calculates the capacity of a pump.
 * 
 */
public class Pump implements Structure {
  /**
   * CONSTANTLOOKUP is set only by the constant-capacity constructor. The table constructor and
   * setLookupType both reject it.
   */
  public static final int CONSTANTLOOKUP = -1;
  public static final int STATELOOKUP = 0;
  public static final int HEADLOOKUP = 1;
  public static final int STATEHEADLOOKUP = 2;

  private final String id;
  private final String name;

  private final float capacity; // constant capacity
  private final FloatLookupTable capacityTable; // capacitytable
  private int lookupType;

  /**
   * creates a new lookuptable based pump
   * 
   * @param <id> Id of the pump
   * @param pump capacity table (x-> pump state. x-> upstream level , y-> pump state, x-> upstream level, y-> downstream level, y-> pump state)
   * @param lookuptype pump state lookup or combined upstream downstream head lookup or mixed pump state head lookup
   */
  public Pump(String id, String name, FloatLookupTable capacityTable, int lookupType) {
    // A table-based pump needs a non-null id and table, and lookupType must be 0, 1 or 2.
    if (id == null)
      throw new IllegalArgumentException("id");
    if (capacityTable == null)
      throw new IllegalArgumentException("capacityTable");
    if (lookupType != STATELOOKUP && lookupType != HEADLOOKUP && lookupType != STATEHEADLOOKUP)
      throw new IllegalArgumentException("lookupType must be of type : 0, 1 or 2");

    this.id = id;
    this.name = name;
    this.capacityTable = capacityTable;
    // For table pumps capacity stays NaN. It is read only when lookupType is CONSTANTLOOKUP.
    this.capacity = Float.NaN;
    this.lookupType = lookupType;
  }

  /**
   * creates a new constant based pump
   * 
   * @param <id> Id of the pump
   * @param constanctCapacity : constant pump capacity (desired discharge)
   */
  public Pump(String id, String name, float constanctCapacity) {
    if (id == null)
      throw new IllegalArgumentException("id");
    // NaN is refused here because a NaN capacity marks a table-based pump.
    if (Float.isNaN(constanctCapacity))
      throw new IllegalArgumentException("constanctCapacity == NaN");
    this.id = id;
    this.name = name;
    this.capacity = constanctCapacity;
    this.capacityTable = null;
    this.lookupType = CONSTANTLOOKUP;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * Only table lookup types are accepted, so this cannot switch a pump to constant capacity.
   */
  public void setLookupType(int lookupType) {
    if (lookupType != STATELOOKUP && lookupType != HEADLOOKUP && lookupType != STATEHEADLOOKUP)
      throw new IllegalArgumentException("lookupType must be of type : 0, 1 or 2");
    this.lookupType = lookupType;
  }

  /**
   * Calculates the pump desired capacity (if present) / pump current discharge (if pump state is present). If a pump state is known (a combination of 1/0),
   * The desired capacity will be looked up.
   * 
   * @param input : An array of float containing a combination of:
   *          [upstream level, downstream level, pump state] with 1, 2 or 3 parameters depending on the lookup type.
   *          Example: 0.75f,8.45f,0.0f
   *          [capacity]
   *          Example: 7.4f
   * @return : the discharge
   */
  @Override
  public float calculate(float[] inputs) {
    // A constant pump still needs a non-empty array, even though its values are ignored.
    if (inputs == null || inputs.length == 0)
      throw new IllegalArgumentException("input not valid: null or length == 0");

    if (lookupType == STATELOOKUP) {
      if (inputs.length != 1)
        throw new IllegalArgumentException("state lookup requires 1 input value: pump-state");
    } else if (lookupType == HEADLOOKUP) {
      if (inputs.length != 2)
        throw new IllegalArgumentException("head lookup requires 2 input values: Upstream level, Downstream level");
    } else if (lookupType == STATEHEADLOOKUP) {
      if (inputs.length != 3)
        throw new IllegalArgumentException("state and head lookup requires 3 input values: upstream level, downstream level, pump-state");
    } else if (lookupType == CONSTANTLOOKUP) {
      // ok, always 'capacity'
      return (float) calculateConstant();
    }

    return (float) calculateLookup(inputs);
  }

  /**
   * This is reached only for the three table types. The double result is narrowed to float by
   * calculate.
   */
  private double calculateLookup(float[] inputs) {
    switch (lookupType) {
    case STATELOOKUP:
      return capacityTable.lookup(new float[] { inputs[0] });

    case HEADLOOKUP:
      // supplied table is 1D with dh = x[1] - x[0]
      double head = inputs[1] - inputs[0];
      // The head is inputs[1] - inputs[0]. For example, {0.75, 8.45} gives a head of 7.7.
      return capacityTable.lookup(new float[] { (float) head });

    case STATEHEADLOOKUP:
      // supplied table is 2D: f(x[1] - x[0], x[2])
      head = inputs[1] - inputs[0];
      // The second table key is the pump state, taken from inputs[2].
      return capacityTable.lookup(new float[] { (float) head, inputs[2] });
    }

    // what happened here??
    return Double.NaN;
  }

  private double calculateConstant() {
    return capacity;

  }
}
