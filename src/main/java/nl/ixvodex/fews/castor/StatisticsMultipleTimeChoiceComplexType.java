package nl.ixvodex.fews.castor;

/**
 * Class StatisticsMultipleTimeChoiceComplexType.
 * 
 */
public class StatisticsMultipleTimeChoiceComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/** Field _count. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeCountComplexType _count;

	/** Field _kurtosis. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType _kurtosis;

	/** Field _max. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType _max;

	/** Field _mean. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType _mean;

	/** Field _median. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType _median;

	/** Field _min. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType _min;

	/** Field _percentileExceedence. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileExceedenceComplexType _percentileExceedence;

	/** Field _percentileNonExceedence. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileNonExceedenceComplexType _percentileNonExceedence;

	/** Field _quartile. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeQuartileComplexType _quartile;

	/** Field _rsquared. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType _rsquared;

	/** Field _skewness. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType _skewness;

	/** Field _standardDeviation. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType _standardDeviation;

	/** Field _sum. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType _sum;

	/** Field _variance. */
	private nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType _variance;

	// ----------------/
	// - Constructors -
	// ----------------/

	public StatisticsMultipleTimeChoiceComplexType() {
		// All fourteen fields start null. The getters return null for any statistic that was never
		// set.
		super();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'count'.
	 * 
	 * @return the value of field 'Count'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeCountComplexType getCount() {
		// Returns the stored reference itself, so changes made through it change this object's
		// state.
		return this._count;
	}

	/**
	 * Returns the value of field 'kurtosis'.
	 * 
	 * @return the value of field 'Kurtosis'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType getKurtosis() {
		return this._kurtosis;
	}

	/**
	 * Returns the value of field 'max'.
	 * 
	 * @return the value of field 'Max'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType getMax() {
		// Like every getter here, this returns null when max was never set, so callers must check
		// for null before use.
		return this._max;
	}

	/**
	 * Returns the value of field 'mean'.
	 * 
	 * @return the value of field 'Mean'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType getMean() {
		return this._mean;
	}

	/**
	 * Returns the value of field 'median'.
	 * 
	 * @return the value of field 'Median'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType getMedian() {
		return this._median;
	}

	/**
	 * Returns the value of field 'min'.
	 * 
	 * @return the value of field 'Min'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType getMin() {
		return this._min;
	}

	/**
	 * Returns the value of field 'percentileExceedence'.
	 * 
	 * @return the value of field 'PercentileExceedence'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileExceedenceComplexType getPercentileExceedence() {
		return this._percentileExceedence;
	}

	/**
	 * Returns the value of field 'percentileNonExceedence'.
	 * 
	 * @return the value of field 'PercentileNonExceedence'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileNonExceedenceComplexType getPercentileNonExceedence() {
		return this._percentileNonExceedence;
	}

	/**
	 * Returns the value of field 'quartile'.
	 * 
	 * @return the value of field 'Quartile'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeQuartileComplexType getQuartile() {
		return this._quartile;
	}

	/**
	 * Returns the value of field 'rsquared'.
	 * 
	 * @return the value of field 'Rsquared'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType getRsquared() {
		return this._rsquared;
	}

	/**
	 * Returns the value of field 'skewness'.
	 * 
	 * @return the value of field 'Skewness'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType getSkewness() {
		return this._skewness;
	}

	/**
	 * Returns the value of field 'standardDeviation'.
	 * 
	 * @return the value of field 'StandardDeviation'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType getStandardDeviation() {
		return this._standardDeviation;
	}

	/**
	 * Returns the value of field 'sum'.
	 * 
	 * @return the value of field 'Sum'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType getSum() {
		return this._sum;
	}

	/**
	 * Returns the value of field 'variance'.
	 * 
	 * @return the value of field 'Variance'.
	 */
	public nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType getVariance() {
		return this._variance;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException becomes false; call validate() to get the message.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'count'.
	 * 
	 * @param count
	 *            the value of field 'count'.
	 */
	public void setCount(final nl.ixvodex.fews.castor.StatisticsMultipleTimeCountComplexType count) {
		// Stores the reference as given, without copying. Passing null clears the field.
		this._count = count;
	}

	/**
	 * Sets the value of field 'kurtosis'.
	 * 
	 * @param kurtosis
	 *            the value of field 'kurtosis'.
	 */
	public void setKurtosis(final nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType kurtosis) {
		// Setters here do not clear the other fields, so as far as this class goes several
		// statistics can be set at once.
		this._kurtosis = kurtosis;
	}

	/**
	 * Sets the value of field 'max'.
	 * 
	 * @param max
	 *            the value of field 'max'.
	 */
	public void setMax(final nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType max) {
		// kurtosis, max, mean, median, min, rsquared, skewness, standardDeviation, sum and
		// variance all share one type. The same instance may be passed to two setters, and it is
		// then shared by both fields.
		this._max = max;
	}

	/**
	 * Sets the value of field 'mean'.
	 * 
	 * @param mean
	 *            the value of field 'mean'.
	 */
	public void setMean(final nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType mean) {
		this._mean = mean;
	}

	/**
	 * Sets the value of field 'median'.
	 * 
	 * @param median
	 *            the value of field 'median'.
	 */
	public void setMedian(final nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType median) {
		this._median = median;
	}

	/**
	 * Sets the value of field 'min'.
	 * 
	 * @param min
	 *            the value of field 'min'.
	 */
	public void setMin(final nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType min) {
		this._min = min;
	}

	/**
	 * Sets the value of field 'percentileExceedence'.
	 * 
	 * @param percentileExceedence
	 *            the value of field 'percentileExceedence'.
	 */
	public void setPercentileExceedence(final nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileExceedenceComplexType percentileExceedence) {
		// Exceedence and non-exceedence use distinct types, so neither setter accepts the other's
		// value.
		this._percentileExceedence = percentileExceedence;
	}

	/**
	 * Sets the value of field 'percentileNonExceedence'.
	 * 
	 * @param percentileNonExceedence
	 *            the value of field 'percentileNonExceedence'.
	 */
	public void setPercentileNonExceedence(final nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileNonExceedenceComplexType percentileNonExceedence) {
		this._percentileNonExceedence = percentileNonExceedence;
	}

	/**
	 * Sets the value of field 'quartile'.
	 * 
	 * @param quartile
	 *            the value of field 'quartile'.
	 */
	public void setQuartile(final nl.ixvodex.fews.castor.StatisticsMultipleTimeQuartileComplexType quartile) {
		// Quartile has its own type, unlike the shared type used by the simple statistics.
		this._quartile = quartile;
	}

	/**
	 * Sets the value of field 'rsquared'.
	 * 
	 * @param rsquared
	 *            the value of field 'rsquared'.
	 */
	public void setRsquared(final nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType rsquared) {
		this._rsquared = rsquared;
	}

	/**
	 * Sets the value of field 'skewness'.
	 * 
	 * @param skewness
	 *            the value of field 'skewness'.
	 */
	public void setSkewness(final nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType skewness) {
		this._skewness = skewness;
	}

	/**
	 * Sets the value of field 'standardDeviation'.
	 * 
	 * @param standardDeviation
	 *            the value of field 'standardDeviation'.
	 */
	public void setStandardDeviation(final nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType standardDeviation) {
		this._standardDeviation = standardDeviation;
	}

	/**
	 * Sets the value of field 'sum'.
	 * 
	 * @param sum
	 *            the value of field 'sum'.
	 */
	public void setSum(final nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType sum) {
		this._sum = sum;
	}

	/**
	 * Sets the value of field 'variance'.
	 * 
	 * @param variance
	 *            the value of field 'variance'.
	 */
	public void setVariance(final nl.ixvodex.fews.castor.StatisticsMultipleTimeComplexType variance) {
		this._variance = variance;
	}

	/**
	 * Method unmarshalStatisticsMultipleTimeChoiceComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.StatisticsMultipleTimeChoiceComplexType
	 * 
	 */
	public static nl.ixvodex.fews.castor.StatisticsMultipleTimeChoiceComplexType unmarshalStatisticsMultipleTimeChoiceComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast matches the class passed to Unmarshaller, so the returned object is always of
		// this type.
		return (nl.ixvodex.fews.castor.StatisticsMultipleTimeChoiceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StatisticsMultipleTimeChoiceComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A new Validator is made on each call; it checks this object through its Castor class
		// descriptor.
		validator.validate(this);
	}

}
