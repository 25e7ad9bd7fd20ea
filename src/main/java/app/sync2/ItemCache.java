package app.sync2;

import app.startup.ProcessNames;

import app.model.ActionEvent;

import java.util.List;

/**
 * Cache of ActionEvent items that callers read and add as lists.
 */
public abstract class ItemCache extends ProcessNames {

    public abstract List<ActionEvent> getItems();
    public abstract void setItems(List<ActionEvent> items);
}
