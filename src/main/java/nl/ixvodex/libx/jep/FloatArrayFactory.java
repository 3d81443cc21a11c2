/*
 * Hands out float arrays from numbered slots, reusing a slot's array when lengths match; after
 * reset, earlier arrays may be handed out and overwritten again.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.Clasz;

public class FloatArrayFactory {

  private int count = 0;
  private float[][] arrays = Clasz.floatArrays.emptyArray();

  public float[] create(int length) {
    int k = count++;
    arrays = Clasz.floatArrays.ensureCapacity(arrays, count);
    float[] vs = arrays[k];
    if (vs != null && vs.length == length)
      return vs;

    vs = new float[length];
    arrays[k] = vs;
    return vs;
  }

  public void reset() {
    count = 0;
  }

}
