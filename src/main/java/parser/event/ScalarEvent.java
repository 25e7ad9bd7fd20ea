/*
 * Parser event of type Scalar that holds the text value, a plain flag and a style char. The
 * four-argument constructor delegates to the five-argument one with style set to char 0. The
 * argument order differs between the two: plain comes last in the short constructor and second in
 * the long one.
 */
package parser.event;

import app.error.ErrorPosition;

public final class ScalarEvent extends Event {

    private final String value;
    private final boolean plain;
    private final char style;

    public ScalarEvent(String value, ErrorPosition startMark, ErrorPosition endMark, boolean plain) {
        this(value, plain, startMark, endMark, (char) 0);
    }

    @Override
    protected String describe() {
        return "value=" + value + ", plain=" + plain + ", style=" + style;
    }

    @Override
    public EventType getType() {
        return EventType.Scalar;
    }

    public boolean isPlain() {
        return plain;
    }

    public char getStyle() {
        return style;
    }

    public String getValue() {
        return value;
    }

    public ScalarEvent(
            String value,
            boolean plain,
            ErrorPosition startMark,
            ErrorPosition endMark,
            char style
    ) {
        super(startMark, endMark);
        this.value = value;
        this.plain = plain;
        this.style = style;
    }
}
