/*
 * Holds the branch, profile and time series file names that describe one longitudinal profile
 * configuration; it is built either directly or from the parsed configuration element.
 */
package nl.ixvodex.fews.adapter.floodmap;

import nl.ixvodex.fews.castor.LongitudinalProfileComplexType;

public class LongitudinalProfileSet {

    private String branchFile;
    private String profileFile;
    private String timeSeriesFile;

    /**
     * Each name must be non-null; empty strings are accepted.
     */
    public LongitudinalProfileSet(String branchFile, String profileFile, String timeseriesFile) {

        if (branchFile == null) {
            throw new IllegalArgumentException("BranchFile = null");
        }
        if (profileFile == null) {
            throw new IllegalArgumentException("ProfileFile= null");
        }
        if (timeseriesFile == null) {
            throw new IllegalArgumentException("TimeSeriesFile= null");
        }

        this.branchFile = branchFile;
        this.profileFile = profileFile;
        this.timeSeriesFile = timeseriesFile;

    }

    /**
     * Passes the three names straight to the constructor, so a missing name fails there with
     * IllegalArgumentException; a null castor fails with NullPointerException on the first getter
     * call.
     */
    public static LongitudinalProfileSet createFromCastor(LongitudinalProfileComplexType castor) {

        String branchFile = castor.getBranchFile();
        String profileFile = castor.getProfileFile();
        String timeSeriesFile = castor.getTimeSeriesFile();

        return new LongitudinalProfileSet(branchFile, profileFile, timeSeriesFile);
    }

    public String getBranchFile() {
        return branchFile;
    }

    public String getProfileFile() {
        return profileFile;
    }

    public String getTimeSeriesFile() {
        return timeSeriesFile;
    }


}
