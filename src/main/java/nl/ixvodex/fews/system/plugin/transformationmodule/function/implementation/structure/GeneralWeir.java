package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

/**
 * Weir whose free or drowned state depends on freeFlowCoef. Free and drowned flow each use their
 * own factor.
 */
public class GeneralWeir implements Weir
{
    private final String id;
    private final String name;
    private final float height;
    private final float width;
    private final float freeFlowCoef;
    private final double fixedPartFree;
	private final double fixedPartDrown;

    /** 
     * Creates a general weir with waterlevel above the crest.
     * @param id
     * @param name
     * @param width
     * @param freeFlowCoef
     * @param freeFlowFactor
     * @param drownedFlowFactor
     */
    public GeneralWeir(final String id,
                         final String name,
                         final float width,
                         final float freeFlowCoef,
                         final float freeFlowFactor,
                         final float drownedFlowFactor)
    {
		this(id, name, width, freeFlowCoef, freeFlowFactor, drownedFlowFactor, Float.NaN);
    }

    /**
     * Creates a general weir with waterlevel above the crest.
     * @param id
     * @param name
     * @param width
     * @param freeFlowCoef
     * @param freeFlowFactor
     * @param drownedFlowFactor
     * @param height the crest level; when not a number ({@link Float#NaN}) the crest level is taken from the input values of the calculate method.
     */
    public GeneralWeir(final String id,
                         final String name,
                         final float width,
                         final float freeFlowCoef,
                         final float freeFlowFactor,
                         final float drownedFlowFactor,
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
        this.freeFlowCoef = freeFlowCoef;
				
		// For a width of 1 m and a factor of 1: 2/3 * sqrt(2/3 * 9.80665) = about 1.705.
		this.fixedPartFree =   freeFlowFactor * width * 2d/3d * Math.sqrt( (2d/3d)* 9.80665d) ;
        // The sqrt(2g) part is applied in calculateDrownedFlow, because there it depends on the
        // level difference.
        this.fixedPartDrown =   drownedFlowFactor * width;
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
    	// With no fixed crest, the crest level must be the third value. With a fixed crest, a
    	// third value is ignored.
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
    	
    	// 19.6133 is 2 * 9.80665, so the root is sqrt(2g * (upstream - downstream)). With a factor
    	// of 1, a width of 1 m, a downstream depth of 0.2 above the crest and a difference of 0.05:
    	// 0.2 * 0.990 = about 0.198.
    	return fixedPartDrown  * (downstreamLevel - crestLevel)* Math.sqrt( 19.6133d * (upstreamLevel- downstreamLevel));
	}

	private double calculateFreeFlow(final double upstreamLevel,
										       final double crestLevel)
    {
		final double h = (upstreamLevel - crestLevel);
		return fixedPartFree * h * Math.sqrt(h);
	}

	private boolean isFreeFlow(final double upstreamLevel, final double downstreamLevel,
	        final double crestLevel)
	{
		// Free while the downstream head stays below freeFlowCoef times the upstream head. For
		// example, a coefficient of 0.667 and an upstream head of 0.3 give free flow while the
		// downstream head is below 0.2.
		if( (downstreamLevel - crestLevel) < (freeFlowCoef*(upstreamLevel - crestLevel))  ) {
    		return true;
    	} else {
    		return  false;
    	}
	}

}
