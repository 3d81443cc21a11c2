/*
 * Blocks a general adapter run until a configured file exists, checking every 200 ms and failing
 * through a Timeout once the configured time has passed.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;

import nl.ixvodex.fews.castor.WaitForFileCreationComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;

public class WaitForFileCreationActivity extends GeneralAdapterActivity {

	//---------------------------------------------------------------------------------------------
	// Member variables
	//---------------------------------------------------------------------------------------------

	private final long timeOutMillis;
	private final String fileName;

	//---------------------------------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------------------------------

	public WaitForFileCreationActivity(WaitForFileCreationComplexType type, GeneralAdapter adapter) throws Exception {
		super(type.getDescription(), adapter);

		fileName = type.getFile();
		// -1 is the parser's fallback and means no limit, so the wait may run up to
		// Long.MAX_VALUE. Otherwise the value is taken as milliseconds with a floor of 10000: a
		// timeOut of 3000 waits up to 10000 ms, and 60000 waits up to 60000 ms.
		int timeOut = CastorUtils.parseNonNegativeInt(type.getTimeOut(), -1, "timeOut", adapter.getConfigFile());
		timeOutMillis = timeOut != -1 ? Math.max(timeOut, 10000L) : Long.MAX_VALUE;
	}

	//---------------------------------------------------------------------------------------------
	// GeneralAdapterActivity implementation
	//---------------------------------------------------------------------------------------------

	public void run() throws Exception {
		File file = getGeneralAdapter().resolveRootFile(fileName);

		// Wait for file to be created.
		Timeout timeout = Timeout.start(timeOutMillis);
		// Existence is checked before the first sleep, so an existing file returns at once. The
		// expiry check runs after each sleep, so the wait can exceed the limit by up to one 200 ms
		// interval.
		while(!file.exists()) {
			ThreadUtils.sleep(200L);
			timeout.throwTimeoutExceptionIfExpired();
		}
	}

	/**
	 * The ensemble member loop is required when the watched file name contains the member index
	 * tag.
	 */
	public boolean isRunEnsembleMemberLoopRequired() {
		GeneralAdapter adapter = getGeneralAdapter();
		return adapter.fileContainsEnsembleMemberIndexTag(fileName);
	}
}
