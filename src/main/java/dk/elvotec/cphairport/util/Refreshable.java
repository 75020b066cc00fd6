package dk.elvotec.cphairport.util;

/**
 * Something whose contained data can be refreshed
 */

public interface Refreshable {

    /**
     * Forces the object to refresh any contained data.
     */
    void refresh();

}
