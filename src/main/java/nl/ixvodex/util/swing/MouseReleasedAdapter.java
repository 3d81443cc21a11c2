package nl.ixvodex.util.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

/**
 * Mouse listener that hands each mouse released event to the consumer.
 */
public class MouseReleasedAdapter extends MouseAdapter {
    private final Consumer<? super MouseEvent> consumer;

    public MouseReleasedAdapter(Consumer<? super MouseEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        consumer.accept(e);
    }
}
