package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.io.StringReader;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.AdjustQComplexTypeChoice;
import nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice;
import nl.ixvodex.fews.castor.CoefficientSetChoiceGroup;
import nl.ixvodex.fews.castor.MergeSimpleComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.converter.Limits;
import nl.ixvodex.util.Period;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Uses the coefficient sets of enabled and visible modifiers within each modifier's enabled
 * period. Outside those periods it falls back to the sets converted from the model parameters.
 */
public class ModuleParameterReader implements CoefficientSetReader {

    private RangeDependentCoefficientSetReader rangeDependentCoefficientSetReader;
    private ArrayList<Period> periodList = new ArrayList<Period>();
    private ArrayList<RangeDependentCoefficientSetReader> readerList = new ArrayList<RangeDependentCoefficientSetReader>();
    private long time0;
    private Object coefficientSetChoiceObject;


    public ModuleParameterReader(Object coefficientSetChoiceObject, ModelParametersComplexType modelParametersComplexType,
                                 ArrayList<ModuleParameterModifier> moduleParameterModifierArrayList, long timeZero) throws WorkflowPluginException {
        time0 = timeZero;
        this.coefficientSetChoiceObject = coefficientSetChoiceObject;
        CoefficientSetChoiceGroup coefficientSetChoiceGroup = ModuleParameterToCoefficientSetConvertor.convert(coefficientSetChoiceObject, modelParametersComplexType);
        // Fallback reader, used when no modifier period contains the requested time.
        rangeDependentCoefficientSetReader = new RangeDependentCoefficientSetReader(coefficientSetChoiceGroup);
        //adjustQ types use a change/blend of the modifiers, merge types use the modifiers depending on their valid and enabled times
        if (coefficientSetChoiceObject instanceof AdjustQComplexTypeChoice || coefficientSetChoiceObject instanceof AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice) {
            createChangeBlendReader(moduleParameterModifierArrayList);
        }
        else if (coefficientSetChoiceObject instanceof MergeSimpleComplexTypeChoice) {
            createReverseOrderReader(moduleParameterModifierArrayList, timeZero);
        }
        else {
            throw new WorkflowPluginException("Modifier type is not supported for transformation mods");
        }
    }

    //make a list with the right periods and the readers of the matching modifiers
    private void createReverseOrderReader(ArrayList<ModuleParameterModifier> moduleParameterModifierArrayList, long timeZero) throws WorkflowPluginException {
        // addReaderToList appends to periodList and readerList together, so index i refers to the
        // same modifier in both.
        for (int i = 0; i < moduleParameterModifierArrayList.size(); i++) {
            ModifierDescriptor modifierDescriptor = moduleParameterModifierArrayList.get(i).getModifierDescriptor();
            if (!(modifierDescriptor.isEnabled() && modifierDescriptor.isVisible())) {
                continue;
            }
            String xml = moduleParameterModifierArrayList.get(i).getConfigXml();
            // if the valid time is not after the enable time and the enable time is not before t0,
            // only use the modifier when the enable time = t0 and the valid time is before it
            if ((modifierDescriptor.getValidTime() <=  modifierDescriptor.getEnabledPeriod().getStartTime() && modifierDescriptor.getEnabledPeriod().getStartTime() >= timeZero) ) {
                if (modifierDescriptor.getEnabledPeriod().getStartTime() == timeZero &&
                        modifierDescriptor.getValidTime() < modifierDescriptor.getEnabledPeriod().getStartTime() ) {
                    addReaderToList(modifierDescriptor, xml);
                }
            }
            else {
                addReaderToList(modifierDescriptor, xml);
            }
        }
    }

    /**
     * add readers for the coefficientsets of the given modifiers to the reader list.
     *
     * @param moduleParameterModifierArrayList           contains the modifiert info
     * @return                                           an empty list, the readers are added to the reader list of this object
     */
    private ArrayList<RangeDependentCoefficientSetReader> createChangeBlendReader(ArrayList<ModuleParameterModifier> moduleParameterModifierArrayList) throws WorkflowPluginException {
        ArrayList<RangeDependentCoefficientSetReader> readerList = new ArrayList<RangeDependentCoefficientSetReader>();
        for (int i = 0; i < moduleParameterModifierArrayList.size(); i++) {
            ModifierDescriptor modifierDescriptor = moduleParameterModifierArrayList.get(i).getModifierDescriptor();
            if (!(modifierDescriptor.isEnabled() && modifierDescriptor.isVisible())) {
                continue;
            }
            String xml = moduleParameterModifierArrayList.get(i).getConfigXml();
            addReaderToList(modifierDescriptor, xml);
        }
        return readerList;
    }

    /**
     * translate a string to a reader and add to list
     */
    private void addReaderToList(ModifierDescriptor modifierDescriptor, String xml) throws WorkflowPluginException {
        // The enabled period is the span in which this modifier's coefficients replace the
        // fallback set.
        Period period = modifierDescriptor.getEnabledPeriod();
        periodList.add(period);
        // get coefficientset list from the xml string
        ModelParametersComplexType currentModelParametersComplexType = null;
        try {
            currentModelParametersComplexType = ModelParametersComplexType.unmarshalModelParametersComplexType(new StringReader(xml));
        } catch (MarshalException e) {
            // Unmarshal failures are rethrown unchecked, not as WorkflowPluginException.
            throw new RuntimeException(e);
        } catch (ValidationException e) {
            throw new RuntimeException(e);
        }
        // The same choice object as the fallback set is used, so modifier sets and the fallback
        // set share one layout.
        CoefficientSetChoiceGroup currentCoefficientSetChoiceGroup = ModuleParameterToCoefficientSetConvertor.convert(coefficientSetChoiceObject, currentModelParametersComplexType);
        RangeDependentCoefficientSetReader rangeDependentCoefficientSetReader = new RangeDependentCoefficientSetReader(currentCoefficientSetChoiceGroup);
        readerList.add(rangeDependentCoefficientSetReader);
    }

    @Override
    public CoefficientSet retrieveCoefficientSetsChoiceGroup(String location, long time, Float limitVariableValue) throws WorkflowPluginException {
        // Earliest modifier start after the requested time; Long.MAX_VALUE when there is none.
        long nextPeriod = Long.MAX_VALUE;
        // Modifiers are tried in list order, and the first whose period contains the time and
        // yields a set wins.
        for (int i = 0; i < periodList.size(); i++) {
            long startTime = periodList.get(i).getStartTime();
            if (startTime > time && startTime < nextPeriod) {
                nextPeriod = startTime;
            }
            if (periodList.get(i).contains(time)) {
                // Looked up at time0, not at the step time, so the coefficients are those valid at
                // time0.
                CoefficientSet coefficientSet = readerList.get(i).retrieveCoefficientSetsChoiceGroup(location, time0, limitVariableValue);
                if (coefficientSet != null) {
                    coefficientSet.setValidFrom(time);
                    coefficientSet.setValidUntil(periodList.get(i).getEndTime());
                    // Unbounded limits make the range factory split only at the modifier period's
                    // end.
                    coefficientSet.setLimits(new Limits(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY));
                    return coefficientSet;
                }
            }
        }
        // if reaching this point an valid coefficientset for this time period is not found;
        // return the first set that was set after startup of the run with the next period as validuntil
        CoefficientSet coefficientSet = rangeDependentCoefficientSetReader.retrieveCoefficientSetsChoiceGroup(location, time0, limitVariableValue);
        if (coefficientSet == null) {
            return null;
        }
        coefficientSet.setValidFrom(time);
        coefficientSet.setValidUntil(nextPeriod);
        coefficientSet.setLimits(new Limits(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY));
        return coefficientSet;
    }

}
