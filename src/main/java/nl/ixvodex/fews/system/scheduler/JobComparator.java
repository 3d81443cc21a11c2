package nl.ixvodex.fews.system.scheduler;

import java.util.Comparator;

/**
 * Raw Comparator over Job; any other argument type throws IllegalArgumentException.
 */
public class JobComparator implements Comparator
{

	// Order by priority (high to low), creation time (early to late),
	// then task id and, for jobs that are not equal, the identity hash codes.
	public int compare(Object object1, Object object2)
	{
		if (object1 instanceof Job && object2 instanceof Job)
		{
			Job job1 = (Job) object1;
			Job job2 = (Job) object2;
			if (job1.getPriority().getValue() > job2.getPriority().getValue())
			{
				return -1;
			}
			else if (job1.getPriority().getValue() < job2.getPriority().getValue())
			{
				return 1;
			}
			else
			{
				if (job1.getCreationTime().getTime() < job2.getCreationTime().getTime())
				{
					return -1;
				}
				else if (job1.getCreationTime().getTime() > job2.getCreationTime().getTime())
				{
					return 1;
				}
				else
				{
				    // Same priority and creation time: fall back to task id order.
				    int res = compareTaskId(job1.getTask().getTaskId(), job2.getTask().getTaskId());
				    if (res != 0) {
				        return res;
				    }
					if (job1.equals(job2))
					{
						return 0;
					}
					else
					{
						// compare the identity hash code values so that
						// distinct jobs are not treated as equal
						int identityHash1 = System.identityHashCode(object1);
						int identityHash2 = System.identityHashCode(object2);
						// Two distinct jobs with equal identity hashes still compare as 0.
						return identityHash1 < identityHash2 ? -1 : identityHash1 == identityHash2 ? 0 : 1;
					}
				}
			}
		}
		else
		{
			throw new IllegalArgumentException("Only can compare instances of class Job");
		}
	}

    /**
     * Compares two task ids as strings, but if suffix is an integer number, then
     * compare the suffixes as numbers. Examples:
     * toto_100 would be after toto_2
     * toto_2 would be after toto5
     * 
     */
    public static int compareTaskId(String firstTaskId, String secondTaskId) {
        // Splits at the first '_' only, and everything after it must parse as an int. Otherwise
        // plain string order applies; "a_b_1" falls back. Suffixes are compared as numbers only
        // when the prefixes are equal; ids with different prefixes use plain string order.
        int aPos=firstTaskId.indexOf('_');
        int bPos=secondTaskId.indexOf('_');
        if (aPos==-1 || bPos==-1 || aPos != bPos || !firstTaskId.regionMatches(0, secondTaskId, 0, aPos)) {
            // one of ids has no '_', or the prefixes differ
            return firstTaskId.compareTo(secondTaskId);
        }
        
        try {
            int aIndex=Integer.parseInt(firstTaskId.substring(aPos + 1));
            int bIndex=Integer.parseInt(secondTaskId.substring(bPos + 1));

            if (aIndex < bIndex) {
                return -1;
            }
            // After the less-than test, this only holds when the values are equal.
            if (aIndex <=bIndex) {
                return 0;
            }
            return 1;
        } catch (NumberFormatException e) {
            // just compare strings
            return firstTaskId.compareTo(secondTaskId);
        }
    }
}
