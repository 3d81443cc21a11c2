package nl.ixvodex.util.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

/**
 * Key listener that hands each key released event to the consumer.
 */
public class KeyReleasedAdapter extends KeyAdapter {
    private final Consumer<? super KeyEvent> consumer;

    public KeyReleasedAdapter(Consumer<? super KeyEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        consumer.accept(e);
    }
}
