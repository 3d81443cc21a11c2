/*
 * Holds one table rating curve as parallel float arrays of stages and discharges, optionally
 * densified to ten steps per table interval. It derives modified discharges by adding a constant
 * or scaling by a percentage. An extrapolation point below the lowest or above the highest table
 * stage adds ten points reaching it; removing the point rebuilds the arrays from the curve and
 * reapplies the stored modifier. The getters read the stage array with the extrapolation point and
 * the modified discharges.
 */
package nl.ixvodex.fews.gui.plugin.ratingcurve;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;

public class RatingCurveValues {

    /**
     * originalStages are the table's own stages. extendedStages are the densified stages when
     * extend is set, or otherwise the same array. stagesWithExtrapolationPoint is the same array
     * as extendedStages until a point outside the table range is added.
     */
    private float[] originalStages;
    private float[] extendedStages;
    private float[] stagesWithExtrapolationPoint;

    /**
     * The last two arrays always have the same length as stagesWithExtrapolationPoint.
     */
    private float[] extendedDischarges;
    private float[] originalDischargesWithExtrapolationPoint;
    private float[] modifiedDischargesWithExtrapolationPoint;

    /**
     * Hold the last non-NaN modifier and its kind. They start as 0 with the multiplier kind, which
     * leaves discharges unchanged.
     */
    private float modifierValue;
	private boolean constantValueModifier = false;
    private String id;
    private TableRatingCurve ratingCurve;
	private boolean extend;
	/**
	 * NaN means no extrapolation point is set.
	 */
	private float extrapolateToDischarge = Float.NaN;
	
	
	/**
	 * Copies the unmodified discharges into a fresh array. The stored modifier stays, so a later
	 * add or remove of an extrapolation point applies it again.
	 */
	public void reset() {
		modifiedDischargesWithExtrapolationPoint = new float[originalDischargesWithExtrapolationPoint.length];
		System.arraycopy(originalDischargesWithExtrapolationPoint, 0, modifiedDischargesWithExtrapolationPoint, 0, modifiedDischargesWithExtrapolationPoint.length);
	}
	public void removeExtrapolationPoint() {
		extrapolateToDischarge = Float.NaN;
		initArrays(ratingCurve, extend);
		if(constantValueModifier){
			applyConstantValueModifier(modifierValue);
		}else{
			applyMultiplierValueModifier(modifierValue);
		}
	}
    public float getExtrapolationPoint() {
		return extrapolateToDischarge;
	}
    
	/**
	 * Each call copies from the extended arrays, so a new point replaces any earlier one. A stage
	 * inside the table range changes no stage array and only refreshes the modified discharges.
	 */
	public void addExtrapolationPoint(float stage, float discharge) {
		this.extrapolateToDischarge = discharge;
		// Below the range, old points shift ten places right, index 0 takes the given point, and
		// indices 1 to 9 step linearly toward the first extended stage, with discharges from the
		// curve. For example, stage 0 and a first stage of 2 give 0.2, 0.4 and so on up to 1.8.
		if(stage < originalStages[0]) {
			stagesWithExtrapolationPoint = new float[extendedStages.length+10];
			originalDischargesWithExtrapolationPoint = new float[extendedDischarges.length+10];
			System.arraycopy(extendedStages, 0, stagesWithExtrapolationPoint, 10, extendedStages.length);
			System.arraycopy(extendedDischarges, 0, originalDischargesWithExtrapolationPoint, 10, extendedDischarges.length);
			stagesWithExtrapolationPoint[0] = stage;
			originalDischargesWithExtrapolationPoint[0] = discharge;
			for (int i = 1; i < 10; i++) {
				stagesWithExtrapolationPoint[i] = (i*1F*extendedStages[0]/10) + ((10-i*1F)/10)* stage;
				originalDischargesWithExtrapolationPoint[i] = ratingCurve.toDischarge(stagesWithExtrapolationPoint[i]);
			}
		} else if(stage > originalStages[originalStages.length-1]){
			stagesWithExtrapolationPoint = new float[extendedStages.length+10];
			originalDischargesWithExtrapolationPoint = new float[extendedDischarges.length+10];
			System.arraycopy(extendedStages, 0, stagesWithExtrapolationPoint, 0, extendedStages.length);
			System.arraycopy(extendedDischarges, 0, originalDischargesWithExtrapolationPoint, 0, extendedDischarges.length);
			stagesWithExtrapolationPoint[stagesWithExtrapolationPoint.length-1] = stage;
			originalDischargesWithExtrapolationPoint[originalDischargesWithExtrapolationPoint.length-1] = discharge;
			int start = extendedDischarges.length-1;
			for (int i = 0; i < 10; i++) {
				float f = i/10F;
				float l = (1-f)*extendedStages[extendedDischarges.length-1]+f*stage;
				stagesWithExtrapolationPoint[start + i] = l;
				originalDischargesWithExtrapolationPoint[start + i] = ratingCurve.toDischarge(l);
			}
		} 
		// Resized to the new length before the stored modifier fills it.
		modifiedDischargesWithExtrapolationPoint = new float[originalDischargesWithExtrapolationPoint.length];
		if(constantValueModifier){
			applyConstantValueModifier(modifierValue);
	     }else{
	    	 applyMultiplierValueModifier(modifierValue); 
	     }
	}
	
    public RatingCurveValues(RatingCurve ratingCurve, String id, boolean extend){
    	// Only table curves pass this check, which runs before the cast.
    	Arguments.require.isTrue(ratingCurve instanceof TableRatingCurve);   
    	this.extend = extend;
    	this.id = id;
    	this.ratingCurve = (TableRatingCurve) ratingCurve;
    	initArrays(this.ratingCurve, this.extend);
    }
	/**
	 * Does not apply the stored modifier; callers reapply it after calling this. The extrapolation
	 * arrays alias the extended ones here, which is why addExtrapolationPoint builds new arrays
	 * instead of writing into these.
	 */
	private void initArrays(TableRatingCurve ratingCurve, boolean extend) {
		originalStages = new float[ratingCurve.size()];
    	ratingCurve.readStages(originalStages);
    	if(extend) {
    		createExtendedStageArray(originalStages);
        }else {
        	extendedStages = originalStages;
        }
		stagesWithExtrapolationPoint = extendedStages;
    	extendedDischarges = new float[extendedStages.length];
    	for (int i = 0; i < extendedDischarges.length; i++) {
			extendedDischarges[i] = ratingCurve.toDischarge(extendedStages[i]);
		}
    	originalDischargesWithExtrapolationPoint = extendedDischarges;
    	modifiedDischargesWithExtrapolationPoint = new float[originalDischargesWithExtrapolationPoint.length];
    	for (int i = 0; i < modifiedDischargesWithExtrapolationPoint.length; i++) {
			modifiedDischargesWithExtrapolationPoint[i] = extendedDischarges[i];
		}
	}

	/**
	 * Inserts nine evenly spaced stages between each pair of table stages, giving 10*(n-1)+1
	 * values, where every tenth index is an original stage. For example, stages 1 and 2 give 1.0,
	 * 1.1 and so on up to 2.0. An empty table gives a negative length and fails.
	 */
	private void createExtendedStageArray(float[] originalStages) {
		extendedStages = new float[(10*(originalStages.length-1))+1];
		for (int i = 0; i < extendedStages.length; i++) {
			int lowerIndex = i/10;
			int upperIndex = lowerIndex + 1;
			float lowerBound = originalStages[lowerIndex];
			float where = (i*1F-(10F*(lowerIndex)))/10;
			float extraStageValue;
			// At the last index, upperIndex is past the end; where is 0 there, so this branch
			// never reads it.
			if(where == 0) {
				extraStageValue = lowerBound;
			}else {
				extraStageValue = ((1F-where) * lowerBound) + (where * originalStages[upperIndex]);
			}
			extendedStages[i] = extraStageValue;
		}	   
	}

	/**
	 * NaN restores the unmodified discharges and keeps the stored modifier. Any other value is
	 * stored as a constant modifier and added to each discharge; for example, 10 plus 2.5 gives
	 * 12.5.
	 */
	public void applyConstantValueModifier(float constantValueModifier) {
		if(Float.isNaN(constantValueModifier)) {
			for (int i = 0; i < modifiedDischargesWithExtrapolationPoint.length; i++) {
				modifiedDischargesWithExtrapolationPoint[i] = originalDischargesWithExtrapolationPoint[i];
			}
			return;
		}
		this.constantValueModifier = true;
		this.modifierValue = constantValueModifier;
		for (int i = 0; i < modifiedDischargesWithExtrapolationPoint.length; i++) {
			float discharge = originalDischargesWithExtrapolationPoint[i] + constantValueModifier;
			modifiedDischargesWithExtrapolationPoint[i] = discharge;
		}
	}

	/**
	 * Treats the value as a percentage, so 20 turns 50 into 60 and -100 turns it into 0. NaN
	 * leaves the discharges and the stored modifier unchanged.
	 */
	public void applyMultiplierValueModifier(float multipleItemValue) {
		if(Float.isNaN(multipleItemValue)) {
			return;
		}
		
		constantValueModifier = false;
		this.modifierValue = multipleItemValue;
		for (int i = 0; i < modifiedDischargesWithExtrapolationPoint.length; i++) {
			float discharge = originalDischargesWithExtrapolationPoint[i] * (1 + (multipleItemValue/100F));
			modifiedDischargesWithExtrapolationPoint[i] = discharge;
		}
	}
	/**
	 * The size grows by ten while a point outside the table range is set.
	 */
	public int getSize() {
		return stagesWithExtrapolationPoint.length;
	}
	public float getStage(int index) {
		return stagesWithExtrapolationPoint[index];
	}
	public float getDischarge(int index) {
		return modifiedDischargesWithExtrapolationPoint[index];
	}
	public String getId() {
		return id;
	}
}
