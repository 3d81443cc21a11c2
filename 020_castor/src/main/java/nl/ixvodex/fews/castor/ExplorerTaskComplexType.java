package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.MenuEnumStringType;

/**
 * Bean for one explorer task as mapped by Castor. String and object fields use null for absent,
 * and each primitive boolean has a _has_ flag for the same purpose.
 */
public class ExplorerTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _name;

    private String _iconFile;

    private String _mnemonic;

    /**
     * Holds a single alternative object, which stays null until it is set. Its contents are not
     * checked here.
     */
    private ExplorerTaskComplexTypeChoice _explorerTaskComplexTypeChoice;

    private String _description;

    private ToolbarTaskComplexType _toolbarTask;

    /**
     * _has_menubarTask tells an explicit false from an unset value. The other boolean flags below
     * follow the same rule.
     */
    private boolean _menubarTask;

    private boolean _has_menubarTask;

    private MenuEnumStringType _menu;

    private boolean _allowMultipleInstances;

    private boolean _has_allowMultipleInstances;

    private String _accelerator;

    private boolean _doubleClickLocationEnabled;

    private boolean _has_doubleClickLocationEnabled;

    private String _permission;

    private boolean _toolWindow;

    private boolean _has_toolWindow;

    private boolean _loadAtStartup;

    private boolean _has_loadAtStartup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerTaskComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteAllowMultipleInstances()
    {
        // Clears only the presence flag. _allowMultipleInstances keeps its last value, so
        // getAllowMultipleInstances() can still return true; check hasAllowMultipleInstances()
        // first. The other delete methods behave the same way for their fields.
        this._has_allowMultipleInstances= false;
    } //-- void deleteAllowMultipleInstances() 

    public void deleteDoubleClickLocationEnabled()
    {
        this._has_doubleClickLocationEnabled= false;
    } //-- void deleteDoubleClickLocationEnabled() 

    public void deleteLoadAtStartup()
    {
        this._has_loadAtStartup= false;
    } //-- void deleteLoadAtStartup() 

    public void deleteMenubarTask()
    {
        this._has_menubarTask= false;
    } //-- void deleteMenubarTask() 

    public void deleteToolWindow()
    {
        this._has_toolWindow= false;
    } //-- void deleteToolWindow() 

    /**
     * Returns the value of field 'accelerator'.
     * 
     * @return the value of field 'Accelerator'.
     */
    public String getAccelerator()
    {
        return this._accelerator;
    } //-- String getAccelerator() 

    /**
     * Returns the value of field 'allowMultipleInstances'.
     * 
     * @return the value of field 'AllowMultipleInstances'.
     */
    public boolean getAllowMultipleInstances()
    {
        // Returns false both for an explicit false and for a value that was never set. Use
        // hasAllowMultipleInstances() to tell them apart.
        return this._allowMultipleInstances;
    } //-- boolean getAllowMultipleInstances() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public String getDescription()
    {
        return this._description;
    } //-- String getDescription() 

    /**
     * Returns the value of field 'doubleClickLocationEnabled'.
     * 
     * @return the value of field 'DoubleClickLocationEnabled'.
     */
    public boolean getDoubleClickLocationEnabled()
    {
        return this._doubleClickLocationEnabled;
    } //-- boolean getDoubleClickLocationEnabled() 

    /**
     * Returns the value of field 'explorerTaskComplexTypeChoice'.
     * 
     * @return the value of field 'ExplorerTaskComplexTypeChoice'.
     */
    public ExplorerTaskComplexTypeChoice getExplorerTaskComplexTypeChoice()
    {
        return this._explorerTaskComplexTypeChoice;
    } //-- ExplorerTaskComplexTypeChoice getExplorerTaskComplexTypeChoice() 

    /**
     * Returns the value of field 'iconFile'.
     * 
     * @return the value of field 'IconFile'.
     */
    public String getIconFile()
    {
        return this._iconFile;
    } //-- String getIconFile() 

    /**
     * Returns the value of field 'loadAtStartup'.
     * 
     * @return the value of field 'LoadAtStartup'.
     */
    public boolean getLoadAtStartup()
    {
        return this._loadAtStartup;
    } //-- boolean getLoadAtStartup() 

    /**
     * Returns the value of field 'menu'.
     * 
     * @return the value of field 'Menu'.
     */
    public MenuEnumStringType getMenu()
    {
        return this._menu;
    } //-- MenuEnumStringType getMenu() 

    /**
     * Returns the value of field 'menubarTask'.
     * 
     * @return the value of field 'MenubarTask'.
     */
    public boolean getMenubarTask()
    {
        return this._menubarTask;
    } //-- boolean getMenubarTask() 

    /**
     * Returns the value of field 'mnemonic'.
     * 
     * @return the value of field 'Mnemonic'.
     */
    public String getMnemonic()
    {
        return this._mnemonic;
    } //-- String getMnemonic() 

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public String getName()
    {
        return this._name;
    } //-- String getName() 

    /**
     * Returns the value of field 'permission'.
     * 
     * @return the value of field 'Permission'.
     */
    public String getPermission()
    {
        return this._permission;
    } //-- String getPermission() 

    /**
     * Returns the value of field 'toolWindow'.
     * 
     * @return the value of field 'ToolWindow'.
     */
    public boolean getToolWindow()
    {
        return this._toolWindow;
    } //-- boolean getToolWindow() 

    /**
     * Returns the value of field 'toolbarTask'.
     * 
     * @return the value of field 'ToolbarTask'.
     */
    public ToolbarTaskComplexType getToolbarTask()
    {
        return this._toolbarTask;
    } //-- ToolbarTaskComplexType getToolbarTask() 

    /**
     * Method hasAllowMultipleInstances
     * 
     * 
     * 
     * @return true if at least one AllowMultipleInstances has been
     * added
     */
    public boolean hasAllowMultipleInstances()
    {
        // True after any call to setAllowMultipleInstances, until deleteAllowMultipleInstances()
        // lowers it again.
        return this._has_allowMultipleInstances;
    } //-- boolean hasAllowMultipleInstances() 

    /**
     * Method hasDoubleClickLocationEnabled
     * 
     * 
     * 
     * @return true if at least one DoubleClickLocationEnabled has
     * been added
     */
    public boolean hasDoubleClickLocationEnabled()
    {
        return this._has_doubleClickLocationEnabled;
    } //-- boolean hasDoubleClickLocationEnabled() 

    /**
     * Method hasLoadAtStartup
     * 
     * 
     * 
     * @return true if at least one LoadAtStartup has been added
     */
    public boolean hasLoadAtStartup()
    {
        return this._has_loadAtStartup;
    } //-- boolean hasLoadAtStartup() 

    /**
     * Method hasMenubarTask
     * 
     * 
     * 
     * @return true if at least one MenubarTask has been added
     */
    public boolean hasMenubarTask()
    {
        return this._has_menubarTask;
    } //-- boolean hasMenubarTask() 

    /**
     * Method hasToolWindow
     * 
     * 
     * 
     * @return true if at least one ToolWindow has been added
     */
    public boolean hasToolWindow()
    {
        return this._has_toolWindow;
    } //-- boolean hasToolWindow() 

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
            // Any ValidationException becomes false and its detail is dropped. Call validate()
            // directly to see the reason.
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
        // Declares ValidationException because the Castor marshaller can validate the object
        // before writing it.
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
     * Sets the value of field 'accelerator'.
     * 
     * @param accelerator the value of field 'accelerator'.
     */
    public void setAccelerator(String accelerator)
    {
        this._accelerator = accelerator;
    } //-- void setAccelerator(String) 

    /**
     * Sets the value of field 'allowMultipleInstances'.
     * 
     * @param allowMultipleInstances the value of field
     * 'allowMultipleInstances'.
     */
    public void setAllowMultipleInstances(boolean allowMultipleInstances)
    {
        this._allowMultipleInstances = allowMultipleInstances;
        // The flag is raised even for false. Only the matching delete method lowers it again.
        this._has_allowMultipleInstances = true;
    } //-- void setAllowMultipleInstances(boolean) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(String description)
    {
        this._description = description;
    } //-- void setDescription(String) 

    /**
     * Sets the value of field 'doubleClickLocationEnabled'.
     * 
     * @param doubleClickLocationEnabled the value of field
     * 'doubleClickLocationEnabled'.
     */
    public void setDoubleClickLocationEnabled(boolean doubleClickLocationEnabled)
    {
        this._doubleClickLocationEnabled = doubleClickLocationEnabled;
        this._has_doubleClickLocationEnabled = true;
    } //-- void setDoubleClickLocationEnabled(boolean) 

    /**
     * Sets the value of field 'explorerTaskComplexTypeChoice'.
     * 
     * @param explorerTaskComplexTypeChoice the value of field
     * 'explorerTaskComplexTypeChoice'.
     */
    public void setExplorerTaskComplexTypeChoice(ExplorerTaskComplexTypeChoice explorerTaskComplexTypeChoice)
    {
        // Stores the reference as given. Passing null removes the alternative.
        this._explorerTaskComplexTypeChoice = explorerTaskComplexTypeChoice;
    } //-- void setExplorerTaskComplexTypeChoice(ExplorerTaskComplexTypeChoice) 

    /**
     * Sets the value of field 'iconFile'.
     * 
     * @param iconFile the value of field 'iconFile'.
     */
    public void setIconFile(String iconFile)
    {
        this._iconFile = iconFile;
    } //-- void setIconFile(String) 

    /**
     * Sets the value of field 'loadAtStartup'.
     * 
     * @param loadAtStartup the value of field 'loadAtStartup'.
     */
    public void setLoadAtStartup(boolean loadAtStartup)
    {
        this._loadAtStartup = loadAtStartup;
        this._has_loadAtStartup = true;
    } //-- void setLoadAtStartup(boolean) 

    /**
     * Sets the value of field 'menu'.
     * 
     * @param menu the value of field 'menu'.
     */
    public void setMenu(MenuEnumStringType menu)
    {
        // Null marks the menu as absent, like the other reference fields.
        this._menu = menu;
    } //-- void setMenu(MenuEnumStringType) 

    /**
     * Sets the value of field 'menubarTask'.
     * 
     * @param menubarTask the value of field 'menubarTask'.
     */
    public void setMenubarTask(boolean menubarTask)
    {
        this._menubarTask = menubarTask;
        this._has_menubarTask = true;
    } //-- void setMenubarTask(boolean) 

    /**
     * Sets the value of field 'mnemonic'.
     * 
     * @param mnemonic the value of field 'mnemonic'.
     */
    public void setMnemonic(String mnemonic)
    {
        this._mnemonic = mnemonic;
    } //-- void setMnemonic(String) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(String name)
    {
        this._name = name;
    } //-- void setName(String) 

    /**
     * Sets the value of field 'permission'.
     * 
     * @param permission the value of field 'permission'.
     */
    public void setPermission(String permission)
    {
        this._permission = permission;
    } //-- void setPermission(String) 

    /**
     * Sets the value of field 'toolWindow'.
     * 
     * @param toolWindow the value of field 'toolWindow'.
     */
    public void setToolWindow(boolean toolWindow)
    {
        this._toolWindow = toolWindow;
        this._has_toolWindow = true;
    } //-- void setToolWindow(boolean) 

    /**
     * Sets the value of field 'toolbarTask'.
     * 
     * @param toolbarTask the value of field 'toolbarTask'.
     */
    public void setToolbarTask(ToolbarTaskComplexType toolbarTask)
    {
        this._toolbarTask = toolbarTask;
    } //-- void setToolbarTask(ToolbarTaskComplexType) 

    /**
     * Method unmarshalExplorerTaskComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled ExplorerTaskComplexType
     */
    public static ExplorerTaskComplexType unmarshalExplorerTaskComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because this class is passed to the unmarshaller. Input that does not fit
        // raises MarshalException or ValidationException.
        return (ExplorerTaskComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExplorerTaskComplexType.class, reader);
    } //-- ExplorerTaskComplexType unmarshalExplorerTaskComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on every call, so no state is shared between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
