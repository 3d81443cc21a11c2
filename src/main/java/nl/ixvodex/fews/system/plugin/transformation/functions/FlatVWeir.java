package nl.ixvodex.fews.system.plugin.transformation.functions;

import nl.ixvodex.fews.system.plugin.transformation.constants.PhysicalConstants;

/**
 * <code>FlatVWeir</code> Calculates the flat V weir flow using an iterative procedure to determine approach velocity.
 * 
 *
 */
public class FlatVWeir {
	// counts the number of loops in getFlowOverFlatVWeirForVerticalWall
	private static int loopCounter = 0;
	
	private FlatVWeir() {}

	public static float getFlow(float headlevel, float tailLevel, float pressure, float pUpValue,
			float width, float cSlope, float sSlope, int calcType) {

		/**
		 * Function : getFlatVWeirFLow
		 * Purpose : Calculates the Flat V weir flow using an iterative procedure to determine
		 *           approach velocity.
		 *           The crest level is considered as having a constant value.
		 *  NOTE    : this function uses a recursive call
		 */

		float dischargeCoef = 0.62f;  // Coefficient of discharge
		float power = 2.5f;
		float widthUp = width;
		float pDnvalue = pUpValue;
		float widthDn = width;
		float hDash, hK;
		float lUp, lDn;
		float flatVWeirFlow = Float.NaN;  
		// sqrt(9.81) * 0.8 * 0.62 = 1.553, so constant = 1.553 * cSlope.
		float constant = (float)(Math.pow(PhysicalConstants.G, 0.5) * 0.8 * cSlope * dischargeCoef);
		// hDash is the depth at which the V spans the full width. For example, width 6 and cSlope
		// 10 give 0.3.
		hDash = (float)(width / 2.0 / cSlope);
		// hK is subtracted from both levels. It is larger for cSlope below 15.
		hK = 0.0005f;
		if (cSlope < 15) {
			hK = 0.0008f;
		}
		float flowFactor = 1.0f;

		lUp = headlevel - hK;
		lDn = tailLevel - hK;
		// With lUp at or below 0 the result is NaN rather than 0.
		if (lUp > 0) {
			if (sSlope >= 999) {
				// Vertical faces

				float shapeFactor = 1.0f;
				// Above hDash the part of the V beyond the width is removed. For example, lUp =
				// 0.6 and hDash = 0.3 give 1 - 0.5^2.5 = 0.823.
				if (lUp > hDash) {
					shapeFactor = (float)(1.0 - Math.pow(1.0 - hDash / lUp, power));
				}
				float q0 = (float)(constant * shapeFactor * Math.pow(lUp, power));
				// area in profile includes the plate thickness
				float areaUp = widthUp * (lUp + pUpValue);
				float areaDn = widthDn * (lDn + pDnvalue);
				// loopCounter is static and must be reset before each iteration, because both
				// recursive methods count against it.
				loopCounter = 0;
				flatVWeirFlow = getFlowOverFlatVWeirForVerticalWall(q0, calcType, areaUp,
						areaDn, pDnvalue, lUp, lDn, constant, shapeFactor, power);				
			} else {
				// Sloping sides (like tube)

				float q0 = 0.00001f;

				float areaUp = (float)((widthUp - 2.0 * hDash * sSlope + (lUp - pUpValue) * sSlope) * (lUp + pUpValue));
				float areaDn = (float)((widthDn - 2.0 * hDash * sSlope + (lDn - pDnvalue) * sSlope) * (lDn + pDnvalue));
				loopCounter = 0;
				flatVWeirFlow = getFlowOverFlatVWeirForSlopingWall(q0, calcType, areaUp, areaDn,
						pDnvalue, lUp, lDn, hDash, cSlope, sSlope, constant, power);
			}
		}
		return flatVWeirFlow;
	}
	

	/**
	 * <code>getFlowOverFlatVWeirForVerticalWall()</code>
	 * Calculates the Flat V weir flow using an iterative procedure to determine
	 * approach velocity.
	 * NOTE    : this function uses a recursive call
	 * 
	 * @param q0 float
	 * @param calcType int
	 * @param areaUp float
	 * @param areaDn float
	 * @param pvalueDn float
	 * @param lUp float
	 * @param lDn float
	 * @param constant float
	 * @param shapeFactor float
	 * @param power float
	 * @return float
	 */
	private static float getFlowOverFlatVWeirForVerticalWall(float q0, int calcType, float areaUp,
								float areaDn, float pvalueDn, float lUp, float lDn,
								float constant, float shapeFactor, float power) {
		float vHUp = 0.0f, vHDn = 0.0f, hUp, hDn, q1, cdr;
		vHUp = (float)(Math.pow(q0 / areaUp, 2) / (2 * PhysicalConstants.G));
		cdr = 1.0f;
		hUp = lUp + vHUp;
	
		q1 = (float)(constant * shapeFactor * Math.pow(hUp, power));
	
		switch(calcType) {
	    	case 2: 
	    		// to backwater only the downstream reduction is used
	    		vHDn = (float)(0.75 * vHUp);
	    		// When a downstream plate height is given, the downstream velocity head comes from
	    		// areaDn. Otherwise it is 0.75 of the upstream one.
	    		if (pvalueDn > 0.0001) {
	    			vHDn = (float)(Math.pow(q0 / areaDn, 2) / (2 * PhysicalConstants.G)); 
	    		}
	    		hDn = lDn + vHDn;
	    		float rt = Math.min(hDn / hUp, 1);				
	    		cdr = getFlatVWeirTailReduction(rt);
	    		break;
	    	case 3:
	        	 // Crest reduction uses the downstream level without any velocity head.
	        	 float rc = Math.min(lDn / hUp, 1); 
	    		cdr = getFlatVWeirCrestReduction(rc);
	    		break;
        }
		q1 = q1 * cdr;
	
		// iteration
		loopCounter++;
		// The tolerance here is 0.1%, against 0.05% for sloping walls. loopCounter is incremented
		// before the check, so at most 11 passes run.
		if (Math.abs(q1 - q0) / q0 <= 0.001f) {
			return q1;			
		} else {
			if (loopCounter > 10) {
				// after 10 iterations just return the value instead of a very small error on the head
				return q1;				
			} else {
				return getFlowOverFlatVWeirForVerticalWall(q1, calcType, areaUp, areaDn, pvalueDn, lUp, lDn, constant, shapeFactor, power);
			}
		}
	}

	/**
	 * <code>getFlowOverFlatVWeirForSlopingWall</code> NOTE : this function uses a recursive call
	 * 
	 * @param q0 float
	 * @param calcType int
	 * @param areaUp float
	 * @param areaDn float
	 * @param pvalueDn float
	 * @param lUp float
	 * @param lDn float
	 * @param hDash float
	 * @param cSlope float
	 * @param sSlope float
	 * @param constant float
	 * @param power float
	 * @return float
	 */
	private static float getFlowOverFlatVWeirForSlopingWall(float q0, int calcType, float areaUp,
			float areaDn, float pvalueDn, float lUp, float lDn, float hDash, float cSlope,
			float sSlope, float constant, float power) {

		float vHUp = 0.0f, vHDn = 0.0f, q1, hDn, hUp, cdr;
		vHUp = (float)(Math.pow(q0 / areaUp, 2) / (2 * PhysicalConstants.G));
		hUp = lUp + vHUp;
	
		q1 = (float)(constant * Math.pow(hUp, power));
	
		if (hUp >= hDash) {
			// Above hDash, the flow of the part beyond the V is subtracted, scaled by 1 - sSlope /
			// cSlope.
			q1 = (float)(constant * (Math.pow(hUp, power) -
					(1 - sSlope / cSlope) * Math.pow(hUp - hDash, power)));
		}
		// A negative flow ends the iteration, and getFlow returns NaN.
		if (q1 < 0.0f) {
			// no valid flow
			return Float.NaN;
		}
	
	
		cdr = 1.0f;
		switch(calcType) {
	    	case 2: 
	    		// to backwater only the downstream reduction is used
	    		vHDn = (float)(0.75 * vHUp);
	    		if (pvalueDn > 0.0001) {
	    			vHDn = (float)(Math.pow(q0 / areaDn, 2) / (2 * PhysicalConstants.G)); 
	    		}
	    		hDn = lDn + vHDn;
	    		float rt = Math.min(hDn / hUp, 1);				
	    		cdr = getFlatVWeirTailReduction(rt);
	    		break;
	    	case 3:
	        	 float rc = Math.min(lDn / hUp, 1); 
	    		cdr = getFlatVWeirCrestReduction(rc);
	    		break;
        }
		q1 = q1 * cdr;
	
		// iteration
		loopCounter++;
		if (Math.abs(q1 - q0) / q0 <= 0.0005f) {
			return q1;
		} else {
			if (loopCounter > 10) {
			  // stop after 10 iterations and just return the value
			  return q1;
			} else {
	    		return getFlowOverFlatVWeirForSlopingWall(q1, calcType, areaUp, areaDn, pvalueDn, lUp, lDn, hDash, cSlope, sSlope, constant, power);
			}
		}
	
		
	} // end getFlowOverFlatVWeirForSlopingWall

	/**
	 * <code>getFlatVWeirCrestReduction()</code> 
	 * calculates the reduction, thus the maximum multiplication is 1 (no reduction)
	 * 
	 * @param rc float 
	 * @return float
	 */
	private static float getFlatVWeirCrestReduction(float rc) {
		float cdr;
		// rc = 1 gives 2.8126 - 2.4202 = 0.392.
		if (rc > 0.9000) {
			// rt value at which the reduction is 0, 0.901 maximum for tailLevel
			cdr = (float)(2.8126 - 2.4202 * rc);
		} else if (rc < 0.393) {
			cdr = 1.0f;
		} else {
			cdr = (float)(1.0780 * Math.pow(0.909 - Math.pow(rc, 1.5), 0.183));
		}
		return cdr;
	}

	/**
	 * <code>getFlatVWeirTailReduction()</code>
	 * calculates the multiplication, this is a 'reduction' with a maximum of 1
	 * 
	 * @param rt float 
	 * @return float
	 */
	private static float getFlatVWeirTailReduction(float rt) {
		/**
		 * Function : ForwSideModelFlatV
		 * calculates the multiplication, this is a 'reduction' with a maximum of 1
		 */
	
		float cdr;
		// The branches nearly meet at 0.939, giving 0.790 and 0.792. At 0.8 the middle branch
		// gives 1.0, so the curve is continuous there.
		if (rt > 0.939) {
			cdr = (float)(6.03 - 5.58 * rt); // 0.8 maximum for tailLevel
		} else if (rt < 0.8) {
			cdr = 1.0f;
		}
		else {
			cdr = (float)(2.2 - 1.5 * rt);
		}
		return cdr;
	}
}
