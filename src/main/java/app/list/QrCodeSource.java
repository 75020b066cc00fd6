package app.list;

/**
 * Marker for item views whose holders get their own subscription group in DisposableAdapter.
 */
public interface QrCodeSource {
}
