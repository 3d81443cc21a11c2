/*
 * Defines thirty-four fixed constants, each pairing an int code from 0 to 33 with a case-sensitive
 * variable name, and a static hash table from those names to the constants. Static initialization
 * creates every constant in declaration order and only then fills the table, so valueOf can
 * resolve any of the names. toString returns that same name, so valueOf(x.toString()) gives x
 * back. readResolve sends each deserialized instance back through valueOf, so identity comparison
 * with the constants keeps working after serialization.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Codes follow declaration order without gaps, from TIDALLEVEL at 0 to ARBITRARYPOINTCHAINAGE at
 * 33. A new constant added at the end would take 34 and would also need its own put in init with a
 * matching name.
 */
public class OvertoppingModuleVariablesEnumStringType
implements java.io.Serializable {

	/**
	 * Field TIDALLEVEL_TYPE
	 */
	public static final int TIDALLEVEL_TYPE = 0;

	/**
	 * Field TIDALLEVEL
	 */
	public static final OvertoppingModuleVariablesEnumStringType TIDALLEVEL = new OvertoppingModuleVariablesEnumStringType(
	TIDALLEVEL_TYPE, "tidalLevel");

	/**
	 * Field TIDALRANGE_TYPE
	 */
	public static final int TIDALRANGE_TYPE = 1;

	/**
	 * Field TIDALRANGE
	 */
	public static final OvertoppingModuleVariablesEnumStringType TIDALRANGE = new OvertoppingModuleVariablesEnumStringType(
	TIDALRANGE_TYPE, "tidalRange");

	/**
	 * Field TIDALSTATE_TYPE
	 */
	public static final int TIDALSTATE_TYPE = 2;

	/**
	 * Field TIDALSTATE
	 */
	public static final OvertoppingModuleVariablesEnumStringType TIDALSTATE = new OvertoppingModuleVariablesEnumStringType(
	TIDALSTATE_TYPE, "tidalState");

	/**
	 * Field WINDSPEED_TYPE
	 */
	public static final int WINDSPEED_TYPE = 3;

	/**
	 * Field WINDSPEED
	 */
	public static final OvertoppingModuleVariablesEnumStringType WINDSPEED = new OvertoppingModuleVariablesEnumStringType(
	WINDSPEED_TYPE, "windSpeed");

	/**
	 * Field WINDDIRECTION_TYPE
	 */
	public static final int WINDDIRECTION_TYPE = 4;

	/**
	 * Field WINDDIRECTION
	 */
	public static final OvertoppingModuleVariablesEnumStringType WINDDIRECTION = new OvertoppingModuleVariablesEnumStringType(
	WINDDIRECTION_TYPE, "windDirection");

	/**
	 * Field WAVEHEIGHT_TYPE
	 */
	public static final int WAVEHEIGHT_TYPE = 5;

	/**
	 * Field WAVEHEIGHT
	 */
	public static final OvertoppingModuleVariablesEnumStringType WAVEHEIGHT = new OvertoppingModuleVariablesEnumStringType(
	WAVEHEIGHT_TYPE, "waveHeight");

	/**
	 * Field MEANWAVEPERIOD_TYPE
	 */
	public static final int MEANWAVEPERIOD_TYPE = 6;

	/**
	 * Field MEANWAVEPERIOD
	 */
	public static final OvertoppingModuleVariablesEnumStringType MEANWAVEPERIOD = new OvertoppingModuleVariablesEnumStringType(
	MEANWAVEPERIOD_TYPE, "meanWavePeriod");

	/**
	 * Field WAVEDIRECTION_TYPE
	 */
	public static final int WAVEDIRECTION_TYPE = 7;

	/**
	 * Field WAVEDIRECTION
	 */
	public static final OvertoppingModuleVariablesEnumStringType WAVEDIRECTION = new OvertoppingModuleVariablesEnumStringType(
	WAVEDIRECTION_TYPE, "waveDirection");

	/**
	 * Field WAVEWALLEFFICIENCY_TYPE
	 */
	public static final int WAVEWALLEFFICIENCY_TYPE = 8;

	/**
	 * Field WAVEWALLEFFICIENCY
	 */
	public static final OvertoppingModuleVariablesEnumStringType WAVEWALLEFFICIENCY = new OvertoppingModuleVariablesEnumStringType(
	WAVEWALLEFFICIENCY_TYPE, "wavewallefficiency");

	/**
	 * Field SECTIONID_TYPE
	 */
	public static final int SECTIONID_TYPE = 9;

	/**
	 * Field SECTIONID
	 */
	public static final OvertoppingModuleVariablesEnumStringType SECTIONID = new OvertoppingModuleVariablesEnumStringType(
	SECTIONID_TYPE, "sectionId");

	/**
	 * Field CHAINAGE_TYPE
	 */
	public static final int CHAINAGE_TYPE = 10;

	/**
	 * Field CHAINAGE
	 */
	public static final OvertoppingModuleVariablesEnumStringType CHAINAGE = new OvertoppingModuleVariablesEnumStringType(
	CHAINAGE_TYPE, "chainage");

	/**
	 * Field SLOPEROUGHNESS_TYPE
	 */
	public static final int SLOPEROUGHNESS_TYPE = 11;

	/**
	 * Field SLOPEROUGHNESS
	 */
	public static final OvertoppingModuleVariablesEnumStringType SLOPEROUGHNESS = new OvertoppingModuleVariablesEnumStringType(
	SLOPEROUGHNESS_TYPE, "slopeRoughness");

	/**
	 * Field SEAWALLSLOPE_TYPE
	 */
	public static final int SEAWALLSLOPE_TYPE = 12;

	/**
	 * Field SEAWALLSLOPE
	 */
	public static final OvertoppingModuleVariablesEnumStringType SEAWALLSLOPE = new OvertoppingModuleVariablesEnumStringType(
	SEAWALLSLOPE_TYPE, "seawallslope");

	/**
	 * Field WAVEWALLHEIGHT_TYPE
	 */
	public static final int WAVEWALLHEIGHT_TYPE = 13;

	/**
	 * Field WAVEWALLHEIGHT
	 */
	public static final OvertoppingModuleVariablesEnumStringType WAVEWALLHEIGHT = new OvertoppingModuleVariablesEnumStringType(
	WAVEWALLHEIGHT_TYPE, "wavewallheight");

	/**
	 * Field WAVEWALLHEIGHTFACTOR_TYPE
	 */
	public static final int WAVEWALLHEIGHTFACTOR_TYPE = 14;

	/**
	 * Field WAVEWALLHEIGHTFACTOR
	 */
	public static final OvertoppingModuleVariablesEnumStringType WAVEWALLHEIGHTFACTOR = new OvertoppingModuleVariablesEnumStringType(
	WAVEWALLHEIGHTFACTOR_TYPE, "wavewallheightfactor");

	/**
	 * Field TOPOFREVETMENT_TYPE
	 */
	public static final int TOPOFREVETMENT_TYPE = 15;

	/**
	 * Field TOPOFREVETMENT
	 */
	public static final OvertoppingModuleVariablesEnumStringType TOPOFREVETMENT = new OvertoppingModuleVariablesEnumStringType(
	TOPOFREVETMENT_TYPE, "topofrevetment");

	/**
	 * Field MEANRESIDUALS_TYPE
	 */
	public static final int MEANRESIDUALS_TYPE = 16;

	/**
	 * Field MEANRESIDUALS
	 */
	public static final OvertoppingModuleVariablesEnumStringType MEANRESIDUALS = new OvertoppingModuleVariablesEnumStringType(
	MEANRESIDUALS_TYPE, "meanresiduals");

	/**
	 * Field NETOVERTOPPINGRATE_TYPE
	 */
	public static final int NETOVERTOPPINGRATE_TYPE = 17;

	/**
	 * Field NETOVERTOPPINGRATE
	 */
	public static final OvertoppingModuleVariablesEnumStringType NETOVERTOPPINGRATE = new OvertoppingModuleVariablesEnumStringType(
	NETOVERTOPPINGRATE_TYPE, "netovertoppingrate");

	/**
	 * Field OVERTOPPINGRATE_TYPE
	 */
	public static final int OVERTOPPINGRATE_TYPE = 18;

	/**
	 * Field OVERTOPPINGRATE
	 */
	public static final OvertoppingModuleVariablesEnumStringType OVERTOPPINGRATE = new OvertoppingModuleVariablesEnumStringType(
	OVERTOPPINGRATE_TYPE, "overtoppingrate");

	/**
	 * Field BERMLEVEL_TYPE
	 */
	public static final int BERMLEVEL_TYPE = 19;

	/**
	 * Field BERMLEVEL
	 */
	public static final OvertoppingModuleVariablesEnumStringType BERMLEVEL = new OvertoppingModuleVariablesEnumStringType(
	BERMLEVEL_TYPE, "bermlevel");

	/**
	 * Field BERMWIDTH_TYPE
	 */
	public static final int BERMWIDTH_TYPE = 20;

	/**
	 * Field BERMWIDTH
	 */
	public static final OvertoppingModuleVariablesEnumStringType BERMWIDTH = new OvertoppingModuleVariablesEnumStringType(
	BERMWIDTH_TYPE, "bermwidth");

	/**
	 * Field RELATIVEBERMLEVEL_TYPE
	 */
	public static final int RELATIVEBERMLEVEL_TYPE = 21;

	/**
	 * Field RELATIVEBERMLEVEL
	 */
	public static final OvertoppingModuleVariablesEnumStringType RELATIVEBERMLEVEL = new OvertoppingModuleVariablesEnumStringType(
	RELATIVEBERMLEVEL_TYPE, "relativebermlevel");

	/**
	 * Field COEFFICIENTA_TYPE
	 */
	public static final int COEFFICIENTA_TYPE = 22;

	/**
	 * Field COEFFICIENTA
	 */
	public static final OvertoppingModuleVariablesEnumStringType COEFFICIENTA = new OvertoppingModuleVariablesEnumStringType(
	COEFFICIENTA_TYPE, "coefficientA");

	/**
	 * Field COEFFICIENTB_TYPE
	 */
	public static final int COEFFICIENTB_TYPE = 23;

	/**
	 * Field COEFFICIENTB
	 */
	public static final OvertoppingModuleVariablesEnumStringType COEFFICIENTB = new OvertoppingModuleVariablesEnumStringType(
	COEFFICIENTB_TYPE, "coefficientB");

	/**
	 * Field BERMCOEFFICIENTA_TYPE
	 */
	public static final int BERMCOEFFICIENTA_TYPE = 24;

	/**
	 * Field BERMCOEFFICIENTA
	 */
	public static final OvertoppingModuleVariablesEnumStringType BERMCOEFFICIENTA = new OvertoppingModuleVariablesEnumStringType(
	BERMCOEFFICIENTA_TYPE, "bermcoefficientA");

	/**
	 * Field BERMCOEFFICIENTB_TYPE
	 */
	public static final int BERMCOEFFICIENTB_TYPE = 25;

	/**
	 * Field BERMCOEFFICIENTB
	 */
	public static final OvertoppingModuleVariablesEnumStringType BERMCOEFFICIENTB = new OvertoppingModuleVariablesEnumStringType(
	BERMCOEFFICIENTB_TYPE, "bermcoefficientB");

	/**
	 * Field COEFFICIENTC_TYPE
	 */
	public static final int COEFFICIENTC_TYPE = 26;

	/**
	 * Field COEFFICIENTC
	 */
	public static final OvertoppingModuleVariablesEnumStringType COEFFICIENTC = new OvertoppingModuleVariablesEnumStringType(
	COEFFICIENTC_TYPE, "coefficientC");

	/**
	 * Field COEFFICIENTCF_TYPE
	 */
	public static final int COEFFICIENTCF_TYPE = 27;

	/**
	 * Field COEFFICIENTCF
	 */
	public static final OvertoppingModuleVariablesEnumStringType COEFFICIENTCF = new OvertoppingModuleVariablesEnumStringType(
	COEFFICIENTCF_TYPE, "coefficientCF");

	/**
	 * Field EFFECTIVESLOPE_TYPE
	 */
	public static final int EFFECTIVESLOPE_TYPE = 28;

	/**
	 * Field EFFECTIVESLOPE
	 */
	public static final OvertoppingModuleVariablesEnumStringType EFFECTIVESLOPE = new OvertoppingModuleVariablesEnumStringType(
	EFFECTIVESLOPE_TYPE, "effectiveSlope");

	/**
	 * Field TOPOFWAVEWALLELEVATION_TYPE
	 */
	public static final int TOPOFWAVEWALLELEVATION_TYPE = 29;

	/**
	 * Field TOPOFWAVEWALLELEVATION
	 */
	public static final OvertoppingModuleVariablesEnumStringType TOPOFWAVEWALLELEVATION = new OvertoppingModuleVariablesEnumStringType(
	TOPOFWAVEWALLELEVATION_TYPE, "topofwavewallelevation");

	/**
	 * Field INTERPOLATIONTYPETIDALLEVEL_TYPE
	 */
	public static final int INTERPOLATIONTYPETIDALLEVEL_TYPE = 30;

	/**
	 * Field INTERPOLATIONTYPETIDALLEVEL
	 */
	public static final OvertoppingModuleVariablesEnumStringType INTERPOLATIONTYPETIDALLEVEL = new OvertoppingModuleVariablesEnumStringType(
	INTERPOLATIONTYPETIDALLEVEL_TYPE, "interpolationTypeTidalLevel");

	/**
	 * Field INTERPOLATIONTYPEWAVEHEIGHT_TYPE
	 */
	public static final int INTERPOLATIONTYPEWAVEHEIGHT_TYPE = 31;

	/**
	 * Field INTERPOLATIONTYPEWAVEHEIGHT
	 */
	public static final OvertoppingModuleVariablesEnumStringType INTERPOLATIONTYPEWAVEHEIGHT = new OvertoppingModuleVariablesEnumStringType(
	INTERPOLATIONTYPEWAVEHEIGHT_TYPE, "interpolationTypeWaveHeight");

	/**
	 * Field INTERPOLATIONTYPEMEANWAVEPERIOD_TYPE
	 */
	public static final int INTERPOLATIONTYPEMEANWAVEPERIOD_TYPE = 32;

	/**
	 * Field INTERPOLATIONTYPEMEANWAVEPERIOD
	 */
	public static final OvertoppingModuleVariablesEnumStringType INTERPOLATIONTYPEMEANWAVEPERIOD = new OvertoppingModuleVariablesEnumStringType(
	INTERPOLATIONTYPEMEANWAVEPERIOD_TYPE, "interpolationTypeMeanWavePeriod");

	/**
	 * Field ARBITRARYPOINTCHAINAGE_TYPE
	 */
	public static final int ARBITRARYPOINTCHAINAGE_TYPE = 33;

	/**
	 * Field ARBITRARYPOINTCHAINAGE
	 */
	public static final OvertoppingModuleVariablesEnumStringType ARBITRARYPOINTCHAINAGE = new OvertoppingModuleVariablesEnumStringType(
	ARBITRARYPOINTCHAINAGE_TYPE, "arbitrarypointChainage");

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
	private String stringValue = null;


	//----------------/
	//- Constructors -/
	//----------------/

	private OvertoppingModuleVariablesEnumStringType(int type, String value) {
		// Private, so construction makes no instances beyond the thirty-four constants;
		// deserialization can make more, and readResolve folds those back.
		super();
		this.type = type;
		// stringValue serves as both the table key and the toString result. It must match the key
		// in init exactly for valueOf(toString()) to round trip and for readResolve to succeed.
		this.stringValue = value;
	} //-- nl.ixvodex.fews.castor.types.OvertoppingModuleVariablesEnumStringType(int, String)


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method enumerate
	 */
	public static java.util.Enumeration enumerate() {
		// Returns the table values in an order that comes from the Hashtable's hashing, not from
		// the codes, so callers that need code order have to sort by getType.
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate() 

	/**
	 * Method getType
	 */
	public int getType() {
		// The code is fixed at construction and runs from 0 to 33 for the shown constants; the -1
		// field default is never seen on a constructed instance.
		return this.type;
	} //-- int getType() 

	/**
	 * Method init
	 */
	private static java.util.Hashtable init() {
		// Called once, from the _memberTable initializer, which is declared after every constant.
		// Moving that declaration above them would hand null values to put, which Hashtable
		// rejects with NullPointerException, failing class initialization.
		Hashtable members = new Hashtable();
		// The first three keys share a tidal prefix but are separate exact keys; there is no
		// prefix or partial matching, so "tidal" alone finds nothing.
		members.put("tidalLevel", TIDALLEVEL);
		members.put("tidalRange", TIDALRANGE);
		members.put("tidalState", TIDALSTATE);
		// "windSpeed" and "windDirection" use camel case, so "windspeed" misses, while
		// valueOf("windSpeed") returns WINDSPEED with type 3.
		members.put("windSpeed", WINDSPEED);
		members.put("windDirection", WINDDIRECTION);
		members.put("waveHeight", WAVEHEIGHT);
		members.put("meanWavePeriod", MEANWAVEPERIOD);
		members.put("waveDirection", WAVEDIRECTION);
		// From here several keys are all lower case, such as "wavewallefficiency" and
		// "seawallslope", while neighbours such as "sectionId" and "slopeRoughness" are camel
		// case; each must be written exactly as stored.
		members.put("wavewallefficiency", WAVEWALLEFFICIENCY);
		members.put("sectionId", SECTIONID);
		members.put("chainage", CHAINAGE);
		members.put("slopeRoughness", SLOPEROUGHNESS);
		members.put("seawallslope", SEAWALLSLOPE);
		// "wavewallheight" and "wavewallheightfactor" are distinct keys. Since Hashtable matches
		// whole strings, the shorter never shadows the longer, so valueOf("wavewallheightfactor")
		// gives type 14, not 13.
		members.put("wavewallheight", WAVEWALLHEIGHT);
		members.put("wavewallheightfactor", WAVEWALLHEIGHTFACTOR);
		members.put("topofrevetment", TOPOFREVETMENT);
		// "netovertoppingrate" (17) and "overtoppingrate" (18) likewise stay apart, even though
		// one name contains the other.
		members.put("meanresiduals", MEANRESIDUALS);
		members.put("netovertoppingrate", NETOVERTOPPINGRATE);
		members.put("overtoppingrate", OVERTOPPINGRATE);
		// The three berm-prefixed entries map to codes 19, 20 and 21 in the order they are put,
		// though insertion order has no effect on lookup or on enumerate.
		members.put("bermlevel", BERMLEVEL);
		members.put("bermwidth", BERMWIDTH);
		members.put("relativebermlevel", RELATIVEBERMLEVEL);
		// Coefficient keys end in an upper-case letter: "coefficientA" resolves to type 22, but
		// "coefficienta" throws.
		members.put("coefficientA", COEFFICIENTA);
		members.put("coefficientB", COEFFICIENTB);
		// "bermcoefficientA" starts lower case and ends upper case, and valueOf accepts it only
		// verbatim; it resolves to type 24.
		members.put("bermcoefficientA", BERMCOEFFICIENTA);
		members.put("bermcoefficientB", BERMCOEFFICIENTB);
		members.put("coefficientC", COEFFICIENTC);
		// "coefficientCF" (27) and "coefficientC" (26) are separate keys, so the longer name is
		// never matched by the shorter.
		members.put("coefficientCF", COEFFICIENTCF);
		members.put("effectiveSlope", EFFECTIVESLOPE);
		members.put("topofwavewallelevation", TOPOFWAVEWALLELEVATION);
		// The three interpolation keys use camel case throughout and resolve to codes 30, 31 and
		// 32.
		members.put("interpolationTypeTidalLevel", INTERPOLATIONTYPETIDALLEVEL);
		members.put("interpolationTypeWaveHeight", INTERPOLATIONTYPEWAVEHEIGHT);
		members.put("interpolationTypeMeanWavePeriod", INTERPOLATIONTYPEMEANWAVEPERIOD);
		// The last put covers code 33, and with it the table holds thirty-four entries, one per
		// constant, since no key repeats. A repeated key would make the later put replace the
		// earlier constant, leaving that one unreachable through valueOf.
		members.put("arbitrarypointChainage", ARBITRARYPOINTCHAINAGE);
		return members;
	} //-- java.util.Hashtable init() 

	/**
	 * Method toString
	 */
	public java.lang.String toString() {
		// Returns the same string the constant was registered under, so passing it back to valueOf
		// returns this constant.
		return this.stringValue;
	} //-- java.lang.String toString() 

	/**
	 * Method valueOf
	 */
	public static nl.ixvodex.fews.castor.types.OvertoppingModuleVariablesEnumStringType valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// Skips the table for null, leaving obj null so that null takes the same error branch as
		// an unknown name.
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			// The message quotes the rejected input, for example 'WaveHeight' is not a valid
			// OvertoppingModuleVariablesEnumStringType, and shows 'null' for a null argument.
			String err = "'" + string + "' is not a valid OvertoppingModuleVariablesEnumStringType";
			throw new IllegalArgumentException(err);
		}
		// The cast cannot fail, because init stores only instances of this class.
		return (OvertoppingModuleVariablesEnumStringType) obj;
	} //-- nl.ixvodex.fews.castor.types.OvertoppingModuleVariablesEnumStringType valueOf(java.lang.String) 

	/**
	 * Method readResolve
	 */
	private java.lang.Object readResolve() {
		// Java serialization calls this after an instance is read from a stream. Looking up its
		// stringValue returns the matching shared constant, so the duplicate object is dropped and
		// == against constants such as WAVEHEIGHT still holds. If the stream carried a name not in
		// the table, the IllegalArgumentException from valueOf propagates out of the read.
		return valueOf(this.stringValue);
	} //-- java.lang.Object readResolve() 
}
