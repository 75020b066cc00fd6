package app.component;

/**
 * Something that can describe itself in one line (the role of Firebase's UserAgentPublisher).
 */
public interface Describable {
    String describe();
}
