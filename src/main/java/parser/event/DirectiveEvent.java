/*
 * Parser event of type Directive that holds a name and an optional list of values of type T.
 * getName and getValues return them as given.
 */
package parser.event;

import app.error.ErrorPosition;
import app.error.ParseException;

import java.util.List;

public final class DirectiveEvent<T> extends Event {

    private final String name;
    private final List<T> values;

    public DirectiveEvent(
            String name,
            List<T> values,
            ErrorPosition startMark,
            ErrorPosition endMark
    ) {
        super(startMark, endMark);
        this.name = name;
        // A null list is allowed, but any size other than two throws. For example, three values
        // give "Two strings must be provided instead of 3". describe relies on this when it reads
        // indexes 0 and 1.
        if (values != null && values.size() != 2) {
            throw new ParseException(
                    "Two strings must be provided instead of " + values.size()
            );
        }
        this.values = values;
    }

    @Override
    protected String describe() {
        if (values != null) {
            return "name=" + name + ", value=[" + values.get(0) + ", " + values.get(1) + "]";
        } else {
            return "name=" + name;
        }
    }

    @Override
    public EventType getType() {
        return EventType.Directive;
    }

    public String getName() {
        return name;
    }

    public List<T> getValues() {
        return values;
    }
}
