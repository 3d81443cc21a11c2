/*
 * Creates a directory when run, resolved from the configured name by the adapter's resolveRootFile
 * and made to exist by its ensureDirExists. The same name decides whether the adapter runs the
 * activity once per ensemble member.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;

import nl.ixvodex.fews.castor.MakeDirActivityComplexType;

public class MakeDirActivity extends GeneralAdapterActivity {
	private String dirName;

	public MakeDirActivity(final MakeDirActivityComplexType activityConfig,final GeneralAdapter generalAdapter) throws Exception {
		super(activityConfig.getDescription(), generalAdapter);
		this.dirName = activityConfig.getDir();
	}
	public void run() throws Exception {
		final File file = getGeneralAdapter().resolveRootFile(dirName);
		getGeneralAdapter().ensureDirExists(file);
	}

    public boolean isRunEnsembleMemberLoopRequired() {
        return getGeneralAdapter().fileContainsEnsembleMemberIndexTag(dirName);
    }
}
