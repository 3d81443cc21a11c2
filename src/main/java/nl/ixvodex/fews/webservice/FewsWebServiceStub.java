/*
 * Command-line harness that serves the upload/download web service with no real workflow behind
 * it. It takes the input PI file, output file and port as arguments. The FTP server, user and
 * password are used only when exactly six arguments are given. Each client call logs the request
 * and, if an FTP server is configured, uploads the input file and downloads the output file over
 * FTP. The service runs until a byte is read from standard input, then it is disposed.
 */
package nl.ixvodex.fews.webservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.varia.LevelRangeFilter;

/**
 * Stub for the FEWS upload/download Webservice<br>
 *
 */
public class FewsWebServiceStub
{
	private static final Logger log = 
    Logger.getLogger(FewsWebServiceImpl.class);

	// Constructor
	private FewsWebServiceStub()
	{

	}

	public static void main(String[] args) throws Exception
	{
	  ConsoleAppender consoleAppender = new ConsoleAppender(new SimpleLayout());  
	  BasicConfigurator.configure(consoleAppender);
	  FileAppender fileAppender = new FileAppender(new SimpleLayout(), "webservice.log");
	  fileAppender.addFilter(new LevelRangeFilter());
	  // Both appenders are added to the root logger, so messages go to the console and to
	  // webservice.log.
	  BasicConfigurator.configure(fileAppender);
	  final File inputFile = new File(args[0]);
	  final File outputFile = new File(args[1]);
	  // With three to five arguments the FTP values stay null, and syncFtp then returns without
	  // doing anything.
	  final String ftpServerUrl = (args.length == 6)? args[3] : null;
	  final String ftpUser = (args.length == 6)? args[4] : null;
	  final String ftpPassword = (args.length == 6)? args[5] : null;

	  FewsWebServiceImpl.WorkflowRunner runner =
			  new FewsWebServiceImpl.WorkflowRunner() {
		        public void run(String clientId, String workflowId,
		                        java.util.Date forecastStartTime,
		                        java.util.Date forecastDateTime0,
		                        java.util.Date forecastEndTime) {
		          log.info("Workflow id "+workflowId+" forecastTime "+forecastDateTime0);
		          log.info("No workflow runner availabe. Time series in "+outputFile+" returned");
		          try {
		            // Any FTP failure is logged as a warning and swallowed, so the client still
		            // gets whatever the output file already holds.
		            syncFtp(ftpServerUrl, ftpUser, ftpPassword, inputFile, outputFile);
		          }catch(Exception e) {
		            log.warn("Upload/Download to ftp failed");
		          }
		        }
			  };

	  int port = Integer.parseInt(args[2]);
	  FewsWebServiceImpl service =
			  new FewsWebServiceImpl(inputFile, new File[] {outputFile}, port, runner);
	  // Blocks until standard input delivers a byte or reaches end of stream, then shuts the
	  // service down.
	  System.in.read();
	  service.dispose();
	}

	private static void syncFtp(String ftpServerUrl,
			String ftpUser, String ftpPassword,
			File piInputFile, File piOutputFile)
	throws IOException {
	  if(ftpServerUrl==null) return;
	  FTPClient ftp = new FTPClient();
	  ftp.connect(ftpServerUrl);
	  try {
	    if (!ftp.login(ftpUser, ftpPassword))
	      throw new IOException("FTP login failed: " + ftp.getReplyString());
	    // Passive mode makes the server open the data connection port, so transfers work from
	    // behind a client-side firewall.
	    ftp.enterLocalPassiveMode();
	    FileInputStream inputStream = new FileInputStream(piInputFile);
	    try
	    {
	      ftp.storeFile("webservice_input.xml", inputStream);
	    }
	    finally
	    {
	      inputStream.close();
	    }

	    // The download is buffered in memory first, so the output file is opened and overwritten
	    // only after a successful retrieve.
	    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	    if (!ftp.retrieveFile("webservice_output.xml", buffer))
	      throw new IOException("Download of webservice_output.xml failed: " + ftp.getReplyString());
	    FileOutputStream outputStream = new FileOutputStream(piOutputFile);
	    try
	    {
	      buffer.writeTo(outputStream);
	    }
	    finally
	    {
	      outputStream.close();
	    }
	  }
	  finally
	  {
	    // Disconnects on success and on every failure after connect, including a failed login.
	    ftp.disconnect();
	  }
	}
}
