package nl.ixvodex.fews.castor.pi;

import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class ModelParametersComplexType.
 */
@SuppressWarnings({"JavaDoc"})
public class ModelParametersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * field `version`
     */
    private nl.ixvodex.fews.castor.pi.types.VersionString _version = nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.5");

    private java.util.ArrayList<String> _modifierTypeList;

    /**
     * Field _groupList
     */
    private java.util.ArrayList<ModelParameterGroupComplexType> _groupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModelParametersComplexType() {
        // This repeats the field's initial value, so every new instance starts at version 1.5
        // whatever the field declaration holds.
        setVersion(nl.ixvodex.fews.castor.pi.types.VersionString.valueOf("1.5"));
        // Both lists are created here and never reassigned, so the list methods never see a null
        // list.
        _modifierTypeList = new java.util.ArrayList<String>();
        _groupList = new java.util.ArrayList<ModelParameterGroupComplexType>();
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addGroup
     *
     * @param vGroup
     * @throws IndexOutOfBoundsException
     */
    public void addGroup(final nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType vGroup) throws IndexOutOfBoundsException {
        _groupList.add(vGroup);
    }

    /**
     * Method addGroup
     *
     * @param index
     * @param vGroup
     * @throws IndexOutOfBoundsException
     */
    public void addGroup(final int index, final nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType vGroup) throws IndexOutOfBoundsException {
        // ArrayList accepts an index from 0 to size inclusive here. Any other index throws
        // IndexOutOfBoundsException and leaves the list unchanged.
        _groupList.add(index, vGroup);
    }

    /**
     * Method addModifierType
     *
     * @param vModifierType
     * @throws IndexOutOfBoundsException
     */
    public void addModifierType(final String vModifierType) throws IndexOutOfBoundsException {
        _modifierTypeList.add(vModifierType);
    }

    /**
     * Method addModifierType
     *
     * @param index
     * @param vModifierType
     * @throws IndexOutOfBoundsException
     */
    public void addModifierType(final int index, final String vModifierType) throws IndexOutOfBoundsException {
        _modifierTypeList.add(index, vModifierType);
    }

    /**
     * Method clearGroup
     */
    public void clearGroup() {
        _groupList.clear();
    }

    /**
     * Method clearModifierType
     */
    public void clearModifierType() {
        _modifierTypeList.clear();
    }

    /**
     * Method enumerateGroup
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateGroup() {
        // The enumeration walks the live list. Adding or removing groups while it is in use makes
        // the next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_groupList.iterator());
    }

    /**
     * Method enumerateModifierType
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateModifierType() {
        // This walks the live list too, so the same ConcurrentModificationException rule applies
        // while it is in use.
        return new org.exolab.castor.util.IteratorEnumeration(_modifierTypeList.iterator());
    }

    /**
     * Method getGroup
     *
     * @param index
     * @return ModelParameterGroupComplexType
     * @throws IndexOutOfBoundsException
     */
    public nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType getGroup(final int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _groupList.size()) {
            return _groupList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Method getGroup
     *
     * @return ModelParameterGroupComplexType[]
     */
    public nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType[] getGroup() {
        // Returns a new array on each call, so replacing its slots does not change the list. The
        // group objects themselves are shared, not copied.
        final int size = _groupList.size();
        final nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType[] mArray = new nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = _groupList.get(index);
        }
        return mArray;
    }

    /**
     * Method getGroupCount
     *
     * @return int
     */
    public int getGroupCount() {
        return _groupList.size();
    }

    /**
     * Method getModifierType
     *
     * @param index
     * @throws IndexOutOfBoundsException
     * @return String
     */
    public String getModifierType(final int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _modifierTypeList.size()) {
            return _modifierTypeList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Method getModifierType
     *
     * @return String[]
     */
    public String[] getModifierType() {
        final int size = _modifierTypeList.size();
        final String[] mArray = new String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = _modifierTypeList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModifierTypeCount
     *
     * @return int
     */
    public int getModifierTypeCount() {
        return _modifierTypeList.size();
    }

    /**
     * Returns the value of field 'version'.
     *
     * @return VersionString
     */
    public nl.ixvodex.fews.castor.pi.types.VersionString getVersion() {
        return _version;
    }

    /**
     * Method isValid
     *
     * @return boolean
     */
    public boolean isValid() {
        // Only ValidationException is turned into false. Any other exception thrown by validate
        // still propagates to the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     *
     * @param out
     * @throws MarshalException    if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor may validate this object before writing it, which is why ValidationException can
        // come out of marshalling.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     *
     * @param handler
     * @throws IOException         if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     * @throws MarshalException    if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeGroup
     *
     * @param vGroup
     * @return boolean
     */
    public boolean removeGroup(final nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType vGroup) {
        // Matches by equals and removes only the first matching group. Returns false and changes
        // nothing when no group matches.
        return _groupList.remove(vGroup);
    }

    /**
     * Method removeModifierType
     *
     * @param vModifierType
     * @return boolean
     */
    public boolean removeModifierType(final String vModifierType) {
        return _modifierTypeList.remove(vModifierType);
    }

    /**
     * Method setGroup
     *
     * @param index
     * @param vGroup
     * @throws IndexOutOfBoundsException
     */
    public void setGroup(final int index, final nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType vGroup) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _groupList.size()) {
            _groupList.set(index, vGroup);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Method setGroup
     *
     * @param groupArray
     */
    public void setGroup(final nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType[] groupArray) {
        // Remove all objects, then add the new ones.
        _groupList.clear();
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty. Array order becomes list order, and null
        // slots are added as null entries.
        for (int i = 0; i < groupArray.length; i++) {
            _groupList.add(groupArray[i]);
        }
    }

    /**
     * Method setModifierType
     *
     * @param index
     * @param vModifierType
     * @throws IndexOutOfBoundsException
     */
    public void setModifierType(final int index, final String vModifierType) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _modifierTypeList.size()) {
            _modifierTypeList.set(index, vModifierType);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Method setModifierType
     *
     * @param modifierTypeArray
     */
    public void setModifierType(final String[] modifierTypeArray) {
        // Remove all objects, then add the new ones.
        _modifierTypeList.clear();
        // Clears before reading the array, so a null array throws NullPointerException after the
        // list has already been emptied.
        for (int i = 0; i < modifierTypeArray.length; i++) {
            _modifierTypeList.add(modifierTypeArray[i]);
        }
    }

    /**
     * Sets the value of field 'version'.
     *
     * @param version the value of field 'version'.
     */
    public void setVersion(final nl.ixvodex.fews.castor.pi.types.VersionString version) {
        _version = version;
    }

    /**
     * Method unmarshalModelParametersComplexType
     *
     * @param reader
     * @return ModelParametersComplexType
     * @throws MarshalException    if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    @SuppressWarnings("unchecked")
    public static nl.ixvodex.fews.castor.pi.ModelParametersComplexType unmarshalModelParametersComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor is asked to build exactly this class from the reader.
        return (nl.ixvodex.fews.castor.pi.ModelParametersComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.ModelParametersComplexType.class, reader);
    }

    /**
     * Method validate
     *
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so nothing carries over between validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
