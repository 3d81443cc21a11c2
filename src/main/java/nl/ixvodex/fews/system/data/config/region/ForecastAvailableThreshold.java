/*
 * Threshold with one integer id that serves as both its up and down id, built either from a
 * deprecated Castor element or from explicit values.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.DeprecatedForecastAvailableThresholdComplexType;

public class ForecastAvailableThreshold implements Threshold {
	private String id, name;
	private int intId;

	/**
	 * Unlike the other constructor, this one does not check the id for null.
	 */
	public ForecastAvailableThreshold(DeprecatedForecastAvailableThresholdComplexType forecastAvailableThreshold) {
		if (forecastAvailableThreshold == null) throw new IllegalArgumentException("Argument 'forecastAvailableThreshold' is null.");
		id = forecastAvailableThreshold.getId();
		name = forecastAvailableThreshold.getName();
		intId = forecastAvailableThreshold.getIntId();
	}

	public ForecastAvailableThreshold(String id, String name, int intId) {
		if (id == null) throw new IllegalArgumentException("ForecastAvailableThreshold: id is null.");
		this.id = id;
		this.name = name;
		this.intId = intId;
	}

    @Override
    public String getId() {
        return id;
    }

	@Override
    public String getName() {
        if (name != null) return name;
		return id;
	}

	public int getIntId() {
        return intId;
    }

	@Override
    public int getUpIntId() {
		return intId;
	}

	@Override
    public int getDownIntId() {
		return intId;
	}
}
