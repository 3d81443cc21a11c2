/*
 * Computes the discharge over a rectangular profile weir from upstream level h1, downstream level
 * h2 and crest level hc. hc is either fixed in the constructor or read from inputs[2]. calculate
 * checks the inputs and returns zero when h1 is not above hc. It then lets isFreeFlow choose
 * between calculateFreeFlow and calculateDrownedFlow. The free-flow coefficient depends on the
 * head measured against both hc and the crest length.
 */
package nl.ixvodex.fews.util.structures;

/**
 * Rectangular profile weir.
 * <p/>
 * Weir under free conditions:
 * <p/>
 * Q = 2/3 * cd * sqrt(2/3g) * width * (h1-hc)^1.5
 */

public class RectangularProfileWeir implements Weir
{
    public static final double g = 9.80665; //gravity

    private final String id;
    private final String name;
    private final float height;
    private final float width;
    private final float length;
    /**
     * Holds width * 2/3 * sqrt(2/3 * g), computed once; width 2 gives about 2 * 0.667 * 2.557 ≈
     * 3.41, so each call only multiplies in cd and the head.
     */
    private final double fixedPart;

    public RectangularProfileWeir(final String id, final String name, final float width, final float length)
    {
        // A NaN height makes isFixedHeight false, so every call to calculate must then supply the
        // crest level as a third input.
        this(id, name, width, length, Float.NaN);
    }

    public RectangularProfileWeir(final String id, final String name, final float width, final float length, final float height)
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
        fixedPart = width * coeff * Math.sqrt(coeff * g);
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

        // Without a fixed height the crest comes from inputs[2], so three values are required;
        // with a fixed height a third value is accepted but never read.
        if (!isFixedHeight() && inputs.length != 3)
        {
            throw new IllegalArgumentException("incorrect number of input values! Expected 3 but found " + inputs.length);
        }

        final double h1 = inputs[0];
        final double h2 = inputs[1];
        final double hc = isFixedHeight() ? height : inputs[2];

        // No head means no flow, and this return also keeps the divisions by (h1 - hc) in
        // isFreeFlow away from zero.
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
        double h1_hc = head / hc;
        double h1_length = head / length;
        double cd;
        // Example: h1 1.2, hc 1.0 and length 1.0 give ratios 0.2 and 0.2, both within the limits,
        // so the constant cd is used.
        if (h1_hc <= 0.5 && h1_length <= 0.3)
        {
            // for low values of (h1-hc)/hc and (h1-hc)/length cd = 0.86
            cd = 0.86;
        }
        else
        {
            cd = 0.888 - 0.093 * h1_hc + 0.133 * h1_hc * h1_hc - 0.021 * h1_hc * h1_hc * h1_hc - 0.151 * h1_length +
                0.102 * h1_hc * h1_length - 0.065 * h1_length * h1_hc * h1_hc + 0.310 * h1_length * h1_length + 0.028 * h1_length * h1_length * h1_hc -
                0.102 * h1_length * h1_length * h1_length;
        }

        // head * sqrt(head) is head^1.5; head 0.2, cd 0.86 and fixedPart 3.41 give 3.41 * 0.86 *
        // 0.0894 ≈ 0.262 m3/s.
        return fixedPart * cd * head * Math.sqrt(head);
    }

    private boolean isFreeFlow(double h1, double h2, double hc)
    {
        // The allowed ratio (h2 - hc)/(h1 - hc) falls from 0.66 to about 0.38 across this range;
        // for example, a head-to-length ratio of 0.5 gives a limit of 0.66 - 0.24 * 0.17 ≈ 0.619.
        double coeff = (h1 - hc) / length;
        if (coeff <= 0.33)
        {
            return ((h2 - hc) / (h1 - hc)) <= 0.66;
        }
        else if (coeff >= 1.5)
        {
            return ((h2 - hc) / (h1 - hc)) <= 0.38;
        }
        else
        {
            // (h1-hc)/length between 0.33 and 1.5: linear transition of the limit
            return ((h2 - hc) / (h1 - hc)) <= (0.66 - 0.24 * (coeff - 0.33));
        }
    }
}
