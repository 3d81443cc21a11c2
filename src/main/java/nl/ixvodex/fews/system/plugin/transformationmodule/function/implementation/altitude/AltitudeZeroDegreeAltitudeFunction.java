package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.altitude;

import java.util.Arrays;

import nl.ixvodex.fews.castor.AltitudeZeroDegreeAltitudeCoefficientSetComplexType;
import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.functions.ZerodegreeAltitudeLevel;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

/*
 * Function that calculates the altitude for which the temperature is zero degrees (earth surface level and 0 m)
 * using the Temperature-Altitude level transformation from the FEWS framework
 */
public class AltitudeZeroDegreeAltitudeFunction implements SingleTimeFunction, CoefficientSetConsumer, InputDataLoadingType {

	/**
	 * Heights are kept in the same order as the temperature inputs.
	 */
	private float[] locationHeights;//array with heights
	private int[] sortLocation;//array with indices of array with heights
	private AltitudeZeroDegreeAltitudeCoefficientSetComplexType coefficientSetComplexType;//coefficient XML-type
	private float[] sortedHeights;
	/**
	 * There is one input per location, because the input loading type is a location set.
	 */
	private InputVariable[] temperature;//input temperature object
	private OutputVariable output = new OutputVariable();//output level object

	/*
	 * Initialization of the location heights
	 */
	@Override
	public void init() throws WorkflowPluginException {
		//Compute the heights
		setHeights();
	}

	/*
	 * Calculates the zero degree level using the values of the coefficient set:
	 * the minimum altitude and the maximum altitude
	 */
	@Override
	public void calculate() {
		float[] sortedValues = new float[temperature.length];
		for (int i = 0; i < temperature.length; i++) {
			// sortLocation maps input position to sorted position, so each value lands next to its
			// height in sortedHeights.
			sortedValues[sortLocation[i]] = temperature[i].value;
		}
		output.value =  ZerodegreeAltitudeLevel.calculateZeroDegreeAltitude(
				coefficientSetComplexType.getMinAltitude(),
				coefficientSetComplexType.getMaxAltitude(), sortedValues,
				sortedHeights);
	}

	

	@Override
	public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {
		coefficientSetComplexType= (AltitudeZeroDegreeAltitudeCoefficientSetComplexType) coefficientSet;
	}

	/*
	 * Fills the locationHeights array with the z-coordinate of the location of the temperature time series.
	 * Makes a sorted copy this locationHeights array.
	 */
	private void setHeights() {
		// The temperature inputs and their headers must be available before init() runs.
		locationHeights = new float[temperature.length];
		for (int i = 0; i < locationHeights.length; i++) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) temperature[i].getHeader();
			locationHeights[i] = (float) header.getLocation().getGeoPoint().getZ();
		}
		// This is a copy, so locationHeights keeps the input order that sortLocationsByHeight
		// matches against.
		sortedHeights = locationHeights.clone();
		sortLocationsByHeight(sortedHeights);
	}

	/*
	 * Sorts an array with heights from low to high altitude.
	 * If the altitude of two locations are the same, the list is sorted by order of the parameter
	 * as given by the temperature time series.
	 */
	private void sortLocationsByHeight(float[] sortedHeights) {
		Arrays.sort(sortedHeights);
		sortLocation = new int[sortedHeights.length];
		// each location gets exactly one sorted position
		boolean[] assigned = new boolean[locationHeights.length];
		for (int i = 0; i < sortedHeights.length; i++) {
			for (int j = 0; j < locationHeights.length; j++) {
				// The assigned flag gives equal heights distinct sorted positions in input order.
				// Heights [300, 100, 300] sort to [100, 300, 300] with sortLocation [1, 0, 2].
				if (!assigned[j] && locationHeights[j] == sortedHeights[i]) {
					sortLocation[j] = i;
					assigned[j] = true;
					break;
				}
			}
		}
	}

	@Override
	public Type getInputDataLoadingType() {
		return Type.LOCATIONSET;
	}
}
