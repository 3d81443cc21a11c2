/*
 * Holds one of two alternatives for selecting a model state, a cold state or a warm-state
 * sequence, and maps it to and from XML through Castor. The descriptor uses a choice compositor
 * and marks both fields required with minOccurs 1. Validation applies those rules, while the
 * setters store whatever they are given, including null.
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

public class StateSelectionComplexTypeChoice implements java.io.Serializable
{
	private ColdStateComplexType _coldState;
	/**
	 * The descriptor flags this field as a container with no element name of its own, so its
	 * warmState and backup id elements appear directly inside the parent.
	 */
	private StateSelectionComplexTypeChoiceSequence _stateSelectionComplexTypeChoiceSequence;

	public ColdStateComplexType getColdState()
	{
		return _coldState;
	}

	public StateSelectionComplexTypeChoiceSequence getStateSelectionComplexTypeChoiceSequence()
	{
		return _stateSelectionComplexTypeChoiceSequence;
	}

	/**
	 * Returns false only for a ValidationException; other exceptions pass through.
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

	public void setColdState(ColdStateComplexType coldState)
	{
		_coldState = coldState;
	}

	public void setStateSelectionComplexTypeChoiceSequence(
		StateSelectionComplexTypeChoiceSequence stateSelectionComplexTypeChoiceSequence)
	{
		_stateSelectionComplexTypeChoiceSequence = stateSelectionComplexTypeChoiceSequence;
	}

	public static nl.ixvodex.fews.castor.StateSelectionComplexTypeChoice unmarshalStateSelectionComplexTypeChoice(Reader reader)
			throws MarshalException, ValidationException
	{
		return (nl.ixvodex.fews.castor.StateSelectionComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StateSelectionComplexTypeChoice.class, reader);
	}

	public void validate()
			throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}
}
