package nl.ixvodex.fews.gui.plugin.slide;

/**
 * The action of a row of the slide dialog: OPENCLOSE moves the slide to the row's level at the
 * row's time, FLOWOFF keeps the level until the end of the view period and ends the sequence.
 */
public enum SlideActionType {
	OPENCLOSE("SlideActionType.OpenClose"),
	FLOWOFF("SlideActionType.FlowOff");

	private final String messageKey;

	SlideActionType(String messageKey) {
		this.messageKey = messageKey;
	}

	/**
	 * True when the language of the messages has a name for this action.
	 */
	public boolean isActiveForLanguage() {
		return !Messages.get(messageKey).isEmpty();
	}

	@Override
	public String toString() {
		return Messages.get(messageKey);
	}
}
