/*
 * Maps the five data type names boolean, int, float, double and file to shared instances that
 * carry an int code. The instances are built as static constants and then indexed by name in
 * _memberTable. valueOf turns a name into its instance, toString returns the name, and getType
 * returns the code matching the *_TYPE constant.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * nl.ixvodex.fews.castor.pi.types.DataTypeEnumStringType is an enumeration parser/generator
 *
 */

public class DataTypeEnumStringType implements Serializable {

   public static final int BOOLEAN_TYPE              = 0;
   public static final DataTypeEnumStringType BOOLEAN 
                                                     = new DataTypeEnumStringType(0, "boolean");
   
   public static final int INT_TYPE                  = 1;
   public static final DataTypeEnumStringType INT    = new DataTypeEnumStringType(1, "int");
   
   public static final int FLOAT_TYPE               = 2;
   public static final DataTypeEnumStringType FLOAT  = new DataTypeEnumStringType(2, "float");
   
   public static final int DOUBLE_TYPE              = 3;
   public static final DataTypeEnumStringType DOUBLE = new DataTypeEnumStringType(3, "double");
   
   public static final int FILE_TYPE                 = 4;
   public static final DataTypeEnumStringType FILE   = new DataTypeEnumStringType(4, "file");
   

    /**
     * Declared after the constants on purpose: placed earlier, init() would see them still null
     * and Hashtable.put would throw.
     */
    private static Hashtable  _memberTable = init();
    private int               type        = -1;
    private String            stringValue = null;

    private DataTypeEnumStringType(int type, String value) {
        this.type        = type;
        this.stringValue = value;
    } //-- DataTypeEnumStringType

    /**
     * The order of the returned elements follows the Hashtable, not the order of the constants in
     * the code.
     */
    public static Enumeration enumerate()
    {
        return _memberTable.elements();
    } //-- enumerate

    public int getType()
    {
        return this.type;
    } //-- getType

    private static Hashtable init()
    {
        Hashtable members = new Hashtable();
        
        // Keys are the same strings given to the constructors, so the toString output of each
        // constant parses back to it.
        members.put("boolean", BOOLEAN);
        members.put("int",     INT    );
        members.put("float",   FLOAT  );
        members.put("double",  DOUBLE );
        members.put("file",    FILE   );
        return members;
    } //-- init

    @Override
    public String toString()
    {
        return this.stringValue;
    } //-- toString

    /**
     * For example, valueOf("float") gives FLOAT with type 2, while "Float" or null throws
     * IllegalArgumentException, since matching is exact.
     */
    public static DataTypeEnumStringType valueOf(String string)
    {
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid DataTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (DataTypeEnumStringType) obj;
    } //-- valueOf

} //-- nl.ixvodex.fews.castor.pi.types.DataTypeEnumStringType
