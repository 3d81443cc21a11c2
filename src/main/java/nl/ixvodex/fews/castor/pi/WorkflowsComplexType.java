/*
 * Keeps a list of workflow entries with a description and a version, and moves the whole object to
 * and from XML through Castor. Callers fill the list with the add and set methods and read it back
 * as one element, a copied array or an enumeration, then call marshal. The static unmarshal method
 * rebuilds an instance from a reader, and validate or isValid run Castor's validator over the
 * current state.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.pi.types.VersionString;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class WorkflowsComplexType implements Serializable {
	
	/**
	 * Defaults to version "1.13"; the constructor assigns the same value again through setVersion.
	 */
	private VersionString _version = VersionString.valueOf("1.13");
	private String _description;
	/**
	 * Untyped list whose elements are expected to be WorkflowComplexType; the add and set methods
	 * only take that type, so the casts in the getters hold.
	 */
	private ArrayList _workflowList;
	public WorkflowsComplexType() {
		super();
		setVersion( VersionString.valueOf("1.13"));
		_workflowList = new ArrayList();
		
	}
	public void addWorkflow( WorkflowComplexType vWorkflow )
		throws IndexOutOfBoundsException
	{
		
		_workflowList.add(vWorkflow);
		
	}
	
	public void addWorkflow( int index, WorkflowComplexType vWorkflow )
		throws IndexOutOfBoundsException
	{
		
		// ArrayList.add accepts 0 through size inclusive, so index == size appends and anything
		// else throws IndexOutOfBoundsException.
		_workflowList.add(index, vWorkflow);
		
	}
	
	public void clearWorkflow( )
	{
		
		_workflowList.clear();
		
	}
	
	public Enumeration enumerateWorkflow( )
	{
		
		// Walks the live list, so changing the list while enumerating can make the underlying
		// iterator throw ConcurrentModificationException.
		return new IteratorEnumeration( _workflowList.iterator() );
		
	}
	
	public String getDescription( )
	{
		return _description;
	}
	
	public VersionString getVersion( )
	{
		return _version;
	}
	
	public WorkflowComplexType getWorkflow( int index )
		throws IndexOutOfBoundsException
	{
		
		// Negative indexes fail here, while an index equal to size passes this check and is
		// rejected by ArrayList.get instead.
		if (index < 0 || index > _workflowList.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (WorkflowComplexType) _workflowList.get(index);
		
	}
	
	public WorkflowComplexType[] getWorkflow( )
	{
		
		int size = _workflowList.size();
		// A fresh array on each call: reordering it leaves the list alone, but the elements are
		// shared.
		WorkflowComplexType[] mArray = new WorkflowComplexType[size];
		
		for (int index = 0; index < size; index++) {
			mArray[index] = (WorkflowComplexType) _workflowList.get(index);
		}
		
		return mArray;
		
	}
	
	public int getWorkflowCount( )
	{
		
		return _workflowList.size();
		
	}
	
	public boolean isValid( )
	{
		
		// Only ValidationException becomes false; any other exception from validate propagates.
		try {
			validate();
		} catch (ValidationException ex) {
			return false;
		}
		
		return true;
		
	}
	
	public void marshal( Writer out )
		throws MarshalException, ValidationException
	{
		
		Marshaller.marshal(this, out);
		
	}
	
	public void marshal( ContentHandler handler )
		throws IOException, MarshalException, ValidationException
	{
		
		Marshaller.marshal(this, handler);
		
	}
	
	public boolean removeWorkflow( WorkflowComplexType vWorkflow )
	{
		
		return _workflowList.remove(vWorkflow);
		
	}
	
	public void setDescription( String description )
	{
		_description = description;
	}
	
	public void setVersion( VersionString version )
	{
		_version = version;
	}
	
	public void setWorkflow( int index, WorkflowComplexType vWorkflow )
		throws IndexOutOfBoundsException
	{
		
		if (index < 0 || index > _workflowList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		_workflowList.set(index, vWorkflow);
		
	}
	
	public void setWorkflow( WorkflowComplexType[] workflowArray )
	{
		
		// Old entries are dropped first, then the array's elements are appended in array order.
		_workflowList.clear();
		
		for (int i = 0; i < workflowArray.length; i++) {
			_workflowList.add(workflowArray[i]);
		}
		
	}
	
	public static WorkflowsComplexType unmarshalWorkflowsComplexType( Reader reader )
		throws MarshalException, ValidationException
	{
		
		return (WorkflowsComplexType) Unmarshaller.unmarshal(
				WorkflowsComplexType.class, reader);
		
	}
	
	public void validate( )
		throws ValidationException
	{
		
		Validator validator = new Validator();
		validator.validate(this);
		
	}


}
