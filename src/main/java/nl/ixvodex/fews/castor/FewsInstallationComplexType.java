package nl.ixvodex.fews.castor;

/**
 * Class FewsInstallationComplexType.
 */
@SuppressWarnings("serial")
public class FewsInstallationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private JMSServerInstallComplexType _jmsServer;

    /**
     * Single-valued like _jmsServer, and null until setDbServer is called or unmarshalling
     * supplies it.
     */
    private DatabaseServerInstallComplexType _dbServer;

    /**
     * Field _masterController
     */
    private MasterControllerInstallComplexType _masterController;

    /**
     * Field _remoteMasterControllerList
     */
    private java.util.ArrayList _remoteMasterControllerList;

    /**
     * Field _forecastingShellsList
     */
    private java.util.ArrayList _forecastingShellsList;

    /**
     * Field _operatorClientsList
     */
    private java.util.ArrayList _operatorClientsList;

    /**
     * Field _archiveServer
     */
    private ArchiveServerInstallComplexType _archiveServer;


      //----------------/
     //- Constructors -/
    //----------------/

    public FewsInstallationComplexType() {
        super();
        // The lists are created here and never reassigned; the array setters clear and refill
        // them. List accessors never see null, but the single-valued fields stay null until set.
        _remoteMasterControllerList = new java.util.ArrayList();
        _forecastingShellsList = new java.util.ArrayList();
        _operatorClientsList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addForecastingShells.
     * 
     * @param vForecastingShells
     */
    public void addForecastingShells(
            final ForecastingShellInstallComplexType vForecastingShells)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. The method does no checks, so null and duplicate entries are
        // accepted.
        _forecastingShellsList.add(vForecastingShells);
    }

    /**
     * Method addForecastingShells.
     * 
     * @param index
     * @param vForecastingShells
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addForecastingShells(
            final int index,
            final ForecastingShellInstallComplexType vForecastingShells)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries one place right. The index must lie in 0..size: a list
        // of size 2 accepts 0, 1 or 2.
        _forecastingShellsList.add(index, vForecastingShells);
    }

    /**
     * Method addOperatorClients.
     * 
     * @param vOperatorClients
     */
    public void addOperatorClients(
            final ClientInstallComplexType vOperatorClients)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. Null and the same instance twice are both accepted.
        _operatorClientsList.add(vOperatorClients);
    }

    /**
     * Method addOperatorClients.
     * 
     * @param index
     * @param vOperatorClients
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOperatorClients(
            final int index,
            final ClientInstallComplexType vOperatorClients)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries right. The index must lie in 0..size.
        _operatorClientsList.add(index, vOperatorClients);
    }

    /**
     * Method addRemoteMasterController.
     * 
     * @param vRemoteMasterController
     */
    public void addRemoteMasterController(
            final RemoteMasterControllerInstallComplexType vRemoteMasterController)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. Null and duplicate entries are accepted.
        _remoteMasterControllerList.add(vRemoteMasterController);
    }

    /**
     * Method addRemoteMasterController.
     * 
     * @param index
     * @param vRemoteMasterController
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRemoteMasterController(
            final int index,
            final RemoteMasterControllerInstallComplexType vRemoteMasterController)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries right. The index must lie in 0..size.
        _remoteMasterControllerList.add(index, vRemoteMasterController);
    }

    /**
     * Method clearForecastingShells.
     */
    public void clearForecastingShells(
    ) {
        // Empties the list in place. Arrays returned earlier by getForecastingShells() keep their
        // contents.
        _forecastingShellsList.clear();
    }

    /**
     * Method clearOperatorClients.
     */
    public void clearOperatorClients(
    ) {
        _operatorClientsList.clear();
    }

    /**
     * Method clearRemoteMasterController.
     */
    public void clearRemoteMasterController(
    ) {
        _remoteMasterControllerList.clear();
    }

    /**
     * Method enumerateForecastingShells.
     * 
     * @return an Enumeration over all
     * ForecastingShellInstallComplexType elements
     */
    public java.util.Enumeration enumerateForecastingShells(
    ) {
        // Enumerates the live list, not a copy. Adding or removing entries while enumerating can
        // make the list iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_forecastingShellsList.iterator());
    }

    /**
     * Method enumerateOperatorClients.
     * 
     * @return an Enumeration over all ClientInstallComplexType
     * elements
     */
    public java.util.Enumeration enumerateOperatorClients(
    ) {
        // Backed by the live list, so changing the list during enumeration can throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_operatorClientsList.iterator());
    }

    /**
     * Method enumerateRemoteMasterController.
     * 
     * @return an Enumeration over all
     * RemoteMasterControllerInstallComplexType elements
     */
    public java.util.Enumeration enumerateRemoteMasterController(
    ) {
        // Backed by the live list, so changing the list during enumeration can throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_remoteMasterControllerList.iterator());
    }

    /**
     * Returns the value of field 'ArchiveServer'.
     * 
     * @return the value of field 'ArchiveServer'.
     */
    public ArchiveServerInstallComplexType getArchiveServer(
    ) {
        // Null until set or unmarshalled.
        return this._archiveServer;
    }

    /**
     * Returns the value of field 'DbServer'.
     * 
     * @return the value of field 'DbServer'.
     */
    public DatabaseServerInstallComplexType getDbServer(
    ) {
        return this._dbServer;
    }

    /**
     * Method getForecastingShells.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the ForecastingShellInstallComplexType
     * at the given index
     */
    public ForecastingShellInstallComplexType getForecastingShells(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _forecastingShellsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The raw list holds only what the typed add and set methods put in, so the cast matches.
        // A null entry comes back as null.
        return (ForecastingShellInstallComplexType) _forecastingShellsList.get(index);
    }

    /**
     * Method getForecastingShells.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ForecastingShellInstallComplexType[] getForecastingShells(
    ) {
        // The zero-length array only fixes the element type. toArray allocates a new array of the
        // right size.
        final ForecastingShellInstallComplexType[] array = new ForecastingShellInstallComplexType[0];
        // The caller gets a fresh array, so changing it leaves the list alone; the elements
        // themselves are shared, not copied.
        return (ForecastingShellInstallComplexType[]) _forecastingShellsList.toArray(array);
    }

    /**
     * Method getForecastingShellsCount.
     * 
     * @return the size of this collection
     */
    public int getForecastingShellsCount(
    ) {
        // Counts null entries too, since add accepts them.
        return _forecastingShellsList.size();
    }

    /**
     * Returns the value of field 'JmsServer'.
     * 
     * @return the value of field 'JmsServer'.
     */
    public JMSServerInstallComplexType getJmsServer(
    ) {
        return this._jmsServer;
    }

    /**
     * Returns the value of field 'MasterController'.
     * 
     * @return the value of field 'MasterController'.
     */
    public MasterControllerInstallComplexType getMasterController(
    ) {
        return this._masterController;
    }

    /**
     * Method getOperatorClients.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the ClientInstallComplexType at the
     * given index
     */
    public ClientInstallComplexType getOperatorClients(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _operatorClientsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Entries come only from the typed add and set methods, so the cast matches.
        return (ClientInstallComplexType) _operatorClientsList.get(index);
    }

    /**
     * Method getOperatorClients.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ClientInstallComplexType[] getOperatorClients(
    ) {
        final ClientInstallComplexType[] array = new ClientInstallComplexType[0];
        // Returns a new array each call. Element objects are shared with the list.
        return (ClientInstallComplexType[]) _operatorClientsList.toArray(array);
    }

    /**
     * Method getOperatorClientsCount.
     * 
     * @return the size of this collection
     */
    public int getOperatorClientsCount(
    ) {
        return _operatorClientsList.size();
    }

    /**
     * Method getRemoteMasterController.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * RemoteMasterControllerInstallComplexType at the given index
     */
    public RemoteMasterControllerInstallComplexType getRemoteMasterController(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _remoteMasterControllerList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Entries come only from the typed add and set methods, so the cast matches.
        return (RemoteMasterControllerInstallComplexType) _remoteMasterControllerList.get(index);
    }

    /**
     * Method getRemoteMasterController.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public RemoteMasterControllerInstallComplexType[] getRemoteMasterController(
    ) {
        final RemoteMasterControllerInstallComplexType[] array = new RemoteMasterControllerInstallComplexType[0];
        // Returns a new array each call. Element objects are shared with the list.
        return (RemoteMasterControllerInstallComplexType[]) _remoteMasterControllerList.toArray(array);
    }

    /**
     * Method getRemoteMasterControllerCount.
     * 
     * @return the size of this collection
     */
    public int getRemoteMasterControllerCount(
    ) {
        return _remoteMasterControllerList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Any schema violation becomes false and the exception detail is dropped.
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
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
        // As the declared ValidationException says, an invalid instance fails here instead of
        // producing XML.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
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
     * Method removeForecastingShells.
     * 
     * @param vForecastingShells
     * @return true if the object was removed from the collection.
     */
    public boolean removeForecastingShells(
            final ForecastingShellInstallComplexType vForecastingShells) {
        // Removes only the first entry equal to the argument by equals(). Returns false when
        // nothing matches, including on an empty list.
        boolean removed = _forecastingShellsList.remove(vForecastingShells);
        return removed;
    }

    /**
     * Method removeOperatorClients.
     * 
     * @param vOperatorClients
     * @return true if the object was removed from the collection.
     */
    public boolean removeOperatorClients(
            final ClientInstallComplexType vOperatorClients) {
        // ClientInstallComplexType does not override equals, so only the same instance is removed,
        // not a copy with equal fields.
        boolean removed = _operatorClientsList.remove(vOperatorClients);
        return removed;
    }

    /**
     * Method removeRemoteMasterController.
     * 
     * @param vRemoteMasterController
     * @return true if the object was removed from the collection.
     */
    public boolean removeRemoteMasterController(
            final RemoteMasterControllerInstallComplexType vRemoteMasterController) {
        // Removes only the first matching entry by equals(). Later duplicates stay in the list.
        boolean removed = _remoteMasterControllerList.remove(vRemoteMasterController);
        return removed;
    }

    /**
     * Sets the value of field 'ArchiveServer'.
     * 
     * @param archiveServer the value of field 'ArchiveServer'.
     */
    public void setArchiveServer(
            final ArchiveServerInstallComplexType archiveServer) {
        // Replaces the reference. Passing null clears the archive server entry.
        this._archiveServer = archiveServer;
    }

    /**
     * Sets the value of field 'DbServer'.
     * 
     * @param dbServer the value of field 'DbServer'.
     */
    public void setDbServer(
            final DatabaseServerInstallComplexType dbServer) {
        this._dbServer = dbServer;
    }

    /**
     * 
     * 
     * @param index
     * @param vForecastingShells
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setForecastingShells(
            final int index,
            final ForecastingShellInstallComplexType vForecastingShells)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _forecastingShellsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size does not change.
        _forecastingShellsList.set(index, vForecastingShells);
    }

    /**
     * 
     * 
     * @param forecastingShellsArray
     */
    public void setForecastingShells(
            final ForecastingShellInstallComplexType[] forecastingShellsArray) {
        //-- copy array
        _forecastingShellsList.clear();

        // The list was emptied above, so afterwards it holds exactly the array's references in
        // order. A null array throws after the list is already empty.
        for (int i = 0; i < forecastingShellsArray.length; i++) {
            _forecastingShellsList.add(forecastingShellsArray[i]);
        }
    }

    /**
     * Sets the value of field 'JmsServer'.
     * 
     * @param jmsServer the value of field 'JmsServer'.
     */
    public void setJmsServer(
            final JMSServerInstallComplexType jmsServer) {
        this._jmsServer = jmsServer;
    }

    /**
     * Sets the value of field 'MasterController'.
     * 
     * @param masterController the value of field 'MasterController'
     */
    public void setMasterController(
            final MasterControllerInstallComplexType masterController) {
        this._masterController = masterController;
    }

    /**
     * 
     * 
     * @param index
     * @param vOperatorClients
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setOperatorClients(
            final int index,
            final ClientInstallComplexType vOperatorClients)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _operatorClientsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size does not change.
        _operatorClientsList.set(index, vOperatorClients);
    }

    /**
     * 
     * 
     * @param operatorClientsArray
     */
    public void setOperatorClients(
            final ClientInstallComplexType[] operatorClientsArray) {
        //-- copy array
        _operatorClientsList.clear();

        // The list was emptied above, so it ends with exactly the array's entries in order. A null
        // array throws after the list is already empty.
        for (int i = 0; i < operatorClientsArray.length; i++) {
            _operatorClientsList.add(operatorClientsArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vRemoteMasterController
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRemoteMasterController(
            final int index,
            final RemoteMasterControllerInstallComplexType vRemoteMasterController)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _remoteMasterControllerList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size does not change.
        _remoteMasterControllerList.set(index, vRemoteMasterController);
    }

    /**
     * 
     * 
     * @param remoteMasterControllerArray
     */
    public void setRemoteMasterController(
            final RemoteMasterControllerInstallComplexType[] remoteMasterControllerArray) {
        //-- copy array
        _remoteMasterControllerList.clear();

        // The list was emptied above, so it ends with exactly the array's entries in order. A null
        // array throws after the list is already empty.
        for (int i = 0; i < remoteMasterControllerArray.length; i++) {
            _remoteMasterControllerList.add(remoteMasterControllerArray[i]);
        }
    }

    /**
     * Method unmarshalFewsInstallationComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.FewsInstallationComplexType
     */
    public static nl.ixvodex.fews.castor.FewsInstallationComplexType unmarshalFewsInstallationComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the result from the class passed in, so the cast matches that target.
        return (nl.ixvodex.fews.castor.FewsInstallationComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FewsInstallationComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks this object against the rules in its Castor class descriptor.
        validator.validate(this);
    }

}
