/*
 * Orders Long values ascending by numeric value, returning -1, +1 or 0; unboxing makes a null
 * argument throw NullPointerException.
 */
package nl.ixvodex.fews.system.plugin.report.reportEnsembles;

import java.util.Comparator;

public class TaskRunDescriptorComparator implements Comparator<Long> {

        @Override
        public int compare(Long o1, Long o2) {
            Long value1 = o1;
            Long value2 = o2;
            if (value1 < value2) return -1;
            if (value1 > value2) return +1;
            return 0;
        }
    }
