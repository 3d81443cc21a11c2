package nl.ixvodex.fews.system.plugin.transformation.functions;

import nl.ixvodex.fews.system.plugin.transformation.constants.PhysicalConstants;

/**
 * <code>CrumpWeir</code> calculates the crump weir flow using an iterative
 * procedure to determine approach velocity. The crest level is raised by the
 * corresponding approach velocity head.
 * 
 */
public class CrumpWeir {
	// counts the number of loops in getFlowOverCrumpWeir
	private static int loopCounter = 0;

	// Static method, no instance is created.
	private CrumpWeir() {}
	
	/**
	 * <code>getFlow()</code> see getCrumpWeirFlow
	 * 
	 * @param headlevel float
	 * @param tailLevel float
	 * @param pressure float not used
	 * @param crumpType int
	 * @param nCrests int
	 * @param pUpValue float
	 * @param width float
	 * @param cSlope float
	 * @param sSlope float
	 * @param calcType int
	 * @param widthList float[]
	 * @param relativeLevelList float[]
	 * @param dischargeCoef float
	 * @param energyHeadCorrection boolean
	 * @return float discharge over Crump weir
	 */
	public static float getFlow(float headlevel, float tailLevel, float pressure,
			int crumpType, int nCrests, float pUpValue, float width, float cSlope,
			float sSlope, int calcType, float widthList[], float relativeLevelList[],
			float dischargeCoef, boolean energyHeadCorrection) {
		/**
		 * Function : getCrumpWeirFlow
		 * Purpose  : calculates the crump weir flow using an iterative procedure
		 *            to determine approach velocity.
		 *            The crest level is raised by the corresponding approach velocity head
		 *            Faster method to next loop is used, because the difference in headloss
		 *            is the difference in approach velocity
		 *            Optionally energy head correction is used
		 */
		
		// initialisation
		float power = 1.5f;
		float widthUp = width;
		float pUpvalue = pUpValue;                  // to iterative solve
		float widthDn = width;
		float pDnvalue = pUpValue;                  // no iterative solution
		float cdr = 1.0f;
		float reductionfactor[] = {1.0f, 1.0f, 1.0f};
		// Heads are measured from the first crest level. Crests 2 and 3 use their own entries in
		// relativeLevelList and widthList, so both arrays need at least nCrests entries.
		float hUp = headlevel - relativeLevelList[0];
		float hDn = tailLevel - relativeLevelList[0];
		float h2Up, h3Up;
		float crumpWeirFlow = Float.NaN;
		float qcrest1 = 0.0f, qcrest2 = 0.0f, qcrest3 = 0.0f;
		float vHlevel[] = {0.0f};                    // is updated in getFlowOverCrumpWeir
		float bflow = 0.0f, constant = 0.0f, areaUp = 0.0f;
		// loopCounter is static and reset for each call, so the recursion limit in
		// getFlowOverCrumpWeir counts from here.
		loopCounter = 0;

		// With the head at or below the first crest, qcrest1 stays 0 and vHlevel[0] stays 0. The
		// result is then 0, not NaN.
		if (hUp > 0.0f) {
			// An sSlope of 999 or more is treated as vertical side walls.
			if (sSlope >= 999) {
				// Vertical faces
				bflow = width;
				areaUp = width * (headlevel + pUpvalue - relativeLevelList[0]);
			} else {
				// sloping sides like tubes
				bflow = width + hUp * sSlope;
				float a1Temp = 2 * (width - 2 * pUpvalue * sSlope);
				float a2Temp = 2 * sSlope * (hUp + pUpvalue);
				areaUp = 0.5f * (hUp+pUpvalue) * (a1Temp + a2Temp);
			}
			float crHeight = relativeLevelList[0];
			constant = bflow * dischargeCoef;
			// First estimate without approach velocity, Q = C*b*h^1.5. For example, b = 2 and Cd =
			// 1.7 give constant = 3.4, and h = 0.5 gives 3.4 * 0.354 = 1.20.
			float q0 = (float)(constant * Math.pow(headlevel - relativeLevelList[0], power));
			crumpWeirFlow = getFlowOverCrumpWeir(q0, calcType, areaUp, crHeight,
					pDnvalue, headlevel, tailLevel, constant, power, vHlevel,
					energyHeadCorrection);
			qcrest1 = crumpWeirFlow;
		}

		if (nCrests > 1) {
			// The approach velocity head from the first crest raises the head on the higher
			// crests. 0.75 of it is taken as the downstream velocity head.
			float vT = (float)(0.75 * vHlevel[0]);
			h2Up = headlevel + vHlevel[0] -relativeLevelList[1];
			if (h2Up > 0.0f) {
				qcrest2 = (float)(dischargeCoef * widthList[1] * Math.pow(h2Up, power));
				float tNew, rt;
				switch(calcType) {
				    case 0:
				    case 1:
				    	// to drain from backwater
					    // only upstream level is active
					    cdr = 1.0f;
				    	break;
				    case 2:
					    // to backwater from drainage
					    // only downstream level is active
					    tNew = tailLevel + vT - relativeLevelList[1];
				    		// The ratio is capped at 1 so the reduction curves are never evaluated
				    		// beyond full submergence.
				    		rt = Math.min(tNew / h2Up, 1);
				    		cdr = getCrumpWeirTailReduction(rt);
				    		break;
				    case 3:
				    	// backside model
				    	tNew = tailLevel - relativeLevelList[1]; 
				    	rt = Math.min(tNew / h2Up, 1);
				    	cdr = getCrumpWeirCrestReduction(rt);
				    	break;
				}
				qcrest2 = cdr * qcrest2;				
			}
		}

		if (nCrests > 2) {
			float vT = (float)(0.75 * vHlevel[0]);
			h3Up = headlevel + vHlevel[0] -relativeLevelList[2];
			if (h3Up > 0.0f) {
				qcrest3 = (float)(dischargeCoef * widthList[2] * Math.pow(h3Up, power));
				float tNew, rt;
				switch(calcType) {
				case 0:
				case 1:
					// to drain from backwater
					// only upstream level is active
					cdr = 1.0f;
					break;
				case 2:
					// to backwater from drainage
					// only downstream level is active
					tNew = tailLevel + vT - relativeLevelList[2];
					rt = Math.min(tNew / h3Up, 1);
					cdr = getCrumpWeirTailReduction(rt);
					break;
				case 3:
					// backside model
					tNew = tailLevel - relativeLevelList[2]; 
					rt = Math.min(tNew / h3Up, 1);
					cdr = getCrumpWeirCrestReduction(rt);
					break;
				}
				qcrest3 = cdr * qcrest3;				
			 }
		}
		crumpWeirFlow = qcrest1 + qcrest2 + qcrest3;
		return crumpWeirFlow;
	} // end getFlow
	
	/**
	 * <code>getFlowOverCrumpWeir()</code> uses the method of consecutive
	 * depth corrections for approach velocity calculates
	 * vertical faces
	 *
	 * @param q0 float
	 * @param calcType int
	 * @param areaUp float
	 * @param crHeight float
	 * @param pvalueDn float
	 * @param headlevel float
	 * @param tailLevel float
	 * @param constant float
	 * @param power float
	 * @param vHlevel float[] (output)
	 * @param energyHeadCorrection boolean
	 * @return float
	 */
	private static float getFlowOverCrumpWeir(float q0, int calcType, float areaUp, float crHeight, float pvalueDn,
			                                  float headlevel, float tailLevel, float constant, float power, float[] vHlevel,
			                                  boolean energyHeadCorrection) {
		/**
		 * Function : getFlowOverCrumpWeir
		 * uses the method of consecutive depth corrections for approach velocity
		 * calculates vertical faces
		 * This function is updated to apply energy correction or not
		 */

		float vHUp = 0.0f, hG = 0.0f, hDn = 0.0f;
		float q1, vHDn = 0.0f;
		float cdr = 1.0f;

		// Without energy head correction vHUp stays 0. In that case calcType 0 and 1 give q1 ==
		// q0, and the first pass ends the iteration.
		if (energyHeadCorrection) 
			vHUp = (float)(Math.pow(q0 / areaUp, 2) / (2 * PhysicalConstants.G));
		hG = headlevel - crHeight + vHUp;
		q1 = (float)(constant * Math.pow(hG, power));

		switch (calcType) {
			case 2:
				// backwater only downstream Reduction is based on
				// downstream level
				vHDn = 0.75f * vHUp;
				hDn = tailLevel - crHeight;
				float rt = Math.min((hDn + vHDn) / hG, 1);
				cdr = getCrumpWeirTailReduction(rt);
				// do NOT recalculate the effective tail level from the crest level, because the upstream should be kept as is.
				break;
			case 3:
				// backside model crumpweir
				vHDn = (float)(0.75 * vHUp);
				hDn = tailLevel - crHeight;
				rt = Math.min(hDn / hG, 1);
				cdr = getCrumpWeirCrestReduction(rt);
				// do NOT recalculate the effective tail level,because the upstream reduction should remain as is.
				break;
		}
		q1 *= cdr;

		// The iteration stops when the relative change is at most 0.05%, or after 21 passes.
		if (Math.abs(q1 - q0) / q0 <= 0.0005f) {
			return q1;
		} else {
			loopCounter++;
			if (loopCounter > 20) {
				// after 20 loops just return the value instead of a very small error on the head
				return q1;
			} else {
				// RECURSIVE
				// update vHUp
				vHlevel[0] = vHUp;				
				return getFlowOverCrumpWeir(q1, calcType, areaUp, crHeight, pvalueDn,
						headlevel, tailLevel, constant, power, vHlevel, energyHeadCorrection);
			}
		}
	} // end getFlowOverCrumpWeir

	/**
	 * <code>getCrumpWeirCrestReduction()</code> calculates the reduction, thus
	 * the maximum multiplication is 1 (no reduction)
	 * 
	 * @param rc float
	 * @return float
	 */
	private static float getCrumpWeirCrestReduction(float rc) {
		/**
		 * Function : BackSideModelCrump
		 * calculates the reduction, thus the maximum multiplication is 1 (no reduction)
		 */

		float atemp, cdr;
		// Above 0.9465 the factor falls linearly, for example rc = 1 gives (1.0405 - 1) / 0.235 =
		// 0.172. Below 0.3 there is no reduction.
		if (rc > 0.9465) {  // rt value at which the reduction is 0
			cdr = (float)((1.040500 - rc) / 0.235);
		} else if (rc < 0.3) {
			cdr = 1.0f;
		} else {
			atemp = (float)(0.945 - Math.pow(rc, 1.5));
			// For example, rc = 0.5 gives 0.945 - 0.354 = 0.591, and 1.040 * 0.591^0.256 = 0.91.
			cdr = (float)(1.040 * Math.pow(atemp, 0.256)); // 0.256 is inverse of 3.90
		}
		return cdr;
	}
	
	/**
     * <code>getCrumpWeirTailFromCrestLevel()</code> reverse engineers the tail
     * level as it was seen from the level given the specific reduction factor
     * 
     * @param h1Dn float
     * @param cdr float
     * @return float
     */
	private static float getCrumpWeirTailFromCrestLevel(float h1Dn, float cdr) {
		if (cdr>0.99) {
			h1Dn = -0.5f;
		} else if (cdr<0.89) {
			h1Dn *= (float)((6.03-cdr)/5.58);
		} else {
			h1Dn *= (float)Math.pow((0.817*Math.pow((cdr/1.035),1/0.0647)),0.25);
		}
		return h1Dn;
	}

	/**
	 * <code>getCrumpWeirTailReduction()</code> the maximum multiplication is 1
	 * (no reduction)
	 * 
	 * @param rt float
	 * @return float
	 */
	private static float getCrumpWeirTailReduction(float rt) {

		/**
		 * Function : ForwSideModelCrump
		 * calculates the reduction, thus the maximum multiplication is 1 (no reduction)
		 */

		float atemp = 0.0f, cdr = 0.0f;
		// The branches meet near rt = 0.921, where 6.03 - 5.58 * 0.921 = 0.891. At rt = 1 the
		// factor is 0.45.
		if (rt > 0.921) {  // rt value at which the reduction is 0
			cdr = (float)(6.03 - 5.58 * rt);
		} else if (rt < 0.75) {
			cdr = 1.0f;
		} else {
			// For example, rt = 0.8 gives 0.817 - 0.410 = 0.407, and 1.035 * 0.407^0.0647 = 0.977.
			atemp = (float)(0.817 - Math.pow(rt, 4.0));
			cdr = (float)(1.035 * Math.pow(atemp, 0.0647)); // 0.0647 is inverse of 15.45
		}
		return cdr;
	}
}
