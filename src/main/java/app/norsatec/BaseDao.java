package app.norsatec;

import androidx.annotation.NonNull;

import app.model.ActionEvent;

import java.util.List;

/**
 * Read-and-clear access to the topic cases an older SDK version left behind.
 */
public abstract class BaseDao {

    @NonNull
    public abstract List<ActionEvent> getTopicCases();

    public abstract void clear();
}
