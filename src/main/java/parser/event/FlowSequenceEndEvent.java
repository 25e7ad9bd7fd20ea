/*
 * Marker parser event holding only start and end positions, whose type is FlowSequenceEnd.
 */
package parser.event;

import app.error.ErrorPosition;

public final class FlowSequenceEndEvent extends Event {

    public FlowSequenceEndEvent(ErrorPosition startMark, ErrorPosition endMark) {
        super(startMark, endMark);
    }

    @Override
    public EventType getType() {
        return EventType.FlowSequenceEnd;
    }
}
