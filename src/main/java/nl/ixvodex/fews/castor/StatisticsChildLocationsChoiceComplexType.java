/*
 * Groups fifteen optional statistic settings, each a separate field with a plain getter and
 * setter, and moves the whole group to and from XML through Castor. Eleven of the statistics share
 * StatisticsChildLocationsComplexType, while count, both percentile kinds and quartile each have
 * their own type. Each setter assigns only its own field and never clears the others, so nothing
 * in this class stops several from being set at once. isValid and marshal depend on the Castor
 * validation that validate runs.
 */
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

public class StatisticsChildLocationsChoiceComplexType
    implements Serializable
{

    /**
     * Count uses its own type, which carries an includeMissingValues flag in place of the
     * ignoreMissing flag on the shared type.
     */
    private StatisticsChildLocationsCountComplexType _count;
    /**
     * Kurtosis, max, mean, median, min, root mean square error, r-squared, skewness, standard
     * deviation, sum and variance all use StatisticsChildLocationsComplexType, so a value built
     * for one can be assigned to any other.
     */
    private StatisticsChildLocationsComplexType _kurtosis;
    private StatisticsChildLocationsComplexType _max;
    private StatisticsChildLocationsComplexType _mean;
    private StatisticsChildLocationsComplexType _median;
    private StatisticsChildLocationsComplexType _min;
    /**
     * The two percentile fields and quartile each use their own type rather than the shared one.
     */
    private StatisticsChildLocationsPercentileExceedenceComplexType _percentileExceedence;
    private StatisticsChildLocationsPercentileNonExceedenceComplexType _percentileNonExceedence;
    private StatisticsChildLocationsQuartileComplexType _quartile;
    private StatisticsChildLocationsComplexType _rootMeanSquareError;
    private StatisticsChildLocationsComplexType _rsquared;
    private StatisticsChildLocationsComplexType _skewness;
    private StatisticsChildLocationsComplexType _standardDeviation;
    private StatisticsChildLocationsComplexType _sum;
    private StatisticsChildLocationsComplexType _variance;

    /**
     * Every field starts null, and a statistic that was never set reads back as null from its
     * getter.
     */
    public StatisticsChildLocationsChoiceComplexType()
    {
    }

    public StatisticsChildLocationsCountComplexType getCount()
    {
        return _count;
    }

    public StatisticsChildLocationsComplexType getKurtosis()
    {
        return _kurtosis;
    }

    public StatisticsChildLocationsComplexType getMax()
    {
        return _max;
    }

    public StatisticsChildLocationsComplexType getMean()
    {
        return _mean;
    }

    public StatisticsChildLocationsComplexType getMedian()
    {
        return _median;
    }

    public StatisticsChildLocationsComplexType getMin()
    {
        return _min;
    }

    public StatisticsChildLocationsPercentileExceedenceComplexType getPercentileExceedence()
    {
        return _percentileExceedence;
    }

    public StatisticsChildLocationsPercentileNonExceedenceComplexType getPercentileNonExceedence()
    {
        return _percentileNonExceedence;
    }

    public StatisticsChildLocationsQuartileComplexType getQuartile()
    {
        return _quartile;
    }

    public StatisticsChildLocationsComplexType getRootMeanSquareError()
    {
        return _rootMeanSquareError;
    }

    public StatisticsChildLocationsComplexType getRsquared()
    {
        return _rsquared;
    }

    public StatisticsChildLocationsComplexType getSkewness()
    {
        return _skewness;
    }

    public StatisticsChildLocationsComplexType getStandardDeviation()
    {
        return _standardDeviation;
    }

    public StatisticsChildLocationsComplexType getSum()
    {
        return _sum;
    }

    public StatisticsChildLocationsComplexType getVariance()
    {
        return _variance;
    }

    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch(ValidationException vex)
        {
            // Any ValidationException becomes false; other runtime exceptions still reach the
            // caller.
            return false;
        }
        return true;
    }

    public void marshal(Writer out)
        throws MarshalException, ValidationException
    {
        // Castor writes this object as XML to the writer; a failed validation comes out as
        // ValidationException.
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
        throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * The given reference is stored as is, so later changes to that object show here, and passing
     * null removes the count setting.
     */
    public void setCount(StatisticsChildLocationsCountComplexType vCount)
    {
        _count = vCount;
    }

    public void setKurtosis(StatisticsChildLocationsComplexType vKurtosis)
    {
        _kurtosis = vKurtosis;
    }

    public void setMax(StatisticsChildLocationsComplexType vMax)
    {
        _max = vMax;
    }

    public void setMean(StatisticsChildLocationsComplexType vMean)
    {
        _mean = vMean;
    }

    public void setMedian(StatisticsChildLocationsComplexType vMedian)
    {
        _median = vMedian;
    }

    public void setMin(StatisticsChildLocationsComplexType vMin)
    {
        _min = vMin;
    }

    /**
     * Takes the percentile exceedence type, which differs from the non-exceedence type below, so
     * the two cannot be swapped.
     */
    public void setPercentileExceedence(StatisticsChildLocationsPercentileExceedenceComplexType vPercentileExceedence)
    {
        _percentileExceedence = vPercentileExceedence;
    }

    public void setPercentileNonExceedence(StatisticsChildLocationsPercentileNonExceedenceComplexType vPercentileNonExceedence)
    {
        _percentileNonExceedence = vPercentileNonExceedence;
    }

    public void setQuartile(StatisticsChildLocationsQuartileComplexType vQuartile)
    {
        // The quartile setter, like every other setter here, leaves the remaining fields
        // untouched.
        _quartile = vQuartile;
    }

    public void setRootMeanSquareError(StatisticsChildLocationsComplexType vRootMeanSquareError)
    {
        _rootMeanSquareError = vRootMeanSquareError;
    }

    public void setRsquared(StatisticsChildLocationsComplexType vRsquared)
    {
        _rsquared = vRsquared;
    }

    public void setSkewness(StatisticsChildLocationsComplexType vSkewness)
    {
        _skewness = vSkewness;
    }

    public void setStandardDeviation(StatisticsChildLocationsComplexType vStandardDeviation)
    {
        _standardDeviation = vStandardDeviation;
    }

    public void setSum(StatisticsChildLocationsComplexType vSum)
    {
        _sum = vSum;
    }

    public void setVariance(StatisticsChildLocationsComplexType vVariance)
    {
        _variance = vVariance;
    }

    public static StatisticsChildLocationsChoiceComplexType unmarshalStatisticsChildLocationsChoiceComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        // Castor builds a new instance from the reader's XML, and the cast narrows the Object it
        // returns.
        return (StatisticsChildLocationsChoiceComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StatisticsChildLocationsChoiceComplexType.class, reader);
    }

    /**
     * Runs a fresh Castor Validator over this object and throws ValidationException when a
     * constraint fails.
     */
    public void validate()
        throws ValidationException
    {
        (new Validator()).validate(this);
    }
}
