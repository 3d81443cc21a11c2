package nl.ixvodex.fews.castor;

/**
 * Class LauncherType.
 */
public class LauncherType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _title;

    private java.lang.String _language;

    private java.util.ArrayList _actionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public LauncherType() {
        super();
        this._actionList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.LauncherType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAction.
     * 
     * @param vAction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAction(
            final nl.ixvodex.fews.castor.ActionType vAction)
    throws java.lang.IndexOutOfBoundsException {
        this._actionList.add(vAction);
    }

    /**
     * Method getAction.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ActionType[] getAction(
    ) {
        nl.ixvodex.fews.castor.ActionType[] array = new nl.ixvodex.fews.castor.ActionType[0];
        return (nl.ixvodex.fews.castor.ActionType[]) this._actionList.toArray(array);
    }

    /**
     * Returns the value of field 'language'.
     * 
     * @return the value of field 'Language'.
     */
    public java.lang.String getLanguage(
    ) {
        return this._language;
    }

    /**
     * Returns the value of field 'title'.
     * 
     * @return the value of field 'Title'.
     */
    public java.lang.String getTitle(
    ) {
        return this._title;
    }

    /**
     * Sets the value of field 'language'.
     * 
     * @param language the value of field 'language'.
     */
    public void setLanguage(
            final java.lang.String language) {
        this._language = language;
    }

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(
            final java.lang.String title) {
        this._title = title;
    }

    /**
     * Method unmarshalLauncherType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled LauncherType
     */
    public static nl.ixvodex.fews.castor.LauncherType unmarshalLauncherType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.LauncherType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LauncherType.class, reader);
    }

}
