/*
 * Holds one row of LiveFSSAvailabilities, exposed only through getters: the owning controller id,
 * the row's non-empty id, whether it is alive and its queue length. Its toString joins these with
 * newlines for logging.
 */
package nl.ixvodex.fews.util.tables;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.TextUtils;

public class LiveFSSAvailabilitiesData {

	private final String fssId;
	private final String mcId;
	private boolean alive;
	private int queueLength = 0;

	public LiveFSSAvailabilitiesData(String mcId, String fssId, boolean alive,int queuelength) {
		// mcId may be null here; only a null or empty fssId is rejected.
		if (fssId == null || fssId.isEmpty()) { throw new IllegalArgumentException("Value for argument fssId is illegal."); }

		this.fssId = fssId;
		this.alive = alive;
		this.queueLength = queuelength;
		this.mcId = mcId;
	}

	@Override
	public String toString() {
		List<String> res = new ArrayList<String>();
		res.add("LiveFSSAvailabilitiesData:");
		res.add(mcId);
		res.add(fssId);
		res.add(Boolean.toString(alive));
		res.add(TextUtils.toString(queueLength));

 		return TextUtils.join(res, '\n');
	}

	public String getFssId() {
		return fssId;
	}

	public boolean isAlive() {
		return alive;
	}

	public int getQueueLength() {
		return queueLength;
	}

	public String getMcId(){ return this.mcId;}

}
