/*
 * Keeps an ordered, growable list of WftrActivitiesComplexTypeChoice entries for Castor to marshal
 * as repeated content. Single-entry access checks the index explicitly. The array getter and
 * setter copy entries between an array and the list. The enumeration wraps the list's iterator
 * directly. Validation and XML reading and writing go through Castor's static Validator,
 * Marshaller and Unmarshaller calls, as in the other bound types.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class WftrActivitiesComplexType implements java.io.Serializable {
    /**
     * Never null, because it is created in the constructor and is only cleared, never reassigned.
     * The list is a raw ArrayList, so reads need a cast.
     */
    private java.util.ArrayList _wftrActivitiesComplexTypeChoiceList;

    public WftrActivitiesComplexType() {
        super();
        _wftrActivitiesComplexTypeChoiceList = new ArrayList<>();
    }

    /**
     * Appends to the end; null entries and duplicates are accepted.
     */
    public void addWftrActivitiesComplexTypeChoice(WftrActivitiesComplexTypeChoice vWftrActivitiesComplexTypeChoice) throws IndexOutOfBoundsException {
        _wftrActivitiesComplexTypeChoiceList.add(vWftrActivitiesComplexTypeChoice);
    }

    /**
     * Relies on ArrayList's own check, which allows 0 to size inclusive; for example with three
     * entries, index 3 appends and index 4 throws.
     */
    public void addWftrActivitiesComplexTypeChoice(int index, WftrActivitiesComplexTypeChoice vWftrActivitiesComplexTypeChoice) throws IndexOutOfBoundsException {
        _wftrActivitiesComplexTypeChoiceList.add(index, vWftrActivitiesComplexTypeChoice);
    }

    public void clearWftrActivitiesComplexTypeChoice() {
        _wftrActivitiesComplexTypeChoiceList.clear();
    }

    /**
     * Wraps the list's live iterator, not a copy, so it reflects the list as it is while
     * enumerating.
     */
    public java.util.Enumeration enumerateWftrActivitiesComplexTypeChoice() {
        return new org.exolab.castor.util.IteratorEnumeration(_wftrActivitiesComplexTypeChoiceList.iterator());
    }

    public WftrActivitiesComplexTypeChoice getWftrActivitiesComplexTypeChoice(int index) throws IndexOutOfBoundsException {
        // The explicit check throws IndexOutOfBoundsException without a message; for example with
        // two entries, index 2 or -1 fails.
        if (index >= 0 && index < _wftrActivitiesComplexTypeChoiceList.size()) {
            return (WftrActivitiesComplexTypeChoice) _wftrActivitiesComplexTypeChoiceList.get(index);
        }
        else {
            throw new IndexOutOfBoundsException();
        }
    }

    public WftrActivitiesComplexTypeChoice[] getWftrActivitiesComplexTypeChoice() {
        // The array is sized to the list, so toArray fills and returns this same array. It is
        // separate from the list, so writing into it leaves the list unchanged.
        WftrActivitiesComplexTypeChoice[] array = new WftrActivitiesComplexTypeChoice[_wftrActivitiesComplexTypeChoiceList.size()];
        return (WftrActivitiesComplexTypeChoice[]) _wftrActivitiesComplexTypeChoiceList.toArray(array);
    }

    public int getWftrActivitiesComplexTypeChoiceCount() {
        return _wftrActivitiesComplexTypeChoiceList.size();
    }

    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first equal entry and reports whether one was found.
     */
    public boolean removeWftrActivitiesComplexTypeChoice(WftrActivitiesComplexTypeChoice vWftrActivitiesComplexTypeChoice) {
        return _wftrActivitiesComplexTypeChoiceList.remove(vWftrActivitiesComplexTypeChoice);
    }

    public void setWftrActivitiesComplexTypeChoice(int index, WftrActivitiesComplexTypeChoice vWftrActivitiesComplexTypeChoice) throws IndexOutOfBoundsException {
        // Unlike the indexed add, index equal to size is rejected here, because set only replaces
        // an existing entry.
        if (index >= 0 && index < _wftrActivitiesComplexTypeChoiceList.size()) {
            _wftrActivitiesComplexTypeChoiceList.set(index, vWftrActivitiesComplexTypeChoice);
        }
        else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setWftrActivitiesComplexTypeChoice(WftrActivitiesComplexTypeChoice[] wftrActivitiesComplexTypeChoiceArray) {
        // Clearing happens first, so a null array throws NullPointerException after the list has
        // already been emptied.
        _wftrActivitiesComplexTypeChoiceList.clear();
        for (int i = 0; i < wftrActivitiesComplexTypeChoiceArray.length; i++) {
            _wftrActivitiesComplexTypeChoiceList.add(wftrActivitiesComplexTypeChoiceArray[i]);
        }
    }

    /**
     * The cast assumes the XML root maps to WftrActivitiesComplexType; any other root raises
     * ClassCastException.
     */
    public static WftrActivitiesComplexType unmarshalWftrActivitiesComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (WftrActivitiesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(WftrActivitiesComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
