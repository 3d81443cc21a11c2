package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Holds one serial statistic element per field. Unlike the other types here, it does not extend
 * FunctionBaseComplexType and sets no class name. Each setter changes only its own field, so
 * setting one statistic leaves every other field as it was.
 */
public class StatisticsSerialChoiceComplexType implements Serializable
{
    private StatisticsSerialCountFlagsComplexType _countFlags;
    private StatisticsSerialComplexType _geometricMean;
    private StatisticsSerialComplexType _rootMeanSquareError;

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private StatisticsSerialCountComplexType _count;

    /**
     * Kurtosis, max, mean, median, min, rsquared, skewness, standardDeviation, sum and variance
     * all share StatisticsSerialComplexType. Only count, the two percentile fields and quartile
     * have their own types.
     */
    private StatisticsSerialComplexType _kurtosis;

    private StatisticsSerialComplexType _max;

    private StatisticsSerialComplexType _mean;

    private StatisticsSerialComplexType _median;

    private StatisticsSerialComplexType _min;

    private StatisticsSerialPercentileExceedenceComplexType _percentileExceedence;

    private StatisticsSerialPercentileNonExceedenceComplexType _percentileNonExceedence;

    private StatisticsSerialQuartileComplexType _quartile;

    private StatisticsSerialComplexType _rsquared;

    private StatisticsSerialComplexType _skewness;

    private StatisticsSerialComplexType _standardDeviation;

    private StatisticsSerialComplexType _sum;

    private StatisticsSerialComplexType _variance;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public StatisticsSerialChoiceComplexType()
    {
    }


    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'count'.
     * 
     * @return the value of field 'Count'.
     */
    public StatisticsSerialCountComplexType getCount()
    {
        // Each getter returns null when its field was never set or was set to null. There is no
        // has-flag, because all fields are object references.
        return _count;
    }


    /**
     * Returns the value of field 'kurtosis'.
     * 
     * @return the value of field 'Kurtosis'.
     */
    public StatisticsSerialComplexType getKurtosis()
    {
        return _kurtosis;
    }


    /**
     * Returns the value of field 'max'.
     * 
     * @return the value of field 'Max'.
     */
    public StatisticsSerialComplexType getMax()
    {
        return _max;
    }


    /**
     * Returns the value of field 'mean'.
     * 
     * @return the value of field 'Mean'.
     */
    public StatisticsSerialComplexType getMean()
    {
        return _mean;
    }


    /**
     * Returns the value of field 'median'.
     * 
     * @return the value of field 'Median'.
     */
    public StatisticsSerialComplexType getMedian()
    {
        return _median;
    }


    /**
     * Returns the value of field 'min'.
     * 
     * @return the value of field 'Min'.
     */
    public StatisticsSerialComplexType getMin()
    {
        return _min;
    }


    /**
     * Returns the value of field 'percentileExceedence'.
     * 
     * @return the value of field 'PercentileExceedence'.
     */
    public StatisticsSerialPercentileExceedenceComplexType getPercentileExceedence()
    {
        return _percentileExceedence;
    }


    /**
     * Returns the value of field 'percentileNonExceedence'.
     * 
     * @return the value of field 'PercentileNonExceedence'.
     */
    public StatisticsSerialPercentileNonExceedenceComplexType getPercentileNonExceedence()
    {
        return _percentileNonExceedence;
    }


    /**
     * Returns the value of field 'quartile'.
     * 
     * @return the value of field 'Quartile'.
     */
    public StatisticsSerialQuartileComplexType getQuartile()
    {
        return _quartile;
    }


    /**
     * Returns the value of field 'rsquared'.
     * 
     * @return the value of field 'Rsquared'.
     */
    public StatisticsSerialComplexType getRsquared()
    {
        return _rsquared;
    }


    /**
     * Returns the value of field 'skewness'.
     * 
     * @return the value of field 'Skewness'.
     */
    public StatisticsSerialComplexType getSkewness()
    {
        return _skewness;
    }


    /**
     * Returns the value of field 'standardDeviation'.
     * 
     * @return the value of field 'StandardDeviation'.
     */
    public StatisticsSerialComplexType getStandardDeviation()
    {
        return _standardDeviation;
    }


    /**
     * Returns the value of field 'sum'.
     * 
     * @return the value of field 'Sum'.
     */
    public StatisticsSerialComplexType getSum()
    {
        return _sum;
    }


    /**
     * Returns the value of field 'variance'.
     * 
     * @return the value of field 'Variance'.
     */
    public StatisticsSerialComplexType getVariance()
    {
        return _variance;
    }


    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Only a ValidationException becomes false; any other exception still propagates to the
        // caller.
        try
        {
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }
        return true;
    }


    /**
     * Method marshal.
     * 
     * @param out
     * @throws MarshalException
     * @throws ValidationException
     */
    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        // Marshals without calling validate first. Any ValidationException comes from the Castor
        // Marshaller.
        Marshaller.marshal(this, out);
    }


    /**
     * Method marshal.
     * 
     * @param handler
     * @throws IOException
     * @throws MarshalException
     * @throws ValidationException
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException,
            ValidationException
    {
        Marshaller.marshal(this, handler);
    }


    /**
     * Sets the value of field 'count'.
     * 
     * @param count the value of field 'count'.
     */
    public void setCount(StatisticsSerialCountComplexType count)
    {
        // Passing null clears the field. No setter checks or resets the other choice fields.
        _count = count;
    }


    /**
     * Sets the value of field 'kurtosis'.
     * 
     * @param kurtosis the value of field 'kurtosis'.
     */
    public void setKurtosis(StatisticsSerialComplexType kurtosis)
    {
        _kurtosis = kurtosis;
    }


    /**
     * Sets the value of field 'max'.
     * 
     * @param max the value of field 'max'.
     */
    public void setMax(StatisticsSerialComplexType max)
    {
        _max = max;
    }


    /**
     * Sets the value of field 'mean'.
     * 
     * @param mean the value of field 'mean'.
     */
    public void setMean(StatisticsSerialComplexType mean)
    {
        _mean = mean;
    }


    /**
     * Sets the value of field 'median'.
     * 
     * @param median the value of field 'median'.
     */
    public void setMedian(StatisticsSerialComplexType median)
    {
        _median = median;
    }


    /**
     * Sets the value of field 'min'.
     * 
     * @param min the value of field 'min'.
     */
    public void setMin(StatisticsSerialComplexType min)
    {
        _min = min;
    }


    /**
     * Sets the value of field 'percentileExceedence'.
     * 
     * @param percentileExceedence the value of field
     *            'percentileExceedence'.
     */
    public void setPercentileExceedence(StatisticsSerialPercentileExceedenceComplexType percentileExceedence)
    {
        _percentileExceedence = percentileExceedence;
    }


    /**
     * Sets the value of field 'percentileNonExceedence'.
     * 
     * @param percentileNonExceedence the value of field
     *            'percentileNonExceedence'.
     */
    public void setPercentileNonExceedence(StatisticsSerialPercentileNonExceedenceComplexType percentileNonExceedence)
    {
        _percentileNonExceedence = percentileNonExceedence;
    }


    /**
     * Sets the value of field 'quartile'.
     * 
     * @param quartile the value of field 'quartile'.
     */
    public void setQuartile(StatisticsSerialQuartileComplexType quartile)
    {
        _quartile = quartile;
    }


    /**
     * Sets the value of field 'rsquared'.
     * 
     * @param rsquared the value of field 'rsquared'.
     */
    public void setRsquared(StatisticsSerialComplexType rsquared)
    {
        _rsquared = rsquared;
    }


    /**
     * Sets the value of field 'skewness'.
     * 
     * @param skewness the value of field 'skewness'.
     */
    public void setSkewness(StatisticsSerialComplexType skewness)
    {
        _skewness = skewness;
    }


    /**
     * Sets the value of field 'standardDeviation'.
     * 
     * @param standardDeviation the value of field 'standardDeviation'.
     */
    public void setStandardDeviation(StatisticsSerialComplexType standardDeviation)
    {
        _standardDeviation = standardDeviation;
    }


    /**
     * Sets the value of field 'sum'.
     * 
     * @param sum the value of field 'sum'.
     */
    public void setSum(StatisticsSerialComplexType sum)
    {
        _sum = sum;
    }


    /**
     * Sets the value of field 'variance'.
     * 
     * @param variance the value of field 'variance'.
     */
    public void setVariance(StatisticsSerialComplexType variance)
    {
        _variance = variance;
    }


    /**
     * Method unmarshalStatisticsSerialChoiceComplexType.
     * 
     * @param reader
     * @throws MarshalException if any SAXException is thrown
     *             during unmarshaling
     * @throws ValidationException if the unmarshaled object is an
     *             invalid instance according to the schema
     * @return the unmarshaled
     *         StatisticsSerialChoiceComplexType
     */
    public static StatisticsSerialChoiceComplexType unmarshalStatisticsSerialChoiceComplexType(Reader reader)
            throws MarshalException, ValidationException
    {
        // The cast matches the class passed to the Unmarshaller. A document of another root type
        // fails in the Unmarshaller, not in this method.
        return (StatisticsSerialChoiceComplexType) Unmarshaller.unmarshal(StatisticsSerialChoiceComplexType.class,
                reader);
    }


    /**
     * Method validate.
     * 
     * @throws ValidationException if this object is an invalid
     *             instance according to the schema
     */
    public void validate() throws ValidationException
    {
        // Rules come from the descriptor for this class, which is looked up by the Castor
        // Validator.
        Validator validator = new Validator();
        validator.validate(this);
    }


    public StatisticsSerialCountFlagsComplexType getCountFlags() {
        return this._countFlags;
    }


    public StatisticsSerialComplexType getGeometricMean() {
        return this._geometricMean;
    }


    public StatisticsSerialComplexType getRootMeanSquareError() {
        return this._rootMeanSquareError;
    }


    public void setCountFlags(final StatisticsSerialCountFlagsComplexType countFlags) {
        this._countFlags = countFlags;
    }


    public void setGeometricMean(final StatisticsSerialComplexType geometricMean) {
        this._geometricMean = geometricMean;
    }


    public void setRootMeanSquareError(final StatisticsSerialComplexType rootMeanSquareError) {
        this._rootMeanSquareError = rootMeanSquareError;
    }

}
