package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
* Class ClientConfigDbServerEnumStringType.
*/
public class ClientConfigDbServerEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field ORACLE_TYPE
     */
    public static final int ORACLE_TYPE = 0;

    /**
     * Field ORACLE
     */
    public static final ClientConfigDbServerEnumStringType ORACLE = new ClientConfigDbServerEnumStringType(ORACLE_TYPE, "oracle");

    /**
     * Field SQLSERVER_TYPE
     */
    public static final int SQLSERVER_TYPE = 1;

    /**
     * Field SQLSERVER
     */
    public static final ClientConfigDbServerEnumStringType SQLSERVER = new ClientConfigDbServerEnumStringType(SQLSERVER_TYPE, "sqlserver");

    /**
     * Field POSTGRESQL_TYPE
     */
    public static final int POSTGRESQL_TYPE = 2;

    /**
     * Field POSTGRESQL
     */
    public static final ClientConfigDbServerEnumStringType POSTGRESQL = new ClientConfigDbServerEnumStringType(POSTGRESQL_TYPE, "postgresql");

    /**
     * Field VJDBC_TYPE
     */
    public static final int VJDBC_TYPE = 3;

    /**
     * Field VJDBC
     */
    public static final ClientConfigDbServerEnumStringType VJDBC = new ClientConfigDbServerEnumStringType(VJDBC_TYPE, "vjdbc");

    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type
     */
    private int type = -1;

    /**
     * Field stringValue
     */
    private java.lang.String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private ClientConfigDbServerEnumStringType(int type, java.lang.String value) {
        // Private, so ORACLE, SQLSERVER, POSTGRESQL and VJDBC are the only instances this
        // constructor builds.
        super();
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.ClientConfigDbServerEnumStringType(int, java.lang.String)


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method readResolve. Maps a deserialized instance back to the matching constant.
     * 
     * @return Object
     */
    private java.lang.Object readResolve()
    {
        return valueOf(this.stringValue);
    } //-- java.lang.Object readResolve() 

    /**
     * Method enumerate
     * 
     * 
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate()
    {
        // The four servers come back in Hashtable order, not from 0 to 3.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     * 
     * 
     * 
     * @return int
     */
    public int getType()
    {
        // This is 0 for ORACLE, 1 for SQLSERVER, 2 for POSTGRESQL and 3 for VJDBC. Compare it
        // against the *_TYPE constants, not literal numbers.
        return this.type;
    } //-- int getType() 

    /**
     * Method init
     * 
     * 
     * 
     * @return Hashtable
     */
    private static java.util.Hashtable init()
    {
        // _memberTable is declared below the four constants, so they are set when this runs. A
        // null value would make Hashtable.put throw during class loading.
        Hashtable members = new Hashtable();
        // The keys are all lower case and matched exactly, so "Oracle" or "PostgreSQL" is
        // rejected.
        members.put("oracle", ORACLE);
        members.put("sqlserver", SQLSERVER);
        members.put("postgresql", POSTGRESQL);
        members.put("vjdbc", VJDBC);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return String
     */
    @Override
    public java.lang.String toString()
    {
        // This returns the lower-case key, for example "sqlserver", which valueOf maps back to
        // SQLSERVER.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.ClientConfigDbServerEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // The null check avoids Hashtable's exception on a null key, so null is reported like any
        // unknown name.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid ClientConfigDbServerEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (ClientConfigDbServerEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.ClientConfigDbServerEnumStringType valueOf(java.lang.String) 

}
