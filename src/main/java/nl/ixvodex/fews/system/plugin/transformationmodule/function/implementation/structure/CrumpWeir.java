/*
 * Computes the discharge over a Crump weir from the upstream and downstream levels and a crest
 * level, which is either fixed at construction or given as the third input. Validation and the
 * h^1.5 evaluation follow the same pattern as the Cipoletti weir. The regime test, however, uses
 * only the crest level, the head and the width. A non-positive head gives 0, and a rejected regime
 * gives NaN.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

public class CrumpWeir implements Weir
{
    private final String id;
    private final String name;
    private final float height;
    private final float width;
    private final double fixedPart;

    /**
     * Creates a Crump weir.
     * <code>
     * width must be at least 0.3 m.
     *
     * </code>
     * @param id
     * @param name
     * @param width
     */
    public CrumpWeir(final String id,
    					final String name,
    					final float width)
	{
		 // NaN makes the crest variable; the four-argument form enforces no lower bound on a given
		 // height.
		 this(id, name, width, Float.NaN);
	}

    /**
     * Creates a Crump weir.
     * <code>
     * width must be at least 0.3 m.
     *
     * </code>
     * @param id
     * @param name
     * @param width
     * @param height
     */
    public CrumpWeir(final String id,
                         final String name,
                         final float width,
                         final float height)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("id");
        }
        if(width < 0.3d)
        {
        	throw new IllegalArgumentException("width of opening must be >= 0.30 m !"); 
        }
        
        this.id = id;
        this.name = name;
        this.height = height;
        this.width = width;

        // Holds 0.633 * width * sqrt(g), about 1.982 per metre of width.
        this.fixedPart =  0.633 * width *  Math.sqrt(9.80665);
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
    	// A fixed crest wins over any third input.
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
		final double h = (upstreamLevel - crestLevel);
		// Example: width 1 and head 0.2 give 1.982 * 0.2 * 0.447, about 0.177.
		return fixedPart * h * Math.sqrt(h);
	}

	private boolean isFreeFlow(final double upstreamLevel, final double downstreamLevel,
	        final double crestLevel)
	{
		final double h = (upstreamLevel - crestLevel);
		// The downstream level takes no part here. Free flow needs a crest level of at least 0.06,
		// a head of at most three times the crest level, and a width of at least twice the head.
		// Example: crest 0.5 and head 0.2 give ratios of 0.4 and 5 (width 1), so the flow is free;
		// a width of 0.3 with a head of 0.2 gives 1.5 and is rejected.
		if(crestLevel < 0.06d) 
		{
    		return false;
    	}

		if( h/crestLevel > 3d)
    	{
    		return false;
    	}
		
		if( (width/h) < 2d)
    	{
    		return false;
    	}
    	
		return true;
	}
}
