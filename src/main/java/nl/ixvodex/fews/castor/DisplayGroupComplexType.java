package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/** 
 * DisplayGroups allow the grouping of pi:display (time series) or other display
 * groups. Config file: DisplayGroups.xml
 *  
 */
public class DisplayGroupComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * This is used by the user interface
     */
    private java.lang.String _name;

    /**
     * Should be unique to be used in linking. Use for instance the group label
     * (acronym) as included within the timeSeriesSetConfig.
     */
    private java.lang.String _id;

    /**
     * Human readable description: only used by the user interface
     */
    private java.lang.String _description;

    /**
     * public or group name as specified in explorerModuleConfig.xml node id
     */
    private java.lang.String _nodeId;

    /**
     * Optional role that is required to view this display group.
     */
    private java.lang.String _viewPermission;

    /**
     * Optional role that is required to edit this display group and its content.
     */
    private java.lang.String _editPermission;

    /**
     * This is only used by the GeoMap.
     */
    private nl.ixvodex.fews.castor.LocationLoopComplexType _locationLoop;

    /**
     * Choice list: either pi:display or pi:displayGroup elements
     */
    private java.util.ArrayList _displayGroupComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayGroupComplexType() {
        // No field but the choice list gets a value here, so name, id, description, nodeId, both
        // permissions and locationLoop read as null until they are set.
        super();
        // Created up front so every list method below can use it without a null check. An empty
        // list makes the array getter return a zero-length array, not null.
        _displayGroupComplexTypeChoiceList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @param vDisplayGroupComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayGroupComplexTypeChoice(nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice vDisplayGroupComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end. ArrayList accepts null and the same object twice, so neither is
        // turned down here. List order is the order the children are kept in.
        _displayGroupComplexTypeChoiceList.add(vDisplayGroupComplexTypeChoice);
    } //-- void addDisplayGroupComplexTypeChoice(nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice) 

    /**
     * 
     * @param index
     * @param vDisplayGroupComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayGroupComplexTypeChoice(int index, nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice vDisplayGroupComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList.add(index, ...) accepts 0 to size inclusive and shifts later entries one place
        // right. An index equal to size appends; any other out-of-range value throws
        // IndexOutOfBoundsException.
        _displayGroupComplexTypeChoiceList.add(index, vDisplayGroupComplexTypeChoice);
    } //-- void addDisplayGroupComplexTypeChoice(int, nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice) 

    /**
     * Method clearDisplayGroupComplexTypeChoice
     */
    public void clearDisplayGroupComplexTypeChoice()
    {
        // Empties the same ArrayList rather than replacing it, so an enumeration taken earlier may
        // throw ConcurrentModificationException on its next step.
        _displayGroupComplexTypeChoiceList.clear();
    } //-- void clearDisplayGroupComplexTypeChoice() 

    /**
     * Method enumerateDisplayGroupComplexTypeChoice
     */
    public java.util.Enumeration enumerateDisplayGroupComplexTypeChoice()
    {
        // The enumeration reads the live list through its iterator. Changing the list while
        // enumerating makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_displayGroupComplexTypeChoiceList.iterator());
    } //-- java.util.Enumeration enumerateDisplayGroupComplexTypeChoice() 

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: Human readable
     * description: only used by the user interface
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Either pi:display or pi:displayGroup elements
     * 
     * @param index
     * @return DisplayGroupComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice getDisplayGroupComplexTypeChoice(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _displayGroupComplexTypeChoiceList.size()) {
            // A negative index stops here before the list is read.
            throw new IndexOutOfBoundsException();
        }

        // The list is a raw ArrayList, so the entry comes back as Object and needs the cast. The
        // typed add and set methods only let this type in.
        return (nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice) _displayGroupComplexTypeChoiceList.get(index);
    } //-- nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice getDisplayGroupComplexTypeChoice(int) 

    /**
     * Either pi:display or pi:displayGroup elements
     * 
     * @return DisplayGroupComplexTypeChoice[]
     */
    public nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice[] getDisplayGroupComplexTypeChoice()
    {
        // Copies into a new array, so callers may reorder or null out array slots without touching
        // the list. The entries themselves are the same objects. For example, three children give
        // an array of length 3 in list order.
        int size = _displayGroupComplexTypeChoiceList.size();
        nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice[] mArray = new nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice) _displayGroupComplexTypeChoiceList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice[] getDisplayGroupComplexTypeChoice() 

    /**
     * Method getDisplayGroupComplexTypeChoiceCount
     * 
     * @return int
     */
    public int getDisplayGroupComplexTypeChoiceCount()
    {
        return _displayGroupComplexTypeChoiceList.size();
    } //-- int getDisplayGroupComplexTypeChoiceCount() 

    /**
     * Returns the value of field 'editPermission'. The field
     * 'editPermission' has the following description: Optional
     * role that is required to edit this display group and its
     * content.
     * 
     * @return String
     * @return the value of field 'editPermission'.
     */
    public java.lang.String getEditPermission()
    {
        return this._editPermission;
    } //-- java.lang.String getEditPermission() 

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: Should be unique to be used in
     * linking. Use for instance the group label (acronym) as
     * included within the timeSeriesSetConfig.
     * 
     * @return String
     * @return the value of field 'id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'locationLoop'. The field
     * 'locationLoop' has the following description: This is only
     * used by the GeoMap.
     * 
     * @return LocationLoopComplexType
     * @return the value of field 'locationLoop'.
     */
    public nl.ixvodex.fews.castor.LocationLoopComplexType getLocationLoop()
    {
        return this._locationLoop;
    } //-- nl.ixvodex.fews.castor.LocationLoopComplexType getLocationLoop() 

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: This is used by the user interface
     * 
     * @return String
     * @return the value of field 'name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Returns the value of field 'nodeId'. The field 'nodeId' has
     * the following description: public or group name as specified
     * in explorerModuleConfig.xml node id
     * 
     * @return String
     * @return the value of field 'nodeId'.
     */
    public java.lang.String getNodeId()
    {
        return this._nodeId;
    } //-- java.lang.String getNodeId() 

    /**
     * Returns the value of field 'viewPermission'. The field
     * 'viewPermission' has the following description: Optional
     * role that is required to view this display group.
     * 
     * @return String
     * @return the value of field 'viewPermission'.
     */
    public java.lang.String getViewPermission()
    {
        return this._viewPermission;
    } //-- java.lang.String getViewPermission() 

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // Only ValidationException becomes false, and its message is lost. Call validate()
        // directly to learn which rule failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Any MarshalException or ValidationException from Castor reaches the caller unchanged;
        // nothing is caught here.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeDisplayGroupComplexTypeChoice
     * 
     * @param vDisplayGroupComplexTypeChoice
     * @return boolean
     */
    public boolean removeDisplayGroupComplexTypeChoice(nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice vDisplayGroupComplexTypeChoice)
    {
        // Removes the first entry equal to the argument and leaves the rest in order. It returns
        // false and changes nothing when no entry matches.
        boolean removed = _displayGroupComplexTypeChoiceList.remove(vDisplayGroupComplexTypeChoice);
        return removed;
    } //-- boolean removeDisplayGroupComplexTypeChoice(nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice) 

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: Human readable
     * description: only used by the user interface
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * 
     * @param index
     * @param vDisplayGroupComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDisplayGroupComplexTypeChoice(int index, nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice vDisplayGroupComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _displayGroupComplexTypeChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces in place, so the list size stays the same. The entry that was there is dropped,
        // not returned.
        _displayGroupComplexTypeChoiceList.set(index, vDisplayGroupComplexTypeChoice);
    } //-- void setDisplayGroupComplexTypeChoice(int, nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice) 

    /**
     * 
     * @param vDisplayGroupComplexTypeChoiceArray
     */
    public void setDisplayGroupComplexTypeChoice(nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice[] vDisplayGroupComplexTypeChoiceArray)
    {
        //-- copy array
        _displayGroupComplexTypeChoiceList.clear();

        // The list was cleared above, so a null array leaves this group with no children when its
        // length throws NullPointerException. Null slots in the array are copied as null entries.
        for (int i = 0; i < vDisplayGroupComplexTypeChoiceArray.length; i++) {
                _displayGroupComplexTypeChoiceList.add(vDisplayGroupComplexTypeChoiceArray[i]);
        }
    } //-- void setDisplayGroupComplexTypeChoice(nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoice[]) 

    /**
     * Sets the value of field 'editPermission'. The field
     * 'editPermission' has the following description: Optional
     * role that is required to edit this display group and its
     * content.
     * 
     * @param editPermission the value of field 'editPermission'.
     */
    public void setEditPermission(java.lang.String editPermission)
    {
        this._editPermission = editPermission;
    } //-- void setEditPermission(java.lang.String) 

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: Should be unique to be used in
     * linking. Use for instance the group label (acronym) as
     * included within the timeSeriesSetConfig.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'locationLoop'. The field
     * 'locationLoop' has the following description: This is only
     * used by the GeoMap.
     * 
     * @param locationLoop the value of field 'locationLoop'.
     */
    public void setLocationLoop(nl.ixvodex.fews.castor.LocationLoopComplexType locationLoop)
    {
        this._locationLoop = locationLoop;
    } //-- void setLocationLoop(nl.ixvodex.fews.castor.LocationLoopComplexType) 

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: This is used by the user interface
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * Sets the value of field 'nodeId'. The field 'nodeId' has the
     * following description: public or group name as specified in
     * explorerModuleConfig.xml node id
     * 
     * @param nodeId the value of field 'nodeId'.
     */
    public void setNodeId(java.lang.String nodeId)
    {
        this._nodeId = nodeId;
    } //-- void setNodeId(java.lang.String) 

    /**
     * Sets the value of field 'viewPermission'. The field
     * 'viewPermission' has the following description: Optional
     * role that is required to view this display group.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(java.lang.String viewPermission)
    {
        this._viewPermission = viewPermission;
    } //-- void setViewPermission(java.lang.String) 

    /**
     * Method unmarshalDisplayGroupComplexType
     * 
     * @param reader
     * @return DisplayGroupComplexType
     */
    public static nl.ixvodex.fews.castor.DisplayGroupComplexType unmarshalDisplayGroupComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance from the reader, and the cast matches the class passed in.
        return (nl.ixvodex.fews.castor.DisplayGroupComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayGroupComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.DisplayGroupComplexType unmarshalDisplayGroupComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is made on each call, so nothing carries over between validations.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
