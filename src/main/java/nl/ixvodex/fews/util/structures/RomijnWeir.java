/*
 * Computes the discharge over a weir whose crest level is either fixed at construction or read
 * from inputs[2]. calculate checks the inputs and returns zero when h1 does not exceed hc. It then
 * uses the ratio (h2 - hc)/(h1 - hc) in isFreeFlow to pick a branch. calculateFreeFlow multiplies
 * the precomputed fixedPart by a polynomial cd and by head^1.5.
 */
package nl.ixvodex.fews.util.structures;

/**
 * The Romijn Weir Module. Only free flow is implemented; the discharge coefficient is a polynomial in (h1-hc)/length and is
 * only defined for 0.08 < (h1-hc)/length < 0.78.
 */
public class RomijnWeir implements Weir
{
    public static final double g = 9.80665; //gravity

    private final String id;
    private final String name;
    private final float height;
    private final float width;
    private final float length;
    /**
     * Holds width * 2/3 * sqrt(2/3 * g), computed once in the constructor from the final width.
     */
    private final double fixedPart;

    public RomijnWeir(final String id, final String name, final float width, final float length)
    {
        this(id, name, width, length, Float.NaN);
    }

    public RomijnWeir(final String id, final String name, final float width, final float length, final float height)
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

        if (!isFixedHeight() && inputs.length != 3)
        {
            throw new IllegalArgumentException("incorrect number of input values! Expected 3 but found " + inputs.length);
        }

        final double h1 = inputs[0];
        final double h2 = inputs[1];
        // This tests height directly rather than calling isFixedHeight, with the same outcome: a
        // NaN height means the crest is read from inputs[2].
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
        double coeff = head / length;

        // Outside the open range (0.08, 0.78) of head/length the method returns NaN instead of
        // extrapolating, so callers must expect NaN for very small or very large heads.
        if (coeff <= 0.08 || coeff >= 0.78)
        {
            return Float.NaN;
        }
        // Example: head/length 0.5 gives cd = 0.9564 + 0.509 - 0.8825 + 0.617 - 0.1439 ≈ 1.056.
        double cd = 0.9564 + 1.018 * coeff - 3.53 * coeff * coeff + 4.936 * coeff * coeff * coeff - 2.302 * coeff * coeff * coeff * coeff;
        return fixedPart * cd * head * Math.sqrt(head);
    }

    private boolean isFreeFlow(double h1, double h2, double hc)
    {
        // Free flow holds while the downstream depth over the crest is at most 0.3 times the
        // upstream head; calculate has already ensured h1 > hc, so the denominator is positive.
        return (h2 - hc) / (h1 - hc) <= 0.3;
    }
}
