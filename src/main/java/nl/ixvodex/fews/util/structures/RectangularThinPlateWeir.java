/*
 * Computes the discharge through a rectangular thin-plate opening from upstream level h1,
 * downstream level h2 and crest level hc. The constructor checks the opening size. It also derives
 * fixedPart from the width and alfa and beta from the ratio of the width to the channel width.
 * calculate checks the inputs and returns zero when there is no head. It then uses isFreeFlow to
 * decide whether the free-flow formula applies.
 */
package nl.ixvodex.fews.util.structures;

/**
 * The Rectangular Thin Plate Weir Module. At this moment only h1 (upstream water level), h2 (downstream water level), height of
 * the weir and the test if it is free flow are implemented.
 */

public class RectangularThinPlateWeir implements Weir
{
    public static final double g = 9.80665; //gravity

    private final String id;
    private final String name;
    private final float height;
    private final float width;
    /**
     * The upper limit for h1; isFreeFlow rejects free flow whenever h1 lies above it.
     */
    private final float heightOpening;
    private final double fixedPart;
    private final double alfa;
    private final double beta;

    public RectangularThinPlateWeir(final String id, final String name, final float width, final float widthChannel, final float heightOpening)
    {
        this(id, name, width, widthChannel, heightOpening, Float.NaN);
    }

    public RectangularThinPlateWeir(final String id, final String name, final float width, final float widthChannel, final float heightOpening, final float height)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("id");
        }
        // A NaN height skips the minimum-height check below, because the crest level then comes
        // from inputs[2] on each call.
        if (width < 0.15)
        {
            throw new IllegalArgumentException("width of opening must be >= 0.15 m !");
        }
        if (!Float.isNaN(height) && height < 0.10)
        {
            throw new IllegalArgumentException("height of opening must be >= 0.1 m !");
        }
        this.id = id;
        this.name = name;
        this.height = height;
        this.width = width;
        this.heightOpening = heightOpening;
        // Adds 0.003 to the width before scaling; width 0.5 gives 0.503 * 0.6667 * 4.4287 ≈ 1.485.
        fixedPart = (width + 0.003) * 2.0 / 3.0 * Math.sqrt(19.6133);
        // The width ratio picks the formulas for alfa and beta: width 0.5 in a 1.0 channel gives
        // 0.5, so alfa = 0.587 + 0.005 = 0.592 and beta = 0.0016 - 0.01835 + 0.028175 ≈ 0.0114.
        float coeff = width / widthChannel;
        if (coeff > 0.7)
        {
            alfa = 0.61 - 0.056 * coeff + 0.048 * coeff * coeff;
        }
        else
        {
            alfa = 0.587 + 0.01 * coeff;
        }
        if (coeff > 0.2)
        {
            beta = 0.0016 - 0.0367 * coeff + 0.1127 * coeff * coeff;
        }
        else
        {
            beta = -0.002;
        }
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
        final double hc = isFixedHeight() ? height : inputs[2];

        // A level at or below the crest returns zero before any coefficient or free-flow test is
        // evaluated.
        if (h1 - hc <= 0.0)
        {
            return 0.0f;
        }

        if (isFreeFlow(h1, h2, hc))
        {
            return calculateFreeFlow(h1, hc);
        }
        else
        {
            return calculateDrownedFlow(h1, h2, hc);
        }
    }

    private float calculateDrownedFlow(double h1, double h2, double hc)
    {
        return Float.NaN;
    }

    private float calculateFreeFlow(double h1, double hc)
    {
        final double head = h1 - hc;
        // cd rises linearly with head/hc; with alfa 0.592, beta 0.0114, head 0.2 and hc 0.5 it is
        // 0.592 + 0.0114 * 0.4 ≈ 0.5966.
        double cd = alfa + beta * head / hc;

        // The head is raised by 0.001 before the 1.5 power, so the result is slightly larger than
        // with the plain head.
        return ((float) (fixedPart * cd * (head + 0.001) * Math.sqrt(head + 0.001)));
    }

    private boolean isFreeFlow(double h1, double h2, double hc)
    {
        // Free flow needs all of the following: hc of at least 0.1, h1 of at least 0.029, h1 not
        // above heightOpening, a head of at most twice hc, and h2 at least 0.05 below the crest.
        if (hc < 0.1)
        {
            return false;
        }
        if (h1 < 0.029)
        {
            return false;
        }
        //Overloop/schotverhoging test. Bepaal of H1 boven het gat ligt
        if (h1 > heightOpening)
        {
            return false;
        }

        // For example, hc 0.5 allows h1 up to 1.5 before this test fails.
        if (((h1 - hc) / hc) > 2.0)
        {
            return false;
        }
        if ((h2 - hc) > -0.05)
        {
            return false;
        }

        return true;
    }
}
