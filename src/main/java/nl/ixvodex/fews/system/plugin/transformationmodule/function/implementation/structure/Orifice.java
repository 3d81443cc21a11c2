package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

/**
 * A simple orifice calculation
 */
public class Orifice implements Structure
{
    private final String id;
    private final String name;
    private final float gateLevel;
    private final Weir weir;
	private float freeFlowCoeff;
	private float freeContractionCoeff;
	private final double fixedPartFree;
	private final double fixedPartDrown;

    /**
     * Creates an orifice whose gate level is given as input to the calculate method.
     * @param id the structure ID
     * @param freeFlowCoeff the maximum coefficient value for free flow
     * @param freeFlowFactor the free flow factor
     * @param freeContractionCoeff free flow contraction coefficient
     * @param drownedCoeff the drowned flow coefficient
     * @param drownedFactor the drowned flow factor
     * @param weir the weir belonging to the orifice
     */
    public Orifice(
    		final String id,
    		final String name,
            final float freeFlowCoeff,
            final float freeFlowFactor,
            final float freeContractionCoeff,
            final float drownedCoeff,
            final float drownedFactor,
            final Weir weir)
    {
    	this(id, name, freeFlowCoeff, freeFlowFactor, freeContractionCoeff, drownedCoeff, drownedFactor, weir, Float.NaN);
    }

    /**
     * Creates an orifice with fixed gate level.
     * @param id the structure ID
     * @param freeFlowCoeff the maximum coefficient value for free flow
     * @param freeFlowFactor the free flow factor
     * @param freeContractionCoeff free flow contraction coefficient
     * @param drownedCoeff the drowned flow coefficient
     * @param drownedFactor the drowned flow factor
     * @param weir the weir belonging to the orifice
     * @param gateLevel the fixed gate level.
     */
    public Orifice(
    		final String id,
    		final String name,
            final float freeFlowCoeff,
            final float freeFlowFactor,
            final float freeContractionCoeff,
            final float drownedCoeff,
            final float drownedFactor,
            final Weir weir,
            final float gateLevel)
    {
        if (id == null)
        {
            throw new IllegalArgumentException("id");
        }
        if (weir == null)
        {
            throw new IllegalArgumentException("weir");
        }

        this.id = id;
        this.name = name;
        this.gateLevel = gateLevel;
        this.freeFlowCoeff = freeFlowCoeff;
        this.freeContractionCoeff = freeContractionCoeff;
        this.weir = weir;
        // sqrt(19.6133) is sqrt(2g). With a factor of 1, a contraction of 0.63 and a weir width of
        // 1 m: 0.63 * 4.429 = about 2.790.
        this.fixedPartFree =   freeFlowFactor * freeContractionCoeff * weir.getWidth() * Math.sqrt(19.6133d) ;
        this.fixedPartDrown =   drownedCoeff * drownedFactor * weir.getWidth() * Math.sqrt(19.6133d) ;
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

    public float getGateLevel()
    {
        return gateLevel;
    }

    public boolean isFixedGateLevel()
    {
        return !Float.isNaN(gateLevel);
    }


    @Override
    public float calculate(final float[] inputValues)
    {
        if (inputValues == null)
        {
            throw new IllegalArgumentException("inputs");
        }
    	// Input layout: upstream, downstream, gate level at index 2, crest level at index 3. A
    	// weir without a fixed height needs all four values, even when the gate level is fixed and
    	// index 2 is ignored.
    	if ((inputValues.length < 2) || inputValues.length > 4)
    	{
            throw new IllegalArgumentException("incorrect number of input values! Expected 2, 3 or 4 input values but found " + inputValues.length);
    	}
    	if (Float.isNaN(gateLevel) && (inputValues.length < 3 || Double.isNaN(inputValues[2])))
    	{
            throw new IllegalArgumentException("No valid gate level provided ! Expected gate level as third argument.");   		
    	}
    	if (!weir.isFixedHeight() && (inputValues.length < 4 || Double.isNaN(inputValues[3])))
    	{
            throw new IllegalArgumentException("No valid weir crest level provided ! Expected weir crest level as fourth argument.");    		
    	}

    	final float upstreamLevel = inputValues[0];
    	final float downstreamLevel = inputValues[1];
    	// Fixed gate and crest levels take precedence over the inputs.
    	final float gateLevel = isFixedGateLevel() ? this.gateLevel : inputValues[2];
    	final float crestLevel = weir.isFixedHeight() ? weir.getHeight() : inputValues[3];
    	
    	
    	// The weir flow check comes first, so a low upstream level never reaches the gate
    	// formulas.
    	if (isWeirFlow(upstreamLevel, gateLevel, crestLevel))
    	{
    		// The crest is always passed as the third value. A weir with a fixed height ignores
    		// it.
    		return weir.calculate(new float[]{upstreamLevel, downstreamLevel, crestLevel});
    	}
    	
    	// Free as long as the downstream level is below the gate.
    	if (isFreeFlow(downstreamLevel, gateLevel))
    	{
    		return calculateFreeFlow(upstreamLevel, gateLevel, crestLevel);
    	}
    	else // isDrownedFlow
    	{
    		return calculateDrownedFlow(upstreamLevel, downstreamLevel, gateLevel, crestLevel);
    	}
    }

    private float calculateDrownedFlow(final float upstreamLevel, final float downstreamLevel,
	        final float gateLevel, final float crestLevel)
    {
    	// The gate opening (gateLevel - crestLevel) times sqrt(upstream - downstream). The
    	// sqrt(2g) is already part of fixedPartDrown.
    	return (float)(fixedPartDrown  * (gateLevel - crestLevel)* Math.sqrt((upstreamLevel- downstreamLevel)));
	}

	/**
	 * @param upstreamLevel
	 * @param gateLevel
	 * @param crestLevel
	 */
	private float calculateFreeFlow(final float upstreamLevel, final float gateLevel, final float crestLevel)
    {
		final float h = (gateLevel - crestLevel);
		// With an opening of 0.5, an upstream head of 1.0, a contraction of 0.63 and fixedPartFree
		// = 2.790: 2.790 * 0.5 * sqrt(0.685) = about 1.155.
		return (float)(fixedPartFree * h * Math.sqrt((upstreamLevel-crestLevel) - freeContractionCoeff*h));
	}

	private boolean isFreeFlow(final float downstreamLevel, final float gateLevel)
	{
		return (downstreamLevel < gateLevel) ? true : false;
	}

	private boolean isWeirFlow(final float upstreamLevel, final float gateLevel, final float crestLevel)
	{
		// Weir flow while the upstream head is below freeFlowCoeff times the gate opening. For
		// example, a coefficient of 1.5 and an opening of 0.4 give weir flow while the head is
		// below 0.6.
		return ((upstreamLevel - crestLevel) < (freeFlowCoeff*(gateLevel - crestLevel)))? true : false;
	}

}
