/*
 * Parser event of type Alias that carries a string value and its start and end positions. describe
 * renders it as value= followed by the value.
 */
package parser.event;

import app.error.ErrorPosition;

public final class AliasEvent extends Event {

    private final String value;

    public AliasEvent(String value, ErrorPosition startMark, ErrorPosition endMark) {
        super(startMark, endMark);
        this.value = value;
    }

    @Override
    protected String describe() {
        return "value=" + value;
    }

    @Override
    public EventType getType() {
        return EventType.Alias;
    }

    public String getValue() {
        return value;
    }
}
