/*
 * Pushes back the expiry time of one forecasting shell's database records so that they last at
 * least ten days past the database server's current time. It builds five table helpers on the same
 * data source and passes each the same target time. Three helpers are keyed by the shell
 * descriptor and two by its log task run id.
 */
package nl.ixvodex.fews.common.shellserver;

import java.sql.SQLException;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.tables.ComponentLogSnapshotsTable;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssResourcesTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.SystemActivitiesTable;
import nl.ixvodex.sql.ExtendedDataSource;

public final class FssExpiryTimeUtils {

	private FssExpiryTimeUtils() {
	}

	public static void ensureMinimalTenDaysExpiryTime(ExtendedDataSource dataSource, FssDescriptor fssDescriptor) throws SQLException {
		ForecastingShellsTable forecastingShellsTable = new ForecastingShellsTable(dataSource);
		FssStatusTable fssStatusTable = new FssStatusTable(dataSource);
		SystemActivitiesTable systemActivitiesTable = new SystemActivitiesTable(dataSource);
		ComponentLogSnapshotsTable componentLogSnapshotsTable = new ComponentLogSnapshotsTable(dataSource);
		FssResourcesTable fssResourcesTable = new FssResourcesTable(dataSource);
		// 240 hours is 240 * 60 * 60 * 1000 = 864,000,000 ms, which is ten days. The final L makes
		// the last multiplication run in long arithmetic.
		long expiryTime = dataSource.getCurrentServerTime() + 240 * 60 * 60 * 1000L;
		forecastingShellsTable.ensureMinimalExpiryTime(fssDescriptor, expiryTime);
		fssStatusTable.ensureMinimalExpiryTime(fssDescriptor, expiryTime);
		fssResourcesTable.ensureMinimalExpiryTime(fssDescriptor, expiryTime);
		componentLogSnapshotsTable.ensureMinimalExpiryTime(fssDescriptor.getLogTaskRunId(), expiryTime);
		systemActivitiesTable.ensureMinimalExpiryTime(fssDescriptor.getLogTaskRunId(), expiryTime);
	}

}
