/*
 * Holds the settings of one track layer as a Castor-bound bean: colours, line width, dot size,
 * display flags, a geo datum and three TimeSeriesSetComplexType references. Each primitive field
 * has a _has_ flag that its setter sets and its delete method clears, so an explicit value can be
 * told apart from the default. Object fields use null to mark absence. marshal, unmarshal and
 * validate hand the whole object to Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

public class TrackLayerComplexType implements java.io.Serializable
{

	// ---------------- instance variables ----------------
	private boolean _displayCurrentTrackOnly = false;
	/**
	 * True only after setDisplayCurrentTrackOnly; the explicit false initialiser above does not
	 * set it.
	 */
	private boolean _has_displayCurrentTrackOnly;
	/**
	 * Colour strings are stored as given; no format is checked in this class.
	 */
	private java.lang.String _lineColor;
	private int _lineWidth;
	private boolean _has_lineWidth;
	private boolean _endTrackLineAtCurrentTime;
	private boolean _has_endTrackLineAtCurrentTime;
	private java.lang.String _dotBorderColor;
	private java.lang.String _dotFillColor;
	/**
	 * Without _has_dotSize, a dotSize of 0 could not be told apart from one never set.
	 */
	private int _dotSize;
	private boolean _has_dotSize;
	private boolean _onlyShowDotForCurrentTime;
	private boolean _has_onlyShowDotForCurrentTime;
	private String _geoDatum;
	private TimeSeriesSetComplexType _xTimeSeriesSet;
	private TimeSeriesSetComplexType _yTimeSeriesSet;
	private TimeSeriesSetComplexType _valueTimeSeriesSet;
	// ---------------- constructor(s) ----------------

	public TrackLayerComplexType()
	{
	}

	// ---------------- method(s) ----------------
	public void deleteDisplayCurrentTrackOnly()
	{
		// Only the flag is cleared; the stored value stays and getDisplayCurrentTrackOnly still
		// returns it.
		this._has_displayCurrentTrackOnly = false;
	}

	public void deleteDotSize()
	{
		// For example, after setDotSize(5) then deleteDotSize(), getDotSize() returns 5 while
		// hasDotSize() returns false.
		this._has_dotSize = false;
	}

	public void deleteEndTrackLineAtCurrentTime()
	{
		this._has_endTrackLineAtCurrentTime = false;
	}

	public void deleteLineWidth()
	{
		this._has_lineWidth = false;
	}

	public void deleteOnlyShowDotForCurrentTime()
	{
		this._has_onlyShowDotForCurrentTime = false;
	}

	public boolean getDisplayCurrentTrackOnly()
	{
		return this._displayCurrentTrackOnly;
	}

	public java.lang.String getDotBorderColor()
	{
		return this._dotBorderColor;
	}

	public java.lang.String getDotFillColor()
	{
		return this._dotFillColor;
	}

	/**
	 * Returns 0 when never set; check hasDotSize to know whether the value was given.
	 */
	public int getDotSize()
	{
		return this._dotSize;
	}

	public boolean getEndTrackLineAtCurrentTime()
	{
		return this._endTrackLineAtCurrentTime;
	}

	/**
	 * No has method exists for object fields; a null result means not set.
	 */
	public String getGeoDatum()
	{
		return _geoDatum;
	}

	public java.lang.String getLineColor()
	{
		return this._lineColor;
	}

	public int getLineWidth()
	{
		return this._lineWidth;
	}

	public boolean getOnlyShowDotForCurrentTime()
	{
		return this._onlyShowDotForCurrentTime;
	}

	public TimeSeriesSetComplexType getValueTimeSeriesSet()
	{
		return _valueTimeSeriesSet;
	}

	public TimeSeriesSetComplexType getXTimeSeriesSet()
	{
		return _xTimeSeriesSet;
	}

	public TimeSeriesSetComplexType getYTimeSeriesSet()
	{
		return _yTimeSeriesSet;
	}

	/**
	 * Callers and Castor use these has methods to decide whether the primitive was given at all.
	 */
	public boolean hasDisplayCurrentTrackOnly()
	{
		return this._has_displayCurrentTrackOnly;
	}

	public boolean hasDotSize()
	{
		return this._has_dotSize;
	}

	public boolean hasEndTrackLineAtCurrentTime()
	{
		return this._has_endTrackLineAtCurrentTime;
	}

	public boolean hasLineWidth()
	{
		return this._has_lineWidth;
	}

	public boolean hasOnlyShowDotForCurrentTime()
	{
		return this._has_onlyShowDotForCurrentTime;
	}

	/**
	 * Turns a ValidationException into false; the exception's message is dropped.
	 */
	public boolean isValid()
	{
		try
		{
			this.validate();
		}
		catch (final org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setDisplayCurrentTrackOnly(final boolean _display)
	{
		this._displayCurrentTrackOnly = _display;
		// Setting any value, false included, marks the field as present.
		this._has_displayCurrentTrackOnly = true;
	}

	public void setDotBorderColor(final java.lang.String _dotBorderColor)
	{
		this._dotBorderColor = _dotBorderColor;
	}

	public void setDotFillColor(final java.lang.String _dotFillColor)
	{
		this._dotFillColor = _dotFillColor;
	}

	public void setDotSize(final int _dotSize)
	{
		this._dotSize = _dotSize;
		// The flag is set even for 0 or negative sizes, since no range check is made.
		this._has_dotSize = true;
	}

	public void setEndTrackLineAtCurrentTime(final boolean _endTrackLineAtCurrentTime)
	{
		this._endTrackLineAtCurrentTime = _endTrackLineAtCurrentTime;
		this._has_endTrackLineAtCurrentTime = true;
	}

	public void setGeoDatum(final String geoDatum)
	{
		_geoDatum = geoDatum;
	}

	public void setLineColor(final java.lang.String _lineColor)
	{
		this._lineColor = _lineColor;
	}

	public void setLineWidth(final int _lineWidth)
	{
		this._lineWidth = _lineWidth;
		this._has_lineWidth = true;
	}

	public void setOnlyShowDotForCurrentTime(final boolean _showCurrentDot)
	{
		this._onlyShowDotForCurrentTime = _showCurrentDot;
		this._has_onlyShowDotForCurrentTime = true;
	}

	public void setValueTimeSeriesSet(final TimeSeriesSetComplexType valueTimeSeriesSet)
	{
		this._valueTimeSeriesSet = valueTimeSeriesSet;
	}

	public void setXTimeSeriesSet(final TimeSeriesSetComplexType xTimeSeriesSet)
	{
		this._xTimeSeriesSet = xTimeSeriesSet;
	}

	public void setYTimeSeriesSet(final TimeSeriesSetComplexType yTimeSeriesSet)
	{
		this._yTimeSeriesSet = yTimeSeriesSet;
	}

	public static nl.ixvodex.fews.castor.TrackLayerComplexType unmarshalTrackLayerComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor builds the object from the reader's XML and the result is cast to this type.
		return (nl.ixvodex.fews.castor.TrackLayerComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TrackLayerComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator each call; it throws ValidationException on the first rule broken.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
