/*
 * Collects the contents of one simulation run while it is archived and writes them as simulation
 * metadata XML. The constructor fixes the creation time and creates the backing
 * SimulationMetaData. The add methods turn archive files into paths relative to the metadata
 * file's directory before storing them, and write converts everything to its XML-bound form and
 * marshals it. Marshalling runs without validation, and failures are rethrown as unchecked
 * exceptions.
 */
package nl.ixvodex.archive.util.metadata.simulation;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContentCollector;
import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossings;
import nl.ixvodex.archive.util.metadata.states.StateContent;
import nl.ixvodex.fews.castor.archive.SimulationMetaDataComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

public class SimulationMetaDataWriter implements NetcdfContentCollector
{
	private final SimulationMetaData simulationMetaData;
	private final File metaDataFile;

	public SimulationMetaDataWriter(String areaId, String sourceId, File metaDataFile,File runInfoFile, ArchiveTimeSeriesType type, String dataSetName, Properties properties)
	{
		// Creation time is taken at construction and rounded to whole seconds.
		long creationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
		this.metaDataFile = metaDataFile;
		simulationMetaData = new SimulationMetaData(creationTime, areaId, sourceId,runInfoFile, type, metaDataFile, dataSetName, properties);
	}
	/**
	 * Writes to the given file, which may differ from the one passed to the constructor; paths
	 * added earlier stay relative to the constructor's file.
	 */
	public void write(File metaDataFile)
	{
		SimulationMetaDataComplexType complexType = simulationMetaData.createComplexType();
		writeXml(complexType, metaDataFile);
	}

	private static void writeXml(SimulationMetaDataComplexType complexType, File metaDataFile)
	{
		try (FileWriter w = new FileWriter(metaDataFile))
		{
			Marshaller marshaller = new Marshaller(w);
			marshaller.setValidation(false);
			marshaller.setRootElement("simulationMetaData");
			marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/archive "
					+ "http://fews.ixvodex.nl/schemas//version1.0/archive-schemas/simulationMetaData.xsd");
			marshaller.marshal(complexType);
		}
		catch (MarshalException | ValidationException | IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public void addNetcdfContent(String relativePath, String workFlowId, ArchiveTimeSeriesType timeSeriesType,
			TimeSeriesArrays timeSeriesArrays, TimeSeriesHeader[] netcdfHeaders, long time0, long externalForecastTime,
			ArrayList<ThresholdCrossings> thresholdCrossings, File netcdfFile, String sourceId)
	{
		// Earliest start and latest end over all arrays; arrays 100..200 and 50..150 give 50..200.
		// With no arrays, Long.MAX_VALUE and Long.MIN_VALUE are passed on unchanged.
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;

		for (int i = 0; i < timeSeriesArrays.size(); i++)
	    {
	        TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
	        if (startTime > timeSeriesArray.getStartTime())
	        {
	        	startTime = timeSeriesArray.getStartTime();
	        }
	        if (endTime < timeSeriesArray.getEndTime())
	        {
	        	endTime = timeSeriesArray.getEndTime();
	        }
	    }


		// The stored path gets a timeseries directory prefix, so a.nc becomes timeseries/a.nc with
		// a slash separator.
		NetcdfContent netcdfContent = new NetcdfContent(timeSeriesArrays, timeSeriesType, startTime, endTime, workFlowId,
		        "timeseries" + File.separator + relativePath, netcdfHeaders, time0, externalForecastTime,
		        thresholdCrossings, netcdfFile, sourceId);
		simulationMetaData.addNetcdfContent(netcdfContent);

	}

	public void addNetcdfContent(NetcdfContent netcdfContent)
	{
		simulationMetaData.addNetcdfContent(netcdfContent);
	}

	public void addModifiersFile(File file)
	{
		// Made relative to the metadata file's directory, the same base against which the run-info
		// path is resolved when reading.
		File relativeFile = ArchiveUtil.getRelativeFile(file, metaDataFile.getParentFile());
		simulationMetaData.addModifiers(relativeFile.getPath());
	}
	public void addWhatIf(File file)
	{
		File relativeFile = ArchiveUtil.getRelativeFile(file, metaDataFile.getParentFile());
		simulationMetaData.setRelativePathWhatIfScenario(relativeFile.getPath());
	}
	public void addReportsFile(File archiveFile)
	{
		File relativeFile = ArchiveUtil.getRelativeFile(archiveFile, metaDataFile.getParentFile());
		simulationMetaData.addReports(relativeFile.getPath());
	}
	public void addModuleStateContent(File moduleStateZipFile, String moduleInstanceId, long date, String ensembleId)
	{
		File relativeFile = ArchiveUtil.getRelativeFile(moduleStateZipFile, metaDataFile.getParentFile());
		// An ensemble id of main is stored as null, so that state is written without the main id.
		StateContent stateContent = new StateContent(relativeFile.getPath(), moduleInstanceId, date, TextUtils.equals(ensembleId, "main") ? null : ensembleId);
		simulationMetaData.addStates(stateContent);
	}
}
