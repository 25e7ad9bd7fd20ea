/*
 * Marker parser event holding only start and end positions, whose type is FlowMappingStart.
 */
package parser.event;

import app.error.ErrorPosition;

public final class FlowMappingStartEvent extends Event {

    public FlowMappingStartEvent(ErrorPosition startMark, ErrorPosition endMark) {
        super(startMark, endMark);
    }

    @Override
    public EventType getType() {
        return EventType.FlowMappingStart;
    }
}
