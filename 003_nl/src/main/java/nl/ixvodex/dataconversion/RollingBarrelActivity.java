/*
 * Runs one rolling-barrel pass on the data store, then processes the deleted rows it recorded, and
 * optionally repairs, compacts and defragments the local database. Both helpers are built once in
 * the constructor under the name "RollingBarrel", and the barrel is given the deleted-rows
 * processor, so each run works them in that order.
 */
package nl.ixvodex.dataconversion;

import java.sql.SQLException;

import nl.ixvodex.fews.common.rollingbarrel.DeletedRowsProcessor;
import nl.ixvodex.fews.common.rollingbarrel.RollingBarrel;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RollingBarrelActivity implements Activity {

	private final static Logger log = LogManager.getLogger();

	private final DataStore dataStore;
	private final RollingBarrel rollingBarrel;
	private final DeletedRowsProcessor deletedRowsProcessor;
	private final boolean compactAndDefreg;

	public RollingBarrelActivity(final DataStore dataStore, boolean compactAndDefreg) throws SQLException {
		this.dataStore = dataStore;
		this.deletedRowsProcessor = new DeletedRowsProcessor(dataStore.getDataSource(), "RollingBarrel", new RowIdSet(), Long.MAX_VALUE);
		this.rollingBarrel = new RollingBarrel(dataStore.getDataSource(), "RollingBarrel", 10 * 60 * 1000L, 60 * 1000L, deletedRowsProcessor, BooleanSupplier.alwaysFalse());
		this.compactAndDefreg = compactAndDefreg;
	}

	public String getId() {
		return "RollingBarrel";
	}

	public void run() throws Exception {
		// The pass is timed by the server's current time, not the local clock.
		rollingBarrel.run(dataStore.getDataSource().getCurrentServerTime());
		// Runs after the barrel pass, so rows deleted in this pass are processed in the same call.
		deletedRowsProcessor.processUnprocessedDeletedRows();
		if (compactAndDefreg) {
			dataStore.getDataSource().getLocal().repairCompactAndDefrag();
		}
	}

}
