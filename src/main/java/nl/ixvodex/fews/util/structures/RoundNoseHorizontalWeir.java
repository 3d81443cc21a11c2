/*
 * Computes the discharge over a round-nose horizontal weir from h1, h2 and a crest level that is
 * either fixed or read from inputs[2]. The constructor folds a length correction into fixedPart.
 * calculate checks the inputs, returns zero without head, and branches on isFreeFlow. isFreeFlow
 * compares the submergence ratio with a limit that depends on the logarithm of head/hc.
 * calculateFreeFlow applies a second, head-dependent correction.
 */
package nl.ixvodex.fews.util.structures;

/**
 * The Round Nose Horizontal Weir Module.
 * <p/>
 */

public class RoundNoseHorizontalWeir implements Weir
{
    public static final double g = 9.80665; //gravity

    private final String id;
    private final String name;
    private final float height;
    private final float width;
    private final float length;
    private final double fixedPart;

    public RoundNoseHorizontalWeir(final String id, final String name, final float width, final float length)
    {
        this(id, name, width, length, Float.NaN);
    }

    public RoundNoseHorizontalWeir(final String id, final String name, final float width, final float length, final float height)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("id");
        }
        this.id = id;
        this.name = name;
        this.height = height;
        this.width = width;
        this.length = length;
        double coeff = 2.0 / 3.0;
        // The factor (1 - 0.0006 * length / width) slightly reduces the base width * 2/3 *
        // sqrt(2/3 * g); length 3 and width 2 give a factor of 0.9991.
        fixedPart = width * coeff * Math.sqrt(coeff * g) * (1 - 0.0006 * length / width);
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

    @Override
    public float getHeight()
    {
        return height;
    }

    @Override
    public float getWidth()
    {
        return width;
    }


    @Override
    public boolean isFixedHeight()
    {
        return !Float.isNaN(height);
    }

    @Override
    public float calculate(final float[] inputs)
    {
        if (inputs == null)
        {
            throw new IllegalArgumentException("inputs");
        }
        if (inputs.length < 2 || inputs.length > 3)
        {
            throw new IllegalArgumentException("incorrect number of input values! Expected 2 or 3 but found " + inputs.length);
        }

        if (!isFixedHeight() && inputs.length != 3)
        {
            throw new IllegalArgumentException("incorrect number of input values! Expected 3 but found " + inputs.length);
        }

        final double h1 = inputs[0];
        final double h2 = inputs[1];
        // The height is tested directly; a NaN height means the crest level comes from inputs[2].
        final double hc = Float.isNaN(height) ? inputs[2] : height;

        if (h1 - hc <= 0.0)
        {
            return 0.0f;
        }

        if (isFreeFlow(h1, h2, hc))
        {
            return (float) calculateFreeFlow(h1, hc);
        }
        else
        {
            return (float) calculateDrownedFlow(h1, h2, hc);
        }
    }

    private double calculateDrownedFlow(double h1, double h2, double hc)
    {
        // drowned flow is not implemented
        return Double.NaN;
    }

    private double calculateFreeFlow(double h1, double hc)
    {
        final double head = h1 - hc;
        // head > 0
        double coeff = 1.0 - 0.003 * length / head;
        // coeff is raised to the 1.5 power together with the head; head 0.3 and length 3 give
        // coeff 0.97 and coeff^1.5 ≈ 0.955. If the head is below 0.003 * length, coeff is negative
        // and Math.sqrt yields NaN.
        return fixedPart * coeff * Math.sqrt(coeff) * head * Math.sqrt(head);
    }

    private boolean isFreeFlow(double h1, double h2, double hc)
    {
        // The submergence limit grows with the logarithm of head/hc, and one pair of constants is
        // used below 2 and another from 2 up; head/hc 1 gives log 0 and a limit of 0.855.
        double coeff = (h1 - hc) / hc;
        if (coeff < 2.0)
        {
            return ((h2 - hc) / (h1 - hc) <= (0.855 + 0.070 * Math.log(coeff)));
        }
        else
        {
            return ((h2 - hc) / (h1 - hc) <= (0.869 + 0.049 * Math.log(coeff)));
        }
    }
}
