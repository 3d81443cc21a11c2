package nl.ixvodex.fews.ngms.adapter.mec.modulehandling;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.fews.castor.DiagnosticDetailsComplexType;
import nl.ixvodex.fews.castor.PiDiagnosticsScanComplexType;
import nl.ixvodex.fews.castor.SearchStringsComplexType;
import nl.ixvodex.fews.castor.TimeSeriesFileComplexType;
import nl.ixvodex.fews.castor.types.SearchActionEnum;
import nl.ixvodex.fews.master.common.util.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DiagnosticsProcessor {
	/*
	 *  Class responsible for performing diagnostic checks as well as performing and reporting file scans.
	 */
	
	private ModuleRunner myModuleRunner;
	private DiagnosticDetailsComplexType myDiagnosticDetails;
	private File myDiagScanFile;
	private String myDiagScanStepAlias;
	/**
	 * Index of the first diagnostics line not yet processed. It is set to the full line count
	 * after a pass that reaches the end.
	 */
	private int myDiagLineCount;
	private SearchStringsComplexType myDiagScanSearchStrings;
	/**
	 * Despite its name, this holds for each time series file, by its position in the config, the
	 * latest event date already checked. A null entry means nothing has been checked yet, so every
	 * event counts as new.
	 */
	private Date [] myTimeSeriesLineCount;
	private String myLastTimeStep;
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";


	public DiagnosticsProcessor(DiagnosticDetailsComplexType theDiagnosticDetails, ModuleRunner theModuleRunner) {
		//	  Store the owning class 
		myDiagnosticDetails = theDiagnosticDetails;
		myModuleRunner = theModuleRunner;


		PiDiagnosticsScanComplexType myPiDiagScan = theDiagnosticDetails.getPiDiagnosticsScan();
		//	  	  First create the PiDiagnosticsFile object
		myDiagScanFile = Utils.createFile(myPiDiagScan.getFileLocation(),
				myModuleRunner.getDirectoryVariables());

		//	  	  Check that the diagnostics scan file is defined
		if (myDiagScanFile == null) {
			myModuleRunner.logProblem("No diagnostics scan file defined - will be unable to check module progress.", "DiagnosticsProblem");
		}

		//	  	  Store the timestep alias to allow this to be identified
		myDiagScanStepAlias = myPiDiagScan.getTimeStepAlias();

		//	  	  Store the search strings for later
		myDiagScanSearchStrings = myPiDiagScan.getSearchStrings();
		//	  	  keep a reference to which line we have got up to in the diagnostic scan log file
		myDiagLineCount = 0;

		//	  	  keep a reference to the last event date considered for each time series file
		myTimeSeriesLineCount = new Date[0];

		// The array length must equal the configured file count, because processTimeSeriesFiles
		// indexes it by file position.
		if (myDiagnosticDetails.getTimeSeriesChecks() != null) {
			myTimeSeriesLineCount = new Date [myDiagnosticDetails.getTimeSeriesChecks().getTimeSeriesFileCount()];
		}

		for (int i=0 ; i>myTimeSeriesLineCount.length;i++) {
			myTimeSeriesLineCount[i] = null;
		}
	}

	
	/**
	 * Returns 1 if the file can't be loaded or a terminating search string matches, and 0
	 * otherwise, including after a level 0 line stops the module. Early returns leave
	 * myDiagLineCount unchanged, so the same lines are read again on the next call.
	 */
	public int processDiagnosticsFile(boolean isFinal) throws Exception {

		/*
		 * This method opens the pi diagnostics scan file, reports the
		 * last time step found and processes the new log lines.
		 */

		Document aDiagScanXML = null;
		try {
			aDiagScanXML = loadXmlFile(myDiagScanFile);
		} catch (Exception e) {
			myModuleRunner.logDebugMsg("Problem encountered opening timeseries file: "+(myDiagScanFile == null ? null : myDiagScanFile.getAbsolutePath()), "DiagnosticsProblem");
			return 1;
		}

		//	  	  Extract all the lines
		NodeList theLines = aDiagScanXML.getElementsByTagName("line");

		//	  	  Run first time round to look for the time step
		boolean found = false;
		int lineCount = theLines.getLength();

		String description = "";

		// Walks backwards from the newest line so the first match is the most recent time step.
		// Setting i to 0 ends the loop after that match.
		for (int i = theLines.getLength() - 1; i>=myDiagLineCount; i--) {
			Element aLine = (Element) theLines.item(i);
			description = aLine.getAttribute("description");

			// The alias is compiled as a case-insensitive regular expression, so any regex
			// metacharacters in the configured alias take effect.
			Pattern timeStampPattern = Pattern.compile(myDiagScanStepAlias,Pattern.CASE_INSENSITIVE);
			Matcher aMatcher = timeStampPattern.matcher(description);
			if (aMatcher.find()) {
				//	  	  	  	  	  This is one we're looking for
				if (isFinal) {
					//	  	  	  	  	  	  We can assume the module has completed if we only want the last log line
					myModuleRunner.logInfoMsg("Last time step completed: "+timeSpacing(description)
							,"FinalTimeStep");
				} else {
					myModuleRunner.logInfoMsg("Last time step: "+timeSpacing(description)
							, "TimeStep");
				}
				myLastTimeStep = description;
				found = true;
				//	  	  	  	  Ensure loop exit
				i = 0;
			}
		}

		// With no new lines, the final call repeats the step remembered from an earlier call.
		if ((!found)
				&& (myDiagLineCount == theLines.getLength())) {
			//	  	  We didn't find a time step and there are no new lines in the diagnostics file
			if (!isFinal) {
				myModuleRunner.logInfoMsg("Last time step: unchanged. This may indicate a problem with the diagnostics module (check debug messages for any available details)"
						, "TimeStep");
			} else {
				myModuleRunner.logInfoMsg("Last time step completed: "+(myLastTimeStep == null ? "unknown" : timeSpacing(myLastTimeStep))
						, "FinalTimeStep");
			}
		}


		// The most recent time-step line met in this pass, used as context in search messages. It
		// stays empty until one is met.
		String lastTimeStep = "";
		for (int i = myDiagLineCount; i<theLines.getLength(); i++) {
			Element aLine = (Element) theLines.item(i);
			description = timeSpacing(aLine.getAttribute("description"));

			String logLevel = aLine.getAttribute("level");
			try {
				int level = Integer.parseInt(logLevel);
				//	  	  	  First handle any levels other than termination
				if (level == 2 || level == 1 ) {
					myModuleRunner.logMsg(description, level, "Diagnostics");
				} else if (level == 0) {
					myModuleRunner.logMsg(description, level, "Diagnostics");
					myModuleRunner.stopModule();
					return 0;
				}
			} catch (NumberFormatException e) {
				myModuleRunner.logDebugMsg("Unable to parse diagnostic message log level: "+logLevel, "Diagnostics");
			}

			if (myDiagScanSearchStrings != null) {
				//	  Search the diagnostics file for any search strings to look for

				for (int j=0;j<myDiagScanSearchStrings.getSearchCriteriaCount();j++) {

					//	  	  Explicitly look for a time stamp in the log message
					Pattern timeStampPattern = Pattern.compile(myDiagScanStepAlias,Pattern.CASE_INSENSITIVE);
					Matcher timeStampMatcher = timeStampPattern.matcher(description);

					Pattern searchStringPattern = Pattern.compile(myDiagScanSearchStrings.getSearchCriteria(j).getSearchString(),Pattern.CASE_INSENSITIVE);
					Matcher aMatcher = searchStringPattern.matcher(description);

					if (aMatcher.find()) {
						//	  	  	  	  	  	  	  A search string was found

						if (myDiagScanSearchStrings.getSearchCriteria(j).getAction().equals(SearchActionEnum.VALUE_1)) {
							String action = myModuleRunner.isRunning() ? " Module will now be terminated." : " Module has already completed, no further action required.";
							myModuleRunner.logProblem("'"+description+"' reported at timestep: "+ lastTimeStep+"."+action,"DiagnosticsSearch");
							myModuleRunner.stopModule();
							return 1;
						} else {
							myModuleRunner.logInfoMsg("'"+description+"' reported at timestep: "+ lastTimeStep
									,"DiagnosticsSearch");
						}


					}

					// The time stamp is taken after the search check, so a line matching both is
					// reported against the previous time step.
					if (timeStampMatcher.find()) {
						lastTimeStep = timeSpacing(description);
					}
				}
			}
		}

		// This records progress so the next call handles only lines appended since.
		myDiagLineCount = lineCount;

		return 0;
	}



	/**
	 * Returns 1 if a file can't be loaded or a hard threshold is crossed, after stopping the
	 * module. Otherwise it returns 0. Soft crossings are only logged.
	 */
	public int processTimeSeriesFiles() throws Exception {
		//	  	  Cycle through the time series files
		for (int i = 0; i<myDiagnosticDetails.getTimeSeriesChecks().getTimeSeriesFileCount(); i++) {
			//	  	  Fetch the xml of the file to check as well as other information

			TimeSeriesFileComplexType myTimeSeriesFile = myDiagnosticDetails.getTimeSeriesChecks().getTimeSeriesFile(i);
			File aTimeSeriesFile = Utils.createFile(myTimeSeriesFile.getFileLocation(),
					myModuleRunner.getDirectoryVariables());
			String fileName = "";
			String name = myDiagnosticDetails.getTimeSeriesChecks().getTimeSeriesFile(i).getName();
			if (name != null) {
				fileName = "timeseries name: "+name+", ";
			}

			Document aTimeSeriesXml = null;

			try {
				aTimeSeriesXml = loadXmlFile(aTimeSeriesFile);
			} catch (Exception e) {
				myModuleRunner.logDebugMsg("Problem encountered opening timeseries file: "+aTimeSeriesFile.getAbsolutePath(),"DiagnosticsProblem");
				return 1;
			}

			//	  	  Search through <series>...<header>...<parameterId>
			NodeList theSeries = aTimeSeriesXml.getDocumentElement().getElementsByTagName("series");

			Date lastChecked = myTimeSeriesLineCount[i];
			for (int j = 0; j<theSeries.getLength(); j++) {
				String parameter = "unknown";

				NodeList theHeaders = ((Element) theSeries.item(j)).getElementsByTagName("header");
				if (theHeaders.getLength() > 0) {
					Node aHeader = theHeaders.item(0);

					NodeList children = aHeader.getChildNodes();
					for (int k = 0; k<children.getLength(); k++) {
						Node aParam = children.item(k);
						if (aParam.getNodeName().equals("parameterId")) {
							if (k > 0) {
								String thisParamId = aParam.getLastChild().getNodeValue();
								if (thisParamId != null) {
									parameter = thisParamId;
								}
								k = children.getLength(); // i.e. exit loop
							}
						}
					}
				}

				//	  	  	  Loop through and examine the events
				NodeList theEvents = ((Element) theSeries.item(j)).getElementsByTagName("event");

				//	  	  	  Fetch the upper and lower thresholds and check each value against them
				double myUpperHardThreshold =  myTimeSeriesFile.getHardThreshold().getUpper();
				double myLowerHardThreshold =  myTimeSeriesFile.getHardThreshold().getLower();

				double myUpperSoftThreshold =  myTimeSeriesFile.getSoftThreshold().getUpper();
				double myLowerSoftThreshold =  myTimeSeriesFile.getSoftThreshold().getLower();

				for (int k = 0; k<theEvents.getLength(); k++) {
					Element anEvent = (Element) theEvents.item(k);

					String thisDate = anEvent.getAttribute("date")+" "+anEvent.getAttribute("time");
					// Date and time are joined, for example "2010-03-01" and "12:00:00" give
					// "2010-03-01 12:00:00". A value that doesn't fit the pattern throws
					// ParseException out of this method.
					Date currentDate = new SimpleDateFormat(DATE_FORMAT).parse(thisDate);

					//	  	  	  	  Check whether the current timestep is after that which was last considered - i.e. new data
					if ((lastChecked == null ) // Indicating this is the first run
							|| (currentDate.after(lastChecked))) {
						System.out.println(thisDate);

						double theValue = Double.parseDouble(anEvent.getAttribute("value"));

						//	  	  	  	  	  	  	  Perform the threshold checks and report / quit if threshold is crossed and threshold action is terminate

						if (theValue > myUpperHardThreshold) { // terminate

							String action = myModuleRunner.isRunning() ? " Module will now be terminated.":" Module has already completed, no further action required.";
							myModuleRunner.logProblem("Hard upper threshold ("+myUpperHardThreshold+") crossed. "+fileName+"parameterId: "+parameter+", time: "+anEvent.getAttribute("date")+" "+anEvent.getAttribute("time")+", value: "+theValue+"."+action,"ThresholdCrossed");
							myModuleRunner.stopModule();
							return 1;
						}
						if (theValue < myLowerHardThreshold) { // terminate
							String action = myModuleRunner.isRunning() ? " Module will now be terminated.":" Module has already completed, no further action required.";
							myModuleRunner.logProblem("Hard lower threshold ("+myLowerHardThreshold+") crossed. "+fileName+"parameterId: "+parameter+", time: "+anEvent.getAttribute("date")+" "+anEvent.getAttribute("time")+", value: "+theValue+"."+action,"ThresholdCrossed");
							myModuleRunner.stopModule();
							return 1;
						}
						if (theValue > myUpperSoftThreshold) { // report
							myModuleRunner.logProblem("Soft upper threshold ("+myUpperSoftThreshold+") crossed.  "+fileName+"parameterId: "+parameter+", time: "+anEvent.getAttribute("date")+" "+anEvent.getAttribute("time")+", value: "+theValue,"ThresholdCrossed");
						} else if (theValue < myLowerSoftThreshold) { // report
							myModuleRunner.logProblem("Soft lower threshold ("+myLowerSoftThreshold+") crossed.  "+fileName+"parameterId: "+parameter+", time: "+anEvent.getAttribute("date")+" "+anEvent.getAttribute("time")+", value: "+theValue,"ThresholdCrossed");
						}

						//Update latest time step considered
						if (myTimeSeriesLineCount[i] == null || currentDate.after(myTimeSeriesLineCount[i])) {
							myTimeSeriesLineCount[i] = currentDate;
						}
					}
				}
			}
		}
		return 0;
	}

	private Document loadXmlFile(File theFile)  throws Exception {
		Document theXml = null;
		try {
			FileReader aReader = new FileReader(theFile);
			try {
				theXml = XMLUtils.parseXML(aReader);
			} finally {
				aReader.close();
			}
		} catch (IOException e) {
			throw new Exception("Couldn't open XML file", e);
		}

		if (theXml == null) {
			//	  	  Couldn't read file - if we can't read it, we need to quit
			throw new Exception("Couldn't read XML file");
		}

		return theXml;
	}

	/**
	 * Strips leading whitespace only and keeps trailing whitespace. A null argument throws.
	 */
	private static String timeSpacing(String theString) {
		return theString.replaceAll("^\\s+","");
	}
}
