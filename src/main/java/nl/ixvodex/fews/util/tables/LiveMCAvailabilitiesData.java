/*
 * Holds one controller availability entry: a non-empty id, an alive flag and a failover flag
 * decoded from the database's integer form.
 */
package nl.ixvodex.fews.util.tables;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.TextUtils;

public class LiveMCAvailabilitiesData {

	private final String mcId;
	private boolean alive;
	private boolean failover=false;

	public LiveMCAvailabilitiesData(String mcId, boolean alive,int failover) {
		if (mcId == null || mcId.isEmpty()) { throw new IllegalArgumentException("Value for argument mcId is illegal."); }

		this.mcId = mcId;
		this.alive = alive;
		// Only 0 and 1 are accepted; any other failover value, for example 2, throws
		// IllegalArgumentException.
		if(failover==0){this.failover = false;}
		else if(failover==1){this.failover=true;}
		else {throw new IllegalArgumentException("Value for argument isFailover is illegal."); }
	}

	@Override
	public String toString() {
		List<String> res = new ArrayList<String>();
		// The header already ends in a newline, so join leaves a blank line before the id.
		res.add("LiveMCAvailabilitiesData:\n");
		res.add(mcId);
		res.add(Boolean.toString(alive));
		res.add(Boolean.toString(failover));

 		return TextUtils.join(res, '\n');
	}

	public String getMcId() {
		return mcId;
	}

	public boolean isAlive() {
		return alive;
	}

		public boolean isFailover() {
			return this.failover;
		}
}
