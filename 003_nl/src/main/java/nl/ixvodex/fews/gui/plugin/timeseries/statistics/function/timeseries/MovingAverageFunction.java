/*
 * Computes a trailing or centred moving average over one regular scalar time series, and supplies
 * the Swing controls that choose its window. setConfiguredTimeSpans supplies the candidate spans
 * in milliseconds and preselects the first one. init builds the selection panel from those spans,
 * so it has to run after them for the spans to appear. Each combo-box change stores the chosen
 * span and notifies the listener given to setActionListener. calculate divides the chosen span by
 * the time step to get a slot count, overwrites a duplicate of the input with window means, and
 * marks the slots that have no full window as missing.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredTimeSpanConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.usersettings.TimeSpanSelectionPanel;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MovingAverageFunction extends TimeSeriesStatisticalFunction
    implements
    ActionListenerConsumer,
    UserInputComponentProvider,
    SingleTimeSeriesBasedStatisticalFunction,
    InputValidationProvider,
    ConfiguredTimeSpanConsumer
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Candidate window lengths in milliseconds, in the same order as the combo-box items:
     * itemListener maps the selected index straight into this array.
     */
    private long[] timeSpans = Clasz.longs.emptyArray();
    private ActionListener actionListener = null;
    /**
     * Long.MIN_VALUE means no span has been chosen yet; calculate refuses to run while this value
     * is negative.
     */
    private long selectedItem = Long.MIN_VALUE;

    private final ItemListener itemListener = new ItemListener()
    {
        @Override
        public void itemStateChanged( ItemEvent event )
        {
            JComboBox source = (JComboBox) event.getSource();
            int selectedIndex = source.getSelectedIndex();
            // An index of -1 means the selection was cleared; the last chosen span is then kept.
            if ( selectedIndex == -1 ) return;

            selectedItem = timeSpans[selectedIndex];
            // Listeners are called with a null event, so they must not read the event.
            actionListener.actionPerformed( null );
        }
    };

    private TimeSpanSelectionPanel userSettingsPanel = null;
    private final JCheckBox hideOriginalCheckBox = MnemonicUtils.createCheckBox(
        Messages.get( "Statistics.HideOriginalSeries" )
    );

    /**
     * Keeps the listener for combo-box changes and also attaches it to the check box, so one
     * listener hears both controls.
     */
    public void setActionListener( final ActionListener actionListener )
    {
        this.actionListener = actionListener;
        hideOriginalCheckBox.addActionListener( actionListener );
    }

    public void removeActionListener( final ActionListener listener )
    {
        actionListener = null;
        hideOriginalCheckBox.removeActionListener( listener );
    }

    /**
     * Stores the check-box state in user settings, so it is restored the next time init runs.
     */
    private void hideOriginalTimeSeriesUserSettingsListener( ActionEvent ae )
    {
        UserSettings.setBoolean( "StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalCheckBox.isSelected() );
    }

    /**
     * Builds the panel from the spans held at this moment and restores the saved check-box state;
     * provideUserInputComponent returns null until this has run.
     */
    public void init( TimeSeriesArrays arrays )
    {
        userSettingsPanel = new TimeSpanSelectionPanel( timeSpans, itemListener );
        userSettingsPanel.add( hideOriginalCheckBox );

        hideOriginalCheckBox.setSelected(
            UserSettings.getBoolean( "StatisticalTimeSeries", "HideOriginalTimeSeries", false )
        );

        hideOriginalCheckBox.addActionListener( this::hideOriginalTimeSeriesUserSettingsListener );
    }

    public MovingAverageFunction( FunctionType type )
    {
        super( type, 0L, false );
    }

    public MovingAverageFunction( FunctionType type, Long timeSpan, Boolean ignoreMissings )
    {
        super( type, timeSpan, ignoreMissings );
    }

    @Override
    public void setConfiguredTimeSpans( final long[] timeSpansAsMillis )
    {
        // An empty array is ignored, and the previous spans and selection stay in place.
        if ( timeSpansAsMillis.length < 1 ) return;

        timeSpans = timeSpansAsMillis;
        selectedItem = timeSpans[0];
    }

    public JComponent provideUserInputComponent( final TimeSeriesArrays arrays )
    {
        return userSettingsPanel;
    }

    /**
     * Returns true as soon as any one array is scalar with a regular time step, and false for an
     * empty set.
     */
    public boolean validateInputTimeSeries( TimeSeriesArrays timeSeriesArrays )
    {
        for ( int i = 0; i < timeSeriesArrays.size(); i++ )
        {
            TimeSeriesArray array = timeSeriesArrays.get( i );
            if ( array.isScalar() )
            {
                if ( array.getHeader().getTimeStep().isRegular() )
                {
                    return true;
                }
            }
        }
        return false;
    }

    public TimeSeriesArray calculate( TimeSeriesArray timeSeriesArray )
    {
        if ( selectedItem < 0 )
        {
            log.error( "Unable to calculate moving average since the configuration is not correct. Configure only time spans !" );
            return new TimeSeriesArray( timeSeriesArray.getHeader() );
        }


        // A step is regular here when its minimum and maximum lengths are equal; only then does a
        // slot count map onto a fixed time span.
        if ( timeSeriesArray.getTimeStep().getMinimumStepMillis() != timeSeriesArray.getTimeStep().getMaximumStepMillis() )
        {
            log.error( "Unable to calculate moving average, only regular timeSteps are supported" );
            return new TimeSeriesArray( timeSeriesArray.getHeader() );
        }

        DescriptiveStatistics statistics = DescriptiveStatistics.newInstance();
        // Integer division truncates. For example, a 6-hour span over a 1-hour step gives n =
        // 21,600,000 / 3,600,000 = 6, and a 90-minute span over the same step gives n = 1.
        int n = ( int ) ( selectedItem / timeSeriesArray.getTimeStep().getMinimumStepMillis() );
        TimeSeriesArray resultTimeSeries = timeSeriesArray.duplicate();

        if ( resultTimeSeries == null )
        {
            log.error( "Unable to clone time series array " + timeSeriesArray );
            return null;
        }

        // A window of zero slots, or one longer than the series, yields a cleared copy instead of
        // means.
        if ( n <= 0 || n > timeSeriesArray.size() )
        {
            if ( log.isDebugEnabled() )
            {
                log.debug(
                    "Unable to calculate moving average with time span " + getTimeSpan()
                        + " and time step " + timeSeriesArray.getTimeStep().getMinimumStepMillis() );
            }

            resultTimeSeries.clear();

            return resultTimeSeries;
        }

        int iResult;
        // 1 when the average is centered on the window, 0 when it trails
        int central = FunctionType.CENTRALMOVINGAVERAGE == getFunctionType() ? 1 : 0;
        // Missing and unreliable values are left out of the mean, and the window shrinks to the
        // number of usable values.
        if (getIgnoreMissings())
        {
            int windowSize;
            for ( iResult = 0; iResult < timeSeriesArray.size(); iResult++ )
            {
                int windowRangeA = iResult - n + 1;
                int windowRangeB = iResult;

                // For the first slots, windowRangeA is negative; countMissings clamps it to 0.
                windowSize = n - countMissings( timeSeriesArray, windowRangeA, windowRangeB );

                if ( !( timeSeriesArray.isMissingValue( iResult ) || TimeSeriesArray.isUnreliable( timeSeriesArray.getFlag( iResult ) ) ) )
                {
                    statistics.addValue( timeSeriesArray.getValue( iResult ) );
                }

                // The first mean is written at index n. Trailing slots 0..n-1, or the first n - n/2
                // slots when centred, are blanked afterwards.
                if ( iResult >= n )
                {
                    int index = iResult;

                    if ( central != 0 )
                    {
                        index -= n / 2;
                    }

                    // If every slot in the window is unusable, the target slot is marked missing
                    // instead of getting a mean.
                    if ( windowSize == 0 )
                    {
                        resultTimeSeries.setMissingValues( index, 1, (byte) 9 );
                    }
                    else
                    {
                        // Sets the statistics window to the count of usable values in the n slots
                        // ending at iResult.
                        statistics.setWindowSize( windowSize );
                        resultTimeSeries.putOriginal( resultTimeSeries.getTime( index ), ( float ) statistics.getMean() );
                    }
                }
            }
        }
        else
        {
            // A fixed window of n values: missing values enter the mean exactly as they are
            // stored.
            statistics.setWindowSize( n );

            for ( iResult = 0; iResult < timeSeriesArray.size(); iResult++ )
            {
                statistics.addValue( timeSeriesArray.getValue( iResult ) );
                if ( iResult >= n )
                {
                    int index = iResult;

                    if ( central != 0 )
                    {
                        index -= n / 2;
                    }

                    resultTimeSeries.putOriginal( resultTimeSeries.getTime( index ), ( float ) statistics.getMean( ) );
                }
            }
        }

        // Blanks the slots that received no mean. For n = 6 and 10 slots, centred means land at
        // slots 3 to 6, so slots 0 to 2 and 7 to 9 are marked with flag 9; trailing means land at
        // slots 6 to 9, and slots 0 to 5 are blanked.
        if ( central != 0 )
        {
            resultTimeSeries.setMissingValues( 0, n - n / 2, (byte) 9 );
            resultTimeSeries.setMissingValues( resultTimeSeries.size() - n / 2, n / 2, (byte) 9 );

        } else
        {
            resultTimeSeries.setMissingValues( 0, n, (byte) 9 );
        }

        return resultTimeSeries;
    }

    /**
     * Counts missing or unreliable slots from windowRangeA to windowRangeB inclusive, after
     * raising a negative start to 0.
     */
    private static int countMissings( TimeSeriesArray tsa, int windowRangeA, int windowRangeB )
    {
        int count = 0;
        windowRangeA = Math.max( 0, windowRangeA );
        for ( int index = windowRangeA; index <= windowRangeB; index++ )
        {
            if ( tsa.isMissingValue( index ) || TimeSeriesArray.isUnreliable( tsa.getFlag( index ) ) )
            {
                count++;
            }
        }
        return count;
    }

    public boolean isHideOriginalTimeSeries()
    {
        return hideOriginalCheckBox.isSelected();
    }
}
