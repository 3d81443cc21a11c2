package nl.ixvodex.fews.castor;

import java.io.Writer;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Keeps the choice entries in insertion order. That order is the order in which they are
 * marshalled.
 */
@SuppressWarnings("unchecked")
public class PanelLayoutComplexType implements java.io.Serializable {

    /** Field _panelLayoutComplexTypeChoiceList. */
    private ArrayList _panelLayoutComplexTypeChoiceList;


    public PanelLayoutComplexType() {
        super();
        // The list is created here, so no accessor ever sees a null list.
        _panelLayoutComplexTypeChoiceList = new ArrayList();
    }


    /**
     * 
     * 
     * @param vPanelLayoutComplexTypeChoice
     */
    public void addPanelLayoutComplexTypeChoice(PanelLayoutComplexTypeChoice vPanelLayoutComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // Null and duplicate entries are accepted, because ArrayList allows both.
        _panelLayoutComplexTypeChoiceList.add(vPanelLayoutComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vPanelLayoutComplexTypeChoice
     */
    public void addPanelLayoutComplexTypeChoice(int index, PanelLayoutComplexTypeChoice vPanelLayoutComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // An index equal to the current size appends. A larger or negative index makes ArrayList
        // throw IndexOutOfBoundsException.
        _panelLayoutComplexTypeChoiceList.add(index, vPanelLayoutComplexTypeChoice);
    }

    public void clearPanelLayoutComplexTypeChoice() {
        _panelLayoutComplexTypeChoiceList.clear();
    }

    public java.util.Enumeration enumeratePanelLayoutComplexTypeChoice() {
        // Enumerates the live list. Changing the list while enumerating makes the ArrayList
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_panelLayoutComplexTypeChoiceList.iterator());
    }

    /**
     * 
     * 
     * @param index
     */
    public PanelLayoutComplexTypeChoice getPanelLayoutComplexTypeChoice(int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _panelLayoutComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (PanelLayoutComplexTypeChoice)_panelLayoutComplexTypeChoiceList.get(index);
    }

    /**
     * Method getPanelLayoutComplexTypeChoice.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public PanelLayoutComplexTypeChoice[] getPanelLayoutComplexTypeChoice() {
        // Copies the entries into a new array, so changing the array leaves the list unchanged.
        // The entries themselves are shared. With 3 entries the array has length 3; an empty list
        // gives length 0, never null.
        int size = _panelLayoutComplexTypeChoiceList.size();
        PanelLayoutComplexTypeChoice[] mArray = new PanelLayoutComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PanelLayoutComplexTypeChoice) _panelLayoutComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return int
     */
    public int getPanelLayoutComplexTypeChoiceCount() {
        return _panelLayoutComplexTypeChoiceList.size();
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     *                     if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     */
    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException
     *                     if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException
     *                     if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vPanelLayoutComplexTypeChoice
     */
    public boolean removePanelLayoutComplexTypeChoice(PanelLayoutComplexTypeChoice vPanelLayoutComplexTypeChoice) {
        // Removes only the first entry equal to the argument. Returns false when none matches.
        boolean removed = _panelLayoutComplexTypeChoiceList.remove(vPanelLayoutComplexTypeChoice);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vPanelLayoutComplexTypeChoice
     */
    public void setPanelLayoutComplexTypeChoice(int index, PanelLayoutComplexTypeChoice vPanelLayoutComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _panelLayoutComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size stays the same.
        _panelLayoutComplexTypeChoiceList.set(index, vPanelLayoutComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param vPanelLayoutComplexTypeChoiceArray
     */
    public void setPanelLayoutComplexTypeChoice(PanelLayoutComplexTypeChoice[] vPanelLayoutComplexTypeChoiceArray) {
        // -- copy array
        _panelLayoutComplexTypeChoiceList.clear();

        // The list was already cleared above, so a null array throws NullPointerException and
        // leaves the list empty.
        for (int i = 0; i < vPanelLayoutComplexTypeChoiceArray.length; i++) {
            _panelLayoutComplexTypeChoiceList.add(vPanelLayoutComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Method unmarshalPanelLayoutComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *                     if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.PanelLayoutComplexType
     */
    public static nl.ixvodex.fews.castor.PanelLayoutComplexType unmarshalPanelLayoutComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Parses one PanelLayoutComplexType from the reader, including all its choice entries.
        return (nl.ixvodex.fews.castor.PanelLayoutComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PanelLayoutComplexType.class,
                reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so no validation state is kept between calls.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
