/*
 * Computes discharge over a rectangular thin plate weir from upstream, downstream and crest
 * levels, where the crest is fixed at construction or passed as a third input. The constructor
 * precomputes the width factor and the alfa and beta coefficients from the ratio of width to weir
 * height. calculate returns 0 when the upstream level is at or below the crest; otherwise
 * isFreeFlow picks the free flow formula or the drowned path.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

/**
 * This class calculates the discharge for a rectangular thin plate weir
 * 
 *
 */
public class RectangularThinPlateWeir implements Weir {
  private final String id;
  private final String name;
  private final float height;
  private final float width;
  /**
   * Upper bound for the upstream level in isFreeFlow, its only use.
   */
  private final float heightOpening;

  private final double fixedPart;
  private final double alfa;
  private final double beta;

  public RectangularThinPlateWeir(String id, String name, float width, float weirHeight, float heightOpening) {
    this(id, name, width, weirHeight, heightOpening, Float.NaN);
  }

  public RectangularThinPlateWeir(String id, String name, float width, float weirHeight, float heightOpening, float height) {
    if (id == null)
      throw new IllegalArgumentException("id");

    // Construction fails for a width below 0.15 or a fixed height below 0.1; a NaN height means
    // the crest comes from the inputs.
    if (width < 0.15)
      throw new IllegalArgumentException("width of opening must be >= 0.15 m !");

    if (!(Float.isNaN(height)) && height < 0.1)
      throw new IllegalArgumentException("height of opening must be >= 0.1 m !");

    this.id = id;
    this.name = name;
    this.height = height;
    this.width = width;
    this.heightOpening = heightOpening;

    // Width plus 0.003, times 2/3, times the square root of 2g.
    this.fixedPart = (width + 0.003) * 2.0 / 3.0 * Math.sqrt(2 * 9.80665);
    float widthToHeight = width / weirHeight;
    // With width 0.5 and weir height 1.0 the ratio is 0.5, so alfa = 0.587 + 0.005 = 0.592 and
    // beta = 0.0016 - 0.01835 + 0.028175 = 0.011425.
    if (widthToHeight > 0.7) {
      this.alfa = 0.610 - 0.056 * widthToHeight + 0.048 * widthToHeight * widthToHeight;
    } else {
      this.alfa = 0.587 + 0.01 * widthToHeight;
    }
    if (widthToHeight > 0.2) {
      this.beta = 0.0016 - 0.0367 * widthToHeight + 0.1127 * widthToHeight * widthToHeight;
    } else {
      this.beta = -0.002;
    }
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
    double crestLevel = this.isFixedHeight() ? height : inputs[2];

    if ((upstreamLevel - crestLevel) <= 0)
      return 0.0f;
    
    // Both helpers already return float, so no cast is needed here.
    return this.isFreeFlow(upstreamLevel, downstreamLevel, crestLevel) ? this.calculateFreeFlow(upstreamLevel, crestLevel) : this.calculateDrownedFlow(upstreamLevel, downstreamLevel, crestLevel);
  }

  /** result is in [m3/s] **/
  private float calculateDrownedFlow(double upstreamLevel, double downstreamLevel, double crestLevel) {
    return Float.NaN;
  }

  /** result is in [m3/s] **/
  private float calculateFreeFlow(double upstreamLevel, double crestLevel) {
    double head = upstreamLevel - crestLevel;
    // The coefficient grows with head over crest; 0.001 is added to the head before it is raised
    // to the 1.5 power.
    double coefficient = this.alfa + this.beta * head / crestLevel;
    return (float) (fixedPart * coefficient * (head + 0.001) * Math.sqrt(head + 0.001));
  }

  /**
   * Free flow only when all hold: crest >= 0.1, upstream >= 0.029, upstream <= heightOpening,
   * head/crest <= 2, and downstream at least 0.05 below the crest. Otherwise the drowned path is
   * taken.
   */
  private boolean isFreeFlow(double upstreamLevel, double downstreamLevel, double crestLevel) {
    if (crestLevel < 0.1)
      return false;
    if (upstreamLevel < 0.029)
      return false;
    if (upstreamLevel > this.heightOpening)
      return false;
    if (((upstreamLevel - crestLevel) / crestLevel) > 2)
      return false;
    if ((downstreamLevel - crestLevel) > -0.05)
      return false;

    return true;

  }

}
