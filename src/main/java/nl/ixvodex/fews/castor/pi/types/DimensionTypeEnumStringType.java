/*
 * Maps the three dimension names scalar, constant and array to shared instances with codes 0 to 2,
 * and indexes them by name in _memberTable when the class loads. valueOf parses a name, toString
 * gives it back, and getType returns the code that matches the *_TYPE constants.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * nl.ixvodex.fews.castor.pi.types.DimensionTypeEnumStringType is an enumeration parser/generator
 *
 */

public class DimensionTypeEnumStringType  implements Serializable {

   public static final int SCALAR_TYPE                 = 0;  
   public static final DimensionTypeEnumStringType SCALAR 
                                                       = new DimensionTypeEnumStringType(0, "scalar");
   public static final int CONSTANT_TYPE               = 1;  
   public static final DimensionTypeEnumStringType CONSTANT 
                                                       = new DimensionTypeEnumStringType(1, "constant");
   public static final int ARRAY_TYPE                  = 2;
   public static final DimensionTypeEnumStringType ARRAY   
                                                       = new DimensionTypeEnumStringType(2, "array");
   

    /**
     * Has to follow the three constants, which init() reads; placed first, it would pass null to
     * Hashtable.put and throw.
     */
    private static Hashtable  _memberTable = init();
    private int               type        = -1;
    private String            stringValue = null;

    private DimensionTypeEnumStringType(int type, String value) {
        this.type        = type;
        this.stringValue = value;
    } //-- DimensionTypeEnumStringType

    /**
     * Enumeration order is the Hashtable's, not scalar, constant, array.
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
        
        // Each key repeats the constructor label, which keeps valueOf and toString inverse to each
        // other.
        members.put("scalar",   SCALAR);
        members.put("constant", CONSTANT);
        members.put("array",    ARRAY);
        return members;
    } //-- init

    @Override
    public String toString()
    {
        return this.stringValue;
    } //-- toString

    /**
     * Lookup is case-sensitive: valueOf("array") returns ARRAY with getType() 2, while "Array", ""
     * or null throws IllegalArgumentException.
     */
    public static DimensionTypeEnumStringType valueOf(String string)
    {
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid DimensionTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (DimensionTypeEnumStringType) obj;
    } //-- valueOf

} //-- nl.ixvodex.fews.castor.pi.types.DimensionTypeEnumStringType
