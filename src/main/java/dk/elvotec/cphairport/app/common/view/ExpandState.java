/*
 * Four phases of an expand or collapse, each either in progress or finished.
 */
package dk.elvotec.cphairport.app.common.view;

public enum ExpandState {
    IS_COLLAPSING,
    DID_COLLAPSE,
    IS_EXPANDING,
    DID_EXPAND;
}
