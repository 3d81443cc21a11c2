/*
 * Defines a closed set of 34 named constants in the pre-enum type-safe pattern, each pairing an
 * int code from 0 to 33 with the exact string that identifies it. Class initialisation first
 * builds every constant, then init() copies them into a shared Hashtable keyed by string, so the
 * static constant fields must stay above _memberTable. valueOf() maps a string back to its single
 * shared instance through that table, toString() gives the string back and getType() gives the int
 * code, so valueOf(c.toString()) returns c for every constant listed in init().
 */
package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class OvertoppingModuleVariablesEnumStringType implements Serializable {
    /**
     * Each member comes as a pair: a compile-time int constant usable as a switch case label on
     * getType(), and the instance that carries that code with its string. The codes here run
     * consecutively from 0, and the string is the only key valueOf() accepts.
     */
    public static final int TIDALLEVEL_TYPE = 0;
    public static final OvertoppingModuleVariablesEnumStringType TIDALLEVEL = new OvertoppingModuleVariablesEnumStringType(TIDALLEVEL_TYPE, "tidalLevel");

    public static final int TIDALRANGE_TYPE = 1;
    public static final OvertoppingModuleVariablesEnumStringType TIDALRANGE = new OvertoppingModuleVariablesEnumStringType(TIDALRANGE_TYPE, "tidalRange");

    public static final int TIDALSTATE_TYPE = 2;
    public static final OvertoppingModuleVariablesEnumStringType TIDALSTATE = new OvertoppingModuleVariablesEnumStringType(TIDALSTATE_TYPE, "tidalState");

    public static final int WINDSPEED_TYPE = 3;
    public static final OvertoppingModuleVariablesEnumStringType WINDSPEED = new OvertoppingModuleVariablesEnumStringType(WINDSPEED_TYPE, "windSpeed");

    public static final int WINDDIRECTION_TYPE = 4;
    public static final OvertoppingModuleVariablesEnumStringType WINDDIRECTION = new OvertoppingModuleVariablesEnumStringType(WINDDIRECTION_TYPE, "windDirection");

    public static final int WAVEHEIGHT_TYPE = 5;
    public static final OvertoppingModuleVariablesEnumStringType WAVEHEIGHT = new OvertoppingModuleVariablesEnumStringType(WAVEHEIGHT_TYPE, "waveHeight");

    public static final int MEANWAVEPERIOD_TYPE = 6;
    public static final OvertoppingModuleVariablesEnumStringType MEANWAVEPERIOD = new OvertoppingModuleVariablesEnumStringType(MEANWAVEPERIOD_TYPE, "meanWavePeriod");

    public static final int WAVEDIRECTION_TYPE = 7;
    public static final OvertoppingModuleVariablesEnumStringType WAVEDIRECTION = new OvertoppingModuleVariablesEnumStringType(WAVEDIRECTION_TYPE, "waveDirection");

    public static final int WAVEWALLEFFICIENCY_TYPE = 8;
    /**
     * String keys mix camel case and all-lowercase forms, and lookups match case exactly:
     * valueOf("wavewallefficiency") returns this constant, while valueOf("waveWallEfficiency")
     * throws IllegalArgumentException.
     */
    public static final OvertoppingModuleVariablesEnumStringType WAVEWALLEFFICIENCY = new OvertoppingModuleVariablesEnumStringType(WAVEWALLEFFICIENCY_TYPE, "wavewallefficiency");

    public static final int SECTIONID_TYPE = 9;
    public static final OvertoppingModuleVariablesEnumStringType SECTIONID = new OvertoppingModuleVariablesEnumStringType(SECTIONID_TYPE, "sectionId");

    public static final int CHAINAGE_TYPE = 10;
    public static final OvertoppingModuleVariablesEnumStringType CHAINAGE = new OvertoppingModuleVariablesEnumStringType(CHAINAGE_TYPE, "chainage");

    public static final int SLOPEROUGHNESS_TYPE = 11;
    public static final OvertoppingModuleVariablesEnumStringType SLOPEROUGHNESS = new OvertoppingModuleVariablesEnumStringType(SLOPEROUGHNESS_TYPE, "slopeRoughness");

    public static final int SEAWALLSLOPE_TYPE = 12;
    public static final OvertoppingModuleVariablesEnumStringType SEAWALLSLOPE = new OvertoppingModuleVariablesEnumStringType(SEAWALLSLOPE_TYPE, "seawallslope");

    public static final int WAVEWALLHEIGHT_TYPE = 13;
    public static final OvertoppingModuleVariablesEnumStringType WAVEWALLHEIGHT = new OvertoppingModuleVariablesEnumStringType(WAVEWALLHEIGHT_TYPE, "wavewallheight");

    public static final int WAVEWALLHEIGHTFACTOR_TYPE = 14;
    public static final OvertoppingModuleVariablesEnumStringType WAVEWALLHEIGHTFACTOR = new OvertoppingModuleVariablesEnumStringType(WAVEWALLHEIGHTFACTOR_TYPE, "wavewallheightfactor");

    public static final int TOPOFREVETMENT_TYPE = 15;
    public static final OvertoppingModuleVariablesEnumStringType TOPOFREVETMENT = new OvertoppingModuleVariablesEnumStringType(TOPOFREVETMENT_TYPE, "topofrevetment");

    public static final int MEANRESIDUALS_TYPE = 16;
    public static final OvertoppingModuleVariablesEnumStringType MEANRESIDUALS = new OvertoppingModuleVariablesEnumStringType(MEANRESIDUALS_TYPE, "meanresiduals");

    public static final int NETOVERTOPPINGRATE_TYPE = 17;
    public static final OvertoppingModuleVariablesEnumStringType NETOVERTOPPINGRATE = new OvertoppingModuleVariablesEnumStringType(NETOVERTOPPINGRATE_TYPE, "netovertoppingrate");

    public static final int OVERTOPPINGRATE_TYPE = 18;
    public static final OvertoppingModuleVariablesEnumStringType OVERTOPPINGRATE = new OvertoppingModuleVariablesEnumStringType(OVERTOPPINGRATE_TYPE, "overtoppingrate");

    public static final int BERMLEVEL_TYPE = 19;
    public static final OvertoppingModuleVariablesEnumStringType BERMLEVEL = new OvertoppingModuleVariablesEnumStringType(BERMLEVEL_TYPE, "bermlevel");

    public static final int BERMWIDTH_TYPE = 20;
    public static final OvertoppingModuleVariablesEnumStringType BERMWIDTH = new OvertoppingModuleVariablesEnumStringType(BERMWIDTH_TYPE, "bermwidth");

    public static final int RELATIVEBERMLEVEL_TYPE = 21;
    public static final OvertoppingModuleVariablesEnumStringType RELATIVEBERMLEVEL = new OvertoppingModuleVariablesEnumStringType(RELATIVEBERMLEVEL_TYPE, "relativebermlevel");

    public static final int COEFFICIENTA_TYPE = 22;
    public static final OvertoppingModuleVariablesEnumStringType COEFFICIENTA = new OvertoppingModuleVariablesEnumStringType(COEFFICIENTA_TYPE, "coefficientA");

    public static final int COEFFICIENTB_TYPE = 23;
    public static final OvertoppingModuleVariablesEnumStringType COEFFICIENTB = new OvertoppingModuleVariablesEnumStringType(COEFFICIENTB_TYPE, "coefficientB");

    public static final int BERMCOEFFICIENTA_TYPE = 24;
    public static final OvertoppingModuleVariablesEnumStringType BERMCOEFFICIENTA = new OvertoppingModuleVariablesEnumStringType(BERMCOEFFICIENTA_TYPE, "bermcoefficientA");

    public static final int BERMCOEFFICIENTB_TYPE = 25;
    public static final OvertoppingModuleVariablesEnumStringType BERMCOEFFICIENTB = new OvertoppingModuleVariablesEnumStringType(BERMCOEFFICIENTB_TYPE, "bermcoefficientB");

    public static final int COEFFICIENTC_TYPE = 26;
    public static final OvertoppingModuleVariablesEnumStringType COEFFICIENTC = new OvertoppingModuleVariablesEnumStringType(COEFFICIENTC_TYPE, "coefficientC");

    public static final int COEFFICIENTCF_TYPE = 27;
    public static final OvertoppingModuleVariablesEnumStringType COEFFICIENTCF = new OvertoppingModuleVariablesEnumStringType(COEFFICIENTCF_TYPE, "coefficientCF");

    public static final int EFFECTIVESLOPE_TYPE = 28;
    public static final OvertoppingModuleVariablesEnumStringType EFFECTIVESLOPE = new OvertoppingModuleVariablesEnumStringType(EFFECTIVESLOPE_TYPE, "effectiveSlope");

    public static final int TOPOFWAVEWALLELEVATION_TYPE = 29;
    public static final OvertoppingModuleVariablesEnumStringType TOPOFWAVEWALLELEVATION = new OvertoppingModuleVariablesEnumStringType(TOPOFWAVEWALLELEVATION_TYPE, "topofwavewallelevation");


    /**
     * Codes 30 to 32 continue the same numbering; these longer initialisers are only split over
     * two lines.
     */
    public static final int INTERPOLATIONTYPETIDALLEVEL_TYPE = 30;
    public static final OvertoppingModuleVariablesEnumStringType INTERPOLATIONTYPETIDALLEVEL = new OvertoppingModuleVariablesEnumStringType(
            INTERPOLATIONTYPETIDALLEVEL_TYPE, "interpolationTypeTidalLevel");
    public static final int INTERPOLATIONTYPEWAVEHEIGHT_TYPE = 31;
    public static final OvertoppingModuleVariablesEnumStringType INTERPOLATIONTYPEWAVEHEIGHT = new OvertoppingModuleVariablesEnumStringType(
            INTERPOLATIONTYPEWAVEHEIGHT_TYPE, "interpolationTypeWaveHeight");
    public static final int INTERPOLATIONTYPEMEANWAVEPERIOD_TYPE = 32;
    public static final OvertoppingModuleVariablesEnumStringType INTERPOLATIONTYPEMEANWAVEPERIOD = new OvertoppingModuleVariablesEnumStringType(
            INTERPOLATIONTYPEMEANWAVEPERIOD_TYPE, "interpolationTypeMeanWavePeriod");


    /**
     * Highest code in use; a new member would take 34, and its string must also be added to
     * init(), otherwise valueOf() rejects that string and enumerate() never returns the member.
     */
    public static final int ARBITRARYPOINTCHAINAGE_TYPE = 33;
    public static final OvertoppingModuleVariablesEnumStringType ARBITRARYPOINTCHAINAGE = new OvertoppingModuleVariablesEnumStringType(ARBITRARYPOINTCHAINAGE_TYPE, "arbitrarypointChainage");



    /**
     * Must be declared after every constant: static initialisers run top to bottom, so if this
     * line came first init() would read null fields, and Hashtable.put throws NullPointerException
     * on a null value, failing class initialisation.
     */
    private static Hashtable _memberTable = init();

    /**
     * Both fields are set once by the constructor and never changed afterwards, so the -1 and null
     * defaults are never visible on any constant.
     */
    private int type = -1;
    private String stringValue = null;

    /**
     * Private, so outside code cannot create further members; making the new instance findable by
     * string is left to init(), not done here.
     */
    private OvertoppingModuleVariablesEnumStringType(int type, String value) {
        this.type = type;
        this.stringValue = value;
    }

    /**
     * Returns a new Enumeration over the table's values on each call; Hashtable enumerates in
     * hash-bucket order, so callers should not expect the members in code or declaration order.
     */
    public static Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Returns the int code given at construction, e.g. 5 for WAVEHEIGHT, which callers can compare
     * against the *_TYPE constants.
     */
    public int getType() {
        return this.type;
    }

    /**
     * Builds the lookup table from string key to member; called only once, from the _memberTable
     * initialiser, after all constants exist.
     */
    private static Hashtable init() {
        Hashtable members = new Hashtable();
        // Each key must equal the string passed to that member's constructor, or toString() and
        // valueOf() would stop round-tripping; a repeated key would silently replace the earlier
        // member, since Hashtable.put overwrites.
        members.put("tidalLevel", TIDALLEVEL);
        members.put("tidalRange", TIDALRANGE);
        members.put("tidalState", TIDALSTATE);
        members.put("windSpeed", WINDSPEED);
        members.put("windDirection", WINDDIRECTION);
        members.put("waveHeight", WAVEHEIGHT);
        members.put("meanWavePeriod", MEANWAVEPERIOD);
        members.put("waveDirection", WAVEDIRECTION);
        members.put("wavewallefficiency", WAVEWALLEFFICIENCY);
        members.put("sectionId", SECTIONID);
        members.put("chainage", CHAINAGE);
        members.put("slopeRoughness", SLOPEROUGHNESS);
        members.put("seawallslope", SEAWALLSLOPE);
        members.put("wavewallheight", WAVEWALLHEIGHT);
        members.put("wavewallheightfactor", WAVEWALLHEIGHTFACTOR);
        members.put("topofrevetment", TOPOFREVETMENT);
        members.put("meanresiduals", MEANRESIDUALS);
        members.put("netovertoppingrate", NETOVERTOPPINGRATE);
        members.put("overtoppingrate", OVERTOPPINGRATE);
        members.put("bermlevel", BERMLEVEL);
        members.put("bermwidth", BERMWIDTH);
        members.put("relativebermlevel", RELATIVEBERMLEVEL);
        members.put("coefficientA", COEFFICIENTA);
        members.put("coefficientB", COEFFICIENTB);
        members.put("bermcoefficientA", BERMCOEFFICIENTA);
        members.put("bermcoefficientB", BERMCOEFFICIENTB);
        members.put("coefficientC", COEFFICIENTC);
        members.put("coefficientCF", COEFFICIENTCF);
        members.put("effectiveSlope", EFFECTIVESLOPE);
        members.put("topofwavewallelevation", TOPOFWAVEWALLELEVATION);
        members.put("interpolationTypeTidalLevel", INTERPOLATIONTYPETIDALLEVEL);
        members.put("interpolationTypeWaveHeight", INTERPOLATIONTYPEWAVEHEIGHT);
        members.put("interpolationTypeMeanWavePeriod", INTERPOLATIONTYPEMEANWAVEPERIOD);
        members.put("arbitrarypointChainage",ARBITRARYPOINTCHAINAGE);
        // The table itself stays private and only its values leave the class, through an
        // Enumeration that has no remove, so the mapping cannot change after class initialisation.
        return members;
    }

    @Override
    public String toString() {
        // Returns the registered string, e.g. "meanWavePeriod" for MEANWAVEPERIOD, which is also
        // the key valueOf() accepts.
        return this.stringValue;
    }

    /**
     * Resolves a string to its shared member, so results can be compared with == against the
     * constants; it never returns null and never creates an instance.
     */
    public static OvertoppingModuleVariablesEnumStringType valueOf(String string) {
        Object obj = null;

        // The null check is needed because Hashtable.get throws NullPointerException on a null
        // key; with it, a null input falls through to the IllegalArgumentException below instead.
        if (string != null) {
            obj = _memberTable.get(string);
        }

        // Reached for null input and for any string not registered in init(), including case
        // variants of valid keys, e.g. "TidalLevel".
        if (obj == null) {
            // For null input the message reads 'null' is not a valid
            // OvertoppingModuleVariablesEnumStringType, because string concatenation renders null
            // as the word null.
            String err = "'" + string + "' is not a valid " + "OvertoppingModuleVariablesEnumStringType";
            throw new IllegalArgumentException(err);
        }

        // The cast cannot fail because init() stores only instances of this class.
        return (OvertoppingModuleVariablesEnumStringType)obj;
    }

}
