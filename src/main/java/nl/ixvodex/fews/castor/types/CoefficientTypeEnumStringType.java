/*
 * Defines forty-one coefficient names as shared instances, each pairing an int code from 0 to 40
 * with the exact text used to name it, in a mix of lowercase, capitalized and camel-case
 * spellings. Class loading first builds the constants in declaration order, then init indexes them
 * by text in a private Hashtable. valueOf reads that table to turn text into the shared instance,
 * and toString and getType give back the text and the code. readResolve sends deserialized copies
 * through valueOf so that only the shared instances stay in use.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
* Class CoefficientTypeEnumStringType.
*/
public class CoefficientTypeEnumStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field A_TYPE
     */
    public static final int A_TYPE = 0;

    /**
     * Field A
     */
    public static final CoefficientTypeEnumStringType A = new CoefficientTypeEnumStringType(A_TYPE, "a");

    /**
     * Field B_TYPE
     */
    public static final int B_TYPE = 1;

    /**
     * Field B
     */
    public static final CoefficientTypeEnumStringType B = new CoefficientTypeEnumStringType(B_TYPE, "b");

    /**
     * Field C_TYPE
     */
    public static final int C_TYPE = 2;

    /**
     * Field C
     */
    public static final CoefficientTypeEnumStringType C = new CoefficientTypeEnumStringType(C_TYPE, "c");

    /**
     * Field ANY_TYPE
     */
    public static final int ANY_TYPE = 3;

    /**
     * Field ANY
     */
    public static final CoefficientTypeEnumStringType ANY = new CoefficientTypeEnumStringType(ANY_TYPE, "any");

    /**
     * Field GAPLENGTHINSEC_TYPE
     */
    public static final int GAPLENGTHINSEC_TYPE = 4;

    /**
     * Field GAPLENGTHINSEC
     */
    public static final CoefficientTypeEnumStringType GAPLENGTHINSEC = new CoefficientTypeEnumStringType(GAPLENGTHINSEC_TYPE, "gaplengthinsec");

    /**
     * Field MAXIMUMGAPBETWEENPEAKSINSECONDS_TYPE
     */
    public static final int MAXIMUMGAPBETWEENPEAKSINSECONDS_TYPE = 5;

    /**
     * Field MAXIMUMGAPBETWEENPEAKSINSECONDS
     */
    public static final CoefficientTypeEnumStringType MAXIMUMGAPBETWEENPEAKSINSECONDS = new CoefficientTypeEnumStringType(MAXIMUMGAPBETWEENPEAKSINSECONDS_TYPE, "maximumgapbetweenpeaksinseconds");

    /**
     * Field PEAKSBEFORETIMEZERO_TYPE
     */
    public static final int PEAKSBEFORETIMEZERO_TYPE = 6;

    /**
     * Field PEAKSBEFORETIMEZERO
     */
    public static final CoefficientTypeEnumStringType PEAKSBEFORETIMEZERO = new CoefficientTypeEnumStringType(PEAKSBEFORETIMEZERO_TYPE, "peaksbeforetimezero");

    /**
     * Field PEAKSAFTERTIMEZERO_TYPE
     */
    public static final int PEAKSAFTERTIMEZERO_TYPE = 7;

    /**
     * Field PEAKSAFTERTIMEZERO
     */
    public static final CoefficientTypeEnumStringType PEAKSAFTERTIMEZERO = new CoefficientTypeEnumStringType(PEAKSAFTERTIMEZERO_TYPE, "peaksaftertimezero");

    /**
     * Field TOTALNUMBEROFPEAKS_TYPE
     */
    public static final int TOTALNUMBEROFPEAKS_TYPE = 8;

    /**
     * Field TOTALNUMBEROFPEAKS
     */
    public static final CoefficientTypeEnumStringType TOTALNUMBEROFPEAKS = new CoefficientTypeEnumStringType(TOTALNUMBEROFPEAKS_TYPE, "totalnumberofpeaks");

    /**
     * Field SKIPJUSTBEFORETIMEZERO_TYPE
     */
    public static final int SKIPJUSTBEFORETIMEZERO_TYPE = 9;

    /**
     * Field SKIPJUSTBEFORETIMEZERO
     */
    public static final CoefficientTypeEnumStringType SKIPJUSTBEFORETIMEZERO = new CoefficientTypeEnumStringType(SKIPJUSTBEFORETIMEZERO_TYPE, "skipjustbeforetimezero");

    /**
     * Field SKIPJUSTAFTERTIMEZERO_TYPE
     */
    public static final int SKIPJUSTAFTERTIMEZERO_TYPE = 10;

    /**
     * Field SKIPJUSTAFTERTIMEZERO
     */
    public static final CoefficientTypeEnumStringType SKIPJUSTAFTERTIMEZERO = new CoefficientTypeEnumStringType(SKIPJUSTAFTERTIMEZERO_TYPE, "skipjustaftertimezero");

    /**
     * Field MAXIMUM_TYPE
     */
    public static final int MAXIMUM_TYPE = 11;

    /**
     * Field MAXIMUM
     */
    public static final CoefficientTypeEnumStringType MAXIMUM = new CoefficientTypeEnumStringType(MAXIMUM_TYPE, "maximum");

    /**
     * Field MINIMUM_TYPE
     */
    public static final int MINIMUM_TYPE = 12;

    /**
     * Field MINIMUM
     */
    public static final CoefficientTypeEnumStringType MINIMUM = new CoefficientTypeEnumStringType(MINIMUM_TYPE, "minimum");

    /**
     * Field PUP_TYPE
     */
    public static final int PUP_TYPE = 13;

    /**
     * Field PUP
     */
    public static final CoefficientTypeEnumStringType PUP = new CoefficientTypeEnumStringType(PUP_TYPE, "Pup");

    /**
     * Field PDN_TYPE
     */
    public static final int PDN_TYPE = 14;

    /**
     * Field PDN
     */
    public static final CoefficientTypeEnumStringType PDN = new CoefficientTypeEnumStringType(PDN_TYPE, "Pdn");

    /**
     * Field A1_TYPE
     */
    public static final int A1_TYPE = 15;

    /**
     * Field A1
     */
    public static final CoefficientTypeEnumStringType A1 = new CoefficientTypeEnumStringType(A1_TYPE, "A1");

    /**
     * Field A2_TYPE
     */
    public static final int A2_TYPE = 16;

    /**
     * Field A2
     */
    public static final CoefficientTypeEnumStringType A2 = new CoefficientTypeEnumStringType(A2_TYPE, "A2");

    /**
     * Field A3_TYPE
     */
    public static final int A3_TYPE = 17;

    /**
     * Field A3
     */
    public static final CoefficientTypeEnumStringType A3 = new CoefficientTypeEnumStringType(A3_TYPE, "A3");

    /**
     * Field B1_TYPE
     */
    public static final int B1_TYPE = 18;

    /**
     * Field B1
     */
    public static final CoefficientTypeEnumStringType B1 = new CoefficientTypeEnumStringType(B1_TYPE, "B1");

    /**
     * Field B2_TYPE
     */
    public static final int B2_TYPE = 19;

    /**
     * Field B2
     */
    public static final CoefficientTypeEnumStringType B2 = new CoefficientTypeEnumStringType(B2_TYPE, "B2");

    /**
     * Field B3_TYPE
     */
    public static final int B3_TYPE = 20;

    /**
     * Field B3
     */
    public static final CoefficientTypeEnumStringType B3 = new CoefficientTypeEnumStringType(B3_TYPE, "B3");

    /**
     * Field BUP_TYPE
     */
    public static final int BUP_TYPE = 21;

    /**
     * Field BUP
     */
    public static final CoefficientTypeEnumStringType BUP = new CoefficientTypeEnumStringType(BUP_TYPE, "Bup");

    /**
     * Field BDN_TYPE
     */
    public static final int BDN_TYPE = 22;

    /**
     * Field BDN
     */
    public static final CoefficientTypeEnumStringType BDN = new CoefficientTypeEnumStringType(BDN_TYPE, "Bdn");

    /**
     * Field RH1_TYPE
     */
    public static final int RH1_TYPE = 23;

    /**
     * Field RH1
     */
    public static final CoefficientTypeEnumStringType RH1 = new CoefficientTypeEnumStringType(RH1_TYPE, "RH1");

    /**
     * Field RH2_TYPE
     */
    public static final int RH2_TYPE = 24;

    /**
     * Field RH2
     */
    public static final CoefficientTypeEnumStringType RH2 = new CoefficientTypeEnumStringType(RH2_TYPE, "RH2");

    /**
     * Field RH3_TYPE
     */
    public static final int RH3_TYPE = 25;

    /**
     * Field RH3
     */
    public static final CoefficientTypeEnumStringType RH3 = new CoefficientTypeEnumStringType(RH3_TYPE, "RH3");

    /**
     * Field SSLOPE_TYPE
     */
    public static final int SSLOPE_TYPE = 26;

    /**
     * Field SSLOPE
     */
    public static final CoefficientTypeEnumStringType SSLOPE = new CoefficientTypeEnumStringType(SSLOPE_TYPE, "sslope");

    /**
     * Field CALCULATIONTYPE_TYPE
     */
    public static final int CALCULATIONTYPE_TYPE = 27;

    /**
     * Field CALCULATIONTYPE
     */
    public static final CoefficientTypeEnumStringType CALCULATIONTYPE = new CoefficientTypeEnumStringType(CALCULATIONTYPE_TYPE, "calculationtype");

    /**
     * Field ENERGYHEADCORRECTION_TYPE
     */
    public static final int ENERGYHEADCORRECTION_TYPE = 28;

    /**
     * Field ENERGYHEADCORRECTION
     */
    public static final CoefficientTypeEnumStringType ENERGYHEADCORRECTION = new CoefficientTypeEnumStringType(ENERGYHEADCORRECTION_TYPE, "energyheadcorrection");

    /**
     * Field CRUMPTYPE_TYPE
     */
    public static final int CRUMPTYPE_TYPE = 29;

    /**
     * Field CRUMPTYPE
     */
    public static final CoefficientTypeEnumStringType CRUMPTYPE = new CoefficientTypeEnumStringType(CRUMPTYPE_TYPE, "crumptype");

    /**
     * Field NCRESTS_TYPE
     */
    public static final int NCRESTS_TYPE = 30;

    /**
     * Field NCRESTS
     */
    public static final CoefficientTypeEnumStringType NCRESTS = new CoefficientTypeEnumStringType(NCRESTS_TYPE, "ncrests");

    /**
     * Field CSLOPE_TYPE
     */
    public static final int CSLOPE_TYPE = 31;

    /**
     * Field CSLOPE
     */
    public static final CoefficientTypeEnumStringType CSLOPE = new CoefficientTypeEnumStringType(CSLOPE_TYPE, "cslope");

    /**
     * Field WIDTH_TYPE
     */
    public static final int WIDTH_TYPE = 32;

    /**
     * Field WIDTH
     */
    public static final CoefficientTypeEnumStringType WIDTH = new CoefficientTypeEnumStringType(WIDTH_TYPE, "width");

    /**
     * Field DISCHARGECOEFFICIENT_TYPE
     */
    public static final int DISCHARGECOEFFICIENT_TYPE = 33;

    /**
     * Field DISCHARGECOEFFICIENT
     */
    public static final CoefficientTypeEnumStringType DISCHARGECOEFFICIENT = new CoefficientTypeEnumStringType(DISCHARGECOEFFICIENT_TYPE, "dischargecoefficient");

    /**
     * Field CONSTANT_TYPE
     */
    public static final int CONSTANT_TYPE = 34;

    /**
     * Field CONSTANT
     */
    public static final CoefficientTypeEnumStringType CONSTANT = new CoefficientTypeEnumStringType(CONSTANT_TYPE, "constant");

    /**
     * Field SSLOPECHECK_TYPE
     */
    public static final int SSLOPECHECK_TYPE = 35;

    /**
     * Field SSLOPECHECK
     */
    public static final CoefficientTypeEnumStringType SSLOPECHECK = new CoefficientTypeEnumStringType(SSLOPECHECK_TYPE, "sslopecheck");

    /**
     * Field CSLOPECHECK_TYPE
     */
    public static final int CSLOPECHECK_TYPE = 36;

    /**
     * Field CSLOPECHECK
     */
    public static final CoefficientTypeEnumStringType CSLOPECHECK = new CoefficientTypeEnumStringType(CSLOPECHECK_TYPE, "cslopecheck");

    /**
     * Field DECAYVALUE_TYPE
     */
    public static final int DECAYVALUE_TYPE = 37;

    /**
     * Field DECAYVALUE
     */
    public static final CoefficientTypeEnumStringType DECAYVALUE = new CoefficientTypeEnumStringType(DECAYVALUE_TYPE, "decayvalue");

    /**
     * Field LOWSBEFORETIMEZERO_TYPE
     */
    public static final int LOWSBEFORETIMEZERO_TYPE = 38;

    /**
     * Field LOWSBEFORETIMEZERO
     */
    public static final CoefficientTypeEnumStringType LOWSBEFORETIMEZERO = new CoefficientTypeEnumStringType(LOWSBEFORETIMEZERO_TYPE, "lowsbeforetimezero");

    /**
     * Field LOWSAFTERTIMEZERO_TYPE
     */
    public static final int LOWSAFTERTIMEZERO_TYPE = 39;

    /**
     * Field LOWSAFTERTIMEZERO
     */
    public static final CoefficientTypeEnumStringType LOWSAFTERTIMEZERO = new CoefficientTypeEnumStringType(LOWSAFTERTIMEZERO_TYPE, "lowsaftertimezero");

    /**
     * Field INPUTVARIABLE_TYPE
     */
    public static final int INPUTVARIABLE_TYPE = 40;

    /**
     * Field INPUTVARIABLE
     */
    public static final CoefficientTypeEnumStringType INPUTVARIABLE = new CoefficientTypeEnumStringType(INPUTVARIABLE_TYPE, "inputVariable");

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

    private CoefficientTypeEnumStringType(int type, java.lang.String value) {
        super();
        // Replaces the -1 field default with the code passed by each constant, so A.getType() is
        // 0, PUP.getType() is 13 and INPUTVARIABLE.getType() is 40.
        this.type = type;
        // This text is both what toString returns and the key init stores the constant under, so
        // the two must stay identical for valueOf to find the constant again.
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.CoefficientTypeEnumStringType(int, java.lang.String)


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate
     * 
     * 
     * 
     * @return Enumeration
     */
    public static java.util.Enumeration enumerate()
    {
        // Yields all forty-one table values, one per constant, in Hashtable order rather than code
        // order; a caller that wants the 0 to 40 order must sort by getType.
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
        // Each code is a compile-time *_TYPE constant, so it can serve as a switch case label,
        // e.g. case SSLOPE_TYPE matches the constant with code 26.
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
        // Called only from the _memberTable initializer, which is declared after all forty-one
        // constants, so every field read here is already set; Hashtable throws
        // NullPointerException on a null value, so moving the table above any constant would break
        // class loading.
        Hashtable members = new Hashtable();
        // Single letters are lowercase here, while the numbered variants below are uppercase;
        // because lookup is case-sensitive, "a" finds A but "A" finds nothing and makes valueOf
        // throw.
        members.put("a", A);
        members.put("b", B);
        members.put("c", C);
        members.put("any", ANY);
        // Multi-word names are run together in lowercase with no separators, so "gaplengthinsec"
        // matches but "gapLengthInSec" or "gap_length_in_sec" does not.
        members.put("gaplengthinsec", GAPLENGTHINSEC);
        members.put("maximumgapbetweenpeaksinseconds", MAXIMUMGAPBETWEENPEAKSINSECONDS);
        members.put("peaksbeforetimezero", PEAKSBEFORETIMEZERO);
        members.put("peaksaftertimezero", PEAKSAFTERTIMEZERO);
        members.put("totalnumberofpeaks", TOTALNUMBEROFPEAKS);
        members.put("skipjustbeforetimezero", SKIPJUSTBEFORETIMEZERO);
        members.put("skipjustaftertimezero", SKIPJUSTAFTERTIMEZERO);
        members.put("maximum", MAXIMUM);
        members.put("minimum", MINIMUM);
        // Capitalized keys such as "Pup" and "Pdn" must be given with that exact casing; "pup" or
        // "PUP" does not resolve.
        members.put("Pup", PUP);
        members.put("Pdn", PDN);
        // "A1" and "a" are different keys, so A1 and A both stay in the table; every key in init
        // differs from the others, and a repeated key would overwrite the earlier entry and drop
        // that constant from valueOf and enumerate.
        members.put("A1", A1);
        members.put("A2", A2);
        members.put("A3", A3);
        members.put("B1", B1);
        members.put("B2", B2);
        members.put("B3", B3);
        members.put("Bup", BUP);
        members.put("Bdn", BDN);
        // The RH keys are fully uppercase, matching the field names, unlike "Bup" and "Bdn" above.
        members.put("RH1", RH1);
        members.put("RH2", RH2);
        members.put("RH3", RH3);
        // sslope and sslopecheck are separate keys, as are cslope and cslopecheck; lookup compares
        // the whole string, so a prefix never matches a longer key.
        members.put("sslope", SSLOPE);
        members.put("calculationtype", CALCULATIONTYPE);
        members.put("energyheadcorrection", ENERGYHEADCORRECTION);
        members.put("crumptype", CRUMPTYPE);
        members.put("ncrests", NCRESTS);
        members.put("cslope", CSLOPE);
        members.put("width", WIDTH);
        members.put("dischargecoefficient", DISCHARGECOEFFICIENT);
        // The text "constant" is also a key in ChartLineStyleEnumStringType, but each class keeps
        // its own table, so each valueOf returns an instance of its own type.
        members.put("constant", CONSTANT);
        members.put("sslopecheck", SSLOPECHECK);
        members.put("cslopecheck", CSLOPECHECK);
        members.put("decayvalue", DECAYVALUE);
        // Each entry needs a matching constant declared above the table; adding a value means a
        // new *_TYPE code, a new constant built with it, and a put here with the same text that
        // was passed to the constructor.
        members.put("lowsbeforetimezero", LOWSBEFORETIMEZERO);
        members.put("lowsaftertimezero", LOWSAFTERTIMEZERO);
        // The only camel-case key: "inputVariable" resolves, "inputvariable" does not.
        members.put("inputVariable", INPUTVARIABLE);
        // No method of this class writes to the private table after this, so valueOf and enumerate
        // always see the same forty-one entries.
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method readResolve
     * 
     * 
     * 
     * @return Object
     */
    private java.lang.Object readResolve()
    {
        // Deserialization builds a fresh object, and returning valueOf of its text swaps it for
        // the shared constant, so identity checks such as == CONSTANT keep working on read-back
        // values; text that is not a key makes valueOf throw IllegalArgumentException, which ends
        // the read.
        return valueOf(this.stringValue);
    } //-- java.lang.Object readResolve() 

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
        // Returns the key text rather than the field name, e.g. "maximumgapbetweenpeaksinseconds"
        // for MAXIMUMGAPBETWEENPEAKSINSECONDS and "Pup" for PUP.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.CoefficientTypeEnumStringType valueOf(java.lang.String string)
    {
        java.lang.Object obj = null;
        // A null argument never reaches the table, leaving obj null so it shares the error path of
        // an unknown string.
        if (string != null) obj = _memberTable.get(string);
        // Reached for null, for misspelled text and for text with the wrong casing or surrounding
        // spaces, e.g. " width" or "Width".
        if (obj == null) {
            // The input is quoted as given, so a null argument yields the message 'null' is not a
            // valid CoefficientTypeEnumStringType.
            String err = "'" + string + "' is not a valid CoefficientTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast always succeeds because the private table only ever receives instances of this
        // class from init.
        return (CoefficientTypeEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.CoefficientTypeEnumStringType valueOf(java.lang.String) 

}
