package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type RunInfoFileComplexType: the relative file path of the
 * runInfo.xml of a simulation.
 */
public class RunInfoFileComplexType implements java.io.Serializable {

    private String _relativeFilePath;

    public String getRelativeFilePath() {
        return this._relativeFilePath;
    }

    public void setRelativeFilePath(final String relativeFilePath) {
        this._relativeFilePath = relativeFilePath;
    }
}
