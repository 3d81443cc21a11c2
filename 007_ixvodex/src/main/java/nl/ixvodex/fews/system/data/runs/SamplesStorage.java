/*
 * Contract of the persistence backend behind Samples: incremental scans that report per-sample
 * results, batch add and update, deletion, memory reporting and an availability walk used to
 * detect deleted samples.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Consumer;

public interface SamplesStorage {
	void continueScan(SystemActivityDescriptors systemActivityDescriptors, Samples samples, ScanCallBack callback, long time, final boolean synchAll) throws Exception;
	void addAll(Sample[] sample) throws Exception;
	void updateAll(Sample[] samples) throws Exception;
	void delete(Sample[] samples);
	Period getSupportedTimeStampPeriod();
	void deduplicate(Sample sample);
	long getMemorySize();
	void compactIndexFiles(Samples samples) throws Exception;
	boolean forEach(Samples set, Consumer<Sample,Exception> action, boolean collectVisibleUnsaved, boolean synchAll) throws Exception;
	void close(Samples samples) throws Exception;

	/**
	 * Samples implements this to apply scan results to its set, its visible-id cache and its
	 * change flags.
	 */
	interface ScanCallBack {
		void added(Sample sample);
		void deleted(Sample sample);
		void modified(Sample sample, int synchLevel, long modificationTime);
		void modified(Sample sample, boolean visible);
		void unmodified(Sample sample, int synchLevel);
		void obsoleteSampleDetected();
		void refreshed();
	}
}
