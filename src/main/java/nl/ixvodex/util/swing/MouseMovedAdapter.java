package nl.ixvodex.util.swing;

import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

/**
 * Mouse motion listener that hands each mouse moved event to the consumer.
 */
public class MouseMovedAdapter extends MouseMotionAdapter {
    private final Consumer<? super MouseEvent> consumer;

    public MouseMovedAdapter(Consumer<? super MouseEvent> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        consumer.accept(e);
    }
}
