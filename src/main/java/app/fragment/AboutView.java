package app.fragment;

/**
 * Marker for the root fragment of a top-level section. On such a fragment back opens the drawer
 * and the drawer can be swiped open (MainActivity).
 */
public interface AboutView {
}
