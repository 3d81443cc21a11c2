/*
 * Holds one flag counts table instance as a Castor-bound bean: its id, the id of the format it
 * uses, and an ordered list of input variable ids. The list is created once in an instance
 * initializer and only changed in place by the add, set, remove and clear methods, so it is never
 * null. Ids can be read one at a time by index, all at once as an array, through an Enumeration,
 * or as a count. marshal, unmarshal and validate connect the object to XML through Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ReportFlagCountsTableInstanceComplexType
		implements Serializable
{

	private String _id;

	private String _formatId;

	/**
	 * A raw list; the shown methods only ever add String values, so the String casts in the
	 * getters succeed.
	 */
	private ArrayList _inputVariableIdList;

	{

		this._inputVariableIdList = new ArrayList();
	}

	public ReportFlagCountsTableInstanceComplexType()
	{
		super();
	}

    public void addInputVariableId(final String inputVariableId)
			throws IndexOutOfBoundsException
	{
		this._inputVariableIdList.add(inputVariableId);
	}

    public void addInputVariableId(final int index,
			final String inputVariableId)
			throws IndexOutOfBoundsException
	{
		// ArrayList.add accepts indexes from 0 to the current size inclusive: with [a, b], index 2
		// appends at the end and index 3 throws IndexOutOfBoundsException.
		this._inputVariableIdList.add(index, inputVariableId);
	}

    public void clearInputVariableId()
	{
		this._inputVariableIdList.clear();
	}

    public Enumeration enumerateInputVariableId()
	{
		// Wraps a live iterator over the list, not a copy; changing the list while enumerating
		// makes the ArrayList iterator throw ConcurrentModificationException.
		return new IteratorEnumeration(this._inputVariableIdList.iterator());
	}

    public String getFormatId()
	{
		return this._formatId;
	}

    public String getId()
	{
		return this._id;
	}

    public String getInputVariableId(final int index)
			throws IndexOutOfBoundsException
	{

		// Any out-of-range index ends in IndexOutOfBoundsException, thrown either by this check or
		// by ArrayList.get.
		if (index < 0 || index > this._inputVariableIdList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		return (String) _inputVariableIdList.get(index);
	}

    public String[] getInputVariableId()
	{
		final int size = this._inputVariableIdList.size();
		// The array is a new copy, so changing it does not change the list.
		final String[] mArray = new String[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (String) this._inputVariableIdList.get(index);
		}
		return mArray;
	}

    public int getInputVariableIdCount()
	{
		return this._inputVariableIdList.size();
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

    public void marshal(final Writer out)
			throws MarshalException, ValidationException
	{
		Marshaller.marshal(this, out);
	}

    public void marshal(final ContentHandler handler)
			throws IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

    public boolean removeInputVariableId(final String inputVariableId)
	{
		// Removes only the first element equal to the argument, so later duplicates stay; false
		// means no element matched.
		final boolean removed = _inputVariableIdList.remove(inputVariableId);
		return removed;
	}

    public void setFormatId(final String formatId)
	{
		this._formatId = formatId;
	}

    public void setId(final String id)
	{
		this._id = id;
	}

    public void setInputVariableId(final int index,
			final String inputVariableId)
			throws IndexOutOfBoundsException
	{

		if (index < 0 || index > this._inputVariableIdList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		this._inputVariableIdList.set(index, inputVariableId);
	}

    public void setInputVariableId(final String[] inputVariableIdArray)
	{

		// Replaces the whole list: the existing ids are dropped before the array's ids are added
		// in order.
		_inputVariableIdList.clear();

		for (int i = 0; i < inputVariableIdArray.length; i++)
		{
			this._inputVariableIdList.add(inputVariableIdArray[i]);
		}
	}

    public static ReportFlagCountsTableInstanceComplexType unmarshalReportFlagCountsTableInstanceComplexType(final Reader reader)
			throws MarshalException, ValidationException
	{
		return (ReportFlagCountsTableInstanceComplexType) Unmarshaller.unmarshal(ReportFlagCountsTableInstanceComplexType.class, reader);
	}

    public void validate()
			throws ValidationException
	{
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
