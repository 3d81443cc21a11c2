/*
 * Integration tests that start a log-collector web service on a background thread, once from an MC
 * component and once from an MC proxy component. Each test then reaches the service through an
 * XFire client proxy, downloads the zip stream it serves into a temp file and checks that more
 * than 2000 bytes arrive. Each test busy-waits until the launcher publishes its address, and only
 * then builds the proxy from it. tearDown stops the thread and then kills the service process by
 * the pid read from the service's pid file, so the next test starts with no service running.
 */
package nl.ixvodex.fews.master.common.logcollector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import junit.framework.Test;

import nl.ixvodex.fews.master.common.fssstatus.FSSStatus;
import nl.ixvodex.fews.master.common.requestcontext.ProcessContext;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCThreader;
import nl.ixvodex.fews.master.common.root.StartStoppable;
import nl.ixvodex.fews.master.common.util.TestMCPackage;
import nl.ixvodex.fews.master.mc.common.mccomponent.MCComponent;
import nl.ixvodex.fews.master.mc.common.mccomponent.TestCaseMC;
import nl.ixvodex.fews.master.mc.systemmonitor.logcollector.MCLogFileCollectorMCLauncher;
import nl.ixvodex.fews.master.mc.systemmonitor.mcstatus.MCStatus;
import nl.ixvodex.fews.master.mcproxy.common.mcproxycomponent.MCProxyComponent;
import nl.ixvodex.fews.master.mcproxy.mclistener.logcollector.MCLogFileCollectorFSLauncher;

import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class LogFileLauncherTestCases extends TestCaseMC {
	/**
	 * Evaluated once at class load from os.name; when true both tests throw at their first line,
	 * which JUnit reports as an error rather than a skip.
	 */
	public static final boolean LINUX = System.getProperty("os.name").startsWith("Linux");
	private MCProxyComponent myMCProxyComponent;
	private StartStoppable theWebServiceThread;
	private static final int BUFFER_SIZE = 2048;

	public LogFileLauncherTestCases() {
		super("LogFileCollector"); //$NON-NLS-1$
		// The property is set to the working directory before initLogging is called.
		System.setProperty("NFFS_HOME",new File(".").getPath());
		initLogging();
	}

	@Override
	public void tearDown() throws Exception {
		// Still null when a test threw before creating the thread, for example through the Linux
		// guard.
		if (theWebServiceThread!=null)
			theWebServiceThread.stop();
		super.tearDown();

		// just to be sure web service is down for next test
		killWebService();
	}

	public void testgetLogFilesMC() throws Exception {
		if (LINUX) throw new UnsupportedOperationException("Temporarily disabled on Linux");

		MCComponent myMCComponent = getMCComponent();

		final MCStatus theMCStatus = new MCStatus();

		// remove logcollectorservices
		try {
			// Clears this MC's stored log collector service rows before the launcher starts; a
			// failure is only logged and the test carries on.
			myMCComponent.getDBConnection().executeStatement(
					"DELETE FROM LogCollectorServices where mcId = ? ", 
					new Object[] {myMCComponent.getMCID()});

		} catch (MCException e) {
			myMCComponent.getLogger().logError(0, "SYSMON:STARTUP_PROBLEM" ,
					"Failed to remove logcollector webservices data from the database.");
			e.printStackTrace();
		}

		MCLogFileCollectorMCLauncher mcLogFileCollectorLauncher =
			new MCLogFileCollectorMCLauncher(null, myMCComponent, theMCStatus);

		myMCComponent.setSendingHeartbeats(false);
		theWebServiceThread = new MCThreader(mcLogFileCollectorLauncher);

		theWebServiceThread.start();
		// Spins on the CPU, with no sleep and no time limit, until the launcher thread has
		// published its address.
		while (mcLogFileCollectorLauncher.getWebService()==null) {}
		WebServiceAddress webServiceAddress = mcLogFileCollectorLauncher.getWebService();

		// The launcher is expected to register exactly one web service in the MCStatus it was
		// given.
		assertEquals("MC status incorrect", 1, theMCStatus.getWebServices().size());

		String zipurl = webServiceAddress.toString();

		MCLogFileCollector proxy = createProxy(zipurl);
		File file = File.createTempFile("test",".zip");
		try (FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream is = new BufferedInputStream(proxy.getZipFileDataSource().getInputStream());
				BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE)) {
			byte data[] = new byte[BUFFER_SIZE];
			int size = 0;
			int count;
			// Copies in 2048-byte chunks and totals the bytes read, so 5000 bytes arrive as 2048 +
			// 2048 + 904; size counts bytes read, so the assertion does not depend on the output
			// buffer being flushed.
			while ((count = is.read(data, 0, BUFFER_SIZE)) != -1) {
				dest.write(data, 0, count);
				size += count;
			}
			assertTrue("Created zipfile too small"+size, size>2000);
		}
	}


	public void testgetLogFilesMCProxy() throws Exception {
		if (LINUX) throw new UnsupportedOperationException("Temporarily disabled on Linux");

		FSSStatus theFSSStatus = new FSSStatus();
		ProcessContext myProcessContext = MCProxyComponent.createProcessContext("TEST");
		try {
			// The same FSSStatus instance is handed to the launcher, which is expected to store
			// its address there.
			myMCProxyComponent = new MCProxyComponent(myProcessContext, "FSS_Test", theFSSStatus); //$NON-NLS-1$

			MCLogFileCollectorFSLauncher mcLogFileCollectorLauncher =
				new MCLogFileCollectorFSLauncher(null, myMCProxyComponent, theFSSStatus);

			theWebServiceThread = new MCThreader(mcLogFileCollectorLauncher);

			theWebServiceThread.start();

			while (mcLogFileCollectorLauncher.getWebService()==null) {}
			WebServiceAddress webServiceAddress = mcLogFileCollectorLauncher.getWebService();

			// Checks that the launcher wrote its address into the shared FSSStatus.
			assertTrue("FSS status incorrect", theFSSStatus.getWebServiceAddress()!=null);

			String zipurl = webServiceAddress.toString();

			MCLogFileCollector proxy = createProxy(zipurl);
			File file = File.createTempFile("test",".zip");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream is = new BufferedInputStream(proxy.getZipFileDataSource().getInputStream());
			BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER_SIZE);
			byte data[] = new byte[BUFFER_SIZE];
			int size = 0;
			int count;
			while ((count = is.read(data, 0, BUFFER_SIZE)) != -1) {
				dest.write(data, 0, count);
				size += count;
			}
			// Flushes and closes the streams before the size check, unlike the first test, which
			// relies on try-with-resources.
			dest.flush();
			dest.close();
			is.close();
			assertTrue("Created zipfile too small, was "+size, size>2000);
		} finally {
			// The process context is closed whether the test passes or fails.
			myProcessContext.close();
		}
	}

	/**
	 * Builds an XFire service model from the MCLogFileCollector interface and returns a client
	 * proxy whose calls go to the given URL; a malformed URL throws MalformedURLException.
	 */
	private static MCLogFileCollector createProxy(String url) throws MalformedURLException {
		// Create a service information object
		ObjectServiceFactory serviceFactory = new ObjectServiceFactory();
		Service service = serviceFactory.create(MCLogFileCollector.class);

		// Create a proxy
		XFireProxyFactory proxyFactory = new XFireProxyFactory();
		MCLogFileCollector mcLogFileCollector = (MCLogFileCollector)proxyFactory.create(service, url);
		return mcLogFileCollector;
	}

	public static Test suite() {
		// Wraps this class in TestMCPackage so JUnit runs it as a suite.
		return new TestMCPackage(LogFileLauncherTestCases.class);
	}

	/**
	 * Reads the service pid from the pid file and kills that process with the platform's kill
	 * command; each failure is printed and not rethrown.
	 */
	private static void killWebService() {
		// get upfile for pid
		String pid;
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(MCLogCollectorService.pidFile));
			pid = null; 
		} catch (FileNotFoundException e1) {
			System.out.println("Unable to open upfile " + e1.getMessage());
			return;
		}

		try {
			// The first line holds the web service address and is skipped; the second has the form
			// key=pid.
			br.readLine(); // skip webservice adress
			pid = br.readLine();
			// Keeps the text after the first '=', so "pid=1234" yields "1234".
			pid = pid.split("=")[1];
		} catch (IOException e) {
			System.out.println("Error reading webservice address from logservice.up file " + e.getMessage());
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				System.out.println("Error closing logservice.up file " + e.getMessage());
			}
		}
		ArrayList<String> cmdarraylist = new ArrayList<String>();
		// Windows uses taskkill /F /PID to force termination; every other system gets a plain
		// kill, which sends the default signal.
		if (System.getProperty("os.name").startsWith("Windows")) {
			cmdarraylist.add("taskkill");
			cmdarraylist.add("/F");
			cmdarraylist.add("/PID");
			cmdarraylist.add(pid);
		} else {
			cmdarraylist.add("kill");
			cmdarraylist.add(pid);
		}
		// The joined command text is only used for the log messages.
		StringBuffer buf = new StringBuffer();
		String[] cmdarray = new String[cmdarraylist.size()]; 
		cmdarray = cmdarraylist.toArray(cmdarray);
		for (int i = 0; i < cmdarray.length; i++) {
			buf.append(cmdarray[i]); 
			buf.append(" ");
		}
		System.out.println("Going to execute command: " + buf.toString());

		try {
			// Starts the command without waiting for it to exit, so the process may still be alive
			// when the next test begins.
			Runtime.getRuntime().exec(cmdarray);
		} catch (IOException e) {
			System.out.println("Error while executing command: " + buf.toString() + e.getMessage());
		}
	}
}
