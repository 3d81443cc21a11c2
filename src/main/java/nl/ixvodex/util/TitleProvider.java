package nl.ixvodex.util;

/**
 * An object that has a title, e.g. a panel shown in a frame whose title follows it.
 */
public interface TitleProvider {
	String getTitle();

	/**
	 * Null-object provider that always returns null.
	 */
	TitleProvider NONE = new TitleProvider() {
		@Override
		public String getTitle() {
			return null;
		}
	};
}
