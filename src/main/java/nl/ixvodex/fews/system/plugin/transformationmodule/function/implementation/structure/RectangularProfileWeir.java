/*
 * Computes discharge over a rectangular profile weir from upstream level, downstream level and
 * crest level, where the crest is either fixed at construction or passed as a third input.
 * calculate returns 0 when the upstream level is at or below the crest, and otherwise uses
 * isFreeFlow to choose between the free flow formula and the drowned path.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

/**
 * This class calculates the capacity for a weir
 * 
 *
 */
public class RectangularProfileWeir implements Weir {
  private final String id;
  private final String name;
  private final float height;
  private final float width;
  private final float length;

  private final double fixedPart;

  public RectangularProfileWeir(String id, String name, float width, float length) {
    this(id, name, width, length, Float.NaN);
  }

  public RectangularProfileWeir(String id, String name, float width, float length, float height) {
    if (id == null)
      throw new IllegalArgumentException("id");
    this.id = id;
    this.name = name;
    this.height = height;
    this.width = width;
    this.length = length;
    // Width factor shared by every free flow result: 2/3 times width times the square root of 2/3
    // g, with g = 9.80665.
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
    // Without a fixed crest the third input supplies it; with a fixed crest a third input is
    // accepted but ignored.
    if (!this.isFixedHeight() && inputs.length != 3)
      throw new IllegalArgumentException("incorrect number of input values! Expected 3" + " but found " + inputs.length);

    double upstreamLevel = inputs[0];
    double downstreamLevel = inputs[1];
    double crestLevel = this.isFixedHeight() ? height : inputs[2];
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
    double headRatio = head / crestLevel;
    double headOverLength = head / length;

    double coefficient;

    // headRatio is head over crest level. With crest 1.0, length 1.0 and upstream 1.2, both ratios
    // are 0.2, so the constant 0.860 applies; with width 2 the flow is about 3.409 * 0.860 *
    // 0.2^1.5 ≈ 0.262.
    if (headRatio <= 0.5 && headOverLength <= 0.3) {
      coefficient = 0.860;

    } else {
      coefficient = 0.888 - 0.093 * headRatio + 0.133 * headRatio * headRatio - 0.021 * headRatio * headRatio * headRatio - 0.151 * headOverLength + 0.102 * headRatio * headOverLength
          - 0.065 * headOverLength * headRatio * headRatio + 0.310 * headOverLength * headOverLength + 0.028 * headOverLength * headOverLength * headRatio - 0.102 * headOverLength * headOverLength
          * headOverLength;
    }
    return fixedPart * coefficient * head * Math.sqrt(head);
  }

  private boolean isFreeFlow(double upstreamLevel, double downstreamLevel, double crestLevel) {
    double headOverLength = (upstreamLevel - crestLevel) / length;

    // The allowed submergence ratio, downstream minus crest over upstream minus crest, is 0.66 up
    // to a head over length of 0.33 and 0.38 from 1.5, and falls linearly between; at 1.0 the
    // limit is 0.66 - 0.24 * 0.67 ≈ 0.50.
    if (headOverLength <= 0.33) {
      return ((downstreamLevel - crestLevel) / (upstreamLevel - crestLevel) <= 0.66);
    }

    if (headOverLength >= 1.5) {
      return ((downstreamLevel - crestLevel) / (upstreamLevel - crestLevel) <= 0.38);
    }

    return (downstreamLevel - crestLevel) / (upstreamLevel - crestLevel) <= 0.66 - 0.24 * (headOverLength - 0.33);
  }

}
