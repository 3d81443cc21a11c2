/*
 * Merges successive modifier parameter groups into one group held in mergedGroup. init seeds
 * mergedGroup with the original group. Each applyModifier call then builds a merged parameter list
 * by comparing values and copies the old group with those modifications over the given period.
 * getPiModelParameterGroups wraps the result in a version 3 collection valid for any period. init
 * must run before the other two methods, which read mergedGroup directly.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.castor.pi.RowComplexType;
import nl.ixvodex.fews.castor.pi.types.VersionString;
import nl.ixvodex.fews.pi.PiPeriodCondition;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameter;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroups;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameters;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

public final class SingleGroupApplier implements ModuleParameterModifierApplier {
    /**
     * Holds the merge result so far; null until init is called.
     */
    private PiModelParameterGroup mergedGroup = null;

    @Override
    public void applyModifier(PiModelParameterGroup oldGroup, PiModelParameterGroup newGroup, Period period) {
        // The merge receives the old group, the result so far and the new group, in that order.
        mergedGroup = oldGroup.createCopyApplyModifications(mergeWithOverwritingValuesParameters(oldGroup, mergedGroup, newGroup), period);
    }

    /**
     * The value type of the second argument decides which getter is compared; a type outside the
     * six handled ones throws a RuntimeException. Doubles are compared with !=, so two NaN values
     * count as modified.
     */
    private static boolean isModified(PiModelParameter pi, PiModelParameter parameterToMatch) {
        if (parameterToMatch.getValueType() == PiModelParameter.Type.STRING) {
            return !TextUtils.equals(pi.getStringValue(), parameterToMatch.getStringValue());
        } else if (parameterToMatch.getValueType() == PiModelParameter.Type.DOUBLE) {
            return parameterToMatch.getDblValue() != pi.getDblValue();
        } else if (parameterToMatch.getValueType() == PiModelParameter.Type.BOOLEAN) {
            return parameterToMatch.getBoolValue() != pi.getBoolValue();
        } else if (parameterToMatch.getValueType() == PiModelParameter.Type.INTEGER) {
            return parameterToMatch.getIntValue() != pi.getIntValue();
        } else if (parameterToMatch.getValueType() == PiModelParameter.Type.DATETIME) {
            return !parameterToMatch.getDateTimeValue().equals(pi.getDateTimeValue());
        } else if (parameterToMatch.getValueType() == PiModelParameter.Type.TABLE) {
            return compareTable(pi, parameterToMatch);
        } {
            throw new RuntimeException("unsupported parameter type detected!");
        }

    }

    /**
     * Tables differ when their row counts differ or when any row's A value differs; other columns
     * are not compared. Both tables are read through their Castor form in GMT, and an IOException
     * there becomes a RuntimeException.
     */
    private static boolean compareTable(PiModelParameter pi, PiModelParameter parameterToMatch) {
        GlobalTableComplexType parameterToMatchTable;
        GlobalTableComplexType piTable;
        try {
            parameterToMatchTable = parameterToMatch.getCastorObject(TimeZoneUtils.GMT).getModelParameterComplexTypeChoice().getTable();
            piTable = pi.getCastorObject(TimeZoneUtils.GMT).getModelParameterComplexTypeChoice().getTable();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        if (parameterToMatchTable.getRowCount() != piTable.getRowCount()) {
            return true;
        }
        for (int i = 0; i < parameterToMatchTable.getRowCount(); i++) {
            RowComplexType rowToMatch = parameterToMatchTable.getRow(i);
            RowComplexType row = piTable.getRow(i);
            if (!(TextUtils.equals(rowToMatch.getA(), row.getA()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the parameters of the first group, looking each one up in newGroup by its parameter id
     * plus parameter group id key. If it is absent there, the second group's parameter is kept as
     * is. If it is present but unchanged, a copy of the second group's parameter is attached to
     * that group. If it has changed, the new parameter is copied into newGroup. The merged list
     * follows the order of the first group.
     */
    private static PiModelParameters mergeWithOverwritingValuesParameters(PiModelParameterGroup pi, PiModelParameterGroup oldGroup, PiModelParameterGroup newGroup) {
        PiModelParameters currentParameters = pi.getParameters();
        PiModelParameters oldParameters = oldGroup.getParameters();
        PiModelParameters mergedParameters = new PiModelParameters();
        for (int i = 0, n = currentParameters.size(); i < n; i++) {
            PiModelParameter choiceParameter = currentParameters.get(i);
            String parameterId = choiceParameter.getId();
            String parameterGroupId = choiceParameter.getParameterGroup().getId();
            CompoundKey compoundKey = new CompoundKey(parameterId, parameterGroupId);
            PiModelParameter parameterToMatch = newGroup.getParameters().get(compoundKey);
            if (parameterToMatch == null) {
                mergedParameters.add(oldParameters.get(compoundKey));
            } else {
                PiModelParameter mergedParameter = oldParameters.get(compoundKey);
                if (!isModified(parameterToMatch, choiceParameter)) {
                    mergedParameters.add(mergedParameter.createCopyNewGroup(oldGroup));
                } else {
                    mergedParameters.add(parameterToMatch.createCopyNewGroup(newGroup));
                }
            }
        }
        return mergedParameters;
    }


    @Override
    public PiModelParameterGroups getPiModelParameterGroups() {
        // The valid period is set after the group is added, and it changes mergedGroup itself
        // rather than a copy.
        PiModelParameterGroups mergedParameterGroups = new PiModelParameterGroups(VersionString.VALUE_3);
        mergedParameterGroups.add(mergedGroup);
        mergedGroup.setValidPeriod(PiPeriodCondition.ANY_PERIOD);
        return mergedParameterGroups;
    }

    @Override
    public boolean applyFromOldToNew() {
        return true;
    }

    @Override
    public void init(PiModelParameterGroup oldGroup) {
        this.mergedGroup = oldGroup;
    }
}
