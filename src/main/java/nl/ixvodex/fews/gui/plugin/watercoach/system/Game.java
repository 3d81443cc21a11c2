/*
 * Identifies a scenario and script pair together with a virtual time in milliseconds, built
 * through the Builder or taken as the NONE placeholder. Both ids are checked as non-null when
 * built, and a virtual time that was never set stays Long.MIN_VALUE.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;

/**
 * Game class, identifying a scenario and script with a virtual time
 */
public final class Game implements None {
	/**
	 * Shared placeholder whose ids are "none"; isNone tests identity, so a built Game with the
	 * same ids does not count as NONE.
	 */
	public static final Game NONE = new Game();

	private final String scenarioId;
	private final String scriptId;
	private final long virtualTime;

	private Game() {
		scenarioId = "none";
		scriptId = "none";
		virtualTime = Long.MIN_VALUE;
	}

	public static class Builder {
		private String scenarioId = null;
		private String scriptId = null;
		private long virtualTime = Long.MIN_VALUE;

		public Builder setScenarioId(String scenarioId) {
			this.scenarioId = scenarioId;
			return this;
		}

		public Builder setScriptId(String scriptId) {
			this.scriptId = scriptId;
			return this;
		}

		public Builder setVirtualTime(long virtualTime) {
			this.virtualTime = virtualTime;
			return this;
		}

		public Game build() {
			return new Game(this);
		}
	}

	private Game(Builder builder) {
		Arguments.require.notNull(builder.scenarioId).notNull(builder.scriptId);

		this.scenarioId = builder.scenarioId;
		this.scriptId = builder.scriptId;
		this.virtualTime = builder.virtualTime;
	}

	public String getScenarioId() {
		return scenarioId;
	}

	public String getScriptId() {
		return scriptId;
	}

	public long getVirtualTime() {
		return virtualTime;
	}

	@Override
	public String toString() {
		// Only the two ids are written, separated by a semicolon; the virtual time is left out.
		return this.scenarioId + ";" + this.scriptId;
	}

	public boolean isNone() {
		return this == NONE;
	}

}
