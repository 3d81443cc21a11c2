/*
 * Holds the spatial interpolation method chosen from nine alternatives. Each alternative has its
 * own field, getter and setter, which
 * InterpolationSpatialTransformationChoiceComplexTypeDescriptor wires to an XML element of the
 * same name. Nothing here keeps the fields exclusive: a setter never clears the others, so the
 * one-of rule rests on the descriptor's choice compositor. The configured method is the field
 * whose getter returns non-null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialTransformationChoiceComplexType.
 */
public class InterpolationSpatialTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private InterpolationSpatialInputAverageTimesOutputAreaComplexType _inputAverageTimesOutputArea;
    /**
     * Every alternative starts null. After a valid document is unmarshalled, only one of them is
     * expected to be set.
     */
    private InterpolationSpatialAverageComplexType _average;
    private InterpolationSpatialSumComplexType _sum;
    private InterpolationSpatialMinimumComplexType _minimum;
    private InterpolationSpatialMaximumComplexType _maximum;
    private InterpolationSpatialClosestDistanceComplexType _closestDistance;
    private InterpolationSpatialInverseDistanceComplexType _inverseDistance;
    private InterpolationSpatialThiessenPolygonComplexType _thiessenPolygon;
    private InterpolationSpatialWeightedComplexType _weighted;

      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialTransformationChoiceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialTransformationChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public InterpolationSpatialInputAverageTimesOutputAreaComplexType getInputAverageTimesOutputArea() {
        return this._inputAverageTimesOutputArea;
    }

    public void setInputAverageTimesOutputArea(final InterpolationSpatialInputAverageTimesOutputAreaComplexType inputAverageTimesOutputArea) {
        // Assigns without touching the other eight fields. Calling two setters leaves two
        // alternatives set, which breaks the one-of rule the descriptor declares.
        this._inputAverageTimesOutputArea = inputAverageTimesOutputArea;
    }

    public InterpolationSpatialAverageComplexType getAverage() {
        return this._average;
    }

    public void setAverage(final InterpolationSpatialAverageComplexType average) {
        this._average = average;
    }

    /**
     * Returns the sum alternative, whose minimum and maximum hold -999.99F when their elements
     * were absent.
     */
    public InterpolationSpatialSumComplexType getSum() {
        return this._sum;
    }

    public void setSum(final InterpolationSpatialSumComplexType sum) {
        this._sum = sum;
    }

    /**
     * Null unless the document chose the minimum element.
     */
    public InterpolationSpatialMinimumComplexType getMinimum() {
        return this._minimum;
    }

    public void setMinimum(final InterpolationSpatialMinimumComplexType minimum) {
        this._minimum = minimum;
    }

    public InterpolationSpatialMaximumComplexType getMaximum() {
        return this._maximum;
    }

    public void setMaximum(final InterpolationSpatialMaximumComplexType maximum) {
        this._maximum = maximum;
    }

    public InterpolationSpatialClosestDistanceComplexType getClosestDistance() {
        return this._closestDistance;
    }

    public void setClosestDistance(final InterpolationSpatialClosestDistanceComplexType closestDistance) {
        this._closestDistance = closestDistance;
    }

    /**
     * Null unless inverseDistance was the element present in the choice.
     */
    public InterpolationSpatialInverseDistanceComplexType getInverseDistance() {
        return this._inverseDistance;
    }

    public void setInverseDistance(final InterpolationSpatialInverseDistanceComplexType inverseDistance) {
        this._inverseDistance = inverseDistance;
    }

    public InterpolationSpatialThiessenPolygonComplexType getThiessenPolygon() {
        return this._thiessenPolygon;
    }

    public void setThiessenPolygon(final InterpolationSpatialThiessenPolygonComplexType thiessenPolygon) {
        // Stores the Thiessen alternative, whose input and output variables its own descriptor
        // requires.
        this._thiessenPolygon = thiessenPolygon;
    }

    public InterpolationSpatialWeightedComplexType getWeighted() {
        return this._weighted;
    }

    public void setWeighted(final InterpolationSpatialWeightedComplexType weighted) {
        // Like every setter here, it accepts null, which clears this alternative.
        this._weighted = weighted;
    }

}
