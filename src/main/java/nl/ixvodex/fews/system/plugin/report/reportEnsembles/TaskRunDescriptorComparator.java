/*
 * Orders Long values ascending, returning -1, 0 or 1; any argument that is not a Long, including
 * null, raises IllegalArgumentException instead of being compared.
 */
package nl.ixvodex.fews.system.plugin.report.reportEnsembles;

import java.util.Comparator;

public class TaskRunDescriptorComparator implements Comparator {
	
    @Override
    public int compare(Object o1, Object o2) 
    {
		if ( ( o1 instanceof Long ) && ( o2 instanceof Long ) )
		{
			Long value1 = (Long) o1;
			Long value2 = (Long) o2;
			
			if( value1 < value2 )
			{
				return -1;
			}
			else if ( value1 > value2 )
			{
				return 1;
			}
			else
			{		
				return 0;
			}
		}
		else
			throw new IllegalArgumentException ("Only can compare instances of class Long");
	}
	
}
