/*
 * Holds a query definition made of four single text values (workflow id, item text, benchmark text
 * and status field) plus an ordered, growable list of extra output field names, and converts it to
 * and from XML with Castor. An instance initializer creates the list before the constructor runs,
 * so every list method can use it without a null check. Callers fill the object through the
 * setters and list methods. Because marshal can throw ValidationException, isValid lets them check
 * the object first. The static unmarshal method builds a new instance from a Reader and returns it
 * already cast.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class CurrentForecastQueryComplexType implements java.io.Serializable
{

    private String _workflowId;

    private String _itemText;

    private String _benchmarkText;

    private String _statusField;

    /**
     * extra fields that will be added to the output
     */
    private ArrayList _extraOutputFieldList;
    {
        // The list is created here so that instances Castor makes through the no-argument
        // constructor also have it.
        this._extraOutputFieldList = new ArrayList();
    }

    public CurrentForecastQueryComplexType()
    {
        super();
    }

    public void addExtraOutputField(final String vExtraOutputField)
            throws IndexOutOfBoundsException
    {
        // Appends at the end; ArrayList accepts duplicates and null, so both are stored as given.
        this._extraOutputFieldList.add(vExtraOutputField);
    }

    public void addExtraOutputField(final int index,
            final String vExtraOutputField)
            throws IndexOutOfBoundsException
    {
        // Inserts before the element now at index and shifts later entries right; for example, [a,
        // c] with add(1, b) gives [a, b, c]. ArrayList throws for an index below 0 or above the
        // size.
        this._extraOutputFieldList.add(index,vExtraOutputField);
    }

    public void clearExtraOutputField()
    {
        this._extraOutputFieldList.clear();
    }

    public Enumeration enumerateExtraOutputField()
    {
        // Wraps a live iterator of the list as an old-style Enumeration; changing the list while
        // enumerating makes the next step fail.
        return new org.exolab.castor.util.IteratorEnumeration(this._extraOutputFieldList
                .iterator());
    }

    public java.lang.String getBenchmarkText()
    {
        return this._benchmarkText;
    }

    public java.lang.String getExtraOutputField(final int index)
            throws IndexOutOfBoundsException
    {
        // A negative index is rejected here with an exception that carries no message; any other
        // index goes straight to the list.
        if (index >= 0 && index <= this._extraOutputFieldList.size()) {
            return (String)_extraOutputFieldList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public java.lang.String[] getExtraOutputField()
    {
        final int size = this._extraOutputFieldList.size();
        // Copies into a fresh array sized from the current count, so an empty list gives a
        // zero-length array and writes to the array never reach the list.
        final String[] stringArray = new String[size];
        for (int i = 0; i < size; i++) {
            stringArray[i] = (java.lang.String)this._extraOutputFieldList
                    .get(i);
        }
        return stringArray;
    }

    public int getExtraOutputFieldCount()
    {
        return this._extraOutputFieldList.size();
    }

    public java.lang.String getItemText()
    {
        return this._itemText;
    }

    public java.lang.String getStatusField()
    {
        return this._statusField;
    }

    public java.lang.String getWorkflowId()
    {
        return this._workflowId;
    }

    public boolean isValid()
    {
        try {
            // Turns the checked ValidationException from validate into a boolean; the exception
            // and its message are dropped.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws MarshalException,
            ValidationException
    {
        // Castor's static marshaller writes this object as XML, using its class descriptor to
        // choose element names and order.
        Marshaller.marshal(this,out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this,handler);
    }

    public boolean removeExtraOutputField(final java.lang.String vExtraOutputField)
    {
        // Removes only the first entry equal to the argument and reports whether one was found;
        // later duplicates stay.
        return _extraOutputFieldList.remove(vExtraOutputField);
    }

    public void setBenchmarkText(final java.lang.String benchmarkText)
    {
        this._benchmarkText = benchmarkText;
    }

    public void setExtraOutputField(final int index,
            final java.lang.String vExtraOutputField)
            throws IndexOutOfBoundsException
    {
        if (index >= 0 && index <= this._extraOutputFieldList.size()) {
            // Replaces in place, so the count does not change.
            this._extraOutputFieldList.set(index,vExtraOutputField);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setExtraOutputField(
            final java.lang.String[] vExtraOutputFieldArray)
    {
        // Clears first, so the array fully replaces the list; a null array throws after the clear
        // and leaves the list empty.
        this._extraOutputFieldList.clear();
        for (int i = 0; i < vExtraOutputFieldArray.length; i++) {
            this._extraOutputFieldList.add(vExtraOutputFieldArray[i]);
        }
    }

    public void setItemText(final java.lang.String itemText)
    {
        this._itemText = itemText;
    }

    public void setStatusField(final java.lang.String statusField)
    {
        this._statusField = statusField;
    }

    public void setWorkflowId(final java.lang.String workflowId)
    {
        this._workflowId = workflowId;
    }

    public static nl.ixvodex.fews.castor.CurrentForecastQueryComplexType unmarshalCurrentForecastQueryComplexType(
            final java.io.Reader reader)
            throws MarshalException, ValidationException
    {
        // Castor creates a new instance and fills it from the XML; the cast is needed because the
        // static unmarshal returns Object.
        return (nl.ixvodex.fews.castor.CurrentForecastQueryComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CurrentForecastQueryComplexType.class,
                reader);
    }

    public void validate()
            throws ValidationException
    {
        // A new Validator is made for each call and checks this object against the constraints in
        // its Castor class descriptor.
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
