package nl.ixvodex.fews.castor;

import java.io.Serializable;

import nl.ixvodex.fews.castor.types.MenuEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Castor-bound bean for one explorer task entry. Six properties are primitive booleans:
 * toolbarTask, menubarTask, allowMultipleInstances, doubleClickLocationEnabled, toolWindow and
 * loadAtStartup. Each has a _has_ flag and a delete method, because a boolean cannot be null. The
 * String properties, _menu and the choice object stay null until set and have no flag.
 */
public class ExplorerTaskComplexType implements Serializable {
    
    /**
     * Field _name
     */
    private String _name;
    
    /**
     * Field _iconFile
     */
    private String _iconFile;
    
    /**
     * Field _mnemonic
     */
    private String _mnemonic;
    
    /**
     * Field _arguments
     */
    private String _arguments;
    
    /**
     * Field _workDir
     */
    private String _workDir;
    
    /**
     * Field _explorerTaskComplexTypeChoice
     */
    private ExplorerTaskComplexTypeChoice _explorerTaskComplexTypeChoice;
    
    /**
     * Field _description
     */
    private String _description;
    
    /**
     * Field _toolbarTask
     */
    private boolean _toolbarTask;
    
    /**
     * keeps track of state for field: _toolbarTask
     */
    private boolean _has_toolbarTask;
    
    /**
     * Field _menubarTask
     */
    private boolean _menubarTask;
    
    /**
     * keeps track of state for field: _menubarTask
     */
    private boolean _has_menubarTask;
    
    /**
     * Field _menu
     */
    private MenuEnumStringType _menu;
    
    /**
     * Field _allowMultipleInstances
     */
    private boolean _allowMultipleInstances;
    
    /**
     * keeps track of state for field: _allowMultipleInstances
     */
    private boolean _has_allowMultipleInstances;
    
    /**
     * Field _accelerator
     */
    private String _accelerator;
    
    /**
     * Field _doubleClickLocationEnabled
     */
    private boolean _doubleClickLocationEnabled;
    
    /**
     * keeps track of state for field: _doubleClickLocationEnabled
     */
    private boolean _has_doubleClickLocationEnabled;
    
    /**
     * Field _permission
     */
    private String _permission;
    
    /**
     * Field _toolWindow
     */
    private boolean _toolWindow;
    
    /**
     * keeps track of state for field: _toolWindow
     */
    private boolean _has_toolWindow;
    
    /**
     * Field _loadAtStartup
     */
    private boolean _loadAtStartup;
    
    /**
     * keeps track of state for field: _loadAtStartup
     */
    private boolean _has_loadAtStartup;
    
    
      //----------------/
     //- Constructors -/
    //----------------/
    
    public ExplorerTaskComplexType() {
        // A new instance has all six booleans false and all six presence flags false.
        super();
    }
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
    public void deleteAllowMultipleInstances()
    {
        // Clears only the presence flag. _allowMultipleInstances keeps its last value and the
        // getter still returns it. Every delete method below behaves the same way.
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

    public void deleteToolbarTask()
    {
        this._has_toolbarTask= false;
    } //-- void deleteToolbarTask()

    /**
     * Returns the value of field 'accelerator'.
     * 
     * @return String
     * @return the value of field 'accelerator'.
     */
    public String getAccelerator()
    {
        return this._accelerator;
    } //-- java.lang.String getAccelerator()

    /**
     * Returns the value of field 'allowMultipleInstances'.
     * 
     * @return boolean
     * @return the value of field 'allowMultipleInstances'.
     */
    public boolean getAllowMultipleInstances()
    {
        // Returns false both when never set and when set to false. hasAllowMultipleInstances()
        // tells these apart. The other five boolean getters have the same ambiguity.
        return this._allowMultipleInstances;
    } //-- boolean getAllowMultipleInstances()

    /**
     * Returns the value of field 'arguments'.
     * 
     * @return String
     * @return the value of field 'arguments'.
     */
    public String getArguments()
    {
        return this._arguments;
    } //-- java.lang.String getArguments()

    /**
     * Returns the value of field 'description'.
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription()

    /**
     * Returns the value of field 'doubleClickLocationEnabled'.
     * 
     * @return boolean
     * @return the value of field 'doubleClickLocationEnabled'.
     */
    public boolean getDoubleClickLocationEnabled()
    {
        return this._doubleClickLocationEnabled;
    } //-- boolean getDoubleClickLocationEnabled()

    /**
     * Returns the value of field 'explorerTaskComplexTypeChoice'.
     * 
     * @return ExplorerTaskComplexTypeChoice
     * @return the value of field 'explorerTaskComplexTypeChoice'.
     */
    public ExplorerTaskComplexTypeChoice getExplorerTaskComplexTypeChoice()
    {
        // Null until set. The choice group is held as a single object, set or replaced as a whole.
        return this._explorerTaskComplexTypeChoice;
    } //-- ExplorerTaskComplexTypeChoice getExplorerTaskComplexTypeChoice()

    /**
     * Returns the value of field 'iconFile'.
     * 
     * @return String
     * @return the value of field 'iconFile'.
     */
    public String getIconFile()
    {
        return this._iconFile;
    } //-- java.lang.String getIconFile()

    /**
     * Returns the value of field 'loadAtStartup'.
     * 
     * @return boolean
     * @return the value of field 'loadAtStartup'.
     */
    public boolean getLoadAtStartup()
    {
        return this._loadAtStartup;
    } //-- boolean getLoadAtStartup()

    /**
     * Returns the value of field 'menu'.
     * 
     * @return MenuEnumStringType
     * @return the value of field 'menu'.
     */
    public MenuEnumStringType getMenu()
    {
        // Null when no menu has been set.
        return this._menu;
    } //-- MenuEnumStringType getMenu()

    /**
     * Returns the value of field 'menubarTask'.
     * 
     * @return boolean
     * @return the value of field 'menubarTask'.
     */
    public boolean getMenubarTask()
    {
        return this._menubarTask;
    } //-- boolean getMenubarTask()

    /**
     * Returns the value of field 'mnemonic'.
     * 
     * @return String
     * @return the value of field 'mnemonic'.
     */
    public String getMnemonic()
    {
        return this._mnemonic;
    } //-- java.lang.String getMnemonic()

    /**
     * Returns the value of field 'name'.
     * 
     * @return String
     * @return the value of field 'name'.
     */
    public String getName()
    {
        return this._name;
    } //-- java.lang.String getName()

    /**
     * Returns the value of field 'permission'.
     * 
     * @return String
     * @return the value of field 'permission'.
     */
    public String getPermission()
    {
        return this._permission;
    } //-- java.lang.String getPermission()

    /**
     * Returns the value of field 'toolWindow'.
     * 
     * @return boolean
     * @return the value of field 'toolWindow'.
     */
    public boolean getToolWindow()
    {
        return this._toolWindow;
    } //-- boolean getToolWindow()

    /**
     * Returns the value of field 'toolbarTask'.
     * 
     * @return boolean
     * @return the value of field 'toolbarTask'.
     */
    public boolean getToolbarTask()
    {
        return this._toolbarTask;
    } //-- boolean getToolbarTask()

    /**
     * Returns the value of field 'workDir'.
     * 
     * @return String
     * @return the value of field 'workDir'.
     */
    public String getWorkDir()
    {
        return this._workDir;
    } //-- java.lang.String getWorkDir()

    /**
     * Method hasAllowMultipleInstances
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasAllowMultipleInstances()
    {
        // True only between a setAllowMultipleInstances call and the next
        // deleteAllowMultipleInstances call. The other has methods follow the same rule for their
        // own fields.
        return this._has_allowMultipleInstances;
    } //-- boolean hasAllowMultipleInstances()

    /**
     * Method hasDoubleClickLocationEnabled
     * 
     * 
     * 
     * @return boolean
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
     * @return boolean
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
     * @return boolean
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
     * @return boolean
     */
    public boolean hasToolWindow()
    {
        return this._has_toolWindow;
    } //-- boolean hasToolWindow()

    /**
     * Method hasToolbarTask
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasToolbarTask()
    {
        return this._has_toolbarTask;
    } //-- boolean hasToolbarTask()

    /**
     * Method isValid
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException is swallowed and reported as false. Call validate() directly
            // to see the reason.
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
        // Marshaller.marshal is static and uses this class's descriptor. The declared
        // ValidationException means writing can fail on content that does not pass validation.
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
        // Same as the Writer form, but the document goes out as SAX events to handler.
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    /**
     * Sets the value of field 'accelerator'.
     * 
     * @param accelerator the value of field 'accelerator'.
     */
    public void setAccelerator(String accelerator)
    {
        this._accelerator = accelerator;
    } //-- void setAccelerator(java.lang.String)

    /**
     * Sets the value of field 'allowMultipleInstances'.
     * 
     * @param allowMultipleInstances the value of field
     * 'allowMultipleInstances'.
     */
    public void setAllowMultipleInstances(boolean allowMultipleInstances)
    {
        this._allowMultipleInstances = allowMultipleInstances;
        // The flag is set for both true and false, so an explicit false is kept apart from "never
        // set". All boolean setters in this class follow this pattern.
        this._has_allowMultipleInstances = true;
    } //-- void setAllowMultipleInstances(boolean)

    /**
     * Sets the value of field 'arguments'.
     * 
     * @param arguments the value of field 'arguments'.
     */
    public void setArguments(String arguments)
    {
        this._arguments = arguments;
    } //-- void setArguments(java.lang.String)

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String)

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
    } //-- void setIconFile(java.lang.String)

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
        // Stores null as given, which returns menu to the unset state because it has no separate
        // flag.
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
    } //-- void setMnemonic(java.lang.String)

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(String name)
    {
        this._name = name;
    } //-- void setName(java.lang.String)

    /**
     * Sets the value of field 'permission'.
     * 
     * @param permission the value of field 'permission'.
     */
    public void setPermission(String permission)
    {
        this._permission = permission;
    } //-- void setPermission(java.lang.String)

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
    public void setToolbarTask(boolean toolbarTask)
    {
        this._toolbarTask = toolbarTask;
        this._has_toolbarTask = true;
    } //-- void setToolbarTask(boolean)

    /**
     * Sets the value of field 'workDir'.
     * 
     * @param workDir the value of field 'workDir'.
     */
    public void setWorkDir(String workDir)
    {
        this._workDir = workDir;
    } //-- void setWorkDir(java.lang.String)

    /**
     * Method unmarshalExplorerTaskComplexType
     * 
     * @param reader
     * @return ExplorerTaskComplexType
     */
    public static ExplorerTaskComplexType unmarshalExplorerTaskComplexType(
            java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Reads one whole document from reader into a new instance. Failures surface as
        // MarshalException or ValidationException; the reader is not closed here.
        return (ExplorerTaskComplexType) Unmarshaller.unmarshal(ExplorerTaskComplexType.class, reader);
    } //-- ExplorerTaskComplexType unmarshalExplorerTaskComplexType(java.io.Reader)

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is made on each call, so repeated calls do not share state.
        validator.validate(this);
    } //-- void validate()
    
}
