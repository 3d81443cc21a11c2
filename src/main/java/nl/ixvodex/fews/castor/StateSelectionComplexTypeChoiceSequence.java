/*
 * Holds the warm-state branch of the state-selection choice: a required warmState element followed
 * by an optional backup module instance id. The descriptor lists them as a sequence, so they are
 * marshalled in that order. Castor's Validator checks the rules in validate and isValid.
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

public class StateSelectionComplexTypeChoiceSequence implements java.io.Serializable
{
	private WarmStateComplexType _warmState;
	/**
	 * When set, the descriptor's string validator requires 1 to 64 characters with whitespace
	 * preserved. For example, "" fails, a 64-character id passes and 65 characters fail.
	 */
	private String _backupWarmStateModuleInstanceId;

	public String getBackupWarmStateModuleInstanceId()
	{
		return _backupWarmStateModuleInstanceId;
	}

	public WarmStateComplexType getWarmState()
	{
		return _warmState;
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

	public void setBackupWarmStateModuleInstanceId(String backupWarmStateModuleInstanceId)
	{
		_backupWarmStateModuleInstanceId = backupWarmStateModuleInstanceId;
	}

	public void setWarmState(WarmStateComplexType warmState)
	{
		_warmState = warmState;
	}

	public static nl.ixvodex.fews.castor.StateSelectionComplexTypeChoiceSequence unmarshalStateSelectionComplexTypeChoiceSequence(Reader reader)
			throws MarshalException, ValidationException
	{
		return (nl.ixvodex.fews.castor.StateSelectionComplexTypeChoiceSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StateSelectionComplexTypeChoiceSequence.class, reader);
	}

	/**
	 * A new Validator is built on every call, so no result is kept between checks.
	 */
	public void validate()
			throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}
}
