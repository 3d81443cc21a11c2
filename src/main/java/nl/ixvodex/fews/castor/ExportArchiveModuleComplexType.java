/*
 * Keeps an ordered, growable list of ExportArchiveModuleComplexTypeChoice entries and gives
 * index-based and whole-array access to it, along with Castor XML marshalling, unmarshalling and
 * validation. Every accessor reads or changes the single ArrayList created in the constructor. The
 * array getter and setter copy between that list and a caller's array, so neither array stays
 * linked to the object afterwards. isValid wraps validate, which runs Castor's Validator over the
 * whole object.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ExportArchiveModuleComplexType.
 * 
 */
@SuppressWarnings("ALL")
public class ExportArchiveModuleComplexType implements java.io.Serializable {
    
    
    /**
     * Holds the choice entries in insertion order; it is created in the constructor, so methods
     * can use it without a null check.
     */
    private java.util.ArrayList _exportArchiveModuleComplexTypeChoiceList;
    public ExportArchiveModuleComplexType()
    {
            super();
        _exportArchiveModuleComplexTypeChoiceList =
            new java.util.ArrayList();
    }
    public void addExportArchiveModuleComplexTypeChoice(
            final ExportArchiveModuleComplexTypeChoice vExportArchiveModuleComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException
{
    // Appends at the end; duplicates and null are accepted because ArrayList allows both.
    _exportArchiveModuleComplexTypeChoiceList.add(vExportArchiveModuleComplexTypeChoice);
}
    public void addExportArchiveModuleComplexTypeChoice(
            final int index,
            final ExportArchiveModuleComplexTypeChoice vExportArchiveModuleComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException
{
    // Inserts before the current element at index, shifting later entries up; ArrayList throws
    // IndexOutOfBoundsException for an index below 0 or above the current size.
    _exportArchiveModuleComplexTypeChoiceList.add(index, vExportArchiveModuleComplexTypeChoice);
}
    public void clearExportArchiveModuleComplexTypeChoice()
{
    _exportArchiveModuleComplexTypeChoiceList.clear();
}
    public java.util.Enumeration enumerateExportArchiveModuleComplexTypeChoice()
{
    // Walks the list's live iterator, so changing the list while enumerating makes ArrayList's
    // iterator fail.
    return new IteratorEnumeration(_exportArchiveModuleComplexTypeChoiceList.iterator());
}
    public ExportArchiveModuleComplexTypeChoice getExportArchiveModuleComplexTypeChoice(
            final int index)
    throws java.lang.IndexOutOfBoundsException
{
    //-- check bounds for index
    if (index < 0 || index > _exportArchiveModuleComplexTypeChoiceList.size()) {
        throw new IndexOutOfBoundsException();
    }

    // The cast is needed because the list is a raw ArrayList; anything other than a choice object
    // stored in it would fail here with ClassCastException.
    return (ExportArchiveModuleComplexTypeChoice) _exportArchiveModuleComplexTypeChoiceList.get(index);
}
    public ExportArchiveModuleComplexTypeChoice[] getExportArchiveModuleComplexTypeChoice()
{
    // Copies into a new array sized to the list, so for an empty list the result is a zero-length
    // array rather than null, and later changes to the array do not touch the list.
    final int size = _exportArchiveModuleComplexTypeChoiceList.size();
    final ExportArchiveModuleComplexTypeChoice[] mArray = new ExportArchiveModuleComplexTypeChoice[size];

    for (int index = 0; index < size; index++) {
        mArray[index] = (ExportArchiveModuleComplexTypeChoice) _exportArchiveModuleComplexTypeChoiceList.get(index);
    }

    return mArray;
}
    public int getExportArchiveModuleComplexTypeChoiceCount()
{
    // Count of entries currently held, including any null entries that were added.
    return _exportArchiveModuleComplexTypeChoiceList.size();
}
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
{
    // Turns a ValidationException from validate into false; any other exception still propagates
    // to the caller.
    try {
        validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
        return false;
    }

    return true;
}
    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
{

    // Castor works out the XML element and fields from this object's class.
    Marshaller.marshal(this, out);
}
    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
{
		// Same marshalling as the Writer overload, but delivers the result as SAX events to the
		// given ContentHandler.
		Marshaller.marshal(this, handler);
}
    public boolean removeExportArchiveModuleComplexTypeChoice(
            final ExportArchiveModuleComplexTypeChoice vExportArchiveModuleComplexTypeChoice)
{
    // Removes only the first entry that equals the argument and reports whether one was found; a
    // missing entry leaves the list unchanged and returns false.
    final boolean removed = _exportArchiveModuleComplexTypeChoiceList.remove(vExportArchiveModuleComplexTypeChoice);
    return removed;
}
    public void setExportArchiveModuleComplexTypeChoice(
            final int index,
            final ExportArchiveModuleComplexTypeChoice vExportArchiveModuleComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException
{
    //-- check bounds for index
    if (index < 0 || index > _exportArchiveModuleComplexTypeChoiceList.size()) {
        throw new IndexOutOfBoundsException();
    }
    // Replaces the entry at index without changing the list's size.
    _exportArchiveModuleComplexTypeChoiceList.set(index, vExportArchiveModuleComplexTypeChoice);
}
    public void setExportArchiveModuleComplexTypeChoice(
            final ExportArchiveModuleComplexTypeChoice[] vExportArchiveModuleComplexTypeChoiceArray)
{
    //-- copy array
    _exportArchiveModuleComplexTypeChoiceList.clear();

    // The list was cleared just before, so the result holds exactly the array's entries in array
    // order; an empty array leaves the list empty.
    for (int i = 0; i < vExportArchiveModuleComplexTypeChoiceArray.length; i++) {
        _exportArchiveModuleComplexTypeChoiceList.add(vExportArchiveModuleComplexTypeChoiceArray[i]);
    }
}
    /**
     * Method unmarshalExportArchiveModuleComplexType.
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ExportArchiveModuleComplexType unmarshalExportArchiveModuleComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
{
        // Reads XML from reader and builds a new ExportArchiveModuleComplexType; the cast relies
        // on Castor returning an instance of the class it was asked for.
        return (nl.ixvodex.fews.castor.ExportArchiveModuleComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportArchiveModuleComplexType.class, reader);
}
    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
{
    // A new Validator is made on each call; it checks this object against its Castor class
    // descriptor and throws ValidationException on the first failure.
    final Validator validator = new Validator();
    validator.validate(this);
}
}
