/*
 * Holds one slide's gate parameters in final fields: lift height, rise/fall speed, time in middle
 * position and middle-position lift height. createFromPiModelParameterGroup reads three double
 * parameters from a model parameter group, keyed by parameter name and group id. It falls back to
 * defaults when a parameter is missing, is not a double or is not positive. The time in middle
 * position and the middle-position lift height always take their defaults there. getUpDownTimeSpan
 * derives the travel time from the lift height and the speed.
 */
package nl.ixvodex.fews.gui.plugin.slide;

import nl.ixvodex.fews.pi.modelparameters.PiModelParameter;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.util.CompoundKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SlideProperties {
	private static final Logger log = LogManager.getLogger();
	private static final float daalStijgSnelheid_default = 0.5F;
	private static final float hefhoogte_initial = 0.0f;
	private static final float hefhoogte_default = 1.0f;
	/**
	 * Five hours in milliseconds: 5 × 3600 × 1000 = 18,000,000.
	 */
	private static final long tijdInMiddenstand_default = 5 * 60L * 60L * 1000L;
	/**
	 * The factory always passes this NaN; only a direct constructor call can set another value.
	 */
	private static final float middenstandHefhoogte_default = Float.NaN;
	/**
	 * Initial 0, speed 0.5, lift height 1.0 and five hours in the middle position, which gives an
	 * up/down span of 2000 ms.
	 */
	public static final SlideProperties DEFAULT = new SlideProperties("default", 0.0f, daalStijgSnelheid_default, hefhoogte_default, tijdInMiddenstand_default , middenstandHefhoogte_default);
	private final float hefhoogteInitial;
	private final float hefhoogteMax;
	private final String id;
	private final float hefhoogte;                // lift height
	private final float middenstandHefhoogte;		// lift height for middle position
	private final float daalStijgSnelheid;
	private final long tijdInMiddenstand;

	public SlideProperties(String id, float initialSliding, float daalStijgSnelheid, float hefhoogte, long tijdInMiddenstand, float middenstandHefhoogte) {
		this.id = id;
		this.daalStijgSnelheid = daalStijgSnelheid;
		this.hefhoogte = hefhoogte;
		this.tijdInMiddenstand = tijdInMiddenstand;
		this.middenstandHefhoogte = middenstandHefhoogte;
		// Fixed at 9999 whatever the arguments are.
		hefhoogteMax = 9999f;
		// NaN and +0.0 both become 0.0. Float.compare tells -0.0 apart from 0.0, so -0.0 is kept
		// as given.
		if (Float.isNaN(initialSliding) || Float.compare (0.0f, initialSliding) == 0) {
			hefhoogteInitial = 0.0f;		
		} else {
			hefhoogteInitial = initialSliding;
		}
	}

	public static SlideProperties createFromPiModelParameterGroup(PiModelParameterGroup group) {
		float daalStijgSnelheid = findFloatParameter(group, "STIJG_DAAL_SNELHEID", daalStijgSnelheid_default);
		// The fallback is 0, and findFloatParameter replaces non-positive values with that
		// fallback, so a missing or non-positive value gives an initial value of 0.
		float defaultHefhoogte = findFloatParameter(group, "DEFAULT_HEFHOOGTE", hefhoogte_initial);		
		float hefhoogte = findFloatParameter(group, "HEFHOOGTE", hefhoogte_default);				
		return new SlideProperties(group.getId(), defaultHefhoogte, daalStijgSnelheid, hefhoogte, tijdInMiddenstand_default, middenstandHefhoogte_default);
	}

	public float getMaxOpenedValue() {
		return hefhoogteMax;
	}
	
	public float getDefaultOpenCloseValue() {
		return hefhoogteInitial;
	}

	public String getId() {
		return id;
	}

	public float getDaalStijgSnelheid() {
		return daalStijgSnelheid;
	}

	public float getHefhoogte() {
		return hefhoogte;
	}
	
	public long getTijdInMiddenstand() {
		return tijdInMiddenstand;
	}

	public float getMiddenstandHefthoogte () {
		return middenstandHefhoogte;
	}
	
	public long getUpDownTimeSpan() {
		// The quotient is cut to whole seconds before multiplying. Example: 1.0 / 0.5 = 2 gives
		// 2000 ms, and 1.0 / 0.3 ≈ 3.33 gives 3000 ms.
		return ((long)(this.hefhoogte / this.daalStijgSnelheid)) * 1000L;
	}

	private static float findFloatParameter(PiModelParameterGroup group, String name, float defaultValue) {
		// The lookup is case-insensitive on a key made of the parameter name and the group id.
		PiModelParameter parameter = group.getParameters().getIgnoreCase(new CompoundKey(name, group.getId()));
		if (parameter == null || parameter.getValueType() != PiModelParameter.Type.DOUBLE) {
			return defaultValue;
		}
		double dblValue = parameter.getDblValue();
		// Zero and negative values are treated like a missing parameter.
		if (dblValue <= 0) {
			return defaultValue;
		}
		return (float)dblValue;
	}
}
