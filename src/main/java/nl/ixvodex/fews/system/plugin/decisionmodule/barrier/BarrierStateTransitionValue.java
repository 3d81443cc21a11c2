package nl.ixvodex.fews.system.plugin.decisionmodule.barrier;

import nl.ixvodex.fews.castor.TransitionValue;
import nl.ixvodex.fews.castor.TransitionValueChoiceSequence;
import nl.ixvodex.fews.castor.Value;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.decisionmodule.utils.DecisionModuleUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The levels one state variable passes through during a transition. Times are in milliseconds
 * relative to the transition start, and values and times are parallel arrays.
 */
public class BarrierStateTransitionValue {

    private static final Logger log = LogManager.getLogger();
    private final String stateVariableId;
    private final float[] values;
    private final long[] times;

    /**
     * Throws when either end state lacks a level for this variable, and returns null when a
     * constant speed of 0 is configured. The offset is multiplied by the unit's milliseconds, e.g.
     * 10 with a 60000 ms unit gives 600000.
     */
    static BarrierStateTransitionValue createFromCastor(TransitionValue castor, BarrierStateValue startStateValue, BarrierStateValue endStateValue, ConfigFile configFile) throws WorkflowPluginException {

        //handle transitionValues per stateVariableId
        String stateVariableId = castor.getStateVariableId();
        Float startStateValueLevel = startStateValue.getStateVariableValueByVariableId(stateVariableId);
        Float endStateValueLevel = endStateValue.getStateVariableValueByVariableId(stateVariableId);

        if (startStateValueLevel == null || endStateValueLevel == null) {
            throw new WorkflowPluginException("BarrierStateTransitionValue: start or end state is not defined correctly.");
        }

        // Hanlde transitionValueChoices (constantValue and sequence)
        TransitionValueChoiceSequence transitionValueChoiceSequence = castor.getTransitionValueChoice().getTransitionValueChoiceSequence();

        // Read timeOffset (positiv or negativ)
        long timeOffsetInMillis = 0;
        if (castor.getTimeOffset() != null) {
            TimeUnit timeUnit = DecisionModuleUtils.getUnit(castor.getTimeOffset().getUnit());
            int timeOffset = castor.getTimeOffset().getValue();
            timeOffsetInMillis = timeOffset * timeUnit.getMillis();
        }

        float[] levels;
        long[] times;

        if (transitionValueChoiceSequence == null) {
            //In this case, constant transition speed is given
            float constantSpeed = castor.getTransitionValueChoice().getConstantValue();
            // A speed of 0 would divide by zero in calculateSpeedToTimeInMillis; null makes the
            // caller skip this variable.
            if (constantSpeed == 0) {
                log.debug("BarrierStateTransitionValue: constantValue was equal to 0.");
                return null;
            }
            // A positive timeOffset needs one extra point
            int arraySize;
            // Example with a 15000 ms ramp: offset +600000 gives times {0, 600000, 615000} and
            // levels {start, start, end}. Offset -600000 gives {-600000, -585000}, and offset 0
            // gives {0, 15000}.
            arraySize = timeOffsetInMillis > 0 ? 3 : 2;
            levels = new float[arraySize];
            times = new long[arraySize];
            int ix = 0;
            if (timeOffsetInMillis < 0) {
                //modify the TimeBucket here...
                times[ix] = timeOffsetInMillis;
                levels[ix++] = startStateValueLevel;
            } else {
                //StartBucket
                times[ix] = 0;
                levels[ix++] = startStateValueLevel;
            }
            if (timeOffsetInMillis > 0) {
                //no level change
                times[ix] = timeOffsetInMillis;
                levels[ix++] = startStateValueLevel;
            }
            //Length of the period takes directly from the castor in that case, as the boundaries
            //are already defined in the stateValue.
            times[ix] = times[ix - 1] + (calculateSpeedToTimeInMillis(startStateValueLevel, endStateValueLevel, constantSpeed));
            levels[ix++] = endStateValueLevel;

        } else {
            // This case considers the transition speed given for all the levels defined in the transtionValueSequence
            float[] sequenceLevels = null;
            float[] sequenceSpeeds = null;
            if (transitionValueChoiceSequence.getValueCount() > 0) {
                sequenceLevels = new float[transitionValueChoiceSequence.getValueCount()];
                sequenceSpeeds = new float[sequenceLevels.length];
                //Transition is valid as it has at least one transitionValue.
                //Only levels and speeds are interpolated
                int vCount = 0;
                for (int i = 0; i < transitionValueChoiceSequence.getValueCount(); i++) {
                    Value value = transitionValueChoiceSequence.getValue(i);
                    if (value != null) {
                        sequenceLevels[vCount] = value.getLevel();
                        sequenceSpeeds[vCount] = value.getSpeed();
                        vCount++;
                    }
                }
                // Truncate result
                sequenceLevels = FloatArrayUtils.resize(sequenceLevels, vCount);
                sequenceSpeeds = FloatArrayUtils.resize(sequenceSpeeds, vCount);
            }

            // Only null when the sequence has no values at all.
            if (sequenceLevels == null || sequenceSpeeds == null) {
                throw new WorkflowPluginException("Barrier.StateTransition.Value: levels/speeds values incorrect");
            } else {
                //Check if speed are all of same sign, either all >=0 or all <=0
                if (!ensureSignConsistent(sequenceSpeeds)) {
                    throw new WorkflowPluginException("Barrier.StateTransition.Value: speeds must all have the same sign");
                }
                //The first Transition value is not always the first Level...
                //Sequence must be towards decreasing levels
                FloatArrayUtils.reverseOrder(sequenceLevels);
                //Now check if ascending
                if (!FloatArrayUtils.isAscending(sequenceLevels)) {
                    throw new WorkflowPluginException("Barrier.StateTransition.Value: levels must be defined descending");
                }
                // All levels ascending at this point
                // make level and speeds ordered so that discharge sequence is correct
                if (sequenceSpeeds[0] >= 0) {
                    FloatArrayUtils.reverseOrder(sequenceLevels);
                } else {
                    FloatArrayUtils.reverseOrder(sequenceSpeeds);
                }
                // Calculate number of elements to handle timeOffset
                int storeCount = sequenceLevels.length;
                // A positive offset adds a held start point, as in the constant case.
                if (timeOffsetInMillis > 0) {
                    storeCount++;
                }
                //Execute Discharge transition(Downwards or upwards variable river speed for Barriers
                levels = new float[storeCount];
                times = new long[storeCount];
                int idx = 0;
                if (timeOffsetInMillis < 0) {
                    //modify the TimeBucket here...
                    times[idx] = timeOffsetInMillis;
                    levels[idx++] = startStateValueLevel;
                } else {
                    //StartBucket
                    times[idx] = 0;
                    levels[idx++] = startStateValueLevel;
                }
                if (timeOffsetInMillis > 0) {
                    //no level change
                    times[idx] = timeOffsetInMillis;
                    levels[idx++] = startStateValueLevel;
                }
                // Transition rules:
                //Fist value will use startValue constant level
                // From second value: use TransitionValue sent two lines ago, and TransitionValue last level
                // Due to the history: Whatever the order has been set to: levels will always be defined from start to end.
                float previousStateLevelToCalculateTime = startStateValueLevel;
                long previousTimeBucket = times[idx - 1];
                // Point 0 is the start level, so the loop starts at entry 1. Each later level is
                // reached from the previous one at that entry's speed, e.g. start 3, levels {3, 2,
                // 1} and speeds 0.5 give times 0, 2000, 4000.
                for (int i = 1; i < sequenceLevels.length; i++) {

                    if (sequenceSpeeds[i] == 0 && previousStateLevelToCalculateTime != sequenceLevels[i]) {
                        throw new WorkflowPluginException("Barrier.StateTransition.Value: speed 0 cannot reach a different level");
                    }
                    times[idx] = (previousTimeBucket + calculateSpeedToTimeInMillis(previousStateLevelToCalculateTime, sequenceLevels[i], sequenceSpeeds[i]));
                    levels[idx++] = sequenceLevels[i];

                    previousStateLevelToCalculateTime = sequenceLevels[i];
                    previousTimeBucket = times[idx - 1];
                }
            }
        }
        return new BarrierStateTransitionValue(stateVariableId, levels, times);
    }

    /**
     * The cast truncates before the multiplication, so durations are whole seconds. Levels 2.0 to
     * 0.5 at speed 0.5 give 3000 ms, and a ratio of 2.5 gives 2000. abs makes the speed's sign
     * irrelevant.
     */
    private static long calculateSpeedToTimeInMillis(float startLevelValue, float endLevelValue, float speed) {
        return (long) Math.abs((startLevelValue - endLevelValue) / speed) * 1000;
    }

    /**
     * Expects at least one element; 0 counts as positive.
     */
    private static boolean ensureSignConsistent(float[] speeds) {
        boolean previousSignPositive = speeds[0] >= 0;
        boolean thisSignPositive;
        for (int i = 1; i < speeds.length; i++) {
            thisSignPositive = speeds[i] >= 0;
            //If previousIndexValue is positive, then the current should be required to be positive as well
            if (previousSignPositive) {
                if (!thisSignPositive) {
                    return false;
                }
            } else if (thisSignPositive) {
                return false;
            }
            previousSignPositive = thisSignPositive;
        }
        return true;
    }

    /**
     * When levels is given, times must be given with the same length.
     */
    public BarrierStateTransitionValue(String stateVariableId, float[] levels, long[] times) {
        if (stateVariableId == null) {
            throw new IllegalArgumentException("BarrierStateTransitionValue: stateVariableId is null");
        }
        if (levels == null && times == null) {
            throw new IllegalArgumentException("BarrierStateTransitionValue: either constantValue or levels/speeds must be defined");
        }

        //levels and times must have the same length
        if ((levels != null && (levels.length != times.length)))
            throw new IllegalArgumentException("BarrierStateTransitionValue: values.length != speeds.length");

        this.stateVariableId = stateVariableId;
        this.values = levels;
        this.times = times;
    }

    public String getStateVariableId() {
        return stateVariableId;
    }

    public long[] getTimes() {
        return times;
    }

    public float[] getValues() {
        return values;
    }
}
