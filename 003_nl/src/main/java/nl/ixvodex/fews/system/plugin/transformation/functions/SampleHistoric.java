/*
 * Holds two settings: a start year and an ensemble member count. They are built directly or read
 * from a SampleHistoricCoefficientsComplexType, and are only exposed through getters.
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

    /**
     * Only the year field of the configured start date is kept, read from its Calendar form, so
     * the month and day are discarded.
     */
    public static SampleHistoric createFromCastor(final SampleHistoricCoefficientsComplexType castor)
    {
        int ensembleMembersCountLocal= castor.getEnsembleSize();

        int startYearLocal= castor.getStartYear().toCalendar().get(Calendar.YEAR);
        return new SampleHistoric(startYearLocal, ensembleMembersCountLocal);
    }



    public int getEnsembleMembersCount() {
        return ensembleMembersCount;
    }

    public int getStartYear() {
        return startYear;
    }


}
