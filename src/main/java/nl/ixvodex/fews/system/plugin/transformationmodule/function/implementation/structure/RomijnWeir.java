/*
 * Computes discharge over a Romijn weir from upstream, downstream and crest levels, where the
 * crest is fixed at construction or passed as a third input. calculate returns 0 when the upstream
 * level is at or below the crest, and otherwise takes the free flow formula when the downstream
 * head is small enough, or the drowned path.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

/**
 * This class calculates the discharge for a Romijn weir
 * 
 *
 */


public class RomijnWeir implements Weir {
  private final String id;
  private final String name;
  private final float height;
  private final float width;
  private final float length;

  private final double fixedPart;

  public RomijnWeir(String id, String name, float width, float length) {
    this(id, name, width, length, Float.NaN);
  }

  public RomijnWeir(String id, String name, float width, float length, float height) {
    if (id == null)
      throw new IllegalArgumentException("id");
    this.id = id;
    this.name = name;
    this.height = height;
    this.width = width;
    this.length = length;
    
    this.fixedPart = 2.0 / 3.0 * width * Math.sqrt(2.0 / 3 * 9.80665);
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public float getHeight() {
    return height;
  }

  
  @Override
  public float getWidth() {
    return width;
  }

  @Override
  public boolean isFixedHeight() {
    return !Float.isNaN(height);
  }

  @Override
  public float calculate(float[] inputs) {
    if (inputs == null)
      throw new IllegalArgumentException("inputs");
    if (inputs.length < 2 || inputs.length > 3)
      throw new IllegalArgumentException("incorrect number of input values! Expected 2 or 3 but found " + inputs.length);
    if (!this.isFixedHeight() && inputs.length != 3)
      throw new IllegalArgumentException("incorrect number of input values! Expected 3" + " but found " + inputs.length);

    double upstreamLevel = inputs[0];
    double downstreamLevel = inputs[1];
    // The NaN test on height is the same condition isFixedHeight checks, so the third input is
    // used exactly when no fixed crest was given.
    double crestLevel = Float.isNaN(height) ? inputs[2] : height;
    if (upstreamLevel - crestLevel <= 0)
      return 0.0f;
    return (float) (this.isFreeFlow(upstreamLevel, downstreamLevel, crestLevel) ? this.calculateFreeFlow(upstreamLevel, crestLevel) : this.calculateDrownedFlow(upstreamLevel, downstreamLevel, crestLevel));
  }

  /** result is in [m3/s] **/
  private double calculateDrownedFlow(double upstreamLevel, double downstreamLevel, double crestLevel) {
    return Double.NaN;
  }

  /** result is in [m3/s] **/
  private double calculateFreeFlow(double upstreamLevel, double crestLevel) {
    double head = upstreamLevel - crestLevel;
    double headOverLength = head / length;
    
    // The polynomial is used only for head over length strictly between 0.08 and 0.78; outside
    // that range the result is NaN.
    if (headOverLength <= 0.08 || (headOverLength >= 0.78)) {
      return Double.NaN;
    }
    
    // Head 0.2 over length 1.0 gives 0.9564 + 0.2036 - 0.1412 + 0.0395 - 0.0037 ≈ 1.0546 as the
    // coefficient, which multiplies fixedPart times head to the 1.5 power.
    return fixedPart * (0.9564 + 1.018
          * headOverLength
          - 3.530
          * headOverLength * headOverLength
          + 4.936 * headOverLength
          * headOverLength * headOverLength
          - 2.302 * headOverLength
          * headOverLength * headOverLength
          * headOverLength) * head * Math.sqrt(head);
  }

  private boolean isFreeFlow(double upstreamLevel, double downstreamLevel, double crestLevel) {
    
    // Free flow holds while the downstream head above the crest is at most 30 percent of the
    // upstream head above it.
    return (downstreamLevel - crestLevel) / (upstreamLevel - crestLevel) <= 0.3;
  }
}
