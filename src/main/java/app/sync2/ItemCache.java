/*
 * Abstract provided dependency that exposes ActionEvent items through a getItems and setItems
 * pair, which subclasses implement.
 */
package app.sync2;

import app.startup.ProvidingDependency;

import app.model.ActionEvent;

import java.util.List;

public abstract class ItemCache extends ProvidingDependency {

    public abstract List<ActionEvent> getItems();
    public abstract void setItems(List<ActionEvent> items);
}
