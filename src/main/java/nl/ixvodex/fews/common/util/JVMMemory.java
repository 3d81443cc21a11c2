/*
 * Reports JVM heap and memory-pool usage as text, and as a daemon thread samples used heap at a
 * fixed interval, keeping the peak seen and logging the short report each time. Only the first
 * call to startMonitor starts such a thread, because the static STARTED flag is set once and never
 * reset. The report methods read Runtime and the memory pool beans fresh on each call and share no
 * state with the thread.
 */
package nl.ixvodex.fews.common.util;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class JVMMemory extends Thread
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Set by the first startMonitor call; every later call only logs at debug level.
	 */
	private static final AtomicBoolean STARTED = new AtomicBoolean(false);

	private final long intervalMillis;
	/**
	 * Highest used-heap sample seen by run; it stays 0 until the first interval has passed, and
	 * toString reports it.
	 */
	private final AtomicLong peakMemoryByteSize = new AtomicLong();

	public JVMMemory(long intervalMillis)
	{
		super("_JVMMemory");
		this.intervalMillis = intervalMillis;
		// A daemon thread, so the monitor does not keep the JVM alive at exit.
		setDaemon(true);
	}

	public static void startMonitor()
	{
		if(STARTED.getAndSet(true))
		{
			log.debug("JVMMemory already started");
		}
		else
		{
			// 86,400,000 ms, so the monitor samples and reports once every 24 hours.
			new JVMMemory(86400000L).start();
		}
	}

	public static String formatPercentage(long a, long b)
	{
		char[] chars = new char[30];
		// Avoids division by zero; for example a=512 and b=2048 give 100 * 0.25 = 25 before
		// TextUtils.format renders it.
		if(b <= 0) b = 1;
		return TextUtils.format(100F * ((float) a / b), '.', 0, 1, chars) + "%";
	}

	private static String jvmMemoryToByteSize(long value)
	{
		// MemoryUsage.getMax returns -1 for an undefined maximum, and Runtime.maxMemory returns
		// Long.MAX_VALUE when there is no limit, so both are shown as words instead of a byte
		// count.
		return value == -1 ? "not set" :
				value == Long.MAX_VALUE ? "unlimited" :
						ByteSize.toString(value);
	}

	public String toString()
	{
		return
				("memory used: " + jvmMemoryToByteSize(peakMemoryByteSize.get()));
	}

	public static void report()
	{
		log.info(getReport());
	}

	/**
	 * @return memory usage report
	 */
	public static String getReport()
	{
		Runtime runtime = Runtime.getRuntime();
		long max = runtime.maxMemory();
		long free = runtime.freeMemory();
		long total = runtime.totalMemory();
		// Used is allocated minus free, and all three percentages are taken against max rather
		// than against the allocated total.
		long used = total - free;
		// Mx is the survivor-space maximum plus the Runtime maximum, the same sum that
		// getMXSetting returns.
		return
				"Mx: " + jvmMemoryToByteSize(getSurvivorSpace() + max) +
						" Max: " + jvmMemoryToByteSize(max) +
						" Allocated: " + jvmMemoryToByteSize(total) + " " + formatPercentage(total, max) +
						" Used: " + jvmMemoryToByteSize(used) + " " + formatPercentage(used, max) +
						" Free: " + jvmMemoryToByteSize(free) + " " + formatPercentage(free, max);
	}

	public static String getDetailedReport()
	{
		Runtime runtime = Runtime.getRuntime();
		long max = runtime.maxMemory();
		StringBuilder result = new StringBuilder();
		result.append("Heap: ").append(jvmMemoryToByteSize(runtime.maxMemory()));
		for(MemoryPoolMXBean memoryPoolMXBean : ManagementFactory.getMemoryPoolMXBeans())
		{
			// Heap pools come first, with percentages of the Runtime maximum; the second loop
			// lists every other pool.
			if(memoryPoolMXBean.getType() != MemoryType.HEAP) continue;
			final long used = memoryPoolMXBean.getUsage().getUsed();
			result
					.append(' ').append(memoryPoolMXBean.getName())
					.append(' ').append(jvmMemoryToByteSize(used))
					.append(' ').append(formatPercentage(used, max));
		}
		long nonHeap = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getMax();
		// The non-heap maximum and the per-pool non-heap percentages appear only when that maximum
		// is defined, that is, when it is not -1.
		if(nonHeap != -1)
		{
			result.append(" Non-Heap: ").append(jvmMemoryToByteSize(nonHeap));
		}
		for(MemoryPoolMXBean memoryPoolMXBean : ManagementFactory.getMemoryPoolMXBeans())
		{
			if(memoryPoolMXBean.getType() == MemoryType.HEAP) continue;
			final long used = memoryPoolMXBean.getUsage().getUsed();
			result
					.append(' ').append(memoryPoolMXBean.getName())
					.append(' ').append(jvmMemoryToByteSize(used));
			if(nonHeap != -1)
			{
				result.append(' ').append(formatPercentage(used, nonHeap));
			}
		}
		return result.toString();
	}

	public static long getMXSetting()
	{
		// When no survivor pool is found, getSurvivorSpace adds 0, so the result is just
		// Runtime.maxMemory.
		return Runtime.getRuntime().maxMemory() + getSurvivorSpace();
	}

	public static long getSurvivorSpace()
	{
		for(MemoryPoolMXBean memoryPoolMXBean : ManagementFactory.getMemoryPoolMXBeans())
		{
			// Matches pool names ending in "Survivor Space". Pool names depend on the garbage collector in use,
			// and 0 is returned when no pool has this name or its maximum is undefined (-1, as for G1).
			if(memoryPoolMXBean.getName().endsWith("Survivor Space"))
				return Math.max(0, memoryPoolMXBean.getUsage().getMax());
		}
		return 0;
	}

	@Override
	public void run()
	{
		Runtime runtime = Runtime.getRuntime();
		try
		{
			while(true)
			{
				ThreadUtils.sleep(intervalMillis);
				// The used calculation is the same as in getReport.
				long used = runtime.totalMemory() - runtime.freeMemory();
				// Only run writes the peak, so the separate get and set have no competing writer,
				// and the value can only grow.
				if(used > peakMemoryByteSize.get()) peakMemoryByteSize.set(used);
				// The report string is built only when info logging is enabled.
				if(log.isInfoEnabled()) report();
			}
		}
		catch(Interruption ignored)
		{
		}
	}
}
