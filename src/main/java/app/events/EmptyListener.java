/*
 * Callback that ignores every event it receives.
 */
package app.events;

import app.util.EventExtras;

class EmptyListener implements EventCallback {
    @Override
    public void onEvent(String eventName, EventExtras extras) {
    }
}
