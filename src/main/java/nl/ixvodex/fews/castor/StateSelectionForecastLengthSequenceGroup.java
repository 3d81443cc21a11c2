/*
 * Combines a StateSelectionChoiceGroup with a StateSelectionForecastLengthSequenceGroupChoice and
 * reads and writes the pair as XML through Castor. The object only stores the two references; all
 * structure checks happen in Castor when validate, isValid or marshal run.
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

public class StateSelectionForecastLengthSequenceGroup implements java.io.Serializable
{
	/**
	 * The shown descriptor for this type requires its inner choice with minOccurs 1 and allows an
	 * optional fixedColdState element.
	 */
	private StateSelectionChoiceGroup _stateSelectionChoiceGroup;
	private StateSelectionForecastLengthSequenceGroupChoice _stateSelectionForecastLengthSequenceGroupChoice;

	public StateSelectionChoiceGroup getStateSelectionChoiceGroup()
	{
		return _stateSelectionChoiceGroup;
	}

	public StateSelectionForecastLengthSequenceGroupChoice getStateSelectionForecastLengthSequenceGroupChoice()
	{
		return _stateSelectionForecastLengthSequenceGroupChoice;
	}

	public boolean isValid()
	{
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Writes this object as XML to out; the declared ValidationException means marshalling can
	 * fail on content the descriptors reject.
	 */
	public void marshal(Writer out)
			throws MarshalException, ValidationException
	{
		Marshaller.marshal(this, out);
	}

	/**
	 * Works like the Writer form but emits SAX events to handler, and it also declares
	 * IOException.
	 */
	public void marshal(ContentHandler handler)
			throws java.io.IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	public void setStateSelectionChoiceGroup(StateSelectionChoiceGroup stateSelectionChoiceGroup)
	{
		_stateSelectionChoiceGroup = stateSelectionChoiceGroup;
	}

	public void setStateSelectionForecastLengthSequenceGroupChoice(
		StateSelectionForecastLengthSequenceGroupChoice stateSelectionForecastLengthSequenceGroupChoice)
	{
		_stateSelectionForecastLengthSequenceGroupChoice = stateSelectionForecastLengthSequenceGroupChoice;
	}

	/**
	 * Builds a new instance from the XML in reader and casts it to this type, which is the class
	 * passed to the Unmarshaller.
	 */
	public static nl.ixvodex.fews.castor.StateSelectionForecastLengthSequenceGroup unmarshalStateSelectionForecastLengthSequenceGroup(
		Reader reader)
			throws MarshalException, ValidationException
	{
		return (nl.ixvodex.fews.castor.StateSelectionForecastLengthSequenceGroup) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StateSelectionForecastLengthSequenceGroup.class, reader);
	}

	/**
	 * Builds a fresh Validator and checks this object and what it references against their
	 * descriptors.
	 */
	public void validate()
			throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}
}
