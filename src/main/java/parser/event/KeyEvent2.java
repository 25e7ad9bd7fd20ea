/*
 * Marker parser event holding only start and end positions, whose type is Key.
 */
package parser.event;

import app.error.ErrorPosition;

public final class KeyEvent2 extends Event {

    public KeyEvent2(ErrorPosition startMark, ErrorPosition endMark) {
        super(startMark, endMark);
    }

    @Override
    public EventType getType() {
        return EventType.Key;
    }
}
