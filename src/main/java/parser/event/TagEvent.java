/*
 * Parser event of type Tag that wraps a Tag object. describe calls getHandle and getSuffix on the
 * stored tag and prints them as value=[handle, suffix].
 */
package parser.event;

import app.error.ErrorPosition;

public final class TagEvent extends Event {

    private final Tag tag;

    public TagEvent(Tag tag, ErrorPosition startMark, ErrorPosition endMark) {
        super(startMark, endMark);
        this.tag = tag;
    }

    @Override
    protected String describe() {
        return "value=[" + tag.getHandle() + ", " + tag.getSuffix() + "]";
    }

    @Override
    public EventType getType() {
        return EventType.Tag;
    }

    public Tag getTag() {
        return tag;
    }
}
