/*
 * Abstract module base whose subclasses implement handleEvent to react to each given event type.
 */
package events;

import androidx.annotation.NonNull;

import app.model.EventType;
import app.startup.ProvidingModule;

/**
 * Event handler base class.
 *
 */
public abstract class BaseEventHandler extends ProvidingModule {

    public abstract void handleEvent(@NonNull EventType eventType);
}
