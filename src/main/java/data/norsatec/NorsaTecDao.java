package data.norsatec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ActionEvent;

import java.util.List;

/**
 * Storage for topic cases, one per topic id. getNorsaTec returns null when the topic has no case.
 */
public abstract class NorsaTecDao {

    public abstract void replaceTopicCases(List<ActionEvent> topicCases);

    public abstract void deleteTopicCases(List<String> topicIds);

    public abstract @NonNull List<ActionEvent> getAllTopicCases();

    public abstract @Nullable
    ActionEvent getNorsaTec(String topicId);
}
