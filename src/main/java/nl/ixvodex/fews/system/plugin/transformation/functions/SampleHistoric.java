/*
 * Holds a start year and an ensemble member count that never change after construction, built
 * directly or from a castor coefficients object. createFromCastor reads only the calendar year of
 * the start date, so month and day are dropped.
 */
package nl.ixvodex.fews.system.plugin.transformation.functions;

import java.util.Calendar;

import nl.ixvodex.fews.castor.SampleHistoricCoefficientsComplexType;

public class SampleHistoric {
    private final int ensembleMembersCount;
    private final int startYear;


    public SampleHistoric(int startYear, int ensembleMembersCount) {
        this.ensembleMembersCount = ensembleMembersCount;
        this.startYear = startYear;
    }

    public static SampleHistoric createFromCastor(final SampleHistoricCoefficientsComplexType castor) {
        final int ensembleSize  = castor.getEnsembleSize();
        final int year = castor.getStartYear().toCalendar().get(Calendar.YEAR);
        return new SampleHistoric(year, ensembleSize);
     }

    public int getEnsembleMembersCount() {
        return ensembleMembersCount;
    }

    public int getStartYear() {
        return startYear;
    }
}
