/*
 * Computes the discharge over a Cipoletti weir from the upstream and downstream water levels and a
 * crest level, which is either fixed at construction or passed as the third input. The constructor
 * validates the dimensions and precomputes the width-dependent coefficient. calculate combines
 * that coefficient with the head above the crest once isFreeFlow has chosen the regime. A head at
 * or below zero yields 0, and any case isFreeFlow rejects yields NaN.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

public class CipolettiWeir implements Weir
{
    private final String id;
    private final String name;
    private final float height;
    private final float width;
    /**
     * Holds 0.630 * width * 2/3 * sqrt(2g), about 1.860 per metre of width, so each call only has
     * to compute h^1.5.
     */
    private final double fixedPart;

    /** 
     * Creates a Cipoletti weir.
     * <code>
     * width must be at least 0.15 m.
     *
     * </code>
     * @param id
     * @param name
     * @param width
     */
    public CipolettiWeir(final String id,
                         final String name,
                         final float width)
    {
		// NaN marks the crest level as variable, which makes isFixedHeight false and makes
		// calculate require three inputs.
		this(id, name, width, Float.NaN);
    }

    /** 
     * Creates a Cipoletti weir.
     * <code>
     * width must be at least 0.15 m.
     * height, when given, must be at least 0.1 m.
     *
     * </code>
     * @param id
     * @param name
     * @param width
     * @param height the crest level; when not a number ({@link Float#NaN}) the crest level is taken from the input values of the calculate method.
     */
    public CipolettiWeir(final String id,
                         final String name,
                         final float width,
                         final float height)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("id");
        }
        if(width <0.15)
        {
        	throw new IllegalArgumentException("width of opening must be >= 0.15 m !"); 
        }
        // The minimum applies only to a given crest level; NaN skips the check because the crest
        // is then read on each call.
        if(!Float.isNaN(height) && height <0.10)
        {
        	throw new IllegalArgumentException("height of opening must be >= 0.1 m !"); 
        }
        this.id = id;
        this.name = name;
        this.height = height;
        this.width = width;

        this.fixedPart =   0.630* width * 2d/3d * Math.sqrt(2d * 9.80665d) ;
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
    	// With a fixed crest a third input is accepted but ignored, because the stored height
    	// takes precedence below.
    	if (!isFixedHeight() && inputValues.length !=3)
    	{
            throw new IllegalArgumentException("incorrect number of input values! Expected 3 but found " + inputValues.length);    		
    	}

    	final double upstreamLevel = inputValues[0];
    	final double downstreamLevel = inputValues[1];
    	final double crestLevel = isFixedHeight() ? height : inputValues[2];
    	
    	// Returning early keeps the later square root away from a zero or negative head.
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
    	// drowned flow is not implemented
    	return Float.NaN;
	}

	private float calculateFreeFlow(final double upstreamLevel,
	        final double crestLevel)
    {
		final double h = (upstreamLevel - crestLevel);
		// Example: width 1 and head 0.2 give 1.860 * 0.2 * 0.447, about 0.166.
		return (float) (fixedPart * h * Math.sqrt(h));
	}

	private boolean isFreeFlow(final double upstreamLevel, final double downstreamLevel,
	        final double crestLevel)
	{
		final double h = (upstreamLevel - crestLevel);
		// Free flow needs three conditions: a head of at most half the width, a head of at most
		// 0.6, and a downstream level at least 0.05 below the crest. Example: width 1, crest 0.5,
		// upstream 0.7 and downstream 0.4 give a head of 0.2, a ratio of 0.2 and a tailwater of
		// -0.1, so the flow is free.
		if( h/width > 0.5d)
    	{
    		return false;
    	}
		
		if(h > 0.6d) 
		{
    		return false;
    	}
    	
    	if( (downstreamLevel - crestLevel) > -0.050d)
    	{
    		return false;
    	}
    	
    	return true;
	}

}
