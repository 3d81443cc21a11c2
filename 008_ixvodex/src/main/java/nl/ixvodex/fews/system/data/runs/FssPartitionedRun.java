/*
 * Keeps the current partition index and partition count as static state. In release mode they live
 * in volatile fields shared by the whole process; otherwise each thread group holds its own pair.
 * getLoopRange uses them to choose which slice of a run's forecast indexes this partition handles.
 * When no count is set, it returns the full range.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.SystemUtils;

public final class FssPartitionedRun {

   /**
    * Key: thread group
    * Value: partition index
    */
   private static final Map<ThreadGroup, Integer> PARTITIONS = new ConcurrentHashMap<>();
   /**
    * Partition count per thread group, used outside release mode.
    */
   private static final Map<ThreadGroup, Integer> PARTITION_COUNTS = new ConcurrentHashMap<>();
   /**
    * -1 means no partition has been set; a count of 0 means the run is not partitioned.
    */
   private static volatile int partition = -1;
   private static volatile int partitionCount = 0;
   private static final boolean releaseMode = SystemUtils.isReleaseMode(FssPartitionedRun.class);

   private FssPartitionedRun() {
   }

   public static int getPartition()
   {
      // Threads whose group never called setPartition get -1.
      if (!releaseMode) return PARTITIONS.getOrDefault(Thread.currentThread().getThreadGroup(), -1);
      return partition;
   }

   public static int getPartitionCount()
   {
      if (!releaseMode) return PARTITION_COUNTS.getOrDefault(Thread.currentThread().getThreadGroup(), 0);
      return partitionCount;
   }

   public static boolean isPartitioned()
   {
      return getPartitionCount() > 0;
   }

   public static void setPartitionCount(int arPartitionCount)
   {
      if (!releaseMode){
         PARTITION_COUNTS.put(Thread.currentThread().getThreadGroup(), arPartitionCount);
         return;
      }
      partitionCount = arPartitionCount;
   }

   public static void setPartition(int arPartition)
   {
      if (!releaseMode){
         PARTITIONS.put(Thread.currentThread().getThreadGroup(), arPartition);
         return;
      }
      partition = arPartition;
   }


   /**
    * Returns the full range 0..forecastCount-1 when the run is not partitioned. It also does so
    * when the run time has no encoded partition sequence and the task is not sequential, and when
    * the partition range holds one partition. A sequential inter-run task splits the range across
    * all partitions, treating getPartition() as 1-based. Otherwise the split is among
    * partitionRange.size() partitions, indexed from the range's minimum.
    */
   public static IntRange getLoopRange(TaskRunTime taskRunTime, IntRange partitionRange,
         int forecastCount, boolean isInterRunTaskSequential)
   {
      if(!isPartitioned()){
         return IntRange.create(0, forecastCount - 1);
      }
      // no partition sequence encoded in the run time
      if(taskRunTime.getTaskRunDescriptor().getRunTime().getEncodedPartitionSequence() == null){
         // sequential inter-run tasks are divided over all partitions
         if(isPartitioned() && isInterRunTaskSequential){
            return getLoopRange( forecastCount, getPartition() - 1, getPartitionCount());
         }
         return IntRange.create(0, forecastCount - 1);
      }

      // a single partition handles the whole range
      if(partitionRange.size() == 1){
         return IntRange.create(0, forecastCount - 1);
      }
      return getLoopRange(forecastCount, getPartition() - partitionRange.getMinInt(), partitionRange.size());
   }


   /**
    * Each part gets count / partitionCount indexes, and the last takes the remainder. Example:
    * count 10 and 3 parts give 0..2, 3..5 and 6..9. When count is smaller than partitionCount, the
    * interval is 0 and every part but the last gets a range ending before it starts.
    */
   private static IntRange getLoopRange(int count, int partitionIndex, int partitionCount)
   {
      final int interval = count / partitionCount;
      final int offset = partitionIndex * interval;
      if (partitionIndex == partitionCount - 1)
      {
         return IntRange.create(offset, count - 1);
      }
      return IntRange.create(offset, offset + interval - 1);
   }
}
