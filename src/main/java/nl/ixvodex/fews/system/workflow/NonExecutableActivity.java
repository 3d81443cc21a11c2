/*
 * Placeholder activity that does nothing when run and always reports success. It runs
 * independently and covers the fixed partition range IntRange.ONE_TO_ONE. Its id comes from the
 * activity config only when that config is an ActivityComplexType; every other object, including
 * null, gets the default name.
 */
package nl.ixvodex.fews.system.workflow;

import nl.ixvodex.fews.castor.ActivityComplexType;
import nl.ixvodex.fews.castor.ActivityOrSequenceChoice;
import nl.ixvodex.fews.castor.SequenceComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.IntRange;

public class NonExecutableActivity implements Activity {

    private final static String DEFAULT_NAME = "Non Executable Activity";
    private final String id;

    /**
     * The ActivityOrSequenceChoice and SequenceComplexTypeChoiceItem branches give the same id as
     * the final else.
     */
    public NonExecutableActivity(final Object activityConfig) {
        if (activityConfig instanceof ActivityComplexType) {
            id = findId((ActivityComplexType) activityConfig);
        } else if (activityConfig instanceof ActivityOrSequenceChoice) {
            id = DEFAULT_NAME;
        } else if (activityConfig instanceof SequenceComplexTypeChoiceItem) {
            id = DEFAULT_NAME;
        } else {
            id = DEFAULT_NAME;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean run(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor) throws WorkflowException {
        // Do Nothing !
        return true;
    }

    @Override
    public boolean runIndependent() {
        return true;
    }

    @Override
    public IntRange getPartitions() {
        return IntRange.ONE_TO_ONE;
    }

    /**
     * Takes the workflow id when present, else the string form of the predefined activity, else
     * the module instance id from the choice sequence. That last branch expects the sequence to be
     * present.
     */
    private static String findId(final ActivityComplexType activityComplexType) {
        if (activityComplexType.getActivityComplexTypeChoice().getWorkflowId() != null) {
            return activityComplexType.getActivityComplexTypeChoice().getWorkflowId();
        } else if (activityComplexType.getActivityComplexTypeChoice().getPredefinedActivity() != null) {
            return activityComplexType.getActivityComplexTypeChoice().getPredefinedActivity().toString();
        } else {
            return activityComplexType.getActivityComplexTypeChoice().getActivityComplexTypeChoiceSequence().getModuleInstanceId();
        }
    }
}
