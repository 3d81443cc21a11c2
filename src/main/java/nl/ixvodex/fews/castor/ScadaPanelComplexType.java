package nl.ixvodex.fews.castor;

/**
 * FEWS Scada PanelComplexType
 */
@SuppressWarnings({"java:S1948"})
public class ScadaPanelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _id;

    // The four string fields stay null until their setters are called.
    private String _name;

    private String _svgFile;

    private String _nodeId;

    private String _permission;

    // Holds the repeated choice entries in document order. Each entry's type is checked only by
    // the cast on read.
    private java.util.ArrayList _scadaPanelComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScadaPanelComplexType() {
        super();
        // The choice list is created once and only cleared afterwards, so it is never null.
        _scadaPanelComplexTypeChoiceList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vScadaPanelComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addScadaPanelComplexTypeChoice(
            final nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice vScadaPanelComplexTypeChoice)
                    throws IndexOutOfBoundsException {
        // Appends at the end. The same choice may be added more than once.
        _scadaPanelComplexTypeChoiceList.add(vScadaPanelComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vScadaPanelComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addScadaPanelComplexTypeChoice(
            final int index,
            final nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice vScadaPanelComplexTypeChoice)
                    throws IndexOutOfBoundsException {
        // Inserts before the element now at index and shifts later ones up. ArrayList accepts 0 up
        // to the current size.
        _scadaPanelComplexTypeChoiceList.add(index, vScadaPanelComplexTypeChoice);
    }

    public void clearScadaPanelComplexTypeChoice(
    ) {
        _scadaPanelComplexTypeChoiceList.clear();
    }

    /**
     * Method enumerateScadaPanelComplexTypeChoice.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice elements
     */
    public java.util.Enumeration enumerateScadaPanelComplexTypeChoice(
    ) {
        // The enumeration walks the live list. Changing the list while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_scadaPanelComplexTypeChoiceList.iterator());
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'nodeId'.
     * 
     * @return the value of field 'NodeId'.
     */
    public String getNodeId(
    ) {
        return this._nodeId;
    }

    /**
     * Returns the value of field 'permission'.
     * 
     * @return the value of field 'Permission'.
     */
    public String getPermission(
    ) {
        return this._permission;
    }

    /**
     * Sets the value of field 'permission'.
     * 
     * @param permission the value of field 'permission'.
     */
    public void setPermission(
            final String permission) {
        this._permission = permission;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice at the
     * given index
     */
    public nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice getScadaPanelComplexTypeChoice(
            final int index)
                    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _scadaPanelComplexTypeChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice) _scadaPanelComplexTypeChoiceList.get(index);
    }

    /**
     * Method getScadaPanelComplexTypeChoice.Returns the contents
     * of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice[] getScadaPanelComplexTypeChoice(
    ) {
        nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice[] array = new nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice[0];
        // The zero-length array makes toArray allocate a new array sized to the list, so the
        // caller's copy is independent of the list.
        return (nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice[]) this._scadaPanelComplexTypeChoiceList.toArray(array);
    }

    /**
     * Method getScadaPanelComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getScadaPanelComplexTypeChoiceCount(
    ) {
        return this._scadaPanelComplexTypeChoiceList.size();
    }

    /**
     * Returns the value of field 'svgFile'.
     * 
     * @return the value of field 'SvgFile'.
     */
    public String getSvgFile(
    ) {
        return this._svgFile;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid
     * according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException maps to false. Other exceptions still propagate.
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshalling validates first, so an invalid instance throws ValidationException and
        // nothing is written.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
                    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vScadaPanelComplexTypeChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeScadaPanelComplexTypeChoice(
            final nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice vScadaPanelComplexTypeChoice) {
        // Removes only the first entry equal to the argument. It returns false when nothing
        // matched.
        boolean removed = _scadaPanelComplexTypeChoiceList.remove(vScadaPanelComplexTypeChoice);
        return removed;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'nodeId'.
     * 
     * @param nodeId the value of field 'nodeId'.
     */
    public void setNodeId(
            final String nodeId) {
        this._nodeId = nodeId;
    }

    /**
     * 
     * 
     * @param index
     * @param vScadaPanelComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setScadaPanelComplexTypeChoice(
            final int index,
            final nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice vScadaPanelComplexTypeChoice)
                    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _scadaPanelComplexTypeChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _scadaPanelComplexTypeChoiceList.set(index, vScadaPanelComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param scadaPanelComplexTypeChoiceArray
     */
    public void setScadaPanelComplexTypeChoice(
            final nl.ixvodex.fews.castor.ScadaPanelComplexTypeChoice[] scadaPanelComplexTypeChoiceArray) {
        //-- copy array
        _scadaPanelComplexTypeChoiceList.clear();

        // The list has already been cleared, so a null array throws NullPointerException and
        // leaves the list empty. Entries are added by reference, nulls included.
        for (int i = 0; i < scadaPanelComplexTypeChoiceArray.length; i++) {
                this._scadaPanelComplexTypeChoiceList.add(scadaPanelComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Sets the value of field 'svgFile'.
     * 
     * @param svgFile the value of field 'svgFile'.
     */
    public void setSvgFile(
            final String svgFile) {
        this._svgFile = svgFile;
    }

    /**
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if any
     * SAXException is thrown during unmarshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ScadaPanelComplexType
     */
    public static nl.ixvodex.fews.castor.ScadaPanelComplexType unmarshalScadaPanelComplexType(
            final java.io.Reader reader)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the target class is passed to the unmarshaller.
        return (nl.ixvodex.fews.castor.ScadaPanelComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ScadaPanelComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call, so no state is shared between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
