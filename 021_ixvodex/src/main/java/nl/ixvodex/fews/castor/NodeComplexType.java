/*
 * Holds the data for one node element as plain strings: an id, a name, a list of previous node
 * ids, a next node id, a list of location ids, a workflow id and a map extent id, plus a local-run
 * flag. The two id lists are ArrayLists that are filled through the add, indexed set and bulk set
 * methods. They are read back by index, as copied arrays or as Enumerations. The primitive
 * local-run flag is paired with a has-flag so a caller can tell a set value from the default.
 * marshal writes the object out through Castor, the static unmarshal method builds a new instance
 * from a Reader, and validate or isValid run Castor's validator over the current state.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class NodeComplexType implements java.io.Serializable {

    private String _id;
    private String _name;
    /**
     * Raw list of String previous-node ids in insertion order, with duplicates kept; it is only
     * assigned in the constructor and later just cleared, so it is never null.
     */
    private ArrayList _previousNodeIdList;
    private String _nextNodeId;
    private ArrayList _locationIdList;
    private String _workflowId;
    private String _mapExtentId;
    /**
     * Defaults to true, but _has_localRun starts false, so a new object reports hasLocalRun false
     * while getLocalRun returns true.
     */
    private boolean _localRun = true;
    /**
     * Records whether setLocalRun was called since construction or the last deleteLocalRun; a
     * boolean cannot be null, so this flag is the only way to mark the value absent.
     */
    private boolean _has_localRun;
    
    public NodeComplexType() 
     {
          super();
          // Both lists are made here so the add, get, remove and clear methods can use them
          // without null checks.
          _previousNodeIdList = new ArrayList();
          _locationIdList = new ArrayList();
    }

    public void addLocationId(String vLocationId)
        throws java.lang.IndexOutOfBoundsException
    {
        _locationIdList.add(vLocationId);
    }
    
    public void addLocationId(int index, String vLocationId)
        throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList.add(index, ...) shifts later entries right; an index below zero or above the
        // current size throws IndexOutOfBoundsException.
        _locationIdList.add(index, vLocationId);
    }
    
    public void addPreviousNodeId(String vPreviousNodeId)
        throws java.lang.IndexOutOfBoundsException
    {
        _previousNodeIdList.add(vPreviousNodeId);
    }
    
    public void addPreviousNodeId(int index, String vPreviousNodeId)
        throws java.lang.IndexOutOfBoundsException
    {
        _previousNodeIdList.add(index, vPreviousNodeId);
    }
    
    public void clearLocationId()
    {
        _locationIdList.clear();
    }
    
    public void clearPreviousNodeId()
    {
        _previousNodeIdList.clear();
    }
    
    public void deleteLocalRun()
    {
        // Only the flag is cleared and _localRun keeps its last value, e.g. setLocalRun(false)
        // then deleteLocalRun leaves getLocalRun false and hasLocalRun false.
        _has_localRun= false;
    }
    
    public java.util.Enumeration enumerateLocationId()
    {
        // The Enumeration wraps the list's live iterator, so changing the list while enumerating
        // can make the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
    }
    
    public java.util.Enumeration enumeratePreviousNodeId()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_previousNodeIdList.iterator());
    }
    
    public String getId()
    {
        return this._id;
    }
    
    public boolean getLocalRun()
    {
        return this._localRun;
    }
    
    public String getLocationId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // Negative indexes are rejected here with IndexOutOfBoundsException before the list is
        // read.
        if ((index < 0) || (index > _locationIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (String) _locationIdList.get(index);
    }
    
    public String[] getLocationId()
    {
        // Copies the ids into a new array sized to the list, so changing the returned array does
        // not change this object; an empty list gives a zero-length array.
        int size = _locationIdList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _locationIdList.get(index);
        }
        return mArray;
    }
    
    public int getLocationIdCount()
    {
        return _locationIdList.size();
    }
    
    public String getMapExtentId()
    {
        return this._mapExtentId;
    }
    
    public String getName()
    {
        return this._name;
    }
    
    public String getNextNodeId()
    {
        return this._nextNodeId;
    }
    
    public String getPreviousNodeId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > _previousNodeIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (String) _previousNodeIdList.get(index);
    }
    
    public String[] getPreviousNodeId()
    {
        int size = _previousNodeIdList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _previousNodeIdList.get(index);
        }
        return mArray;
    }
    
    public int getPreviousNodeIdCount()
    {
        return _previousNodeIdList.size();
    }
    
    public String getWorkflowId()
    {
        return this._workflowId;
    }
    
    public boolean hasLocalRun()
    {
        return this._has_localRun;
    }
    
    public boolean isValid()
    {
        try {
            // validate signals failure only by throwing ValidationException; that exception
            // becomes false here, while any other exception still propagates.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's static Marshaller writes this object as XML to the writer, throwing
        // MarshalException on output problems and ValidationException when the object fails
        // validation.
        Marshaller.marshal(this, out);
    }
    
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }
    
    public boolean removeLocationId(String vLocationId)
    {
        // Removes only the first entry equal to the argument, so with duplicates the others stay;
        // false is returned when no entry matches.
        boolean removed = _locationIdList.remove(vLocationId);
        return removed;
    }
    
    public boolean removePreviousNodeId(String vPreviousNodeId)
    {
        boolean removed = _previousNodeIdList.remove(vPreviousNodeId);
        return removed;
    }
    
    public void setId(String id)
    {
        this._id = id;
    }
    
    public void setLocalRun(boolean localRun)
    {
        this._localRun = localRun;
        // Setting the value also marks it present, so hasLocalRun turns true even when the value
        // equals the default true.
        this._has_localRun = true;
    }
    
    public void setLocationId(int index, String vLocationId)
        throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > _locationIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _locationIdList.set(index, vLocationId);
    }
    
    public void setLocationId(String[] locationIdArray)
    {
        // The list is cleared before the array is read, so a null array leaves the list empty and
        // then throws NullPointerException; entries are copied one by one, so later changes to the
        // array do not reach the list.
        _locationIdList.clear();
        for (int i = 0; i < locationIdArray.length; i++) {
            _locationIdList.add(locationIdArray[i]);
        }
    }
    
    public void setMapExtentId(String mapExtentId)
    {
        this._mapExtentId = mapExtentId;
    }
    
    public void setName(String name)
    {
        this._name = name;
    }
    
    public void setNextNodeId(String nextNodeId)
    {
        this._nextNodeId = nextNodeId;
    }
    
    public void setPreviousNodeId(int index, String vPreviousNodeId)
        throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > _previousNodeIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _previousNodeIdList.set(index, vPreviousNodeId);
    }
    
    public void setPreviousNodeId(String[] previousNodeIdArray)
    {
        _previousNodeIdList.clear();
        for (int i = 0; i < previousNodeIdArray.length; i++) {
            _previousNodeIdList.add(previousNodeIdArray[i]);
        }
    }
    
    public void setWorkflowId(String workflowId)
    {
        this._workflowId = workflowId;
    }
    
    public static NodeComplexType unmarshalNodeComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance from the XML in the reader; the cast holds because this
        // class is the one requested.
        return (NodeComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NodeComplexType.class, reader);
    }
    
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Castor Validator checks the object's fields as they are at call time and throws
        // ValidationException when a check fails.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
