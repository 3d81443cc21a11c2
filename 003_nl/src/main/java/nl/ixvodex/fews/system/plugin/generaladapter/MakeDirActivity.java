/*
 * Creates a configured directory when the activity runs. The name is stored unresolved and is
 * resolved against the general adapter's root on each run.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;

import nl.ixvodex.fews.castor.MakeDirActivityComplexType;

public class MakeDirActivity extends GeneralAdapterActivity {
    private final String dirName;

    public MakeDirActivity(MakeDirActivityComplexType makeDirActivityComplexType, GeneralAdapter generalAdapter) throws Exception {
        super(makeDirActivityComplexType.getDescription(), generalAdapter);
        dirName = makeDirActivityComplexType.getDir();
    }

    public void run() throws Exception {
        File dir = getGeneralAdapter().resolveRootFile(dirName);
        getGeneralAdapter().ensureDirExists(dir);
    }

    public boolean isRunEnsembleMemberLoopRequired() {
        // The ensemble member loop is needed only when the directory name contains the ensemble
        // member index tag.
        return getGeneralAdapter().fileContainsEnsembleMemberIndexTag(dirName);
    }
}
