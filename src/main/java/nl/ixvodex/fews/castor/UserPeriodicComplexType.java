/*
 * Describes a periodic user function by an expression string, ordered input variable definitions,
 * an output variable, a periodic output range, a UserPeriodicComplexTypeChoice and a class name
 * string, on top of FunctionWithCoefficientSetBaseComplexType. The constructor runs the base
 * constructor, creates the input list empty and stores a fixed class name through this class's
 * overridden setter. getClassName, setClassName, marshal, validate and isValid override the base
 * class, so base-typed callers use this class's field and runtime type. The static unmarshal
 * method returns a new instance read from XML.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class UserPeriodicComplexType extends FunctionWithCoefficientSetBaseComplexType
implements Serializable
{
	/**
	 * Raw ArrayList of VariableDefinitionComplexType. Casts in the getters keep it typed, and
	 * insertion order is the order callers get back.
	 */
	private ArrayList _inputVariableDefinitionList;
	private String _expression;
	/**
	 * Holds the coefficient reference group or coefficient sets for this function. It is null
	 * until setUserPeriodicComplexTypeChoice is called.
	 */
	private UserPeriodicComplexTypeChoice _userPeriodicComplexTypeChoice;
	/**
	 * Optional output range object, set only through setPeriodicOutputRange and otherwise left
	 * null.
	 */
	private UserPeriodicOutputRangeComplexType _periodicOutputRange;
	private OutputVariableComplexType _outputVariable;
	/**
	 * Read and written only through the overridden getClassName and setClassName, so this field is
	 * the class name callers see.
	 */
	private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.user.UserSimpleFunction";

	public UserPeriodicComplexType()
	{
		super();
		_inputVariableDefinitionList = new ArrayList();
		// The setter call dispatches to this class's override, so the value goes into this class's
		// _className after the base constructor has run.
		setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.user.UserSimpleFunction");
	}

	public void addInputVariableDefinition(VariableDefinitionComplexType vInputVariableDefinition)
	throws IndexOutOfBoundsException
	{
		_inputVariableDefinitionList.add(vInputVariableDefinition);
	}

	public void addInputVariableDefinition(int index, VariableDefinitionComplexType vInputVariableDefinition)
	throws IndexOutOfBoundsException
	{
		// Inserts at index and moves later definitions one place right. ArrayList throws for a
		// negative index or one above the size.
		_inputVariableDefinitionList.add(index, vInputVariableDefinition);
	}

	public void clearInputVariableDefinition()
	{
		_inputVariableDefinitionList.clear();
	}

	public Enumeration enumerateInputVariableDefinition()
	{
		// The enumeration sits on the live list's iterator, so changing the list while enumerating
		// can make it fail.
		return new IteratorEnumeration(_inputVariableDefinitionList.iterator());
	}

	@Override
	public String getClassName()
	{
		return _className;
	}

	public String getExpression()
	{
		return _expression;
	}

	public VariableDefinitionComplexType getInputVariableDefinition(int index)
	throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _inputVariableDefinitionList.size()))
		{
			throw new IndexOutOfBoundsException();
		} 
		return (VariableDefinitionComplexType) _inputVariableDefinitionList.get(index);
	}

	public VariableDefinitionComplexType[] getInputVariableDefinition()
	{
		// Returns a new array sized to the list. Changing the array leaves the list alone, but the
		// definition objects are shared, and an empty list gives a zero-length array.
		int size = _inputVariableDefinitionList.size();
		VariableDefinitionComplexType[] mArray = new VariableDefinitionComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (VariableDefinitionComplexType) _inputVariableDefinitionList.get(index);
		}
		return mArray;
	}

	public int getInputVariableDefinitionCount()
	{
		return _inputVariableDefinitionList.size();
	}

	public OutputVariableComplexType getOutputVariable()
	{
		return _outputVariable;
	}

	public UserPeriodicOutputRangeComplexType getPeriodicOutputRange()
	{
		return _periodicOutputRange;
	}

	public UserPeriodicComplexTypeChoice getUserPeriodicComplexTypeChoice()
	{
		return _userPeriodicComplexTypeChoice;
	}

	@Override
	public boolean isValid()
	{
		try {
			// A ValidationException turns into false. Any other runtime exception from validation
			// still escapes.
			validate();
		}
		catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	@Override
	public void marshal(java.io.Writer out)
	throws MarshalException, ValidationException
	{
		// Passes this to Marshaller.marshal, so the runtime class decides the output.
		// MarshalException and ValidationException propagate to the caller.
		Marshaller.marshal(this, out);
	}

	@Override
	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	public boolean removeInputVariableDefinition(VariableDefinitionComplexType vInputVariableDefinition)
	{
		// Removes only the first equal definition and reports whether one was found.
		boolean removed = _inputVariableDefinitionList.remove(vInputVariableDefinition);
		return removed;
	}

	@Override
	public void setClassName(String className)
	{
		_className = className;
	}

	public void setExpression(String expression)
	{
		_expression = expression;
	}

	public void setInputVariableDefinition(int index, VariableDefinitionComplexType vInputVariableDefinition)
	throws IndexOutOfBoundsException
	{
		if ((index < 0) || (index > _inputVariableDefinitionList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_inputVariableDefinitionList.set(index, vInputVariableDefinition);
	}

	public void setInputVariableDefinition(VariableDefinitionComplexType[] inputVariableDefinitionArray)
	{
		// Clears before reading the array, so a null argument leaves the list empty and then
		// throws NullPointerException.
		_inputVariableDefinitionList.clear();
		for (int i = 0; i < inputVariableDefinitionArray.length; i++)
		{
			_inputVariableDefinitionList.add(inputVariableDefinitionArray[i]);
		}
	}

	public void setOutputVariable(OutputVariableComplexType outputVariable)
	{
		_outputVariable = outputVariable;
	}

	public void setPeriodicOutputRange(UserPeriodicOutputRangeComplexType periodicOutputRange)
	{
		_periodicOutputRange = periodicOutputRange;
	}

	public void setUserPeriodicComplexTypeChoice(UserPeriodicComplexTypeChoice userPeriodicComplexTypeChoice)
	{
		_userPeriodicComplexTypeChoice = userPeriodicComplexTypeChoice;
	}

	public static UserPeriodicComplexType unmarshalUserPeriodicComplexType(java.io.Reader reader)
	throws MarshalException, ValidationException
	{
		// Reads a complete UserPeriodicComplexType from the reader and casts it. Parse or
		// validation problems arrive as MarshalException or ValidationException.
		return (UserPeriodicComplexType) Unmarshaller.unmarshal(UserPeriodicComplexType.class, reader);
	}

	@Override
	public void validate()
	throws ValidationException
	{
		// Each call uses a new Validator, so no validation state carries over between calls.
		Validator validator = new Validator();
		validator.validate(this);
	}
}
