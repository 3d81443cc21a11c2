/*
 * Defines the coefficient names as a fixed set of shared instances of a type-safe enumeration.
 * Each instance pairs an int code with its exact string form. During static initialization the 41
 * constants are built in declaration order, and then a Hashtable indexes them by that string.
 * valueOf reads the table to turn text into a constant, and enumerate walks it. getType returns
 * the int code, which can be switched on against the *_TYPE constants, and toString returns the
 * string that valueOf accepts.
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Because the constructor is private, code outside this class cannot create new values and must go
 * through the constants or valueOf.
 */
public class CoefficientTypeEnumStringType implements Serializable{

    /**
     * The *_TYPE codes run from 0 to 40 in declaration order, one per constant. A new value needs
     * the next free code and a matching put in init.
     */
    public static final int A_TYPE = 0;

    /**
     * a
     */
    public static final CoefficientTypeEnumStringType A = new CoefficientTypeEnumStringType(A_TYPE, "a");

    public static final int B_TYPE = 1;

    /**
     * b
     */
    public static final CoefficientTypeEnumStringType B = new CoefficientTypeEnumStringType(B_TYPE, "b");

    public static final int C_TYPE = 2;

    /**
     * c
     */
    public static final CoefficientTypeEnumStringType C = new CoefficientTypeEnumStringType(C_TYPE, "c");

    public static final int ANY_TYPE = 3;

    /**
     * any
     */
    public static final CoefficientTypeEnumStringType ANY = new CoefficientTypeEnumStringType(ANY_TYPE, "any");

    public static final int GAPLENGTHINSEC_TYPE = 4;

    /**
     * gaplengthinsec
     */
    public static final CoefficientTypeEnumStringType GAPLENGTHINSEC = new CoefficientTypeEnumStringType(GAPLENGTHINSEC_TYPE, "gaplengthinsec");

    public static final int MAXIMUMGAPBETWEENPEAKSINSECONDS_TYPE = 5;

    /**
     * maximumgapbetweenpeaksinseconds
     */
    public static final CoefficientTypeEnumStringType MAXIMUMGAPBETWEENPEAKSINSECONDS = new CoefficientTypeEnumStringType(MAXIMUMGAPBETWEENPEAKSINSECONDS_TYPE, "maximumgapbetweenpeaksinseconds");

    public static final int PEAKSBEFORETIMEZERO_TYPE = 6;

    /**
     * peaksbeforetimezero
     */
    public static final CoefficientTypeEnumStringType PEAKSBEFORETIMEZERO = new CoefficientTypeEnumStringType(PEAKSBEFORETIMEZERO_TYPE, "peaksbeforetimezero");

    public static final int PEAKSAFTERTIMEZERO_TYPE = 7;

    /**
     * peaksaftertimezero
     */
    public static final CoefficientTypeEnumStringType PEAKSAFTERTIMEZERO = new CoefficientTypeEnumStringType(PEAKSAFTERTIMEZERO_TYPE, "peaksaftertimezero");

    public static final int TOTALNUMBEROFPEAKS_TYPE = 8;

    /**
     * totalnumberofpeaks
     */
    public static final CoefficientTypeEnumStringType TOTALNUMBEROFPEAKS = new CoefficientTypeEnumStringType(TOTALNUMBEROFPEAKS_TYPE, "totalnumberofpeaks");

    public static final int SKIPJUSTBEFORETIMEZERO_TYPE = 9;

    /**
     * skipjustbeforetimezero
     */
    public static final CoefficientTypeEnumStringType SKIPJUSTBEFORETIMEZERO = new CoefficientTypeEnumStringType(SKIPJUSTBEFORETIMEZERO_TYPE, "skipjustbeforetimezero");

    public static final int SKIPJUSTAFTERTIMEZERO_TYPE = 10;

    /**
     * skipjustaftertimezero
     */
    public static final CoefficientTypeEnumStringType SKIPJUSTAFTERTIMEZERO = new CoefficientTypeEnumStringType(SKIPJUSTAFTERTIMEZERO_TYPE, "skipjustaftertimezero");

    public static final int MAXIMUM_TYPE = 11;

    /**
     * maximum
     */
    public static final CoefficientTypeEnumStringType MAXIMUM = new CoefficientTypeEnumStringType(MAXIMUM_TYPE, "maximum");

    public static final int MINIMUM_TYPE = 12;

    /**
     * minimum
     */
    public static final CoefficientTypeEnumStringType MINIMUM = new CoefficientTypeEnumStringType(MINIMUM_TYPE, "minimum");

    /**
     * Mixed case is kept as written: the key is "Pup", so valueOf("pup") or valueOf("PUP") throws.
     */
    public static final int PUP_TYPE = 13;

    /**
     * Pup
     */
    public static final CoefficientTypeEnumStringType PUP = new CoefficientTypeEnumStringType(PUP_TYPE, "Pup");

    public static final int PDN_TYPE = 14;

    /**
     * Pdn
     */
    public static final CoefficientTypeEnumStringType PDN = new CoefficientTypeEnumStringType(PDN_TYPE, "Pdn");

    /**
     * "A1" is its own key and is unrelated to "a". valueOf("A") matches neither of them and
     * throws.
     */
    public static final int A1_TYPE = 15;

    /**
     * A1
     */
    public static final CoefficientTypeEnumStringType A1 = new CoefficientTypeEnumStringType(A1_TYPE, "A1");

    public static final int A2_TYPE = 16;

    /**
     * A2
     */
    public static final CoefficientTypeEnumStringType A2 = new CoefficientTypeEnumStringType(A2_TYPE, "A2");

    public static final int A3_TYPE = 17;

    /**
     * A3
     */
    public static final CoefficientTypeEnumStringType A3 = new CoefficientTypeEnumStringType(A3_TYPE, "A3");

    public static final int B1_TYPE = 18;

    /**
     * B1
     */
    public static final CoefficientTypeEnumStringType B1 = new CoefficientTypeEnumStringType(B1_TYPE, "B1");

    public static final int B2_TYPE = 19;

    /**
     * B2
     */
    public static final CoefficientTypeEnumStringType B2 = new CoefficientTypeEnumStringType(B2_TYPE, "B2");

    public static final int B3_TYPE = 20;

    /**
     * B3
     */
    public static final CoefficientTypeEnumStringType B3 = new CoefficientTypeEnumStringType(B3_TYPE, "B3");

    public static final int BUP_TYPE = 21;

    /**
     * Bup
     */
    public static final CoefficientTypeEnumStringType BUP = new CoefficientTypeEnumStringType(BUP_TYPE, "Bup");

    public static final int BDN_TYPE = 22;

    /**
     * Bdn
     */
    public static final CoefficientTypeEnumStringType BDN = new CoefficientTypeEnumStringType(BDN_TYPE, "Bdn");

    public static final int RH1_TYPE = 23;

    /**
     * RH1
     */
    public static final CoefficientTypeEnumStringType RH1 = new CoefficientTypeEnumStringType(RH1_TYPE, "RH1");

    public static final int RH2_TYPE = 24;

    /**
     * RH2
     */
    public static final CoefficientTypeEnumStringType RH2 = new CoefficientTypeEnumStringType(RH2_TYPE, "RH2");

    public static final int RH3_TYPE = 25;

    /**
     * RH3
     */
    public static final CoefficientTypeEnumStringType RH3 = new CoefficientTypeEnumStringType(RH3_TYPE, "RH3");

    public static final int SSLOPE_TYPE = 26;

    /**
     * sslope
     */
    public static final CoefficientTypeEnumStringType SSLOPE = new CoefficientTypeEnumStringType(SSLOPE_TYPE, "sslope");

    public static final int CALCULATIONTYPE_TYPE = 27;

    /**
     * calculationtype
     */
    public static final CoefficientTypeEnumStringType CALCULATIONTYPE = new CoefficientTypeEnumStringType(CALCULATIONTYPE_TYPE, "calculationtype");

    public static final int ENERGYHEADCORRECTION_TYPE = 28;

    /**
     * energyheadcorrection
     */
    public static final CoefficientTypeEnumStringType ENERGYHEADCORRECTION = new CoefficientTypeEnumStringType(ENERGYHEADCORRECTION_TYPE, "energyheadcorrection");

    public static final int CRUMPTYPE_TYPE = 29;

    /**
     * crumptype
     */
    public static final CoefficientTypeEnumStringType CRUMPTYPE = new CoefficientTypeEnumStringType(CRUMPTYPE_TYPE, "crumptype");

    public static final int NCRESTS_TYPE = 30;

    /**
     * ncrests
     */
    public static final CoefficientTypeEnumStringType NCRESTS = new CoefficientTypeEnumStringType(NCRESTS_TYPE, "ncrests");

    public static final int CSLOPE_TYPE = 31;

    /**
     * cslope
     */
    public static final CoefficientTypeEnumStringType CSLOPE = new CoefficientTypeEnumStringType(CSLOPE_TYPE, "cslope");

    public static final int WIDTH_TYPE = 32;

    /**
     * width
     */
    public static final CoefficientTypeEnumStringType WIDTH = new CoefficientTypeEnumStringType(WIDTH_TYPE, "width");

    public static final int DISCHARGECOEFFICIENT_TYPE = 33;

    /**
     * dischargecoefficient
     */
    public static final CoefficientTypeEnumStringType DISCHARGECOEFFICIENT = new CoefficientTypeEnumStringType(DISCHARGECOEFFICIENT_TYPE, "dischargecoefficient");

    public static final int CONSTANT_TYPE = 34;

    /**
     * constant
     */
    public static final CoefficientTypeEnumStringType CONSTANT = new CoefficientTypeEnumStringType(CONSTANT_TYPE, "constant");

    public static final int SSLOPECHECK_TYPE = 35;

    /**
     * sslopecheck
     */
    public static final CoefficientTypeEnumStringType SSLOPECHECK = new CoefficientTypeEnumStringType(SSLOPECHECK_TYPE, "sslopecheck");

    public static final int CSLOPECHECK_TYPE = 36;

    /**
     * cslopecheck
     */
    public static final CoefficientTypeEnumStringType CSLOPECHECK = new CoefficientTypeEnumStringType(CSLOPECHECK_TYPE, "cslopecheck");

    public static final int DECAYVALUE_TYPE = 37;

    /**
     * decayvalue
     */
    public static final CoefficientTypeEnumStringType DECAYVALUE = new CoefficientTypeEnumStringType(DECAYVALUE_TYPE, "decayvalue");

    public static final int LOWSBEFORETIMEZERO_TYPE = 38;

    /**
     * lowsbeforetimezero
     */
    public static final CoefficientTypeEnumStringType LOWSBEFORETIMEZERO = new CoefficientTypeEnumStringType(LOWSBEFORETIMEZERO_TYPE, "lowsbeforetimezero");

    public static final int LOWSAFTERTIMEZERO_TYPE = 39;

    /**
     * lowsaftertimezero
     */
    public static final CoefficientTypeEnumStringType LOWSAFTERTIMEZERO = new CoefficientTypeEnumStringType(LOWSAFTERTIMEZERO_TYPE, "lowsaftertimezero");

    /**
     * This is the only camel-case name in this class, and lookups must use "inputVariable"
     * exactly.
     */
    public static final int INPUTVARIABLE_TYPE = 40;

    /**
     * inputVariable
     */
    public static final CoefficientTypeEnumStringType INPUTVARIABLE = new CoefficientTypeEnumStringType(INPUTVARIABLE_TYPE, "inputVariable");

    /**
     * This line must stay below every constant. Static fields are initialized top to bottom, so if
     * it moved up, init would pass null values to Hashtable.put, which throws
     * NullPointerException, and class loading would fail.
     */
    private static Hashtable _memberTable = init();

    /**
     * The -1 default never survives, because the constructor always overwrites it with a code from
     * 0 to 40.
     */
    private int type = -1;

    private java.lang.String stringValue = null;


    /**
     * Only the static constants above call this constructor, so each code and string is tied to
     * exactly one instance created here.
     */
    private CoefficientTypeEnumStringType(int type, java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    } //-- types.CoefficientTypeEnumStringType(int, java.lang.String)


    /**
     * Method enumerate
     */
    public static java.util.Enumeration enumerate() {
        // The Enumeration comes from the Hashtable, so the constants come out in hash order, not
        // in declaration or code order.
        return _memberTable.elements();
    }

    /**
     * Method getType
     */
    public int getType() {
        // The returned code equals the matching *_TYPE constant. For example,
        // valueOf("width").getType() returns 32, which is WIDTH_TYPE.
        return this.type;
    } //-- int getType() 

    /**
     * Method init
     */
    private static Hashtable init() {
        // Each key is the same string that was given to that constant's constructor. This is what
        // makes valueOf(x.toString()) return x for every constant.
        Hashtable members = new Hashtable();
        members.put("a", A);
        members.put("b", B);
        members.put("c", C);
        members.put("any", ANY);
        members.put("gaplengthinsec", GAPLENGTHINSEC);
        members.put("maximumgapbetweenpeaksinseconds", MAXIMUMGAPBETWEENPEAKSINSECONDS);
        members.put("peaksbeforetimezero", PEAKSBEFORETIMEZERO);
        members.put("peaksaftertimezero", PEAKSAFTERTIMEZERO);
        members.put("totalnumberofpeaks", TOTALNUMBEROFPEAKS);
        members.put("skipjustbeforetimezero", SKIPJUSTBEFORETIMEZERO);
        members.put("skipjustaftertimezero", SKIPJUSTAFTERTIMEZERO);
        members.put("maximum", MAXIMUM);
        members.put("minimum", MINIMUM);
        members.put("Pup", PUP);
        members.put("Pdn", PDN);
        members.put("A1", A1);
        members.put("A2", A2);
        members.put("A3", A3);
        members.put("B1", B1);
        members.put("B2", B2);
        members.put("B3", B3);
        members.put("Bup", BUP);
        members.put("Bdn", BDN);
        members.put("RH1", RH1);
        members.put("RH2", RH2);
        members.put("RH3", RH3);
        members.put("sslope", SSLOPE);
        members.put("calculationtype", CALCULATIONTYPE);
        members.put("energyheadcorrection", ENERGYHEADCORRECTION);
        members.put("crumptype", CRUMPTYPE);
        members.put("ncrests", NCRESTS);
        members.put("cslope", CSLOPE);
        members.put("width", WIDTH);
        members.put("dischargecoefficient", DISCHARGECOEFFICIENT);
        members.put("constant", CONSTANT);
        members.put("sslopecheck", SSLOPECHECK);
        members.put("cslopecheck", CSLOPECHECK);
        members.put("decayvalue", DECAYVALUE);
        members.put("lowsbeforetimezero", LOWSBEFORETIMEZERO);
        members.put("lowsaftertimezero", LOWSAFTERTIMEZERO);
        members.put("inputVariable", INPUTVARIABLE);
        return members;
    } //-- java.util.Hashtable init()

    /**
     * Method toString
     */
    public String toString() {
        // The result is the lookup key itself, so it can be written out and parsed back with
        // valueOf unchanged.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     */
    public static CoefficientTypeEnumStringType valueOf(java.lang.String string) {
        Object obj = null;
        // Hashtable.get throws NullPointerException on a null key. The guard leaves obj null
        // instead, so null input falls through to the IllegalArgumentException below.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            // For unknown input "foo" the message reads 'foo' is not a valid
            // CoefficientTypeEnumStringType. For null input it reads 'null' ...
            String err = "'" + string + "' is not a valid CoefficientTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        // The cast cannot fail, because init stores only instances of this class.
        return (CoefficientTypeEnumStringType) obj;
    } //-- types.CoefficientTypeEnumStringType valueOf(java.lang.String) 
    
}
