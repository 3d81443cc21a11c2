/*
 * Computes the discharge over a Faiyum weir, whose coefficient depends on the ratio of the head to
 * the weir length. The constructor precomputes two width-dependent coefficients. calculate picks
 * the crest level and returns 0 for a non-positive head. It then lets isFreeFlow compare the
 * downstream-to-upstream head ratio against a limit that falls as the head-to-length ratio grows.
 * Only free flow yields a number; otherwise the result is NaN. Apart from the id, no argument is
 * validated.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

public class FaiyumWeir implements Weir
{
    private final String id;
    private final String name;
    private final float height;
    private final float width;
    private final float length;
    private final double fixedPartAboveLimit;
	private final double fixedPartBelowLimit;

    /** 
     * Creates a Faiyum weir.
     * @param id
     * @param name
     * @param width
     * @param length
     */
    public FaiyumWeir(final String id,
                         final String name,
                         final float width,
                         final float length)
    {
		this(id, name, width, length, Float.NaN);
    }

    /** 
     * Creates a Faiyum weir.
     * @param id
     * @param name
     * @param width
     * @param length
     * @param height the crest level; when not a number ({@link Float#NaN}) the crest level is taken from the input values of the calculate method.
     */
    public FaiyumWeir(final String id,
                         final String name,
                         final float width,
                         final float length,
                         final float height)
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

        double twoThird = 0.666666666666666666;
		this.fixedPartAboveLimit =   width * twoThird * Math.sqrt( twoThird* 9.80665d) ;
        // The above-limit coefficient is width * 2/3 * sqrt(2/3 g), about 1.705 per metre; the
        // below-limit one is 0.848 of that, about 1.446.
        this.fixedPartBelowLimit = 0.848d * fixedPartAboveLimit;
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
    public float calculate(final float[] inputValues)
    {
        if (inputValues == null)
        {
            throw new IllegalArgumentException("inputs");
        }
    	if ((inputValues.length < 2) || inputValues.length > 3)
    	{
            throw new IllegalArgumentException("incorrect number of input values! Expected 2 or 3 but found " + inputValues.length);
    	}
    	if (!isFixedHeight() && inputValues.length !=3)
    	{
            throw new IllegalArgumentException("incorrect number of input values! Expected 3 but found " + inputValues.length);    		
    	}

    	final double upstreamLevel = inputValues[0];
    	final double downstreamLevel = inputValues[1];
    	// With a fixed crest any third input is ignored.
    	final double crestLevel = isFixedHeight() ? height : inputValues[2];
    	
    	if ( (upstreamLevel - crestLevel) <= 0d )
    	{
    		return 0.0f;
    	}
    	if (isFreeFlow(upstreamLevel, downstreamLevel, crestLevel) )
    	{
    		return (float)calculateFreeFlow(upstreamLevel, crestLevel);
    	}
    	else
    	{
    		return (float)calculateDrownedFlow(upstreamLevel, downstreamLevel, crestLevel);
    	}
    }

    private double calculateDrownedFlow(final double upstreamLevel, final double downstreamLevel,
	        final double crestLevel)
    {
    	// drowned flow is not implemented
    	return Double.NaN;
	}

	private double calculateFreeFlow(final double upstreamLevel,
	        final double crestLevel)
    {
		final  double h = (upstreamLevel - crestLevel);
		double k = 0.765d;
		double x = 0.194d;
		double y = 0.0003d;
		double p = h/length;
		
		// Below a ratio of 0.43 a constant factor of 0.848 applies. Above it, k = 0.765 + 0.194p -
		// 0.0003p², which at p = 0.43 is about 0.848, so the two branches nearly meet. Example:
		// length 1 and head 0.5 give p 0.5 and k about 0.862, so the discharge per metre of width
		// is 1.705 * 0.862 * 0.354, about 0.519.
		if(p < 0.43d)
		{
			return fixedPartBelowLimit * h * Math.sqrt(h);
		}
		else 
		{
			k = k+(x*p)-(y*p*p);
		}
		return fixedPartAboveLimit * k * h * Math.sqrt(h);
	}

	private boolean isFreeFlow(final double upstreamLevel, final double downstreamLevel,
	        final double crestLevel)
	{
		final  double h = (upstreamLevel - crestLevel);
		final  double p = h/length;
		
		// The allowed tailwater ratio is 0.66 up to p 0.33, falls linearly by 0.24 per unit of p,
		// and is held at 0.38 from p 1.5, where the line reaches about 0.379. Example: p 1 gives
		// 0.66 - 0.24 * 0.67, about 0.499. The divisor is positive because calculate returns early
		// otherwise.
		if(p <= 0.33d)
    	{
    		return ((downstreamLevel - crestLevel) / (upstreamLevel - crestLevel))  <= 0.66d;
    	} 
		else 
		{
	    	if (p >= 1.5d)
	    	{
	    		return ((downstreamLevel - crestLevel) / (upstreamLevel - crestLevel)) <= 0.38d;
	    	} else 
	    	{
	    		return ((downstreamLevel - crestLevel) / (upstreamLevel - crestLevel)) <= 0.66d -0.24d*(p-0.33d); 
	    	}
		}
	}
}
