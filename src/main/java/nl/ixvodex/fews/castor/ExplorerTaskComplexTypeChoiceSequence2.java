package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Bean for a plugin panel: class, factory method, optional arguments and bin directory. The add
 * methods hold the argument list to at most ten strings.
 */
public class ExplorerTaskComplexTypeChoiceSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _pluginPanelClass;

    private String _pluginPanelFactoryMethod;

    private String _pluginPanelFactoryMethodArguments;

    /**
     * Untyped list that only receives Strings through the methods of this class. The getters cast
     * each element back to String.
     */
    private ArrayList _pluginPanelFactoryMethodArgumentList;

    private String _pluginPanelBinDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerTaskComplexTypeChoiceSequence2() {
        super();
        // The list is created here so it is never null. clear() empties this same list rather than
        // replacing it.
        this._pluginPanelFactoryMethodArgumentList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vPluginPanelFactoryMethodArgument
     */
    public void addPluginPanelFactoryMethodArgument(String vPluginPanelFactoryMethodArgument)
        throws java.lang.IndexOutOfBoundsException
    {
        // The cap of ten matches maxOccurs 10 in the descriptor. The eleventh add throws
        // IndexOutOfBoundsException and leaves the list unchanged.
        if (_pluginPanelFactoryMethodArgumentList.size() < 10) {
            _pluginPanelFactoryMethodArgumentList.add(vPluginPanelFactoryMethodArgument);
        } else {
            throw new IndexOutOfBoundsException();
        }
    } //-- void addPluginPanelFactoryMethodArgument(String) 

    /**
     * 
     * 
     * @param index
     * @param vPluginPanelFactoryMethodArgument
     */
    public void addPluginPanelFactoryMethodArgument(int index, String vPluginPanelFactoryMethodArgument)
        throws java.lang.IndexOutOfBoundsException
    {
        // The cap is checked first. ArrayList.add(index, ...) then throws if index is negative or
        // greater than the current size.
        if (_pluginPanelFactoryMethodArgumentList.size() < 10) {
            _pluginPanelFactoryMethodArgumentList.add(index, vPluginPanelFactoryMethodArgument);
        } else {
            throw new IndexOutOfBoundsException();
        }
    } //-- void addPluginPanelFactoryMethodArgument(int, String) 

    /**
     * Empties the list in place. Arrays returned earlier by the getter are separate copies and
     * keep their contents.
     */
    public void clearPluginPanelFactoryMethodArgument()
    {
        _pluginPanelFactoryMethodArgumentList.clear();
    } //-- void clearPluginPanelFactoryMethodArgument() 

    /**
     * Method enumeratePluginPanelFactoryMethodArgument
     * 
     * 
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumeratePluginPanelFactoryMethodArgument()
    {
        // Iterates the live list. Adding or removing items while enumerating can make the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_pluginPanelFactoryMethodArgumentList.iterator());
    } //-- java.util.Enumeration enumeratePluginPanelFactoryMethodArgument() 

    /**
     * Returns the value of field 'pluginPanelBinDir'.
     * 
     * @return the value of field 'PluginPanelBinDir'.
     */
    public String getPluginPanelBinDir()
    {
        return this._pluginPanelBinDir;
    } //-- String getPluginPanelBinDir() 

    /**
     * Returns the value of field 'pluginPanelClass'.
     * 
     * @return the value of field 'PluginPanelClass'.
     */
    public String getPluginPanelClass()
    {
        return this._pluginPanelClass;
    } //-- String getPluginPanelClass() 

    /**
     * Returns the value of field 'pluginPanelFactoryMethod'.
     * 
     * @return the value of field 'PluginPanelFactoryMethod'.
     */
    public String getPluginPanelFactoryMethod()
    {
        return this._pluginPanelFactoryMethod;
    } //-- String getPluginPanelFactoryMethod() 

    /**
     * 
     * 
     * @param index
     * @return the value of the element at index to this collection
     */
    public String getPluginPanelFactoryMethodArgument(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _pluginPanelFactoryMethodArgumentList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (String) _pluginPanelFactoryMethodArgumentList.get(index);
    } //-- String getPluginPanelFactoryMethodArgument(int) 

    /**
     * 
     * 
     * @return the value of this collection
     */
    public String[] getPluginPanelFactoryMethodArgument()
    {
        // Copies into a new array, so changes to the returned array do not reach the list. An
        // empty list gives an empty array, not null.
        int size = _pluginPanelFactoryMethodArgumentList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _pluginPanelFactoryMethodArgumentList.get(index);
        }
        return mArray;
    } //-- String[] getPluginPanelFactoryMethodArgument() 

    /**
     * Method getPluginPanelFactoryMethodArgumentCount
     * 
     * 
     * 
     * @return the size of this collection
     */
    public int getPluginPanelFactoryMethodArgumentCount()
    {
        return this._pluginPanelFactoryMethodArgumentList.size();
    } //-- int getPluginPanelFactoryMethodArgumentCount() 

    /**
     * Returns the value of field 'pluginPanelFactoryMethodArguments'.
     * 
     * @return the value of field 'PluginPanelFactoryMethodArguments'.
     */
    public String getPluginPanelFactoryMethodArguments()
    {
        // Single-string form, separate from the argument list. Nothing here keeps the two in step.
        return this._pluginPanelFactoryMethodArguments;
    } //-- String getPluginPanelFactoryMethodArguments() 

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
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
     * 
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * 
     * 
     * @param vPluginPanelFactoryMethodArgument
     */
    public boolean removePluginPanelFactoryMethodArgument(String vPluginPanelFactoryMethodArgument)
    {
        // Removes only the first item that is equal to the argument. Returns false when no such
        // item exists.
        boolean removed = _pluginPanelFactoryMethodArgumentList.remove(vPluginPanelFactoryMethodArgument);
        return removed;
    } //-- boolean removePluginPanelFactoryMethodArgument(String) 

    /**
     * Sets the value of field 'pluginPanelBinDir'.
     * 
     * @param pluginPanelBinDir the value of field 'pluginPanelBinDir'.
     */
    public void setPluginPanelBinDir(String pluginPanelBinDir)
    {
        this._pluginPanelBinDir = pluginPanelBinDir;
    } //-- void setPluginPanelBinDir(String) 

    /**
     * Sets the value of field 'pluginPanelClass'.
     * 
     * @param pluginPanelClass the value of field 'pluginPanelClass'
     */
    public void setPluginPanelClass(String pluginPanelClass)
    {
        this._pluginPanelClass = pluginPanelClass;
    } //-- void setPluginPanelClass(String) 

    /**
     * Sets the value of field 'pluginPanelFactoryMethod'.
     * 
     * @param pluginPanelFactoryMethod the value of field
     * 'pluginPanelFactoryMethod'.
     */
    public void setPluginPanelFactoryMethod(String pluginPanelFactoryMethod)
    {
        this._pluginPanelFactoryMethod = pluginPanelFactoryMethod;
    } //-- void setPluginPanelFactoryMethod(String) 

    /**
     * 
     * 
     * @param index
     * @param vPluginPanelFactoryMethodArgument
     */
    public void setPluginPanelFactoryMethodArgument(int index, String vPluginPanelFactoryMethodArgument)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _pluginPanelFactoryMethodArgumentList.size()) {
            throw new IndexOutOfBoundsException();
        }
        if (index < 10) {
            _pluginPanelFactoryMethodArgumentList.set(index, vPluginPanelFactoryMethodArgument);
        } else {
            throw new IndexOutOfBoundsException();
        }
    } //-- void setPluginPanelFactoryMethodArgument(int, String) 

    /**
     * 
     * 
     * @param pluginPanelFactoryMethodArgumentArray
     */
    public void setPluginPanelFactoryMethodArgument(String[] pluginPanelFactoryMethodArgumentArray)
    {
        //-- copy array
        _pluginPanelFactoryMethodArgumentList.clear();
        // The list is cleared first, so it ends up holding exactly the array contents. A null
        // array throws NullPointerException after the list has already been emptied.
        for (int i = 0; i < pluginPanelFactoryMethodArgumentArray.length; i++) {
            _pluginPanelFactoryMethodArgumentList.add(pluginPanelFactoryMethodArgumentArray[i]);
        }
    } //-- void setPluginPanelFactoryMethodArgument(String[]) 

    /**
     * Sets the value of field 'pluginPanelFactoryMethodArguments'.
     * 
     * @param pluginPanelFactoryMethodArguments the value of field
     * 'pluginPanelFactoryMethodArguments'.
     */
    public void setPluginPanelFactoryMethodArguments(String pluginPanelFactoryMethodArguments)
    {
        this._pluginPanelFactoryMethodArguments = pluginPanelFactoryMethodArguments;
    } //-- void setPluginPanelFactoryMethodArguments(String) 

    /**
     * Method unmarshalExplorerTaskComplexTypeChoiceSequence2
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled ExplorerTaskComplexTypeChoiceSequence2
     */
    public static ExplorerTaskComplexTypeChoiceSequence2 unmarshalExplorerTaskComplexTypeChoiceSequence2(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because this class is passed to the unmarshaller.
        return (ExplorerTaskComplexTypeChoiceSequence2) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequence2.class, reader);
    } //-- ExplorerTaskComplexTypeChoiceSequence2 unmarshalExplorerTaskComplexTypeChoiceSequence2(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on every call. The rules come from this class's descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
