/*
 * Computes the discharge over a triangular broad-crested weir whose crest level must be fixed at
 * construction. The constructor stores the triangle height relative to the crest. It also
 * precomputes one multiplier for heads above 1.25 times that relative height and one for heads
 * below it. calculateFreeFlow splits on the same threshold for the effective head and the formula,
 * while its cd form switches on headc / length at 0.25. isFreeFlow treats any head above the
 * threshold as free flow regardless of h2.
 */
package nl.ixvodex.fews.util.structures;

/**
 * The Triangular Broad Crested Weir Module. Only free flow is implemented; above 1.25 times the triangle height a broad
 * crested weir formula is used, below it a triangular weir formula.
 */
public class TriangularBroadCrestWeir implements Weir
{
    public static final double g = 9.80665; //gravity

    private final String id;
    private final String name;
    private final float height;
    private final float heightTriangle;
    private final float width;
    private final float length;

    private final double fixedPartAboveLimit;
    /**
     * Set only in the constructor; it scales with both the width and the relative triangle height.
     */
    private double fixedPartBelowLimit;

    @Override
    public String getId()
    {
        return id;
    }

    /**
     * @param id             id of weir
     * @param name           name of weir
     * @param width          width of weir
     * @param length         length of weir
     * @param heightTriangle level of the top of the triangle
     * @param height         crest level of the weir
     */
    public TriangularBroadCrestWeir(final String id, final String name, final float width, final float length, final float heightTriangle, final float height)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("id");
        }
        // Rejecting NaN here makes isFixedHeight always true, so calculate always uses this height
        // as hc and never reads inputs[2].
        if (Float.isNaN(height))
        {
            throw new IllegalArgumentException("Weir requires fixed height !");
        }

        this.id = id;
        this.name = name;
        this.height = height;
        // Stored relative to the crest: a triangle top at 1.5 with the crest at 1.0 gives 0.5, the
        // value every head comparison uses.
        this.heightTriangle = heightTriangle - height;
        this.width = width;
        this.length = length;

        final double coeffAboveLimit = 2.0 / 3.0;
        fixedPartAboveLimit = width * coeffAboveLimit * Math.sqrt(coeffAboveLimit * g);
        fixedPartBelowLimit = 0.5 * width * this.heightTriangle * 16.0 / 25.0 * Math.sqrt(3.92266);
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
        final double hc = isFixedHeight() ? height : inputs[2];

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

    private double calculateDrownedFlow(final double h1, final double h2, final double hc)
    {
        // drowned flow is not implemented
        return Double.NaN;
    }

    private double calculateFreeFlow(final double h1, final double hc)
    {
        final double head = h1 - hc;
        double headc;
        // With heightTriangle 0.5 the threshold is a head of 0.625: head 1.0 gives headc = 1.25,
        // while head 0.4 keeps headc = 0.4.
        if (head > heightTriangle * 1.25)
        {
            headc = h1 - hc + heightTriangle * 0.5;
        }
        else
        {
            headc = head;
        }

        double coeff = headc / length;
        double cd;
        // cd switches form at coeff 0.25; headc 0.4 with length 2 gives 0.2, so cd = 0.2896 -
        // 0.2482 + 0.0556 ≈ 0.097.
        if (coeff > 0.25)
        {
            cd = 0.083393 * (coeff);
        }
        else
        {
            cd = 1.447780 * coeff - 6.204 * coeff * coeff + 6.944 * coeff * coeff * coeff;
        }

        if (head > heightTriangle * 1.25)
        {
            // broad crested weir formula above the triangle
            double coeff2 = headc - heightTriangle * 0.5;
            // coeff2 removes the half-triangle shift added to headc, so the 1.5 power applies to
            // the plain head while cd was taken from the shifted value.
            return fixedPartAboveLimit * cd * coeff2 * Math.sqrt(coeff2);
        }
        else
        {
            // triangular weir formula
            return (fixedPartBelowLimit * cd * headc * headc * headc * headc * headc * Math.sqrt(headc));
        }
    }

    private boolean isFreeFlow(final double h1, final double h2, final double hc)
    {
        // Heads above 1.25 * heightTriangle count as free flow whatever h2 is; below that, the
        // ratio of downstream depth to head must be at most 0.8.
        return ((h1 - hc) > 1.25 * heightTriangle) || ((h2 - hc) / (h1 - hc)) <= 0.8;
    }
}
