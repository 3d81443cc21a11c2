/*
 * JUnit 3 tests for the weir discharge classes in this package. Most tests build a weir, check its
 * id, name and width, and then compare calculate on a series of upstream and downstream head pairs
 * against tabulated discharges, each within its own tolerance. Several tests also build the weir
 * without its last constructor argument. They expect calculate to throw when given only two
 * inputs, then pass that value as a third input element and expect the same table. The last test
 * plugs two user-defined equations into a weir and checks which one applies and the value it
 * gives.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import java.util.HashMap;

import junit.framework.TestCase;

import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedEquation;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedUserDefinedEquation;

/**
 * Test code for Weir FEWS weirs.
 */

public class TestWeirs extends TestCase
{

  /**
   * Checks the rectangular profile weir at upstream heads from 3 down to 1.4 with the downstream
   * head fixed at 1; the 2f argument is what getWidth must return.
   */
  public void testRectangularProfileWeir()
  {
    // The loops index all three arrays by h1.length, so h1, h2 and expected must stay the same
    // length (twelve here).
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    // expected[i] belongs to the pair (h1[i], h2[i]); the zeros at h1 = 1.5 and 1.4 line up with
    // the last constructor argument, 1.5.
    float[] expected = new float[] {7.217906f, 1.452042f, 1.413538f, 1.056022f, 1.056022f, 0.7462986f, 0.4818455f, 0.2622836f, 0.0927f, 0.0328f, 0.0f, 0.0f};
    RectangularProfileWeir weir = new RectangularProfileWeir("id", "name", 2f, 1f, 1.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(2f, weir.getWidth(), 0.0f);
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i]});
      // The delta is a double literal, so this resolves to the double overload of assertEquals,
      // with both floats widened.
      assertEquals(expected[i], q, 1.5E-3);
    }
    // The same weir is rebuilt without the last argument, so calculate now needs that value as a
    // third input element.
    weir = new RectangularProfileWeir("id", "name", 2f, 1f);
    // fail throws an AssertionFailedError, which is an Error and not an Exception, so the empty
    // catch only accepts an exception thrown by calculate and cannot hide the fail call.
    try
    {
      weir.calculate(new float[] {h1[0], h2[0]});
      fail();
    }
    catch (Exception e)
    {
    }
    for (int i = 0; i < h1.length; i++)
    {
      // Passing 1.5 as the third element stands in for the dropped constructor argument, so the
      // same expected table must hold.
      float q = weir.calculate(new float[] {h1[i], h2[i], 1.5f});
      assertEquals(expected[i], q, 1.5E-3);
    }
  }

  /**
   * Same head series and structure as the rectangular profile test, with a different table.
   */
  public void testRoundNoseWeir()
  {
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    float[] expected = new float[] {6.226664f, 1.607702f, 1.568138f, 1.191125f, 1.191125f, 0.8503711f, 0.5502465f, 0.2972502f, 0.103f, 0.0346f, 0.0f, 0.0f};
    RoundNoseHorizontalWeir weir = new RoundNoseHorizontalWeir("id", "name", 2f, 1f, 1.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(2f, weir.getWidth(), 0.0f);
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i]});
      // This weir is checked with a looser tolerance of 2e-2.
      assertEquals(expected[i], q, 2e-2);
    }
    weir = new RoundNoseHorizontalWeir("id", "name", 2f, 1f);
    try
    {
      weir.calculate(new float[] {h1[0], h2[0]});
      fail();
    }
    catch (Exception e)
    {
    }
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i], 1.5f});
      assertEquals(expected[i], q, 2e-2);
    }
  }

  public void testRomijnWeir()
  {
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    // Float.NaN marks pairs where calculate is expected to give NaN rather than a number: here at
    // h1 = 3 and h1 = 1.55.
    float[] expected = new float[] {Float.NaN, 1.731135f, 1.686718f, 1.273226f, 1.273226f, 0.9108166f, 0.5932366f, 0.321655f, 0.1108096f, Float.NaN, 0.0f, 0.0f};
    RomijnWeir weir = new RomijnWeir("id", "name", 2f, 1f, 1.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(2f, weir.getWidth(), 0.0f);
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i]});
      assertEquals(expected[i], q, 5e-4);
    }
    weir = new RomijnWeir("id", "name", 2f, 1f);
    try
    {
      weir.calculate(new float[] {h1[0], h2[0]});
      fail();
    }
    catch (Exception e)
    {
    }
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i], 1.5f});
      // Once the value comes in as an input element, the table is checked to 2e-2, looser than the
      // 5e-4 used with the full constructor.
      assertEquals(expected[i], q, 2e-2);
    }
  }

  public void testTriangularBroadWeir()
  {
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    float[] expected = new float[] {5.100798f, 0.730392f, 0.7001957f, 0.4398918f, 0.4398918f, 0.2495251f, 0.1204411f, 0.0431f, 0.0072f, 0.0012f, 0.0f, 0.0f};
    // Only the constructor and the id, name and width accessors are exercised for this weir; it
    // takes four numbers after the name, and the first one, 2f, is returned as the width.
    TriangularBroadCrestWeir weir = new TriangularBroadCrestWeir("id", "name", 2f, 1f, 2f, 1.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(2f, weir.getWidth(), 0.0f);
  }

  /**
   * Same pattern as the rectangular profile test, with tolerance 1e-3 in both loops.
   */
  public void testFaiyumWeir()
  {
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    float[] expected = new float[] {6.610303f, 1.435144f, 1.396935f, 1.039376f, 1.039376f, 0.7314984f, 0.4751221f, 0.2586238f, 0.0914f, 0.0323f, 0.0f, 0.0f};
    FaiyumWeir weir = new FaiyumWeir("id", "name", 2f, 1f, 1.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(2f, weir.getWidth(), 0.0f);
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i]});
      assertEquals(expected[i], q, 1e-3);
    }
    weir = new FaiyumWeir("id", "name", 2f, 1f);
    try
    {
      weir.calculate(new float[] {h1[0], h2[0]});
      fail();
    }
    catch (Exception e)
    {
    }
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i], 1.5f});
      assertEquals(expected[i], q, 1e-3);
    }
  }

  /**
   * The thin plate weir takes four numbers after the name; here the downstream head is 0.25, and
   * the last argument, 0.5, is the one later supplied as a third input.
   */
  public void testRectangularThinPlate()
  {
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {.25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f};
    // At h1 = 1.4 the expected value is NaN rather than zero, unlike the profile weirs.
    float[] expected = new float[] {17.07267f, 8.240164f, 8.157037f, 7.345634f, 7.345634f, 6.570523f, 5.83196f, 5.130265f, 4.465842f, 4.14776f, 3.839197f, Float.NaN};
    RectangularThinPlateWeir weir = new RectangularThinPlateWeir("id", "name", 2f, 3.0f, 4.0f, 0.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(2f, weir.getWidth(), 0.0f);
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i]});
      assertEquals(expected[i], q, 5e-3);
    }
    weir = new RectangularThinPlateWeir("id", "name", 2f, 3.0f, 4.0f);
    try
    {
      weir.calculate(new float[] {h1[0], h2[0]});
      fail();
    }
    catch (Exception e)
    {
    }
    for (int i = 0; i < h1.length; i++)
    {
      // The third element 0.5 replaces the dropped constructor argument.
      float q = weir.calculate(new float[] {h1[i], h2[i], .5f});
      assertEquals(expected[i], q, 5e-3);
    }
  }

  /**
   * Differs from testRectangularThinPlate only in the second number, 2.5 instead of 3.0, which
   * gives the larger table below.
   */
  public void testRectangularThinPlate2()
  {
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {.25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f};
    float[] expected = new float[] {19.1268f, 8.933141f, 8.839463f, 7.927848f, 7.927848f, 7.061914f, 6.241604f, 5.466914f, 4.73791f, 4.390585f, 4.054749f, Float.NaN};
    RectangularThinPlateWeir weir = new RectangularThinPlateWeir("id", "name", 2f, 2.5f, 4.0f, 0.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(2f, weir.getWidth(), 0.0f);
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i]});
      assertEquals(expected[i], q, 5e-3);
    }
  }

  /**
   * Second number 11.0; its expected discharges are lower than those for 3.0 at every head.
   */
  public void testRectangularThinPlate3()
  {
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {.25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f};
    float[] expected = new float[] {13.54104f, 7.043485f, 6.978484f, 6.33933f, 6.33933f, 5.720414f, 5.122523f, 4.546531f, 3.99341f, 3.725766f, 3.464266f, Float.NaN};
    RectangularThinPlateWeir weir = new RectangularThinPlateWeir("id", "name", 2f, 11.0f, 4.0f, 0.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(2f, weir.getWidth(), 0.0f);
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i]});
      assertEquals(expected[i], q, 5e-3);
    }
  }

  /**
   * Second number 9.0; its table sits just above the one for 11.0.
   */
  public void testRectangularThinPlate4()
  {
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {.25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f, .25f};
    float[] expected = new float[] {13.6702f, 7.088228f, 7.022566f, 6.37712f, 6.37712f, 5.752484f, 5.149425f, 4.568798f, 4.011556f, 3.742038f, 3.478784f, Float.NaN};
    RectangularThinPlateWeir weir = new RectangularThinPlateWeir("id", "name", 2f, 9.0f, 4.0f, 0.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(2f, weir.getWidth(), 0.0f);
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i]});
      assertEquals(expected[i], q, 5e-3);
    }
  }

  public void testTriangularThinPlate()
  {
    fail();
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    float[] expected = new float[] {Float.NaN, Float.NaN, Float.NaN, 0.2691531f, 0.2691531f, 0.1540722f, 0.0750546f, 0.0272f, 0.00481f, 0.000851f, 0.0f, 0.0f};
    TriangularThinPlateWeir weir = null;
    try
    {
      weir = new TriangularThinPlateWeir("id", "name", 1.2f, 2f, 1.5f);
      fail();
    }
    catch (Exception e)
    {
    }
    weir = new TriangularThinPlateWeir("id", "name", 1.1f, 2f, 1.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(1.1f, weir.getWidth(), 0.0f);
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i]});
      assertEquals(expected[i], q, 1e-3);
    }
  }

  /**
   * The Cipoletti constructor takes only the width and 1.5; its expected NaN entries are at h1 = 3
   * and h1 = 2.11.
   */
  public void testCipolettiWeir()
  {
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    float[] expected = new float[] {Float.NaN, Float.NaN, 1.729241f, 1.315479f, 1.315479f, 0.9412798f, 0.611379f, 0.3327928f, 0.11766f, 0.0416f, 0.0f, 0.0f};
    CipolettiWeir weir = new CipolettiWeir("id", "name", 2f, 1.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(2f, weir.getWidth(), 0.0f);
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i]});
      assertEquals(expected[i], q, 5e-4);
    }
    weir = new CipolettiWeir("id", "name", 2f);
    try
    {
      weir.calculate(new float[] {h1[0], h2[0]});
      fail();
    }
    catch (Exception e)
    {
    }
    for (int i = 0; i < h1.length; i++)
    {
      // The third element 1.5 restores the value that the two-argument constructor leaves out.
      float q = weir.calculate(new float[] {h1[i], h2[i], 1.5f});
      assertEquals(expected[i], q, 5e-4);
    }
  }

  /**
   * Same construction pattern as the Cipoletti weir; only h1 = 3 is expected to give NaN.
   */
  public void testCrumpWeir()
  {
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    float[] expected = new float[] {Float.NaN, 1.889134f, 1.842871f, 1.40192f, 1.40192f, 1.003132f, 0.6515534f, 0.355f, 0.125f, 0.0443f, 0.0f, 0.0f};
    CrumpWeir weir = new CrumpWeir("id", "name", 2f, 1.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(2f, weir.getWidth(), 0.0f);
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i]});
      assertEquals(expected[i], q, 5e-4);
    }
    weir = new CrumpWeir("id", "name", 2f);
    try
    {
      weir.calculate(new float[] {h1[0], h2[0]});
      fail();
    }
    catch (Exception e)
    {
    }
    for (int i = 0; i < h1.length; i++)
    {
      // The third element 1.5 restores the value that the two-argument constructor leaves out.
      float q = weir.calculate(new float[] {h1[i], h2[i], 1.5f});
      assertEquals(expected[i], q, 5e-4);
    }
  }

  public void testFlatVWeir()
  {
    fail();
    float[] h1 = new float[] {3f, 2.11f, 2.1f, 2f, 2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.55f, 1.5f, 1.4f};
    float[] h2 = new float[] {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    float[] expected = new float[] {5.454947f, 0.8904955f, 0.8565861f, 0.544822f, 0.544822f, 0.3118743f, 0.1519262f, 0.0551f, 0.00975f, 0.00172f, 0.0f, 0.0f};
    FlatVWeir weir = new FlatVWeir("id", "name", 2f, 2f, 1.5f);
    assertEquals("id", weir.getId());
    assertEquals("name", weir.getName());
    assertEquals(2f, weir.getWidth(), 0.0f);
    for (int i = 0; i < h1.length; i++)
    {
      float q = weir.calculate(new float[] {h1[i], h2[i]});
      assertEquals(expected[i], q, 5e-4);
    }
  }

  /**
   * Builds the weir from two user-defined equations, one for the free case and one for the drowned
   * case, and checks the discharge that each produces.
   */
  public void testUserDefinedWeir()
  {
    HashMap<String, Double> freeCoeffs = new HashMap<String, Double>();
    // Cg = 2/3 * sqrt(2/3 * 9.80665) ≈ 1.70461, so the free equation's constant is 1.70461 * 0.86
    // * 2 ≈ 2.93193.
    freeCoeffs.put("Cg", 2./3.*Math.sqrt(2./3.*9.80665));
    freeCoeffs.put("Cd", 0.86);
    freeCoeffs.put("b", 2.);
    String freeText = "Cg * Cd * b * (h1 - hc)^(3/2)";
    DeprecatedEquation freeEquation = new DeprecatedUserDefinedEquation(freeText, freeCoeffs);

    HashMap<String, Double> drownedCoeffs = new HashMap<String, Double>();
    // Here Cg = sqrt(9.80665) ≈ 3.13156, so with Cd = 1 and b = 2 the drowned equation's constant
    // is ≈ 6.26312.
    drownedCoeffs.put("Cg", Math.sqrt(9.80665));
    drownedCoeffs.put("Cd", 1.0);
    drownedCoeffs.put("b", 2.);
    String drownedText = "Cg * Cd * b * (h1 - hc)^(3/2)";
    DeprecatedEquation drownedEquation = new DeprecatedUserDefinedEquation(drownedText, drownedCoeffs);

    // The final 1.5 is the value the expected tables use for hc in both equation texts.
    UserDefinedWeir weir = new UserDefinedWeir("id", "name", 2f, 0.4f, freeEquation, drownedEquation, 1.5f);

    // At each index the h2drown value lies above the h2free value, and that difference alone
    // decides which expected table applies.
    float[] h1 = new float[] {2f, 1.9f, 1.8f, 1.7f, 1.6f, 1.5f, 1.4f};
    float[] h2free = new float[] {1.6f, 1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f};
    float[] h2drown = new float[] {1.8f, 1.7f, 1.7f, 1.7f, 1.7f, 1.7f, 1.7f};
    // For example, at h1 = 2 the free result is 2.93193 * (2 - 1.5)^1.5 = 2.93193 * 0.35355 ≈
    // 1.03659; at h1 = 1.5 and 1.4 the expected discharge is zero.
    float[] expfree = new float[] {1.036589711f, 0.7417232423f, 0.48176336f, 0.262238766f, 0.09271540463f, 0f, 0f};
    // At h1 = 2 the drowned result is 6.26312 * 0.35355 ≈ 2.21435; this table also drops to zero
    // at h1 = 1.5.
    float[] expdrown = new float[] {2.214345231f, 1.584456f, 1.02913464f, 0.5601899762f, 0.1980570579f, 0f, 0f};

    for (int i = 0; i < h1.length; i++)
    {
      // Each h1 is calculated twice, with the lower and the higher downstream head, and each
      // result must match its own equation's table within 5e-4.
      float dischFree = weir.calculate(new float[] {h1[i], h2free[i]});
      assertEquals(expfree[i], dischFree, 5e-4);
      float dischDrown = weir.calculate(new float[] {h1[i], h2drown[i]});
      assertEquals(expdrown[i], dischDrown, 5e-4);
    }
  }
}
