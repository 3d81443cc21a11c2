package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

/**
 * Discharge over a V-shaped crest. height holds the level of the bottom of the V. heightTriangle
 * is the depth of the V.
 */
public class FlatVWeir implements Weir
{
    private final String id;
    private final String name;
    private final float height;
    private final float width;
    private final float heightTriangle;
    private final double fixedPartAboveLimit;
	private final double fixedPartBelowLimit;

    /** 
     * Creates a FlatV weir.
     * <code>
     * width must be at least 0.15 m.
     * crestLevel, when given, must be at least 0.1 m.
     *
     * </code>
     * @param id
     * @param name
     * @param width
     * @param triangleTopLevel the level of the top of the V
     * @param crestLevel the level of the bottom of the V
     */
    public FlatVWeir(final String id,
                         final String name,
                         final float width,
                         final float triangleTopLevel,
                         final float crestLevel)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("id");
        }
        if(width <0.15)
        {
        	throw new IllegalArgumentException("width of opening must be >= 0.15 m !"); 
        }
        if(!Float.isNaN(crestLevel) && crestLevel <0.10)
        {
        	throw new IllegalArgumentException("height of opening must be >= 0.1 m !"); 
        }
        this.id = id;
        this.name = name;
        this.height = crestLevel;
        this.width = width;
        // The depth of the V from its bottom to its top. For example, a top at 1.5 and a bottom at
        // 1.0 give 0.5.
        this.heightTriangle = triangleTopLevel - crestLevel;

        double g = 0.8d;
        double lmb = 1;
        double a1 = lmb * 0.615d;
        double a2 = lmb * 0.62d;
        double a3 = lmb * 0.625d;
        double a4 = lmb * 0.63d;

        // The same ratio both selects the coefficients and scales the discharge. For example, a
        // width of 2 and a depth of 0.5 give 2.
        final double W_triang = width / (2.0 * heightTriangle);
        // discharge coefficients below and above the top of the V, depending on the triangle size
        double alphaBelow;
        double alphaAbove;
        // Up to 15 the lower pair of coefficients is used, from 30 the upper pair, and between
        // those the middle pair. Since lmb is 1, a1 to a4 equal their literals.
        if( W_triang <= 15d) {
        	alphaBelow = a1;
        	alphaAbove = a2;
        } 
        else 
        {        	
        	if (W_triang >= 30d)
        	{
        		alphaBelow = a3;
                alphaAbove = a4;
        	}
        	else 
        	{
        		alphaBelow = 0.62d;
                alphaAbove = 0.625d;
        	}
        }
        // With W_triang = 0.5: 0.8 * 3.1316 * 0.615 * 0.5 = about 0.770.
        this.fixedPartBelowLimit = g * Math.sqrt(9.80665d) * alphaBelow * W_triang;
        this.fixedPartAboveLimit = g * Math.sqrt(9.80665d) * alphaAbove * W_triang;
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
    	final double crestLevel = isFixedHeight() ? height : inputValues[2];
    	
    	if ( (upstreamLevel - crestLevel) <= 0d )
    	{
    		return 0.0f;
    	}
    	
    	if (isFreeFlow(upstreamLevel, downstreamLevel, crestLevel) )
    	{
    		return calculateFreeFlow(upstreamLevel, crestLevel);
    	}
    	else
    	{
    		return calculateDrownedFlow(upstreamLevel, downstreamLevel, crestLevel);
    	}
    }

    private float calculateDrownedFlow(final double upstreamLevel, final double downstreamLevel,
	        final double crestLevel)
    {
    	// TODO: not implemented
    	return Float.NaN;
	}

	private float calculateFreeFlow(final double upstreamLevel,
	        final double crestLevel)
    {
		final  double h = upstreamLevel - crestLevel;
		// Up to the top of the V the discharge is proportional to h^2.5 (h^2 * sqrt h). Above the
		// top, the part hh = h - heightTriangle is subtracted as hh^2.5. Example: h = 0.5 gives
		// 0.770 * 0.177 = about 0.136.
		if ( h <= heightTriangle)
		{
			return (float)(fixedPartBelowLimit * h*h *Math.sqrt(h)) ;
		} else {
			final  double hh = h - heightTriangle;
			return (float)(fixedPartAboveLimit * ((h*h *Math.sqrt(h)) -                                 
					                              (hh*hh *Math.sqrt(hh))));
		}
	}

	private boolean isFreeFlow(final double upstreamLevel, final double downstreamLevel,
	        final double crestLevel)
	{
		// The submergence ratio limit is 0.70 up to the top of the V and 0.75 above it. Both
		// comparisons are strict, so a ratio exactly at the limit counts as drowned.
		if ((upstreamLevel - crestLevel) <= heightTriangle) {
	    	return ((downstreamLevel - crestLevel) / (upstreamLevel - crestLevel))  < 0.70d;
		} else {
	    	return ((downstreamLevel - crestLevel) / (upstreamLevel - crestLevel))  <  0.75d;
		}
	}

}
