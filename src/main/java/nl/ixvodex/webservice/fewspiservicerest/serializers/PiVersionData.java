package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Date;

/**
 * The version of the web services as the REST service's version request returns it: the
 * implementation version, build type, build number and build time of the manifest.
 */
public class PiVersionData {
	private final String version;
	private final String buildType;
	private final int buildNumber;
	private final Date buildTime;

	public PiVersionData(String version, String buildType, int buildNumber, Date buildTime) {
		this.version = version;
		this.buildType = buildType;
		this.buildNumber = buildNumber;
		this.buildTime = buildTime;
	}

	public String getVersion() {
		return version;
	}

	public String getBuildType() {
		return buildType;
	}

	public int getBuildNumber() {
		return buildNumber;
	}

	public Date getBuildTime() {
		return buildTime;
	}
}
