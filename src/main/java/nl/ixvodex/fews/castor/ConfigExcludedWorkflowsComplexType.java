/*
 * Keeps an ordered list of workflow name strings and binds it to XML through Castor, with marshal,
 * a static unmarshal and validate calls. Every accessor reads or changes the one ArrayList made in
 * the constructor, so the order kept there is the order the get methods return.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ConfigExcludedWorkflowsComplexType.
 */
@SuppressWarnings("serial")
public class ConfigExcludedWorkflowsComplexType implements Serializable {
    /**
     * Raw list, but the add and set methods only take String, and the getters cast elements back
     * to String; duplicates and null entries are accepted.
     */
    private ArrayList _workflowNameList;

    public ConfigExcludedWorkflowsComplexType() {
        super();
        _workflowNameList = new ArrayList();
    }

    public void addWorkflowName(
            final String vWorkflowName)
    throws IndexOutOfBoundsException
    {
        _workflowNameList.add(vWorkflowName);
    }

    public void addWorkflowName(
            final int index,
            final String vWorkflowName)
    throws IndexOutOfBoundsException
    {
        // Shifts later names right; valid indexes run from 0 to the current size, so index 2 on a
        // list of two names appends, and index 3 makes ArrayList throw IndexOutOfBoundsException.
        _workflowNameList.add(index, vWorkflowName);
    }

    public void clearWorkflowName()
    {
        _workflowNameList.clear();
    }

    public java.util.Enumeration enumerateWorkflowName()
    {
        // Built on a live iterator; changing the list while the enumeration is in use makes its
        // next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_workflowNameList.iterator());
    }

    public String getWorkflowName(
            final int index)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _workflowNameList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _workflowNameList.get(index);
    }

    public String[] getWorkflowName()
    {
        final int size = _workflowNameList.size();
        // A new array of exactly size slots, so writes into it do not change the list.
        final String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _workflowNameList.get(index);
        }

        return mArray;
    }

    public int getWorkflowNameCount()
    {
        return _workflowNameList.size();
    }

    public boolean isValid()
    {
        try {
            // Only ValidationException maps to false; other exceptions propagate.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeWorkflowName(
            final String vWorkflowName)
    {
        // String.equals decides the match, so case matters, and only the first equal name is
        // removed; a duplicate stays.
        final boolean removed = _workflowNameList.remove(vWorkflowName);
        return removed;
    }

    public void setWorkflowName(
            final int index,
            final String vWorkflowName)
    throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _workflowNameList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _workflowNameList.set(index, vWorkflowName);
    }

    public void setWorkflowName(
            final String[] vWorkflowNameArray)
    {
        //-- copy array
        _workflowNameList.clear();

        // The list is already empty at this point, so a null array throws NullPointerException
        // with the old names gone, and an empty array leaves the list empty.
        for (int i = 0; i < vWorkflowNameArray.length; i++) {
                _workflowNameList.add(vWorkflowNameArray[i]);
        }
    }

    public static ConfigExcludedWorkflowsComplexType unmarshalConfigExcludedWorkflowsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (ConfigExcludedWorkflowsComplexType) Unmarshaller.unmarshal(ConfigExcludedWorkflowsComplexType.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
