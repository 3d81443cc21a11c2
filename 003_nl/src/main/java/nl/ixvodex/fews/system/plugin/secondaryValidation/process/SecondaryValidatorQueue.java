/*
 * Builds an ordered queue of ready-to-run SecondaryValidationProcess objects from a parsed
 * secondary validation configuration, one per choice item in configuration order. Each item is
 * loaded as a Function by reflection and gets its own SecondaryValidatorConsumerFunction carrying
 * the same timeZero, and the process constructor injects it immediately. Callers drain the queue
 * with hasNext and getNext; getNext removes the head, so each process is handed out once. While
 * building, the queue also records whether any validator asks for flags to be updated.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.process;

import java.util.LinkedList;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.SecondaryValidationBaseComplexType;
import nl.ixvodex.fews.castor.SecondaryValidationComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSecondaryValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSeriesValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.injection.SecondaryValidatorConsumerFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.loader.FunctionLoader;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;

public class SecondaryValidatorQueue {
    private LinkedList<SecondaryValidationProcess> list = new LinkedList<SecondaryValidationProcess>();
    private boolean updateFlags = false;

    public SecondaryValidatorQueue(SecondaryValidationComplexType secondaryValidationComplexType,
            SecondaryValidationVariableStorage secondaryValidationVariableStorage,
            TimeSeriesKeys[] timeSeriesKeys, long timeZero) throws Exception {
        int count = secondaryValidationComplexType.getSecondaryValidationComplexTypeChoiceCount();
        for (int i = 0; i < count; i++) {
            Object o = TransformationModuleUtils.loadCastorChoiceObject(secondaryValidationComplexType.getSecondaryValidationComplexTypeChoice(i).getSecondaryValidationComplexTypeChoiceItem()).getObject();
            // Every choice object must be a SecondaryValidationBaseComplexType, since that is what
            // the process and its consumer function accept; anything else stops construction of
            // the whole queue.
            if (!(o instanceof SecondaryValidationBaseComplexType)) {
                throw new Exception("Invalid xsd schema: the complexType " + o.getClass().getSimpleName() + " should extend " + FunctionBaseComplexType.class.getSimpleName() + ".");
            }
            SecondaryValidationBaseComplexType secondaryValidationBaseComplexType = (SecondaryValidationBaseComplexType) o;
            Function secondaryValidator = FunctionLoader.loadFunctionWithReflection(secondaryValidationBaseComplexType);
            SecondaryValidatorConsumerFunction secondaryValidatorConsumerFunction = new SecondaryValidatorConsumerFunction(timeZero);
            SecondaryValidationProcess secondaryValidationProcess = new SecondaryValidationProcess(secondaryValidator, secondaryValidationVariableStorage, secondaryValidationBaseComplexType, secondaryValidatorConsumerFunction);
            // OR-accumulated: one validator returning true makes the whole queue report true, so
            // false, true, false gives true.
            this.updateFlags |= isUpdateFlags(secondaryValidator);
            list.add(secondaryValidationProcess);
        }
    }

    /**
     * Checked in a fixed order, so a validator implementing more than one of these types answers
     * through the first matching check. A function matching none fails the assertion when
     * assertions are enabled and otherwise counts as updating flags.
     */
    private static boolean isUpdateFlags(Function secondaryValidationProcess) {
        if (secondaryValidationProcess instanceof SingleTimeSecondaryValidator) {
            return ((SingleTimeSecondaryValidator) secondaryValidationProcess).updateFlags();
        }
        if (secondaryValidationProcess instanceof SingleTimeSeriesValidator) {
            return ((SingleTimeSeriesValidator) secondaryValidationProcess).updateFlags();
        }
        if (secondaryValidationProcess instanceof SecondaryValidator) {
            return ((SecondaryValidator) secondaryValidationProcess).updateFlags();
        }

        assert (false); // all new validators must support this method
        return true;
    }

    /**
     * Returns null once the queue is empty.
     */
    public SecondaryValidationProcess getNext() {
        return this.list.pollFirst();
    }

    public boolean hasNext() {
        return !this.list.isEmpty();
    }

    public boolean isUpdateFlags() {
        return updateFlags;
    }
}
