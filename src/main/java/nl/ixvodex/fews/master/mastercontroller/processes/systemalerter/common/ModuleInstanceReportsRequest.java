/*
 * Resolves which stored module-instance reports an alert should attach, based on the
 * report-contents configuration. The constructor reads two optional selections. If the
 * current-reports selection is enabled, its list of module instances is stored as exclusions. If
 * the latest-reports selection is enabled, its list is stored as inclusions. getIncludedReports
 * queries the reports table once for each non-empty list and combines the results.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.common;

import java.sql.SQLException;

import nl.ixvodex.fews.castor.CurrentreportsselectionType;
import nl.ixvodex.fews.castor.LatestreportsselectionType;
import nl.ixvodex.fews.castor.ReportcontentsType;
import nl.ixvodex.fews.common.mc.Report;
import nl.ixvodex.fews.common.tables.ReportsTable;
import nl.ixvodex.sql.ExtendedDataSource;

public final class ModuleInstanceReportsRequest
{
    private final ReportsTable reportsTable;
    /**
     * Stays null when the latest-reports selection is absent or disabled.
     */
    private String[] myIncludedModulesInstanceIds = null;
    /**
     * Stays null when the current-reports selection is absent or disabled.
     */
    private String[] myExcludedModulesInstanceIds = null;

    public ModuleInstanceReportsRequest(ExtendedDataSource dataSource, ReportcontentsType systemAlerterContent)
    {
        if( systemAlerterContent != null )
        {
            CurrentreportsselectionType currentreportsselection = systemAlerterContent.getCurrentreportsselection();
            if( currentreportsselection != null && currentreportsselection.getIncludeselection() )
            {
                myExcludedModulesInstanceIds = currentreportsselection.getExcludes().getModuleinstanceid();
            }

            LatestreportsselectionType latestreportsselection = systemAlerterContent.getLatestreportsselection();
            if( latestreportsselection != null && latestreportsselection.getIncludeselection() )
            {
                myIncludedModulesInstanceIds = latestreportsselection.getIncludes().getModuleinstanceid();
            }
        }
        reportsTable = new ReportsTable( dataSource );
    }

    /**
     * Returns null when neither list has ids. When only one list has ids, its query result is
     * returned unchanged. When both do, the current reports excluding the given ids come first and
     * are combined with the latest reports for the included ids.
     */
    public Report[] getIncludedReports() throws SQLException
    {
        Report[] includeExcludeReports = null;
        if( myExcludedModulesInstanceIds != null && myExcludedModulesInstanceIds.length > 0 )
        {
            includeExcludeReports = reportsTable.getCurrentReports( myExcludedModulesInstanceIds, ReportsTable.FILTER_OPTION.EXCLUDE );
        }

        if( myIncludedModulesInstanceIds != null && myIncludedModulesInstanceIds.length > 0 )
        {
            Report[] latestReports = reportsTable.getLatestReports( myIncludedModulesInstanceIds, ReportsTable.FILTER_OPTION.INCLUDE );
            if( includeExcludeReports == null )
            {
                return latestReports;
            }
            else
            {
                includeExcludeReports = Report.clasz.join( includeExcludeReports, latestReports );
            }
        }
        return includeExcludeReports;
    }
}
