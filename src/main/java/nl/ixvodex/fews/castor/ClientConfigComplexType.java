/*
 * Holds the client configuration read from XML: scalar settings, nested configuration objects, two
 * growable lists, and one optional integer whose presence is tracked by a separate flag. The
 * static unmarshal method turns XML into an instance. The setters and add methods fill it, and the
 * getters read it. Lists are only appended to and are handed out as new arrays, so changing a
 * returned array does not change the list.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ClientConfigComplexType.
 * 
 * Bound through ClientConfigComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ClientConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _title.
     */
    private java.lang.String _title;

    /**
     * Field _clientType.
     */
    private nl.ixvodex.fews.castor.types.ClientTypeSimpleType _clientType;

    /**
     * Field _otherRootConfigFiles.
     */
    private RootConfigFilesComplexType _otherRootConfigFiles;

    /**
     * Field _connectionsChoice.
     */
    private ConnectionsChoice _connectionsChoice;

    /**
     * Field _jvmOptionList.
     */
    private java.util.ArrayList _jvmOptionList;

    /**
     * Field _localCacheSizeMB.
     */
    private int _localCacheSizeMB;

    /**
     * keeps track of state for field: _localCacheSizeMB
     */
    private boolean _has_localCacheSizeMB;

    /**
     * Field _localDataStoreFormat.
     */
    private nl.ixvodex.fews.castor.types.DataStoreFormatEnumStringType _localDataStoreFormat;

    /**
     * Field _logging.
     */
    private LoggingComplexType _logging;

    /**
     * Field _coldStatesDirectory.
     */
    private java.lang.String _coldStatesDirectory;

    /**
     * Field _warmStatesDirectory.
     */
    private java.lang.String _warmStatesDirectory;

    /**
     * Field _autoExportModuleDataSetList.
     */
    private java.util.ArrayList _autoExportModuleDataSetList;

    /**
     * Field _proxyAutoConfigChoice.
     */
    private ProxyAutoConfigChoice _proxyAutoConfigChoice;

    /**
     * Field _clientConfigComplexTypeSequence.
     */
    private ClientConfigComplexTypeSequence _clientConfigComplexTypeSequence;

    /**
     * Field _externalTables.
     */
    private ExternalTablesComplexType _externalTables;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClientConfigComplexType() {
        super();
        // Both lists start empty here, so the add, get and count methods never meet a null list,
        // and a new instance reports counts of zero.
        this._jvmOptionList = new java.util.ArrayList();
        this._autoExportModuleDataSetList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addAutoExportModuleDataSet(final AutoExportModuleDataSetComplexType vAutoExportModuleDataSet) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Nulls and duplicates are kept, and entries stay in the order they
        // were added, which is the order getAutoExportModuleDataSet returns.
        this._autoExportModuleDataSetList.add(vAutoExportModuleDataSet);
    }

    /**
     * JVM options follow the same append rule: adding "-server" twice leaves two equal entries.
     */
    public void addJvmOption(final java.lang.String vJvmOption) throws java.lang.IndexOutOfBoundsException {
        this._jvmOptionList.add(vJvmOption);
    }

    /**
     * Clears only the presence flag and keeps the stored number. After setLocalCacheSizeMB(512)
     * and then this call, hasLocalCacheSizeMB is false while getLocalCacheSizeMB still returns
     * 512.
     */
    public void deleteLocalCacheSizeMB() {
        this._has_localCacheSizeMB= false;
    }

    public AutoExportModuleDataSetComplexType[] getAutoExportModuleDataSet() {
        // The zero-length array only gives toArray the element type. Because it is too small,
        // toArray allocates a new array of the list's size: three entries give a new array of
        // length three, and an empty list gives an empty array, not null.
        AutoExportModuleDataSetComplexType[] array = new AutoExportModuleDataSetComplexType[0];
        // The cast is needed because the list is a raw ArrayList. Within this class, only
        // addAutoExportModuleDataSet, which takes the right type, fills the list.
        return (AutoExportModuleDataSetComplexType[]) this._autoExportModuleDataSetList.toArray(array);
    }

    /**
     * Counts the entries added so far; this equals the length of the array
     * getAutoExportModuleDataSet would return.
     */
    public int getAutoExportModuleDataSetCount() {
        return this._autoExportModuleDataSetList.size();
    }

    public ClientConfigComplexTypeSequence getClientConfigComplexTypeSequence() {
        return this._clientConfigComplexTypeSequence;
    }

    public nl.ixvodex.fews.castor.types.ClientTypeSimpleType getClientType() {
        return this._clientType;
    }

    public java.lang.String getColdStatesDirectory() {
        return this._coldStatesDirectory;
    }

    public ConnectionsChoice getConnectionsChoice() {
        return this._connectionsChoice;
    }

    public ExternalTablesComplexType getExternalTables() {
        return this._externalTables;
    }

    public java.lang.String[] getJvmOption() {
        // Builds a new String array on each call, as getAutoExportModuleDataSet does, so writing
        // into it leaves the option list unchanged.
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._jvmOptionList.toArray(array);
    }

    /**
     * Returns 0 on a new instance, and returns the last set value even after
     * deleteLocalCacheSizeMB, so check hasLocalCacheSizeMB first.
     */
    public int getLocalCacheSizeMB() {
        return this._localCacheSizeMB;
    }

    public nl.ixvodex.fews.castor.types.DataStoreFormatEnumStringType getLocalDataStoreFormat() {
        return this._localDataStoreFormat;
    }

    public LoggingComplexType getLogging() {
        return this._logging;
    }

    public RootConfigFilesComplexType getOtherRootConfigFiles() {
        return this._otherRootConfigFiles;
    }

    public ProxyAutoConfigChoice getProxyAutoConfigChoice() {
        return this._proxyAutoConfigChoice;
    }

    public java.lang.String getTitle() {
        return this._title;
    }

    public java.lang.String getWarmStatesDirectory() {
        return this._warmStatesDirectory;
    }

    public boolean hasLocalCacheSizeMB() {
        return this._has_localCacheSizeMB;
    }

    public void setClientConfigComplexTypeSequence(final ClientConfigComplexTypeSequence clientConfigComplexTypeSequence) {
        this._clientConfigComplexTypeSequence = clientConfigComplexTypeSequence;
    }

    public void setClientType(final nl.ixvodex.fews.castor.types.ClientTypeSimpleType clientType) {
        this._clientType = clientType;
    }

    public void setColdStatesDirectory(final java.lang.String coldStatesDirectory) {
        this._coldStatesDirectory = coldStatesDirectory;
    }

    public void setConnectionsChoice(final ConnectionsChoice connectionsChoice) {
        this._connectionsChoice = connectionsChoice;
    }

    public void setExternalTables(final ExternalTablesComplexType externalTables) {
        this._externalTables = externalTables;
    }

    public void setLocalCacheSizeMB(final int localCacheSizeMB) {
        this._localCacheSizeMB = localCacheSizeMB;
        // This is the only place the flag becomes true, so any value set here, including 0, counts
        // as present.
        this._has_localCacheSizeMB = true;
    }

    public void setLocalDataStoreFormat(final nl.ixvodex.fews.castor.types.DataStoreFormatEnumStringType localDataStoreFormat) {
        this._localDataStoreFormat = localDataStoreFormat;
    }

    public void setLogging(final LoggingComplexType logging) {
        this._logging = logging;
    }

    public void setOtherRootConfigFiles(final RootConfigFilesComplexType otherRootConfigFiles) {
        this._otherRootConfigFiles = otherRootConfigFiles;
    }

    public void setProxyAutoConfigChoice(final ProxyAutoConfigChoice proxyAutoConfigChoice) {
        this._proxyAutoConfigChoice = proxyAutoConfigChoice;
    }

    public void setTitle(final java.lang.String title) {
        this._title = title;
    }

    public void setWarmStatesDirectory(final java.lang.String warmStatesDirectory) {
        this._warmStatesDirectory = warmStatesDirectory;
    }

    /**
     * Reads one ClientConfigComplexType from the reader through Castor's Unmarshaller, which
     * creates an instance of the given class and fills it. Malformed XML surfaces as
     * MarshalException, and content that breaks the mapping's rules surfaces as
     * ValidationException. The cast matches the class passed in.
     */
    public static ClientConfigComplexType unmarshalClientConfigComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ClientConfigComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ClientConfigComplexType.class, reader);
    }

}
