/*
 * Holds the region and user criteria that CustomPropertiesQuery, ExternalDataQuery,
 * ExternalDataTypesQuery and ThresholdCrossingsQuery each embed as a final field; both values
 * start null.
 */
package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;

public class ZipArchiveQuery implements Serializable {

	private static final long  serialVersionUID = 6324152533524555425L;

	private String              regionId;
	private String              user;

	public String getRegionId() {
		return this.regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
