/*
 * Carries a serializable snapshot of a ZipArchive's metadata and of the seven sets of records tied
 * to it: external data, forecast runs, threshold crossings, configurations, builds, JREs and
 * custom data. The copy constructor reads each value through ZipArchive's getters and stores it
 * through this class's setters. The set setters copy contents into this object's own HashSets
 * rather than keeping the source sets. Identity rests on archiveId alone, since equals and
 * hashCode look at nothing else, so it must be set before an instance is compared or hashed.
 */
package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.archiveserver.model.Build;
import nl.ixvodex.fews.archiveserver.model.Configuration;
import nl.ixvodex.fews.archiveserver.model.CustomData;
import nl.ixvodex.fews.archiveserver.model.ExternalData;
import nl.ixvodex.fews.archiveserver.model.ForecastRun;
import nl.ixvodex.fews.archiveserver.model.Jre;
import nl.ixvodex.fews.archiveserver.model.ThresholdCrossing;
import nl.ixvodex.fews.archiveserver.model.ZipArchive;

public class ExportedZipArchive implements Serializable {

	private Integer             archiveId;
	private String              regionId;
	private String              userName;
	private Date                creationTime;
	private String              fssSource;
	private String              description;
	private String              fileName;
	private String              fileLocation;
	private Long                fileSize;
	private String              originalFileLocation;
	/**
	 * The seven sets are final and created empty here, so their getters never return null; the
	 * setters replace the contents but never the set objects themselves.
	 */
	private final Set<ExternalData>     externalData     = new HashSet<>();
	private final Set<ForecastRun>      forecastRuns     = new HashSet<>();
	private final Set<ThresholdCrossing> thresholdCrossings = new HashSet<>();
	private final Set<Configuration>     configurations  = new HashSet<>();
	private final Set<Build>             builds   = new HashSet<>();
	private final Set<Jre>               jres     = new HashSet<>();
	private final Set<CustomData>        customData      = new HashSet<>();

	private static final long   serialVersionUID = 4460645465578663094L;

	public ExportedZipArchive() {
	}

	/**
	 * A null zipArchive leaves every scalar field null and every set empty, the same state as the
	 * no-argument constructor.
	 */
	public ExportedZipArchive(ZipArchive zipArchive) {
		if (zipArchive != null) {
			setArchiveId(zipArchive.getArchiveId());
			setRegionId(zipArchive.getRegionId());
			setUserName(zipArchive.getUserName());
			setCreationTime(zipArchive.getCreationTime());
			setFssSource(zipArchive.getFssSource());
			setDescription(zipArchive.getDescription());
			setFileName(zipArchive.getFileName());
			setFileLocation(zipArchive.getFileLocation());
			setFileSize(zipArchive.getFileSize());
			setOriginalFileLocation(zipArchive.getOriginalFileLocation());
			// The set setters copy the elements into this object's sets, so later changes to the
			// ZipArchive's sets do not reach this copy, although the element objects themselves
			// are shared.
			setExternalData(zipArchive.getExternalData());
			setForecastRuns(zipArchive.getForecastRuns());
			setThresholdCrossings(zipArchive.getThresholdCrossings());
			setConfigurations(zipArchive.getConfigurations());
			setBuilds(zipArchive.getBuilds());
			setJres(zipArchive.getJres());
			setCustomData(zipArchive.getCustomData());
		}
	}

	/**
	 * Two instances are equal when their archiveIds are equal, whatever their other fields or sets
	 * hold; for example, two exports of archive 12 with different descriptions compare equal and
	 * occupy one slot in a HashSet.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof ExportedZipArchive) {
				// Calls equals on the other object's archiveId, so that id must be non-null.
				return ((ExportedZipArchive) o).getArchiveId().equals(getArchiveId());
			}
		}
		return false;
	}

	/**
	 * Returns archiveId unboxed as the hash, consistent with equals; archive 12 hashes to 12.
	 */
	@Override
	public int hashCode() {
		return getArchiveId();
	}

	public Integer getArchiveId() {
		return this.archiveId;
	}

	public void setArchiveId(Integer archiveId) {
		this.archiveId = archiveId;
	}

	/**
	 * Returns the live set, so changes made by the caller alter this object directly; every set
	 * getter here behaves the same way.
	 */
	public Set<Build> getBuilds() {
		return this.builds;
	}

	/**
	 * Clears first, then copies, so the set ends up holding exactly the given elements. The
	 * argument must not be null, because addAll would then throw after clear has already emptied
	 * the set. Every set setter follows this pattern.
	 */
	public void setBuilds(Set<Build> builds) {
		this.builds.clear();
		this.builds.addAll(builds);
	}

	public Set<Configuration> getConfigurations() {
		return this.configurations;
	}

	public void setConfigurations(Set<Configuration> configurations) {
		this.configurations.clear();
		this.configurations.addAll(configurations);
	}

	public Date getCreationTime() {
		return this.creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public Set<CustomData> getCustomData() {
		return this.customData;
	}

	public void setCustomData(Set<CustomData> customData) {
		this.customData.clear();
		this.customData.addAll(customData);
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set<ExternalData> getExternalData() {
		return this.externalData;
	}

	public void setExternalData(Set<ExternalData> externalData) {
		this.externalData.clear();
		this.externalData.addAll(externalData);
	}

	public String getFileLocation() {
		return this.fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getFileSize() {
		return this.fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public Set<ForecastRun> getForecastRuns() {
		return this.forecastRuns;
	}

	public void setForecastRuns(Set<ForecastRun> forecastRuns) {
		this.forecastRuns.clear();
		this.forecastRuns.addAll(forecastRuns);
	}

	public String getFssSource() {
		return this.fssSource;
	}

	public void setFssSource(String fssSource) {
		this.fssSource = fssSource;
	}

	public Set<Jre> getJres() {
		return this.jres;
	}

	public void setJres(Set<Jre> jres) {
		this.jres.clear();
		this.jres.addAll(jres);
	}

	public String getOriginalFileLocation() {
		return this.originalFileLocation;
	}

	public void setOriginalFileLocation(String originalFileLocation) {
		this.originalFileLocation = originalFileLocation;
	}

	public String getRegionId() {
		return this.regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public Set<ThresholdCrossing> getThresholdCrossings() {
		return this.thresholdCrossings;
	}

	public void setThresholdCrossings(Set<ThresholdCrossing> thresholdCrossings) {
		this.thresholdCrossings.clear();
		this.thresholdCrossings.addAll(thresholdCrossings);
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
