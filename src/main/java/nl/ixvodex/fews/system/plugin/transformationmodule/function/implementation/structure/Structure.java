package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

/**
 * Defines the structure
 * 
 *
 */
public interface Structure {

  /**
   * Every implementation rejects a null id; the name may be null. Input count and order depend on
   * the implementation.
   */
  public String getId();

  public String getName();

  /**
   * Calculates the discharge of the structure from the given input values.
   * 
   * @param inputs
   * @return discharge in [m3/s]
   */
  public float calculate(float[] inputs);
}
