package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Permissions controlling access to a sample display.
 * 
 */
public class SampleDisplayPermissionsComplexType implements java.io.Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Permission required for the editor. 
     */
    private java.lang.String _editorPermission;

    /**
     * Defines for each module instance a viewOrEdit permission. 
     */
    private java.util.ArrayList _moduleInstanceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleDisplayPermissionsComplexType() {
        super();
        // The list is never null after construction. The raw ArrayList field is why the getters
        // cast each element.
        _moduleInstanceList = new ArrayList<ModuleInstancePermissionComplexType>();
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModuleInstance
     * 
     * @param vModuleInstance
     */
    public void addModuleInstance(
            final nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType vModuleInstance)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate entries are accepted.
        _moduleInstanceList.add(vModuleInstance);
    }

    /**
     * Method addModuleInstance
     * 
     * @param index
     * @param vModuleInstance
     */
    public void addModuleInstance(
            final int index,
            final nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType vModuleInstance)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element at index. The index may equal getModuleInstanceCount() to
        // append; outside 0 to count, the list throws IndexOutOfBoundsException.
        _moduleInstanceList.add(index, vModuleInstance);
    }

    /**
     * Method clearModuleInstance
     * 
     */
    public void clearModuleInstance(
    ) {
        _moduleInstanceList.clear();
    }

    /**
     * Method enumerateModuleInstance
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateModuleInstance(
    ) {
        // Backed by the live list. Changing the list during enumeration makes the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_moduleInstanceList.iterator());
    }

    /**
     * Returns the value of field 'editorPermission'. The field
     * 'editorPermission' has the following description: Permission
     * required for the editor. 
     * 
     * @return the value of field 'EditorPermission'.
     */
    public java.lang.String getEditorPermission(
    ) {
        return this._editorPermission;
    }

    /**
     * Method getModuleInstance
     * 
     * @param index
     * 
     * @return ModuleInstancePermissionComplexType
     */
    public nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType getModuleInstance(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleInstanceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (ModuleInstancePermissionComplexType) _moduleInstanceList.get(index);
    }

    /**
     * Method getModuleInstance
     * 
     * @return ModuleInstancePermissionComplexType
     */
    public nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType[] getModuleInstance(
    ) {
        int size = _moduleInstanceList.size();
        // Each call returns a new array. Its slots are independent of this object, but the
        // permission elements are shared.
        ModuleInstancePermissionComplexType[] mArray = new ModuleInstancePermissionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ModuleInstancePermissionComplexType) _moduleInstanceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModuleInstanceCount
     * 
     * @return int
     */
    public int getModuleInstanceCount(
    ) {
        return _moduleInstanceList.size();
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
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
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeModuleInstance
     * 
     * @param vModuleInstance
     * 
     * @return boolean
     */
    public boolean removeModuleInstance(
            final nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType vModuleInstance) {
        // Removes the first equal entry only. Returns false and changes nothing when there is no
        // match.
        boolean removed = _moduleInstanceList.remove(vModuleInstance);
        return removed;
    }

    /**
     * Sets the value of field 'editorPermission'. The field
     * 'editorPermission' has the following description: Permission
     * required for the editor. 
     * 
     * @param editorPermission the value of field 'editorPermission'.
     */
    public void setEditorPermission(
            final java.lang.String editorPermission) {
        // No length check happens here. The 1 to 64 character rule from the descriptor is applied
        // by validate, not by this setter.
        this._editorPermission = editorPermission;
    }

    /**
     * Replaces the module instance at the given index.
     * 
     * @param index
     * @param vModuleInstance
     */
    public void setModuleInstance(
            final int index,
            final nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType vModuleInstance)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleInstanceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _moduleInstanceList.set(index, vModuleInstance);
    }

    /**
     * Replaces all module instances with the given ones.
     * 
     * @param moduleInstanceArray
     */
    public void setModuleInstance(
            final nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType[] moduleInstanceArray) {
        //-- copy array
        _moduleInstanceList.clear();
        
        // Clears before copying, so a null array throws NullPointerException and leaves no module
        // instances. Null elements are copied as they are.
        for (int i = 0; i < moduleInstanceArray.length; i++) {
            _moduleInstanceList.add(moduleInstanceArray[i]);
        }
    }

    /**
     * Method unmarshalSampleDisplayPermissionsComplexType
     * 
     * @param reader
     * 
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType
     */
    public static nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType unmarshalSampleDisplayPermissionsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SampleDisplayPermissionsComplexType.class, reader);
    }

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
