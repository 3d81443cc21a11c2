/*
 * Packs eight boolean status flags of a time series into one int, one bit each, and decodes them
 * again in the overriding getters. The constructor sets the bits once. Each getter masks a single
 * bit. The two isSomethingSpecial methods compare the whole word with the mask for the available
 * bit alone, and also look at getMaxWarningLevel, which GlobalTimeSeriesInfo overrides.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;

class FlagsTimeSeriesInfo extends TimeSeriesInfo
{
    /**
     * Masks start at bit 1, so bit 0 stays clear in every flags word. Any further flag needs its
     * own unused bit, such as 1 << 9, to stay independent of these.
     */
    private static final int SOMEWHERE_AVAILABLE_MASK = 1 << 1;
    private static final int COMPLETELY_MISSING_MASK = 1 << 2;
    private static final int SOME_VALUE_MISSING_MASK = 1 << 3;
    private static final int SOME_VALUE_CORRECTED_MASK = 1 << 4;
    private static final int SOME_VALUE_COMPLETED_MASK = 1 << 5;
    private static final int SOME_NONE_MISSING_VALUE_UNRELIABLE_MASK = 1 << 6;
    private static final int SOME_VALUE_DOUBTFUL_MASK = 1 << 7;
    private static final int DOWNLOAD_REQUIRED_MASK = 1 << 8;

    private final int flags;
    private final EnsembleMember ensembleMember;

    FlagsTimeSeriesInfo( final TimeSeriesSet timeSeriesSet, final Location location, final EnsembleMember ensembleMember,
                         final boolean somewhereAvailable,
                         final boolean completelyMissing,
                         final boolean someValueMissing,
                         final boolean someValueCorrected,
                         final boolean someValueCompleted,
                         final boolean someNoneMissingValueUnreliable,
                         final boolean someValueDoubtful,
                         final boolean downloadRequired )
    {
        super( timeSeriesSet, location );
        // The word is built in a local and assigned once because the field is final. Example:
        // somewhereAvailable and someValueDoubtful alone give 2 | 128 = 130.
        int flags = 0;
        if( somewhereAvailable ) flags |= SOMEWHERE_AVAILABLE_MASK;
        if( completelyMissing ) flags |= COMPLETELY_MISSING_MASK;
        if( someValueMissing ) flags |= SOME_VALUE_MISSING_MASK;
        if( someValueCorrected ) flags |= SOME_VALUE_CORRECTED_MASK;
        if( someValueCompleted ) flags |= SOME_VALUE_COMPLETED_MASK;
        if( someNoneMissingValueUnreliable ) flags |= SOME_NONE_MISSING_VALUE_UNRELIABLE_MASK;
        if( someValueDoubtful ) flags |= SOME_VALUE_DOUBTFUL_MASK;
        if( downloadRequired ) flags |= DOWNLOAD_REQUIRED_MASK;
        this.flags = flags;
        this.ensembleMember = ensembleMember;
    }

    @Override
    public EnsembleMember getEnsembleMember()
    {
        return ensembleMember;
    }

    @Override
    public boolean isDownloadRequired()
    {
        return ( flags & DOWNLOAD_REQUIRED_MASK ) != 0;
    }

    @Override
    public boolean isSomewhereAvailable()
    {
        return ( flags & SOMEWHERE_AVAILABLE_MASK ) != 0;
    }

    @Override
    public boolean isCompletelyMissing()
    {
        return ( flags & COMPLETELY_MISSING_MASK ) != 0;
    }

    @Override
    public boolean isSomeValueMissing()
    {
        return ( flags & SOME_VALUE_MISSING_MASK ) != 0;
    }

    @Override
    public boolean isSomeValueCorrected()
    {
        return ( flags & SOME_VALUE_CORRECTED_MASK ) != 0;
    }

    @Override
    public boolean isSomeValueCompleted()
    {
        return ( flags & SOME_VALUE_COMPLETED_MASK ) != 0;
    }

    @Override
    public boolean isSomeNoneMissingValueUnreliable()
    {
        return ( flags & SOME_NONE_MISSING_VALUE_UNRELIABLE_MASK ) != 0;
    }

    @Override
    public boolean isSomeValueDoubtful()
    {
        return ( flags & SOME_VALUE_DOUBTFUL_MASK ) != 0;
    }

    @Override
    public boolean isSomethingSpecial()
    {
        // anything other than "only available" counts as special
        return flags != SOMEWHERE_AVAILABLE_MASK || getMaxWarningLevel() != 0;
    }

    @Override
    public boolean isSomethingSpecial( final boolean validation, final boolean thresholds )
    {
        // With validation on, any flags word other than exactly 2 counts. With thresholds on, a
        // non-zero warning level counts. Completely missing (mask 4) and download required (mask
        // 256) are reported whatever the two switches say, so with both switches false only those
        // two bits decide the result.
        if( validation && flags != SOMEWHERE_AVAILABLE_MASK ) return true;
        if( thresholds && getMaxWarningLevel() != 0 ) return true;
        if( ( flags & COMPLETELY_MISSING_MASK ) != 0 ) return true;
        return ( flags & DOWNLOAD_REQUIRED_MASK ) != 0;
    }
}
