package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Directories of the HBV adapter: the adapter directory under the root and the model directories.
 */
public class HbvFolderNamesComplexType implements Serializable {

	private String _adapterDir;

	private HbvModelDirectoriesCompexType _modelDirectories;

	public HbvFolderNamesComplexType() {
		super();
	}

	public String getAdapterDir() {
		return this._adapterDir;
	}

	public void setAdapterDir(final String adapterDir) {
		this._adapterDir = adapterDir;
	}

	public HbvModelDirectoriesCompexType getModelDirectories() {
		return this._modelDirectories;
	}

	public void setModelDirectories(final HbvModelDirectoriesCompexType modelDirectories) {
		this._modelDirectories = modelDirectories;
	}

}
