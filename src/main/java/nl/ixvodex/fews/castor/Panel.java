/*
 * Holds one panel element for Castor XML binding: a name and an ordered list of PanelChoice
 * entries. Callers build the list with the add and set methods, read it back by index, as an array
 * or as an Enumeration, and write the whole panel as XML through marshal. unmarshalPanel produces
 * a filled instance from a reader, and validate or isValid run Castor's Validator over it.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class Panel implements java.io.Serializable {

    private String _name;
    private java.util.ArrayList _panelChoiceList;

    public Panel() {
        super();
        // Created here so the count starts at 0 and list methods never meet null; choices keep the
        // order they were added in.
        _panelChoiceList = new ArrayList();
    }

    public void addPanelChoice(nl.ixvodex.fews.castor.PanelChoice vPanelChoice) throws java.lang.IndexOutOfBoundsException {
        _panelChoiceList.add(vPanelChoice);
    }

    public void addPanelChoice(int index, nl.ixvodex.fews.castor.PanelChoice vPanelChoice) throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later choices right; ArrayList rejects an index below 0 or
        // above the count.
        _panelChoiceList.add(index, vPanelChoice);
    }

    public void clearPanelChoice() {
        _panelChoiceList.clear();
    }

    /**
     * Wraps a live iterator over the list, so adding or removing choices while enumerating can
     * make the iterator throw ConcurrentModificationException.
     */
    public Enumeration enumeratePanelChoice() {
        return new org.exolab.castor.util.IteratorEnumeration(_panelChoiceList.iterator());
    }

    public String getName() {
        return this._name;
    }

    /**
     * Any index outside 0..count-1 ends in IndexOutOfBoundsException, from this check or from the
     * list's get.
     */
    public nl.ixvodex.fews.castor.PanelChoice getPanelChoice(int index) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _panelChoiceList.size())
            return (nl.ixvodex.fews.castor.PanelChoice) _panelChoiceList.get(index);
        else
            throw new java.lang.IndexOutOfBoundsException();
    }

    /**
     * Copies references into a new array of exact size; the PanelChoice objects themselves are
     * shared with this panel.
     */
    public nl.ixvodex.fews.castor.PanelChoice[] getPanelChoice() {
        int size = _panelChoiceList.size();
        nl.ixvodex.fews.castor.PanelChoice[] mArray = new nl.ixvodex.fews.castor.PanelChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.PanelChoice) _panelChoiceList.get(index);
        }
        return mArray;
    }

    public int getPanelChoiceCount() {
        return _panelChoiceList.size();
    }

    /**
     * Reports only pass or fail; the ValidationException and its reason are discarded.
     */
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
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first element equal to vPanelChoice and reports whether one was found.
     */
    public boolean removePanelChoice(nl.ixvodex.fews.castor.PanelChoice vPanelChoice) {
        boolean removed = _panelChoiceList.remove(vPanelChoice);
        return removed;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setPanelChoice(int index, nl.ixvodex.fews.castor.PanelChoice vPanelChoice) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _panelChoiceList.size()) {
            _panelChoiceList.set(index, vPanelChoice);
        } else {
            throw new java.lang.IndexOutOfBoundsException();
        }
    }

    /**
     * Clears first, then copies in array order; a null array throws NullPointerException with the
     * list already emptied.
     */
    public void setPanelChoice(nl.ixvodex.fews.castor.PanelChoice[] panelChoiceArray) {
        _panelChoiceList.clear();
        for (int i = 0; i < panelChoiceArray.length; i++) {
            this._panelChoiceList.add(panelChoiceArray[i]);
        }
    }

    /**
     * Castor builds a new Panel from the reader's XML, and the result is cast back to this class.
     */
    public static nl.ixvodex.fews.castor.Panel unmarshalPanel(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.Panel) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.Panel.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
