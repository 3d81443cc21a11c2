/*
 * Maps the fourteen geodatum labels to shared singleton instances, each pairing an int code with
 * its exact label. The public constants are built first while the class initialises; init() then
 * indexes them by label into _memberTable. valueOf looks a label up in that table and toString
 * gives the label back, so valueOf(x.toString()) returns x for every constant. getType yields the
 * int code, which equals the matching VALUE_n_TYPE constant and can be used in switch statements.
 */
package nl.ixvodex.fews.castor.pi.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * nl.ixvodex.fews.castor.pi.types.GeoDatumEnumStringType is an enumeration parser/generator
 *
 */

public class GeoDatumEnumStringType implements Serializable {
   /**
    * Each VALUE_n_TYPE int equals the code passed to the constructor of VALUE_n, so getType() on
    * VALUE_n returns it; keep the two in step when adding a datum.
    */
   public static final int VALUE_0_TYPE                    = 0;  
   public static final GeoDatumEnumStringType VALUE_0 
                                                       = new GeoDatumEnumStringType(0, "LOCAL");  
   public static final int VALUE_1_TYPE                    = 1;  
   public static final GeoDatumEnumStringType VALUE_1 
                                                       = new GeoDatumEnumStringType(1, "WGS 1984");
   public static final int VALUE_2_TYPE                    = 2;      
   public static final GeoDatumEnumStringType VALUE_2 
                                                       = new GeoDatumEnumStringType(2, "Ordnance Survey Great Britain 1936");
   public static final int VALUE_3_TYPE                    = 3;      
   public static final GeoDatumEnumStringType VALUE_3 
                                                       = new GeoDatumEnumStringType(3, "TWD 1967");
   public static final int VALUE_4_TYPE                    = 4;      
   public static final GeoDatumEnumStringType VALUE_4 
                                                       = new GeoDatumEnumStringType(4, "Gauss Krueger Meridian3");
   public static final int VALUE_5_TYPE                    = 5;      
   public static final GeoDatumEnumStringType VALUE_5 
                                                       = new GeoDatumEnumStringType(5, "Gauss Krueger Austria M34");
   public static final int VALUE_6_TYPE                    = 6;      
   public static final GeoDatumEnumStringType VALUE_6 
                                                       = new GeoDatumEnumStringType(6, "Gauss Krueger Austria M31");
   public static final int VALUE_7_TYPE                    = 7;      
   public static final GeoDatumEnumStringType VALUE_7 
                                                       = new GeoDatumEnumStringType(7, "Rijks Driehoekstelsel");
   public static final int VALUE_8_TYPE                    = 8;      
   public static final GeoDatumEnumStringType VALUE_8 
                                                       = new GeoDatumEnumStringType(8, "JRC");
   public static final int VALUE_9_TYPE                    = 9;      
   public static final GeoDatumEnumStringType VALUE_9 
                                                       = new GeoDatumEnumStringType(9, "DWD");
   public static final int VALUE_10_TYPE                   = 10;      
   public static final GeoDatumEnumStringType VALUE_10 
                                                       = new GeoDatumEnumStringType(10, "KNMI Radar");

   public static final int VALUE_11_TYPE                   = 11;      
   public static final GeoDatumEnumStringType VALUE_11 
                                                       = new GeoDatumEnumStringType(11, "PAK1");
   public static final int VALUE_12_TYPE                   = 12;      
   public static final GeoDatumEnumStringType VALUE_12 
                                                       = new GeoDatumEnumStringType(12, "PAK2");
   public static final int VALUE_13_TYPE                   = 13;      
   public static final GeoDatumEnumStringType VALUE_13 
                                                       = new GeoDatumEnumStringType(13, "SVY21");


    /**
     * Must stay below all the constants: static fields initialise in text order, so moving this
     * line up would make init() store null values, and Hashtable.put rejects null with a
     * NullPointerException, which makes class loading fail.
     */
    private static Hashtable  _memberTable = init();
    /**
     * These -1 and null defaults are overwritten by the private constructor, which every constant
     * goes through.
     */
    private int               type        = -1;
    private String            stringValue = null;

    private GeoDatumEnumStringType(int type, String value) {
        this.type        = type;
        this.stringValue = value;
    } //-- GeoDatumEnumStringType

    /**
     * Returns the constants held in the table in the Hashtable's hash order, not in declaration
     * order, so callers must not rely on VALUE_0 coming first.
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
        // Each key must equal the label passed to that constant's constructor, or valueOf would
        // not accept what toString produces; a repeated key would keep only the last constant put
        // under it.
        members.put("LOCAL"                           , VALUE_0);  
        members.put("WGS 1984"                        , VALUE_1); 
        members.put("Ordnance Survey Great Britain 1936", VALUE_2); 
        members.put("TWD 1967"                        , VALUE_3);
        members.put("Gauss Krueger Meridian3"         , VALUE_4); 
        members.put("Gauss Krueger Austria M34"       , VALUE_5); 
        members.put("Gauss Krueger Austria M31"       , VALUE_6); 
        members.put("Rijks Driehoekstelsel"           , VALUE_7); 
        members.put("JRC"                             , VALUE_8); 
        members.put("DWD"                             , VALUE_9); 
        members.put("KNMI Radar"                      , VALUE_10); 
        members.put("PAK1"                            , VALUE_11);
        members.put("PAK2"                            , VALUE_12);
        members.put("SVY21",                            VALUE_13);
        return members;
    } //-- init

    @Override
    public String toString()
    {
        return this.stringValue;
    } //-- toString

    /**
     * Lookup is exact and case-sensitive: valueOf("WGS 1984") returns VALUE_1 with getType() 1,
     * while "wgs 1984", a trailing space or null throws IllegalArgumentException, and for null the
     * message quotes 'null'.
     */
    public static GeoDatumEnumStringType valueOf(String string)
    {
        Object obj = null;
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string + "' is not a valid GeoDatumEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (GeoDatumEnumStringType) obj;
    } //-- valueOf

} //-- nl.ixvodex.fews.castor.pi.types.GeoDatumEnumStringType
