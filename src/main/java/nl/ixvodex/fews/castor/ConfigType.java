/*
 * Holds the client configuration: paths, server host and port, default user, scenario and script,
 * display and output switches, time control, experience level, and two lists of grid bin file
 * paths and file associations. Castor converts it to and from XML. Every primitive field has a
 * has_ flag set by its setter, and four of them also have a delete method that clears only the
 * flag. The lists are raw ArrayLists edited in place, copied out by array getters and walked live
 * by enumerations. validate and isValid check the whole object.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class ConfigType implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/
    private java.lang.String scenarioScriptDatabasePath;
    /**
     * Raw list of String paths, created in the constructor and never replaced. Reads cast to
     * String, which holds because only String values are added.
     */
    private java.util.ArrayList gridBinFilesPathList;
    private boolean hideYear;
    /**
     * Set by setHideYear only; unlike the other four presence flags, no delete method resets it.
     */
    private boolean has_hideYear;
    /**
     * Raw list read back as FileAssociationType; like the paths list, it is created once and
     * edited in place.
     */
    private java.util.ArrayList fileAssociationList;
    private TimeControlType timeControl;
    private ExperienceLevelType experienceLevel;
    private java.lang.String fewsLogEventCodes;
    private java.lang.String serverHostName;
    /**
     * Holds 0 until a port is set; hasServerPort tells whether the 0 was assigned.
     */
    private int serverPort;
    private boolean has_serverPort;
    /**
     * Starts false, and getWritePiOutput returns it even while hasWritePiOutput is false, so a
     * caller that ignores the flag reads false for an absent value.
     */
    private boolean writePiOutput = false;
    private boolean has_writePiOutput;
    /**
     * Starts true; the getter returns this default, or the last value set, regardless of the
     * presence flag.
     */
    private boolean copyLocalDataStore = true;
    private boolean has_copyLocalDataStore;
    private java.lang.String defaultUserName;
    private java.lang.String defaultScenario;
    private java.lang.String defaultScript;
    private java.lang.String scriptLogPath;
    /**
     * Starts true, like copyLocalDataStore, and is returned whether or not hasDisplayConfirm is
     * true.
     */
    private boolean displayConfirm = true;
    private boolean has_displayConfirm;
    private java.lang.String clientConfigExportUrl;

    // ----------------/
    // - Constructors -
    // ----------------/
    public ConfigType()
    {
        gridBinFilesPathList = new ArrayList();
        fileAssociationList = new ArrayList();
    }

    // -----------/
    // - Methods -
    // -----------/
    public void addFileAssociation(final FileAssociationType vFileAssociation)
            throws java.lang.IndexOutOfBoundsException
    {
        fileAssociationList.add(vFileAssociation);
    }

    public void addFileAssociation(final int index,
                                   final FileAssociationType vFileAssociation)
            throws java.lang.IndexOutOfBoundsException
    {
        // Inserts and shifts later associations up; ArrayList accepts 0 through size, so an index
        // equal to the size appends and anything else throws IndexOutOfBoundsException.
        fileAssociationList.add(index, vFileAssociation);
    }

    public void addGridBinFilesPath(final java.lang.String vGridBinFilesPath)
            throws java.lang.IndexOutOfBoundsException
    {
        gridBinFilesPathList.add(vGridBinFilesPath);
    }

    public void addGridBinFilesPath(final int index,
                                    final java.lang.String vGridBinFilesPath)
            throws java.lang.IndexOutOfBoundsException
    {
        gridBinFilesPathList.add(index, vGridBinFilesPath);
    }

    public void clearFileAssociation()
    {
        fileAssociationList.clear();
    }

    public void clearGridBinFilesPath()
    {
        gridBinFilesPathList.clear();
    }

    public void deleteCopyLocalDataStore()
    {
        // Clears only the presence flag and leaves the stored value, e.g. after
        // setCopyLocalDataStore(false) then this call, getCopyLocalDataStore still returns false.
        this.has_copyLocalDataStore = false;
    }

    public void deleteDisplayConfirm()
    {
        this.has_displayConfirm = false;
    }

    public void deleteServerPort()
    {
        // Clears only the flag; the port number stays, e.g. setServerPort(8080) then this call
        // leaves getServerPort returning 8080 while hasServerPort returns false.
        this.has_serverPort = false;
    }

    public void deleteWritePiOutput()
    {
        this.has_writePiOutput = false;
    }

    @SuppressWarnings({ "unchecked" })
    public Enumeration enumerateFileAssociation()
    {
        // Backed by the live list; changing the associations while enumerating makes the ArrayList
        // iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(fileAssociationList.iterator());
    }

    @SuppressWarnings({ "unchecked" })
    public Enumeration enumerateGridBinFilesPath()
    {
        return new IteratorEnumeration(gridBinFilesPathList.iterator());
    }

    public java.lang.String getClientConfigExportUrl()
    {
        return (clientConfigExportUrl);
    }

    public boolean getCopyLocalDataStore()
    {
        return (copyLocalDataStore);
    }

    public java.lang.String getDefaultScenario()
    {
        return (defaultScenario);
    }

    public java.lang.String getDefaultScript()
    {
        return (defaultScript);
    }

    public java.lang.String getDefaultUserName()
    {
        return (defaultUserName);
    }

    public boolean getDisplayConfirm()
    {
        return (displayConfirm);
    }

    public ExperienceLevelType getExperienceLevel()
    {
        return (experienceLevel);
    }

    public java.lang.String getFewsLogEventCodes()
    {
        return (fewsLogEventCodes);
    }

    public FileAssociationType getFileAssociation(final int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // Negative indexes fail here; any index at or past the size also ends in
        // IndexOutOfBoundsException, thrown either by this check or by ArrayList.get.
        if ((index < 0) || (index > fileAssociationList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        return (FileAssociationType) fileAssociationList.get(index);
    }

    public FileAssociationType[] getFileAssociation()
    {
        final int size = fileAssociationList.size();
        // Copies into a new array of the current size, so edits to the array do not reach the
        // list, though the association objects are shared.
        final FileAssociationType[] mArray = new FileAssociationType[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (FileAssociationType) fileAssociationList.get(index);
        }
        return mArray;
    }

    public int getFileAssociationCount()
    {
        return fileAssociationList.size();
    }

    public java.lang.String getGridBinFilesPath(final int index)
            throws java.lang.IndexOutOfBoundsException
    {
        // Same bounds rule as for file associations: every index outside 0..size-1 ends in
        // IndexOutOfBoundsException.
        if ((index < 0) || (index > gridBinFilesPathList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) gridBinFilesPathList.get(index);
    }

    public java.lang.String[] getGridBinFilesPath()
    {
        final int size = gridBinFilesPathList.size();
        // New array each call; since Strings are immutable, callers cannot change the stored paths
        // through it.
        final java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (java.lang.String) gridBinFilesPathList.get(index);
        }
        return mArray;
    }

    public int getGridBinFilesPathCount()
    {
        return gridBinFilesPathList.size();
    }

    public boolean getHideYear()
    {
        return (hideYear);
    }

    public java.lang.String getScenarioScriptDatabasePath()
    {
        return (scenarioScriptDatabasePath);
    }

    public java.lang.String getScriptLogPath()
    {
        return (scriptLogPath);
    }

    public java.lang.String getServerHostName()
    {
        return (serverHostName);
    }

    public int getServerPort()
    {
        return (serverPort);
    }

    public TimeControlType getTimeControl()
    {
        return (timeControl);
    }

    public boolean getWritePiOutput()
    {
        return (writePiOutput);
    }

    public boolean hasCopyLocalDataStore()
    {
        return (has_copyLocalDataStore);
    }

    public boolean hasDisplayConfirm()
    {
        return (has_displayConfirm);
    }

    public boolean hasHideYear()
    {
        return (has_hideYear);
    }

    public boolean hasServerPort()
    {
        return (has_serverPort);
    }

    public boolean hasWritePiOutput()
    {
        return (has_writePiOutput);
    }

    public boolean isValid()
    {
        try
        {
            this.validate();
        }
        catch (final ValidationException vex)
        {
            return (false);
        }

        return (true);
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
                   org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeFileAssociation(final FileAssociationType vFileAssociation)
    {
        // Removes the first element for which equals holds and returns false when none does; later
        // duplicates stay.
        boolean removed = fileAssociationList.remove(vFileAssociation);
        return removed;
    }

    public boolean removeGridBinFilesPath(final java.lang.String vGridBinFilesPath)
    {
        // Strings compare by content, so removing "a" drops the first stored "a" even if a
        // different String object was added; returns false if absent.
        boolean removed = gridBinFilesPathList.remove(vGridBinFilesPath);
        return removed;
    }

    public void setClientConfigExportUrl(final java.lang.String clientConfigExportUrl)
    {
        this.clientConfigExportUrl = clientConfigExportUrl;
    }

    public void setCopyLocalDataStore(final boolean copyLocalDataStore)
    {
        this.copyLocalDataStore = copyLocalDataStore;
        // Marks the value present even when it equals the default, so setCopyLocalDataStore(true)
        // makes hasCopyLocalDataStore return true.
        has_copyLocalDataStore = true;
    }

    public void setDefaultScenario(final java.lang.String defaultScenario)
    {
        this.defaultScenario = defaultScenario;
    }

    public void setDefaultScript(final java.lang.String defaultScript)
    {
        this.defaultScript = defaultScript;
    }

    public void setDefaultUserName(final java.lang.String defaultUserName)
    {
        this.defaultUserName = defaultUserName;
    }

    public void setDisplayConfirm(final boolean displayConfirm)
    {
        this.displayConfirm = displayConfirm;
        has_displayConfirm = true;
    }

    public void setExperienceLevel(final ExperienceLevelType experienceLevel)
    {
        this.experienceLevel = experienceLevel;
    }

    public void setFewsLogEventCodes(final java.lang.String fewsLogEventCodes)
    {
        this.fewsLogEventCodes = fewsLogEventCodes;
    }

    public void setFileAssociation(final int index,
                                   final FileAssociationType vFileAssociation)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > fileAssociationList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set rejects any index not below the size; the count never changes.
        fileAssociationList.set(index, vFileAssociation);
    }

    /**
     * Clears before copying, so a null array throws NullPointerException after the old
     * associations are removed; null elements are stored as given.
     */
    public void setFileAssociation(final FileAssociationType[] vFileAssociationArray)
    {
        // -- copy array
        fileAssociationList.clear();

        for (int index = 0; index < vFileAssociationArray.length; index++)
        {
            fileAssociationList.add(vFileAssociationArray[index]);
        }
    }

    public void setGridBinFilesPath(final int index,
                                    final java.lang.String vGridBinFilesPath)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > gridBinFilesPathList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one path in place; ArrayList.set throws IndexOutOfBoundsException for any index
        // not below the size.
        gridBinFilesPathList.set(index, vGridBinFilesPath);
    }

    /**
     * Same clear-then-copy order as setFileAssociation: a null array empties the list and then
     * throws NullPointerException.
     */
    public void setGridBinFilesPath(final java.lang.String[] vGridBinFilesPathArray)
    {
        // -- copy array
        gridBinFilesPathList.clear();

        for (int index = 0; index < vGridBinFilesPathArray.length; index++)
        {
            gridBinFilesPathList.add(vGridBinFilesPathArray[index]);
        }
    }

    public void setHideYear(final boolean hideYear)
    {
        this.hideYear = hideYear;
        has_hideYear = true;
    }

    public void setScenarioScriptDatabasePath(final java.lang.String scenarioScriptDatabasePath)
    {
        this.scenarioScriptDatabasePath = scenarioScriptDatabasePath;
    }

    public void setScriptLogPath(final java.lang.String scriptLogPath)
    {
        this.scriptLogPath = scriptLogPath;
    }

    public void setServerHostName(final java.lang.String serverHostName)
    {
        this.serverHostName = serverHostName;
    }

    public void setServerPort(final int serverPort)
    {
        this.serverPort = serverPort;
        // No range check: any int, including 0 or a negative number, is stored and marked present.
        has_serverPort = true;
    }

    public void setTimeControl(final TimeControlType timeControl)
    {
        this.timeControl = timeControl;
    }

    public void setWritePiOutput(final boolean writePiOutput)
    {
        this.writePiOutput = writePiOutput;
        has_writePiOutput = true;
    }

    public static ConfigType unmarshalConfigType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        // Parses the reader's XML into a new ConfigType and casts it; bad input raises
        // MarshalException or ValidationException.
        return (ConfigType) Unmarshaller.unmarshal(ConfigType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        final Validator validator = new Validator();
        // Throws ValidationException when the Castor Validator rejects the object; isValid reports
        // that outcome as false.
        validator.validate(this);
    }
}
