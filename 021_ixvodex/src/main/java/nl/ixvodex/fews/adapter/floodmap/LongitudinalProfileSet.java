/*
 * Holds the branch, profile and time series file names of a longitudinal profile configuration.
 * They are only stored as strings, not resolved or opened here.
 */
package nl.ixvodex.fews.adapter.floodmap;

import nl.ixvodex.fews.castor.LongitudinalProfileComplexType;

public class LongitudinalProfileSet {
    private String branchFile;
	private String profileFile;
	private String timeSeriesFile;
	/**
     * Create a set of profile data files.
     * @param branchFile
	 * @param profileFile
	 * @param timeSeriesFile
     * @throws IllegalArgumentException if an argument is null
     */
    public LongitudinalProfileSet(String branchFile, String profileFile, String timeSeriesFile) {
        // All three names are required, and any null throws IllegalArgumentException.
        if (branchFile == null) throw new IllegalArgumentException("BranchFile = null");
        if (profileFile == null) throw new IllegalArgumentException("ProfileFile= null");
        if (timeSeriesFile==null) throw new IllegalArgumentException("TimeSeriesFile= null");
        this.branchFile=branchFile;
        this.profileFile=profileFile;
        this.timeSeriesFile=timeSeriesFile;
    }
      /**
       * Copies the three names from the Castor type, so a config entry missing any of them fails
       * in the constructor.
       */
      public static LongitudinalProfileSet createFromCastor(LongitudinalProfileComplexType longitudinalProfileComplexType) {
      	//Create a LongitudinalProfileSet
          String branchFile=longitudinalProfileComplexType.getBranchFile();
          String profileFile =longitudinalProfileComplexType.getProfileFile();
          String timeSeriesFile= longitudinalProfileComplexType.getTimeSeriesFile();
          return new LongitudinalProfileSet( branchFile, profileFile , timeSeriesFile);
      }

    public String getBranchFile() {return branchFile; }
	public String getProfileFile() {return profileFile; }
	public String getTimeSeriesFile() {return timeSeriesFile; }
}
