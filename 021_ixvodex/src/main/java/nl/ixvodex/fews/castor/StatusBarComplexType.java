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
 * Class StatusBarComplexType.
 */
public class StatusBarComplexType implements java.io.Serializable
{
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private String _description;

	private String _dateTimeFormat;

	private boolean _timeGMT;

	/**
	 * keeps track of state for field: _timeGMT
	 */
	private boolean _has_timeGMT;

	private boolean _timeCurrent;

	/**
	 * keeps track of state for field: _timeCurrent
	 */
	private boolean _has_timeCurrent;

	private boolean _timeLastRefresh;

	/**
	 * keeps track of state for field: _timeLastRefresh
	 */
	private boolean _has_timeLastRefresh;

	private boolean _statusOfSystem;

	/**
	 * keeps track of state for field: _statusOfSystem
	 */
	private boolean _has_statusOfSystem;

	private boolean _mouseCoordinates;

	/**
	 * keeps track of state for field: _mouseCoordinates
	 */
	private boolean _has_mouseCoordinates;

	private boolean _userName;

	/**
	 * keeps track of state for field: _userName
	 */
	private boolean _has_userName;

	/**
	 * Object-typed fields have no presence flag; null stands for absent.
	 */
	private TimeSpanComplexType _logMessageSearchPeriod;

	// -----------/
	// - Methods -/
	// -----------/

	public void deleteMouseCoordinates()
	{
		// Only the presence flag is cleared; the stored boolean stays. After this,
		// getMouseCoordinates still returns the earlier value, so callers must check
		// hasMouseCoordinates first.
		this._has_mouseCoordinates = false;
	}

	public void deleteStatusOfSystem()
	{
		this._has_statusOfSystem = false;
	}

	public void deleteTimeCurrent()
	{
		this._has_timeCurrent = false;
	}

	public void deleteTimeGMT()
	{
		this._has_timeGMT = false;
	}

	public void deleteTimeLastRefresh()
	{
		this._has_timeLastRefresh = false;
	}

	public void deleteUserName()
	{
		this._has_userName = false;
	}

	/**
	 * @return the value of field 'DateTimeFormat'.
	 */
	public String getDateTimeFormat()
	{
		return this._dateTimeFormat;
	}

	/**
	 * @return the value of field 'Description'.
	 */
	public String getDescription()
	{
		return this._description;
	}

	/**
	 * @return the value of field 'LogMessageSearchPeriod'.
	 */
	public TimeSpanComplexType getLogMessageSearchPeriod()
	{
		return this._logMessageSearchPeriod;
	}

	/**
	 * @return the value of field 'MouseCoordinates'.
	 */
	public boolean getMouseCoordinates()
	{
		// This returns the raw field whether or not it was set: false when never set, or the old
		// value after a delete. hasMouseCoordinates is the only way to tell those cases apart.
		return this._mouseCoordinates;
	}

	/**
	 * @return the value of field 'StatusOfSystem'.
	 */
	public boolean getStatusOfSystem()
	{
		return this._statusOfSystem;
	}

	/**
	 * @return the value of field 'TimeCurrent'.
	 */
	public boolean getTimeCurrent()
	{
		return this._timeCurrent;
	}

	/**
	 * @return the value of field 'TimeGMT'.
	 */
	public boolean getTimeGMT()
	{
		return this._timeGMT;
	}

	/**
	 * @return the value of field 'TimeLastRefresh'.
	 */
	public boolean getTimeLastRefresh()
	{
		return this._timeLastRefresh;
	}

	/**
	 * @return the value of field 'UserName'.
	 */
	public boolean getUserName()
	{
		return this._userName;
	}

	/**
	 * Method hasMouseCoordinates
	 */
	public boolean hasMouseCoordinates()
	{
		// True only after a setter call and until the matching delete. An explicit false and an
		// unset value give the same getter result.
		return this._has_mouseCoordinates;
	}

	/**
	 * Method hasStatusOfSystem
	 */
	public boolean hasStatusOfSystem()
	{
		return this._has_statusOfSystem;
	}

	/**
	 * Method hasTimeCurrent
	 */
	public boolean hasTimeCurrent()
	{
		return this._has_timeCurrent;
	}

	/**
	 * Method hasTimeGMT
	 */
	public boolean hasTimeGMT()
	{
		return this._has_timeGMT;
	}

	/**
	 * Method hasTimeLastRefresh
	 */
	public boolean hasTimeLastRefresh()
	{
		return this._has_timeLastRefresh;
	}

	/**
	 * Method hasUserName
	 */
	public boolean hasUserName()
	{
		return this._has_userName;
	}

	/**
	 * Method isValid
	 */
	public boolean isValid()
	{
		try
		{
			// Any ValidationException becomes false here, and the reason is not kept.
			validate();
		}
		catch (final org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// ValidationException is declared, so an object that fails its validators can throw here
		// instead of writing output.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * @param dateTimeFormat the value of field 'DateTimeFormat'.
	 */
	public void setDateTimeFormat(final String dateTimeFormat)
	{
		this._dateTimeFormat = dateTimeFormat;
	}

	/**
	 * @param description the value of field 'Description'.
	 */
	public void setDescription(final String description)
	{
		this._description = description;
	}

	/**
	 * @param logMessageSearchPeriod the value of field
	 * 'LogMessageSearchPeriod'.
	 */
	public void setLogMessageSearchPeriod(final TimeSpanComplexType logMessageSearchPeriod)
	{
		this._logMessageSearchPeriod = logMessageSearchPeriod;
	}

	/**
	 * @param mouseCoordinates the value of field 'MouseCoordinates'.
	 */
	public void setMouseCoordinates(final boolean mouseCoordinates)
	{
		this._mouseCoordinates = mouseCoordinates;
		// Setting false still marks the field present, which is distinct from never setting it.
		this._has_mouseCoordinates = true;
	}

	/**
	 * @param statusOfSystem the value of field 'StatusOfSystem'.
	 */
	public void setStatusOfSystem(final boolean statusOfSystem)
	{
		this._statusOfSystem = statusOfSystem;
		this._has_statusOfSystem = true;
	}

	/**
	 * @param timeCurrent the value of field 'TimeCurrent'.
	 */
	public void setTimeCurrent(final boolean timeCurrent)
	{
		this._timeCurrent = timeCurrent;
		this._has_timeCurrent = true;
	}

	/**
	 * @param timeGMT the value of field 'TimeGMT'.
	 */
	public void setTimeGMT(final boolean timeGMT)
	{
		this._timeGMT = timeGMT;
		this._has_timeGMT = true;
	}

	/**
	 * @param timeLastRefresh the value of field 'TimeLastRefresh'.
	 */
	public void setTimeLastRefresh(final boolean timeLastRefresh)
	{
		this._timeLastRefresh = timeLastRefresh;
		this._has_timeLastRefresh = true;
	}

	/**
	 * @param userName the value of field 'UserName'.
	 */
	public void setUserName(final boolean userName)
	{
		this._userName = userName;
		this._has_userName = true;
	}

	/**
	 * Method unmarshalStatusBarComplexType
	 * 
	 * @param reader
	 */
	public static StatusBarComplexType unmarshalStatusBarComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// The Unmarshaller is given this class, so the cast matches the type it builds.
		return (StatusBarComplexType) Unmarshaller.unmarshal(StatusBarComplexType.class, reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		final Validator validator = new Validator();
		validator.validate(this);
	}
}
