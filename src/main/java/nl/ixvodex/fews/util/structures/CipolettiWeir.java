package nl.ixvodex.fews.util.structures;

/**
 * Discharge over a Cipoletti (trapezium) weir; only free flow is computed. Inputs are {Hu, Hd}
 * with a fixed crest, or {Hu, Hd, hs} when height is NaN.
 */
public class CipolettiWeir implements Weir {
	public static final double g = 9.80665;
	private final String id;
	private final String name;
	private final float height;
	private final float width;
	private final double fixedPart;

	//-----------------------------------------------------------------------------------------------------
	// Shape : Cipoletti or Trapezium Weir
	// Free flow : Q = 0.63 * b * 2/3 * sqrt(2 * g) * H^(1.5)
	// Drowned flow : no formula known
	//-----------------------------------------------------------------------------------------------------
	//
	//---------------------------<==  notation  ==>----------------------------+
	//
	// inputs        :
	//
	// weir flow parameters
	//---------------------
	// width      float  INP   opening width				(m)
	// height     float  INP   weir crest height   		(NaN if not used)
	//
	// common parameters
	//------------------
	// Hu         double INP   water level upstream		(m)
	// Hd         double INP   water level downstream		(m)
	// hs         double INP   weir crest level			(m)
	//
	// local variables
	//----------------
	// fixedPart  double       constant part of the free flow formula
	//
	//--------------------------------------------------------------------<=======

	public CipolettiWeir(String id, String name, float width) {
		this(id, name, width, Float.NaN);
	}

	public CipolettiWeir(String id, String name, float width, float height) {
		if (id == null)
			throw new IllegalArgumentException("id");
		if (width < 0.15)
			throw new IllegalArgumentException("width of opening must be >= 0.15 m !");
		// A NaN height means the crest level comes from inputs[2] on every call, so the minimum is
		// checked only for a fixed crest.
		if (!Float.isNaN(height) && height < 0.1)
			throw new IllegalArgumentException("height of opening must be >= 0.1 m !");
		this.id = id;
		this.name = name;
		this.height = height;
		this.width = width;
		// 19.6133 is 2 * g, so this is 0.63 * b * 2/3 * sqrt(2g). Example: width 1.0 gives about
		// 1.860, and a head of 0.25 m then gives 1.860 * 0.125 ≈ 0.233 m^3/s.
		fixedPart = 0.63 * width * 2. / 3. * Math.sqrt(19.6133);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	public boolean isFixedHeight() {
		return !Float.isNaN(height);
	}

	public float calculate(float[] inputs) {
		if (inputs == null)
			throw new IllegalArgumentException("inputs");
		if (inputs.length < 2 || inputs.length > 3)
			throw new IllegalArgumentException("incorrect number of input values! Expected 2 or 3 but found " + inputs.length);
		// Without a fixed crest the third value is the crest level, so exactly three values are
		// required.
		if (!isFixedHeight() && inputs.length != 3)
			throw new IllegalArgumentException("incorrect number of input values! Expected 3 but found " + inputs.length);
		// local vars
		final double Hu;
		final double Hd;
		final double hs;
		Hu = inputs[0];
		Hd = inputs[1];
		hs = isFixedHeight() ? height : inputs[2];
		// no flow when the upstream level is at or below the crest
		if (Hu - hs <= 0) return 0F;
		return isFreeFlow(Hu,Hd,hs) ?
				calculateFreeFlow(Hu,hs) : calculateDrownedFlow(Hu,Hd,hs);
	}
	private float calculateDrownedFlow(double Hu, double Hd, double hs){
		// Fill in when weir formula is known for this
		return Float.NaN;
	}
	private float calculateFreeFlow(double Hu, double hs){
		final double H  = Hu - hs;
		return (float)(fixedPart * H * Math.sqrt(H));
	}
	private boolean isFreeFlow(double Hu, double Hd, double hs) {
		//-----------------------------------------------------------------------------------------------------
		// Free flow when:
		//		   - (Hu - hs) / b <= 0.5
		//		   - Hu - hs <= 0.6
		//		   - Hd - hs <= -0.05
		//-----------------------------------------------------------------------------------------------------
		final double Hu_Hs = Hu - hs;
		// All three limits must hold for free flow. H is positive here because calculate returns 0
		// earlier, and width is at least 0.15, so the ratio is finite.
		if ((Hu_Hs) / width > 0.5) return false;
		if (Hu_Hs > 0.6) return false;
		if ((Hd - hs) > -0.05) return false;
		return true;
	}
}
