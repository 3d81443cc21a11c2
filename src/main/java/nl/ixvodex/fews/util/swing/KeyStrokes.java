/*
 * Lists key strokes by name and turns each constant's name into a Swing KeyStroke. getKeyStroke
 * rewrites the name into KeyStroke's text syntax, and the static block collects every constant's
 * stroke into a set once, when the enum is initialised. contains checks a given key stroke against
 * that set.
 */
package nl.ixvodex.fews.util.swing;

import java.util.HashSet;
import java.util.Set;

import javax.swing.KeyStroke;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.swing.KeyStrokeProvider;

/**
 * Enum for access to frequently used key stroke definitions.
 */
public enum KeyStrokes implements KeyStrokeProvider {
	ALT_INSERT,
	ALT_LEFT,
	ALT_RIGHT,
	ALT_S,
	ALT_SHIFT_E,
	ALT_SHIFT_N,
	ALT_SHIFT_R,
	ALT_SHIFT_S,

	CTRL_0,
	CTRL_1,
	CTRL_2,
	CTRL_3,
	CTRL_4,
	CTRL_6,
	CTRL_7,
	CTRL_8,
	CTRL_9,
	CTRL_A,
	CTRL_ADD,
	CTRL_ALT_0,
	CTRL_ALT_1,
	CTRL_ALT_2,
	CTRL_ALT_3,
	CTRL_ALT_4,
	CTRL_ALT_5,
	CTRL_ALT_7,
	CTRL_ALT_8,
	CTRL_ALT_9,
	CTRL_ALT_A,
	CTRL_ALT_B,
	CTRL_ALT_C,
	CTRL_ALT_D,
	CTRL_ALT_E,
	CTRL_ALT_F,
	CTRL_ALT_F3,
	CTRL_ALT_G,
	CTRL_ALT_H,
	CTRL_ALT_I,
	CTRL_ALT_J,
	CTRL_ALT_K,
	CTRL_ALT_L,
	CTRL_ALT_LEFT,
	CTRL_ALT_M,
	CTRL_ALT_N,
	CTRL_ALT_O,
	CTRL_ALT_P,
	CTRL_ALT_Q,
	CTRL_ALT_R,
	CTRL_ALT_RIGHT,
	CTRL_ALT_S,
	CTRL_ALT_SHIFT_7,
	CTRL_ALT_SHIFT_A,
	CTRL_ALT_SHIFT_B,
	CTRL_ALT_SHIFT_C,
	CTRL_ALT_SHIFT_D,
	CTRL_ALT_SHIFT_G,
	CTRL_ALT_SHIFT_H,
	CTRL_ALT_SHIFT_L,
	CTRL_ALT_SHIFT_M,
	CTRL_ALT_SHIFT_N, 
	CTRL_ALT_SHIFT_Q, 
	CTRL_ALT_SHIFT_R,
	CTRL_ALT_SHIFT_T,
	CTRL_ALT_SHIFT_U,
	CTRL_ALT_SHIFT_V,
	CTRL_ALT_SHIFT_X,
	CTRL_ALT_SHIFT_Y,
	CTRL_ALT_SHIFT_Z,
	CTRL_ALT_U,
	CTRL_ALT_V,
	CTRL_ALT_W,
	CTRL_ALT_X,
	CTRL_ALT_Y,
	CTRL_B,
	CTRL_BACK_SPACE,
	CTRL_C,
	CTRL_D,
	CTRL_DELETE,
	CTRL_E,
	CTRL_EQUALS,
	CTRL_F,
	CTRL_F10,
	CTRL_F11,
	CTRL_F2,
	CTRL_F3,
	CTRL_F4,
	CTRL_F5,
	CTRL_G,
	CTRL_H,
	CTRL_I,
	CTRL_INSERT,
	CTRL_L,
	CTRL_LEFT,
	CTRL_M,
	CTRL_MINUS,
	CTRL_N,
	CTRL_O,
	CTRL_R,
	CTRL_RIGHT,
	CTRL_S,
	CTRL_SHIFT_0,
	CTRL_SHIFT_1,
	CTRL_SHIFT_2,
	CTRL_SHIFT_3,
	CTRL_SHIFT_4,
	CTRL_SHIFT_5,
	CTRL_SHIFT_7,
	CTRL_SHIFT_A,
	CTRL_SHIFT_B,
	CTRL_SHIFT_C,
	CTRL_SHIFT_D,
	CTRL_SHIFT_E,
	CTRL_SHIFT_F,
	CTRL_SHIFT_F11,
	CTRL_SHIFT_F2,
	CTRL_SHIFT_F3,
	CTRL_SHIFT_F4,
	CTRL_SHIFT_G,
	CTRL_SHIFT_H,
	CTRL_SHIFT_I,
	CTRL_SHIFT_J,
	CTRL_SHIFT_K,
	CTRL_SHIFT_L,
	CTRL_SHIFT_M,
	CTRL_SHIFT_N,
	CTRL_SHIFT_O,
	CTRL_SHIFT_P,
	CTRL_SHIFT_Q,        
	CTRL_SHIFT_R,
	CTRL_SHIFT_S,
	CTRL_SHIFT_T,
	CTRL_SHIFT_U,
	CTRL_SHIFT_V,
	CTRL_SHIFT_W,
	CTRL_SHIFT_X,
	CTRL_SHIFT_Y,
	CTRL_SPACE,
	CTRL_SUBTRACT,
	CTRL_T,
	CTRL_U,
	CTRL_V,
	CTRL_W,
	CTRL_X,
	CTRL_Y,
	CTRL_Z,

	DELETE,

	ESCAPE,

	F1,
	F10,
	F11,
	F12,
	F2,
	F3,
	F4,
	F5,
	F6,
	F7,
	F8,
	F9,

	INSERT,

	PAUSE,

	SHIFT_DELETE,
	SHIFT_DOWN,
	SHIFT_F2,
	SHIFT_F3,
	SHIFT_F4,
	SHIFT_F5,
	SHIFT_F6,
	SHIFT_F9,
	SHIFT_LEFT,
	SHIFT_RIGHT,
	SHIFT_SPACE,
	SHIFT_UP,

	LEFT,
	RIGHT;

    /**
     * Built once in the static block from every constant and never changed afterwards.
     */
    private static final Set<KeyStroke> SET;

    static {
        // Runs after all constants exist, so getKeyStroke can be called on each one.
        KeyStrokes[] enumConstants = KeyStrokes.class.getEnumConstants();
        Set<KeyStroke> set = new HashSet<>(enumConstants.length);
        for (KeyStrokes strokes : enumConstants)
            CollectionUtils.extend(set, strokes.getKeyStroke());
        SET = set;
    }

    public static boolean contains(KeyStroke keyStroke) {
        // Matches by KeyStroke equality, so the modifiers and key code must both match.
        return SET.contains(keyStroke);
    }

	@Override
	public KeyStroke getKeyStroke() {
		// Underscores become spaces and modifiers become lower case, e.g. CTRL_SHIFT_A gives "ctrl
		// shift A". The last replace puts the underscore back in the key name, so CTRL_BACK_SPACE
		// gives "ctrl BACK_SPACE" rather than two tokens.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(toString()
				.replace('_', ' ')
				.replace("SHIFT", "shift")
				.replace("CTRL", "ctrl")
				.replace("ALT", "alt")
				.replace("BACK SPACE", "BACK_SPACE")
		);
		// KeyStroke.getKeyStroke returns null for text it can't parse; this check runs only when
		// assertions are enabled, otherwise null is returned.
		assert keyStroke != null;
		return keyStroke;
	}
}
