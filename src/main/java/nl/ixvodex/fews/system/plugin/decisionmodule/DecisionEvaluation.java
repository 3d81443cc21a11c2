/*
 * Drives a decision module run as a loop of conditional workflow passes that repeats until the
 * decision states settle. The constructor builds two workflows from the same configuration, one
 * flagged as initial and one not, and records the variable ids each one uses.
 * runDecisionEvaluation first seeds the regular variables from the initial ones through the shared
 * variable storage. It then runs the initial workflow once and the regular workflow after that,
 * feeding each pass the previous pass's output and evaluation period. hasChanges decides whether
 * another pass runs, and it reads the currentConditionalWorkflow field that getNext sets, so
 * getNext must be called before each workflow run.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule;

import nl.ixvodex.fews.castor.DecisionEvaluationComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.decisionmodule.barrier.Barriers;
import nl.ixvodex.fews.system.plugin.decisionmodule.decision.DecisionTrees;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DecisionEvaluation {
    
    private static final Logger log = LogManager.getLogger();

    /**
     * Both workflows are built once and reused for every pass; only the first pass uses the
     * initial one.
     */
    private final DecisionConditionalWorkflow initialConditionalWorkflow;
    private final DecisionConditionalWorkflow conditionalWorkflow;

    /**
     * initialVariables are read only for seeding, while variables are read, written and handed to
     * every pass.
     */
    private final String[] initialVariables;
    private final String[] variables;

    private final DecisionVariableStorage variableStorage;

    /**
     * Set by getNext and read by hasChanges; it stays null until the first pass, which makes the
     * first loop test true.
     */
    private DecisionConditionalWorkflow currentConditionalWorkflow;

    public DecisionEvaluation(final DataStore originalDataStore,
                              final DecisionEvaluationComplexType decisionEvaluationComplexType,
                              final TaskRunDescriptor taskRunDescriptor,
                              final DecisionTrees decisionTrees,
                              final Barriers[] barriers,
                              final DecisionVariableStorage variableStorage,
                              final Ensemble ensemble) {
        this.variableStorage = variableStorage;

        // The true and false flags are the only difference between the two createFromCastor calls;
        // all other arguments are shared.
        this.initialConditionalWorkflow = DecisionConditionalWorkflow.createFromCastor(originalDataStore,
                                                                                       taskRunDescriptor,
                                                                                       decisionEvaluationComplexType,
                                                                                       decisionTrees,
                                                                                       barriers,
                                                                                       true,
                                                                                       ensemble);
        this.initialVariables = initialConditionalWorkflow.getVariables();


        this.conditionalWorkflow = DecisionConditionalWorkflow.createFromCastor(originalDataStore,
                                                                                taskRunDescriptor,
                                                                                decisionEvaluationComplexType,
                                                                                decisionTrees,
                                                                                barriers,
                                                                                false,
                                                                                ensemble);
        this.variables = conditionalWorkflow.getVariables();
    }

    /**
     * Stores the chosen workflow in the field as well as returning it, because hasChanges looks at
     * the field and not at the loop's local variable.
     */
    private DecisionConditionalWorkflow getNext(boolean useInitial) {
        currentConditionalWorkflow = null;
        if (useInitial)
            currentConditionalWorkflow = this.initialConditionalWorkflow;
        else
            currentConditionalWorkflow = this.conditionalWorkflow;
        return currentConditionalWorkflow;
    }

    /**
     * Loop trace: test one finds no current workflow and passes, and pass one runs the initial
     * workflow. Test two continues while that workflow reports isInitialRun. Later passes run the
     * regular workflow until hasStatesChanged returns false. An exception from storage or a
     * workflow ends the loop and propagates.
     */
    public void runDecisionEvaluation() throws Exception {
        // Starts empty so the first comparison has an object to hold; the same object is cleared
        // and refilled on every pass.
        TimeSeriesArrays previousTimeSeriesArrays = new TimeSeriesArrays(new TimeSeriesArray[0]);
        TimeSeriesArrays timeSeriesArraysZeta = getTimeSeriesArraysFromInitialArrays(getTimeSeriesArrays(initialVariables), variables);
        boolean useInitial = true;
        int numberOfLoops = 0;
        // NEVER is handed to the first pass; each pass's resulting period is then given to the
        // next pass.
        Period evaluationPeriod = Period.NEVER;

        while (hasChanges(previousTimeSeriesArrays, timeSeriesArraysZeta)) {
            // Snapshot of this pass's input, used both as the workflow input and as the baseline
            // for the next change test.
            previousTimeSeriesArrays.clear();
            previousTimeSeriesArrays.addAll(timeSeriesArraysZeta);

            DecisionConditionalWorkflow currentConditionalWorkflow = getNext(useInitial);
            currentConditionalWorkflow.setVariableStorage(variableStorage);
            currentConditionalWorkflow.setEvaluationPeriod(evaluationPeriod);
            if (useInitial)
                useInitial = false;

            if (log.isDebugEnabled())
                log.debug("Running conditionalWorkflow loop number: " + numberOfLoops);
            ++numberOfLoops;

            timeSeriesArraysZeta = currentConditionalWorkflow.runConditionalWorkflow(previousTimeSeriesArrays, variables);
            evaluationPeriod = currentConditionalWorkflow.getEvaluationPeriod();
        }
    }

    /**
     * Reads the arrays of the target variables and finds, for each initial array in order, the
     * first target whose parameter and location match. It copies the initial values into that
     * target, writes the matched targets back to storage and returns them. Arrays whose header is
     * not a FewsTimeSeriesHeader are passed over. A null input returns null without reading, and a
     * null read returns null without writing.
     */
    private TimeSeriesArrays getTimeSeriesArraysFromInitialArrays(final TimeSeriesArrays initialTimeSeriesArrays, final String[] variables) throws Exception {
        TimeSeriesArrays timeSeriesArrays = null;
        if (initialTimeSeriesArrays != null) {
            try {
                timeSeriesArrays = variableStorage.readTimeSeriesArrays(variables);
            } catch (WorkflowPluginException ex) {
                throw new WorkflowPluginException("DecisionModule: problem reading timeSeriesArrays from defined variables", ex);

            }

            // Sized for every target variable; slots after the last match stay null. Example:
            // initial [H at X] and targets [Q at Y, H at X] give [target H at X filled from the
            // initial array, null].
            TimeSeriesArray[] timeSeriesArraysTemp = new TimeSeriesArray[variables.length];
            int index = 0;
            if (timeSeriesArrays != null) {
                for (int i = 0; i < initialTimeSeriesArrays.size(); ++i) {
                    TimeSeriesArray timeSeriesArray = initialTimeSeriesArrays.get(i);
                    if (timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader) {
                        FewsTimeSeriesHeader eceTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                        for (int j = 0; j < timeSeriesArrays.size(); ++j) {
                            TimeSeriesArray timeSeriesArrayEce = timeSeriesArrays.get(j);
                            if (timeSeriesArrayEce.getHeader() instanceof FewsTimeSeriesHeader) {
                                FewsTimeSeriesHeader eceTimeSeriesHeaderEce = (FewsTimeSeriesHeader) timeSeriesArrayEce.getHeader();
                                if (eceTimeSeriesHeaderEce.getParameter().fastEquals(eceTimeSeriesHeader.getParameter())
                                        && eceTimeSeriesHeaderEce.getLocation().fastEquals(eceTimeSeriesHeader.getLocation())) {
                                    // Copies the whole initial array, from index 0, into the
                                    // matching target array.
                                    timeSeriesArrayEce.copy(0, timeSeriesArray, 0, timeSeriesArray.size());
                                    timeSeriesArraysTemp[index++] = timeSeriesArrayEce;
                                    break;
                                }
                            }
                        }
                    }
                }
                timeSeriesArrays = new TimeSeriesArrays(timeSeriesArraysTemp);
                try {
                    variableStorage.write(timeSeriesArrays);
                } catch (WorkflowPluginException ex) {
                    throw new WorkflowPluginException("DecisionModule: problem writing timeSeriesArrays to defined variables", ex);
                }
            }
        }
        return timeSeriesArrays;
    }

    /**
     * The two arguments are compared only when the current workflow is not on its initial run;
     * otherwise the answer is true without looking at them.
     */
    private boolean hasChanges(final TimeSeriesArrays previousTimeSeriesArrays,
                               final TimeSeriesArrays currentTimeSeriesArrays) {

        if (currentConditionalWorkflow == null)
            return true;

        boolean hasAnyChanges;

        if (currentConditionalWorkflow.isInitialRun()) {
            hasAnyChanges = true;
        } else {
            hasAnyChanges = currentConditionalWorkflow.hasStatesChanged(previousTimeSeriesArrays, currentTimeSeriesArrays);
        }

        return hasAnyChanges;
    }

    private TimeSeriesArrays getTimeSeriesArrays(final String[] variables) throws Exception {
        return variableStorage.readTimeSeriesArrays(variables);
    }
}
