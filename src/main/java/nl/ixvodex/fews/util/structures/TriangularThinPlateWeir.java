/*
 * Computes the discharge over a triangular thin-plate weir whose crest level is fixed at
 * construction. The constructor turns the width and the triangle height above the crest into the
 * opening angle. It rejects angles outside 20 to 100 degrees and folds an angle-based cd into
 * fixedPart. calculate checks the inputs, returns zero without head, and applies head^2.5 when
 * isFreeFlow allows.
 */
package nl.ixvodex.fews.util.structures;

/**
 * The Triangular Thin Plate Weir Module. The weir angle must lie between 20 and 100 degrees; only free flow is implemented.
 */
public class TriangularThinPlateWeir implements Weir
{
    public static final double g = 9.80665; //gravity

    private final String id;
    private final String name;
    private final float height;
    private final float heightTriangle;
    private final float width;
    private final double fixedPart;

    public TriangularThinPlateWeir(final String id, final String name, final float width, final float heightTriangle, final float height)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("id");
        }
        if (Float.isNaN(height))
        {
            throw new IllegalArgumentException("Weir requires fixed height !");
        }
        this.id = id;
        this.name = name;
        this.height = height;
        // The relative triangle height; for a positive width, a zero or negative value yields an
        // angle of 180 degrees or below zero, which the checks below reject.
        this.heightTriangle = heightTriangle - height;
        this.width = width;

        // Example: width 1.0 and relative height 0.5 give 2 * atan(1) = pi/2, which is 90 degrees
        // and inside the accepted range.
        double angle = 2.0 * Math.atan((width * 0.5) / this.heightTriangle);

        if (angle < 20 * Math.PI / 180)
        {
            throw new IllegalArgumentException("Weir angle must be larger than 20 degrees!");
        }
        else if (angle > 100 * Math.PI / 180)
        {
            throw new IllegalArgumentException("Weir angle must be smaller than 100 degrees!");
        }

        // The angle is in radians; at pi/2, cd = 0.614 - 0.1162 + 0.1135 - 0.0349 ≈ 0.576.
        double cd = 0.614 - 0.074 * angle + 0.046 * angle * angle - 0.009 * angle * angle * angle;
        // tan(angle / 2) equals half the width divided by the relative height, so for 90 degrees
        // it is 1 and fixedPart is 8/15 * sqrt(2g) * cd.
        fixedPart = 8.0 / 15 * Math.sqrt(2 * g) * Math.tan(angle / 2) * cd;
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
        // After the constructor the height is never NaN, so hc is always the fixed height and
        // inputs[2], if given, is ignored.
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


    private double calculateDrownedFlow(double h1, double h2, double hc)
    {
        // drowned flow is not implemented
        return Double.NaN;
    }

    private double calculateFreeFlow(double h1, double hc)
    {
        final double head = h1 - hc;

        // head * head * sqrt(head) is head^2.5; a head of 0.3 gives about 0.0493 before
        // multiplying by fixedPart.
        return fixedPart * (head) * (head) * Math.sqrt(head);
    }


    private boolean isFreeFlow(double h1, double h2, double hc)
    {
        double head = h1 - hc;
        // Free flow requires the head to stay within the triangle and at most 0.6, and h2 to be at
        // least 0.05 below the crest; failing any test sends calculate to the drowned branch.
        if (head > heightTriangle)
        {
            return false;
        }

        if (head > 0.6)
        {
            return false;
        }

        if (h2 - hc > (-0.05))
        {
            return false;
        }
        return true;
    }
}
