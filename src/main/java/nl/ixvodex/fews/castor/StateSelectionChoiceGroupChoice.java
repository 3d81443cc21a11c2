/*
 * Holds the six alternative state-selection elements of one choice group and maps them to and from
 * XML through Castor. The descriptor registers each field as an element in the fews namespace
 * under a choice compositor, so a valid instance carries at most one of them. The setters do not
 * enforce this, so clearing the other fields is the caller's job. validate and isValid check the
 * rule, marshal writes the object out, and the static unmarshal method builds a new instance from
 * XML.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class StateSelectionChoiceGroupChoice implements java.io.Serializable
{
	/**
	 * _coldState and _warmState share the type TimeSpanComplexType, so only the element name,
	 * coldState or warmState, tells them apart in XML.
	 */
	private TimeSpanComplexType _coldState;
	private ColdStateFromCurrentRunComplexType _coldStateFromCurrentRun;
	private DateTimeComplexType _coldStateStartTime;
	private RelativePeriodComplexType _warmStateSelectionPeriod;
	private TimeSpanComplexType _warmState;
	/**
	 * An element with no content; a non-null value is what selects the no-initial-state option.
	 */
	private nl.ixvodex.fews.castor.EmptyElement _noInitialState;

	public TimeSpanComplexType getColdState()
	{
		return _coldState;
	}

	public ColdStateFromCurrentRunComplexType getColdStateFromCurrentRun()
	{
		return _coldStateFromCurrentRun;
	}

	public DateTimeComplexType getColdStateStartTime()
	{
		return _coldStateStartTime;
	}

	public nl.ixvodex.fews.castor.EmptyElement getNoInitialState()
	{
		return _noInitialState;
	}

	public TimeSpanComplexType getWarmState()
	{
		return _warmState;
	}

	public RelativePeriodComplexType getWarmStateSelectionPeriod()
	{
		return _warmStateSelectionPeriod;
	}

	/**
	 * Runs validate and turns a ValidationException into false; any other exception still
	 * propagates to the caller.
	 */
	public boolean isValid()
	{
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(Writer out)
			throws MarshalException, ValidationException
	{
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler)
			throws java.io.IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	public void setColdState(TimeSpanComplexType coldState)
	{
		_coldState = coldState;
	}

	public void setColdStateFromCurrentRun(ColdStateFromCurrentRunComplexType coldStateFromCurrentRun)
	{
		_coldStateFromCurrentRun = coldStateFromCurrentRun;
	}

	public void setColdStateStartTime(DateTimeComplexType coldStateStartTime)
	{
		_coldStateStartTime = coldStateStartTime;
	}

	public void setNoInitialState(nl.ixvodex.fews.castor.EmptyElement noInitialState)
	{
		_noInitialState = noInitialState;
	}

	public void setWarmState(TimeSpanComplexType warmState)
	{
		_warmState = warmState;
	}

	public void setWarmStateSelectionPeriod(RelativePeriodComplexType warmStateSelectionPeriod)
	{
		_warmStateSelectionPeriod = warmStateSelectionPeriod;
	}

	/**
	 * Reads XML from reader into a new instance; the cast holds because the class to build is
	 * handed to Castor explicitly.
	 */
	public static nl.ixvodex.fews.castor.StateSelectionChoiceGroupChoice unmarshalStateSelectionChoiceGroupChoice(Reader reader)
			throws MarshalException, ValidationException
	{
		return (nl.ixvodex.fews.castor.StateSelectionChoiceGroupChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StateSelectionChoiceGroupChoice.class, reader);
	}

	/**
	 * Each call makes a new Validator that checks this object against its class descriptor,
	 * including the choice rule.
	 */
	public void validate()
			throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}
}
