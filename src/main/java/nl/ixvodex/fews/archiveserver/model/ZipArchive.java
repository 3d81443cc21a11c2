package nl.ixvodex.fews.archiveserver.model;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Root of the model, owning sets of builds, configurations, JREs, custom data, external data,
 * forecast runs and threshold crossings. The children's back-references are transient, so
 * serializing an archive carries the children but not their links back; after deserialization each
 * child's getZipArchive returns null.
 */
public class ZipArchive implements Serializable {
	private static final long serialVersionUID = -8466061918107364963L;
	/* attributes */
	private Integer _archiveId;
	private String _regionId;
	private String _userName;
	private Date _creationTime;
	private String _fssSource;
	private String _description;
	private String _fileName;
	private String _fileLocation;
	/**
	 * Long rather than long, so the size may be null when unset.
	 */
	private Long _fileSize;
	private String _originalFileLocation;

	/**
	 * Build, Configuration, CustomData, ExternalData, ForecastRun and ThresholdCrossing do not
	 * override equals or hashCode. These sets therefore match by identity: adding the same object
	 * twice keeps one entry, but two objects with equal fields both stay.
	 */
	private Set<ExternalData> _externalData = new HashSet<ExternalData>();
	private Set<ForecastRun> _forecastRuns = new HashSet<ForecastRun>();
    private Set<ThresholdCrossing> _thresholdCrossings = new HashSet<ThresholdCrossing>();
	private Set<Configuration> _configurations = new HashSet<Configuration>();
	private Set<Build> _builds = new HashSet<Build>();
	private Set<Jre> _jres = new HashSet<Jre>();
	private Set<CustomData> _customData = new HashSet<CustomData>();

	/* methods */
	
	/**
	 * Add a build to the set of builds of this zip archive.
	 * Also sets zip archive of the build.
	 * @param build build to be added
	 */
	public void addBuild(Build build) {
		// The back-reference is overwritten even if the build already belongs elsewhere. A build
		// added to a second archive then points there but stays in the first archive's set.
		build.setZipArchive(this);
		getBuilds().add(build);
	}

	/**
	 * Add a configuration to the set of configurations of this zip archive.
	 * Also sets zip archive of the configuration.
	 * @param configuration to be added
	 */
	public void addConfiguration(Configuration configuration) {
		configuration.setZipArchive(this);
		getConfigurations().add(configuration);	}

	/**
	 * Add a custom data object
	 * @param customData to be added
	 */
	public void addCustomData(CustomData customData) {
		customData.setZipArchive(this);
		getCustomData().add(customData);
	}

	/**
	 * Add an external data object
	 * @param externalData to be added
	 */
	public void addExternalData(ExternalData externalData) {
		externalData.setZipArchive(this);
		getExternalData().add(externalData);
	}

	/**
	 * Add a forecast run
	 * @param forecastRun to be added
	 */
	public void addForecastRun(ForecastRun forecastRun) {
		forecastRun.setZipArchive(this);
		getForecastRuns().add(forecastRun);
	}

	/**
	 * Add a JRE to the set of JREs of this zip archive.
	 * Also sets the zipArchive of the JRE.
	 * @param jre to be added
	 */
	public void addJre(Jre jre) {
		jre.setZipArchive(this);
		getJres().add(jre);
	}

	/**
	 * Add a threshold crossing object
	 * @param thresholdCrossing to be added
	 */
	public void addThresholdCrossing(ThresholdCrossing thresholdCrossing) {
		thresholdCrossing.setZipArchive(this);
		getThresholdCrossings().add(thresholdCrossing);
	}

	/* getters and setters */
	
	/**
	 * Get the database-id of this archive
	 * @return the archive id
	 */
	public Integer getArchiveId() {
		return _archiveId;
	}

	/**
	 * Get all builds of the zip archive
	 * @return set of builds
	 */
	public Set<Build> getBuilds() {
		// Returns the live set. Adding to it directly skips the back-reference that addBuild sets.
		return _builds;
	}

	/**
	 * Get all configurations of the zip archive
	 * @return set of configurations
	 */
	public Set<Configuration> getConfigurations() {
		return _configurations;
	}


	/**
	 * Get the creation date of the zip archive.
	 * @return archive creation date or NULL if not set
	 */
	public Date getCreationTime() {
		return _creationTime;
	}

    /**
	 * Get the set of custom data associated to this zip archive
	 * @return a set of custom data objects
	 */
	public Set<CustomData> getCustomData() {
		return _customData;
	}

	public String getDescription() {
		return _description;
	}

	/**
	 * Get a set of external data that are associated with this zip archive
	 * @return set of external data objects
	 */
	public Set<ExternalData> getExternalData() {
		return _externalData;
	}

	/**
	 * Get the location of the zip archive
	 * @return directory location
	 */
	public String getFileLocation() {
		return _fileLocation;
	}

	/**
	 * Get the name of the zip file
	 * @return file name
	 */
	public String getFileName() {
		return _fileName;
	}

	/**
	 * Get the file size of the zip archive
	 * @return file size
	 */
	public Long getFileSize() {
		return _fileSize;
	}

	/**
	 * Get the set of forecast run objects that are associated with this zip archive
	 * @return a set of forecast run objects
	 */
	public Set<ForecastRun> getForecastRuns() {
		return _forecastRuns;
	}

	/**
	 * Get the name of the FSS source
	 * @return source string
	 */
	public String getFssSource() {
		return _fssSource;	
	}

	/**
	 * Get all JREs of the zip archive
	 * @return set of JREs
	 */
	public Set<Jre> getJres() {
		return _jres;
	}

	public String getOriginalFileLocation() {
		return _originalFileLocation;
	}

	public String getRegionId() {
		return _regionId;
	}

    /**
	 * Get the set of threshold crossing objects that are associated with this zip archive
	 * @return a set of threshold crossing objects
	 */
	public Set<ThresholdCrossing> getThresholdCrossings() {
		return _thresholdCrossings;
	}

	public String getUserName() {
		return _userName;
	}

	public void setArchiveId(Integer archiveId) {
		_archiveId = archiveId;
	}

	/**
	 * Stores the given set as is, without setting its elements' back-references. The add methods
	 * then write into this set, so passing null makes them throw NullPointerException.
	 */
	public void setBuilds(Set<Build> builds) {
		_builds = builds;
	}

	public void setConfigurations(Set<Configuration> configurations) {
		_configurations = configurations;
	}

	public void setCreationTime(Date creationTime) {
		_creationTime = creationTime;
	}

	public void setCustomData(Set<CustomData> customData) {
		_customData = customData;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setExternalData(Set<ExternalData> externalData) {
		_externalData = externalData;
	}

	public void setFileLocation(String fileLocation) {
		_fileLocation = fileLocation;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	public void setFileSize(Long fileSize) {
		_fileSize = fileSize;
	}

	public void setForecastRuns(Set<ForecastRun> forecastRuns) {
		_forecastRuns = forecastRuns;
	}

	public void setFssSource(String fssSource) {
		_fssSource = fssSource;
	}

	public void setJres(Set<Jre> jres) {
		_jres = jres;
	}

	public void setOriginalFileLocation(String originalFileLocation) {
		_originalFileLocation = originalFileLocation;
	}

	public void setRegionId(String regionId) {
		_regionId = regionId;
	}

	public void setThresholdCrossings(Set<ThresholdCrossing> thresholdCrossings) {
		_thresholdCrossings = thresholdCrossings;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}
}
