/*
 * Holds four directory names as plain String fields with getters and setters. Nothing here joins
 * the names into paths or checks that they exist. Each field is null until its setter is called.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Directories of the HBV model: its root and, below it, the district, key and state directories.
 */
public class HbvModelDirectoriesCompexType implements Serializable {

	/**
	 * Kept as given; no separator or trailing slash is added.
	 */
	private String _rootDir;

	private String _districtDir;

	private String _keyDir;

	private String _stateDir;

	public HbvModelDirectoriesCompexType() {
		super();
	}

	public String getRootDir() {
		return this._rootDir;
	}

	public void setRootDir(final String rootDir) {
		this._rootDir = rootDir;
	}

	public String getDistrictDir() {
		return this._districtDir;
	}

	public void setDistrictDir(final String districtDir) {
		this._districtDir = districtDir;
	}

	public String getKeyDir() {
		return this._keyDir;
	}

	public void setKeyDir(final String keyDir) {
		this._keyDir = keyDir;
	}

	public String getStateDir() {
		return this._stateDir;
	}

	public void setStateDir(final String stateDir) {
		this._stateDir = stateDir;
	}

}
