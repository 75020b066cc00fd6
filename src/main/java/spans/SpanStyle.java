package spans;

/**
 * How a matched part of a text is drawn. Each call gives a new span object, because one span
 * object can mark only one range of a text.
 */
public interface SpanStyle {
    Object createSpan();
}
