/*
 * Describes a group of secondary workflows: an ordered list of workflow id strings, two optional
 * booleans and an EnableSecondaryWorkflowType value, read from and written to XML through Castor.
 * Each boolean is paired with a _has_ flag because a primitive cannot be null: setting a value
 * raises the flag and delete lowers it. The descriptor hands get, has, set and delete to Castor,
 * so an absent element can be told apart from false. The static unmarshal, marshal and validate
 * methods link the object to XML.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.EnableSecondaryWorkflowType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class SecondaryWorkflowGroup implements Serializable {

	private ArrayList _secondaryWorkflowIdList;

	/**
	 * Defaults to false, and its getter returns that default even while the matching _has_ flag is
	 * false.
	 */
	private boolean _runSecondaryWorkflowAtServer;

	private boolean _has_runSecondaryWorkflowAtServer;

	/**
	 * Explicitly false, which is also Java's default; as with the other boolean, the matching
	 * _has_ flag tells whether it was ever set.
	 */
	private boolean _runSecondaryWorkflowWithTaskRunPropertiesFromIFD = false;

	private boolean _has_runSecondaryWorkflowWithTaskRunPropertiesFromIFD;

	private EnableSecondaryWorkflowType _enableSecondaryWorkflow;

	public SecondaryWorkflowGroup()
	{
		super();
		_secondaryWorkflowIdList = new ArrayList();
	}

	public void addSecondaryWorkflowId(String vSecondaryWorkflowId)
	throws IndexOutOfBoundsException
	{
		_secondaryWorkflowIdList.add(vSecondaryWorkflowId);
	}

	public void addSecondaryWorkflowId(int index, String vSecondaryWorkflowId)
	throws IndexOutOfBoundsException
	{
		_secondaryWorkflowIdList.add(index, vSecondaryWorkflowId);
	}

	public void clearSecondaryWorkflowId()
	{
		_secondaryWorkflowIdList.clear();
	}

	/**
	 * Lowers only the presence flag, and the stored boolean keeps its last value; after set(true)
	 * then delete, has returns false while get still returns true.
	 */
	public void deleteRunSecondaryWorkflowAtServer()
	{
		this._has_runSecondaryWorkflowAtServer= false;
	}

	public void deleteRunSecondaryWorkflowWithTaskRunPropertiesFromIFD()
	{
		this._has_runSecondaryWorkflowWithTaskRunPropertiesFromIFD= false;
	}

	public Enumeration enumerateSecondaryWorkflowId()
	{
		return new IteratorEnumeration(_secondaryWorkflowIdList.iterator());
	}

	public EnableSecondaryWorkflowType getEnableSecondaryWorkflow()
	{
		return _enableSecondaryWorkflow;
	}

	public boolean getRunSecondaryWorkflowAtServer()
	{
		return _runSecondaryWorkflowAtServer;
	}

	public boolean getRunSecondaryWorkflowWithTaskRunPropertiesFromIFD()
	{
		return _runSecondaryWorkflowWithTaskRunPropertiesFromIFD;
	}

	public String getSecondaryWorkflowId(int index)
	throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _secondaryWorkflowIdList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (String) _secondaryWorkflowIdList.get(index);
	}

	/**
	 * Copies the ids into a new String array of the current size; an empty list gives a length-0
	 * array.
	 */
	public String[] getSecondaryWorkflowId()
	{
		int size = _secondaryWorkflowIdList.size();
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (String) _secondaryWorkflowIdList.get(index);
		}
		return mArray;
	}

	public int getSecondaryWorkflowIdCount()
	{
		return _secondaryWorkflowIdList.size();
	}

	public boolean hasRunSecondaryWorkflowAtServer()
	{
		return this._has_runSecondaryWorkflowAtServer;
	}

	public boolean hasRunSecondaryWorkflowWithTaskRunPropertiesFromIFD()
	{
		return this._has_runSecondaryWorkflowWithTaskRunPropertiesFromIFD;
	}

	public boolean isValid()
	{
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

	public void marshal(Writer out)
	throws MarshalException, ValidationException
	{
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler)
	throws IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes the first id equal to the argument by String.equals; case matters, so "A" does not
	 * remove "a".
	 */
	public boolean removeSecondaryWorkflowId(String vSecondaryWorkflowId)
	{
		boolean removed = _secondaryWorkflowIdList.remove(vSecondaryWorkflowId);
		return removed;
	}

	public void setEnableSecondaryWorkflow(EnableSecondaryWorkflowType vEnableSecondaryWorkflow)
	{
		_enableSecondaryWorkflow = vEnableSecondaryWorkflow;
	}

	/**
	 * Stores the value and raises the presence flag, so hasRunSecondaryWorkflowAtServer returns
	 * true until delete is called, even when false was stored.
	 */
	public void setRunSecondaryWorkflowAtServer(boolean vRunSecondaryWorkflowAtServer)
	{
		_runSecondaryWorkflowAtServer = vRunSecondaryWorkflowAtServer;
		this._has_runSecondaryWorkflowAtServer = true;
	}

	public void setRunSecondaryWorkflowWithTaskRunPropertiesFromIFD(boolean vRunSecondaryWorkflowWithTaskRunPropertiesFromIFD)
	{
		_runSecondaryWorkflowWithTaskRunPropertiesFromIFD = vRunSecondaryWorkflowWithTaskRunPropertiesFromIFD;
		this._has_runSecondaryWorkflowWithTaskRunPropertiesFromIFD = true;
	}

	public void setSecondaryWorkflowId(int index, String vSecondaryWorkflowId)
	throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _secondaryWorkflowIdList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_secondaryWorkflowIdList.set(index, vSecondaryWorkflowId);
	}

	/**
	 * Clears first, so the list holds exactly the array's ids in array order afterwards; an empty
	 * array leaves it empty.
	 */
	public void setSecondaryWorkflowId(String[] vSecondaryWorkflowIdArray)
	{
		_secondaryWorkflowIdList.clear();

		for (int i = 0; i < vSecondaryWorkflowIdArray.length; i++)
		{
			_secondaryWorkflowIdList.add(vSecondaryWorkflowIdArray[i]);
		}
	}

	public static SecondaryWorkflowGroup unmarshalSecondaryWorkflowGroup(Reader reader)
	throws MarshalException, ValidationException
	{
		return (SecondaryWorkflowGroup) Unmarshaller.unmarshal(SecondaryWorkflowGroup.class, reader);
	}

	/**
	 * Castor's Validator applies the rules set up in SecondaryWorkflowGroupDescriptor, such as at
	 * least one id and ids of 1 to 64 characters, so a group with no ids fails here.
	 */
	public void validate()
	throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}

}
