/*
 * Bundles one ForecastRun with up to four exported archives: the archive holding the run and
 * separate ones for its build, configuration and JRE. Each field starts null and is set on its
 * own, so a consumer has to allow for any of them to be missing.
 */
package nl.ixvodex.fews.archiveserver.query;

import java.io.Serializable;

import nl.ixvodex.fews.archiveserver.model.ForecastRun;

public class ForecastRunQueryResult implements Serializable {

	private static final long   serialVersionUID = -884453158574429480L;

	private ExportedZipArchive  forecastRunArchive;
	private ForecastRun         forecastRun;
	/**
	 * The build, configuration and JRE archives are independent references and may be the same
	 * object as forecastRunArchive or as each other; nothing here keeps them distinct.
	 */
	private ExportedZipArchive  buildArchive;
	private ExportedZipArchive  configurationArchive;
	private ExportedZipArchive  jreArchive;

	public ExportedZipArchive getBuildArchive() {
		return this.buildArchive;
	}

	public ExportedZipArchive getConfigurationArchive() {
		return this.configurationArchive;
	}

	public ForecastRun getForecastRun() {
		return this.forecastRun;
	}

	public ExportedZipArchive getForecastRunArchive() {
		return this.forecastRunArchive;
	}

	public ExportedZipArchive getJreArchive() {
		return this.jreArchive;
	}

	public void setBuildArchive(ExportedZipArchive buildArchive) {
		this.buildArchive = buildArchive;
	}

	public void setConfigurationArchive(ExportedZipArchive configurationArchive) {
		this.configurationArchive = configurationArchive;
	}

	public void setForecastRun(ForecastRun forecastRun) {
		this.forecastRun = forecastRun;
	}

	public void setForecastRunArchive(ExportedZipArchive forecastRunArchive) {
		this.forecastRunArchive = forecastRunArchive;
	}

	public void setJreArchive(ExportedZipArchive jreArchive) {
		this.jreArchive = jreArchive;
	}
}
