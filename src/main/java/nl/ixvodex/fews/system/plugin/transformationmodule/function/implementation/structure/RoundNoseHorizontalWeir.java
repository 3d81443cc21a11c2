/*
 * Computes discharge over a round-nose horizontal weir from upstream, downstream and crest levels,
 * where the crest is fixed at construction or passed as a third input. calculate returns 0 when
 * the upstream level is at or below the crest, and otherwise picks the free flow formula or the
 * drowned path from a submergence limit that depends on head over crest.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

/**
 * This class calculates the discharge for a round-nose-horizontal weir
 * 
 *
 */

public class RoundNoseHorizontalWeir implements Weir {
  private final String id;
  private final String name;
  private final float height;
  private final float width;
  private final float length;
  private final double fixedPart;


  public RoundNoseHorizontalWeir(String id, String name, float width, float length) {
    this(id, name, width, length, Float.NaN);
  }

  public RoundNoseHorizontalWeir(String id, String name, float width, float length, float height) {
    if (id == null)
      throw new IllegalArgumentException("id");

    this.id = id;
    this.name = name;
    this.height = height;
    this.width = width;
    this.length = length;

    // The basic width factor is reduced by 1 - 0.0006 times length over width; length 1 and width
    // 2 give a factor of 0.9997.
    this.fixedPart = 2.0 / 3.0 * width * Math.sqrt(2.0 / 3.0 * 9.80665) * (1.0 - 0.0006 * length / width);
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
    // The head-dependent correction is raised to the 1.5 power: length 1 and head 0.2 give 0.985,
    // so about 0.9776 multiplies the result.
    double correction = (1.0 - 0.003 * length / head);
    return fixedPart * correction * Math.sqrt(correction) * head * Math.sqrt(head);

  }

  private boolean isFreeFlow(double upstreamLevel, double downstreamLevel, double crestLevel) {

    // The submergence limit is 0.855 + 0.07 ln(H/P) below a ratio of 2 and 0.869 + 0.049 ln(H/P)
    // from 2 on; at a ratio of 1 the log is 0, so the limit is 0.855.
    double headOverCrest = (upstreamLevel - crestLevel) / crestLevel;
    if (headOverCrest < 2) {
      return (downstreamLevel - crestLevel) / (upstreamLevel - crestLevel) <= (0.855 + 0.07 * Math.log(headOverCrest));
    }
    return (downstreamLevel - crestLevel) / (upstreamLevel - crestLevel) <= (0.869 + 0.049 * Math.log(headOverCrest));
  }
}
