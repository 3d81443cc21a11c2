/*
 * Map key made of a parameter/time-step id, a qualifier set, an ensemble id and a member index.
 * Equality rejects early on differing hash codes, then compares each field, with the qualifier
 * sets compared regardless of order. The hash code folds the fields with a factor of 31, using 0
 * for null fields.
 */
package nl.ixvodex.fews.util.display;

import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.util.TextUtils;

/**
 * Composite key for looking up parameter display options.
 */
public final class ParameterDisplayOptionsCompositeKey
{
	private final String      combinedParameterTimeStepId;
	private final QualifierSet qualifierSet;
	private final String      ensembleId;
	private final int         ensembleMemberIndex;

	public ParameterDisplayOptionsCompositeKey(String combinedParameterTimeStepId, QualifierSet qualifierSet, String ensembleId, int ensembleMemberIndex)
	{
		this.combinedParameterTimeStepId = combinedParameterTimeStepId;
		this.qualifierSet = qualifierSet;
		this.ensembleId = ensembleId;
		this.ensembleMemberIndex = ensembleMemberIndex;
	}

	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null)
		{
			return false;
		}
		// Differing hash codes mean the keys cannot be equal, so this cheap check runs before the
		// field comparisons.
		if (hashCode() != o.hashCode())
		{
			return false;
		}
		// An exact class match is required before the cast below.
		if (ParameterDisplayOptionsCompositeKey.class != o.getClass())
		{
			return false;
		}
		return equals((ParameterDisplayOptionsCompositeKey)o);
	}

	public boolean equals(ParameterDisplayOptionsCompositeKey o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null)
		{
			return false;
		}
		if (hashCode() != o.hashCode())
		{
			return false;
		}
		if (ensembleMemberIndex != o.ensembleMemberIndex)
		{
			return false;
		}
		if (!TextUtils.equals(ensembleId, o.ensembleId))
		{
			return false;
		}

		if (!TextUtils.equals(combinedParameterTimeStepId, o.combinedParameterTimeStepId))
		{
			return false;
		}
		// Two null sets match; a null set and a non-null set do not.
		if (qualifierSet != null ? !qualifierSet.equalsIgnoreOrder(o.qualifierSet) : o.qualifierSet != null)
		{
			return false;
		}

		return true;
	}

	public int hashCode()
	{
		int h = 0;
		h = 31 * h + (combinedParameterTimeStepId != null ? combinedParameterTimeStepId.hashCode() : 0);
		h = 31 * h + (qualifierSet != null ? qualifierSet.hashCode() : 0);
		h = 31 * h + (ensembleId != null ? ensembleId.hashCode() : 0);
		// For example, all-null fields with index 2 give 0, 0, 0 and then h = 2.
		h = 31 * h + ensembleMemberIndex;
		return h;
	}
}
