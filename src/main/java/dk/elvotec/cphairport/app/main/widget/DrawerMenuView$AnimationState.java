/*
 * Lists the six states a drawer menu's animation can be in.
 */
package dk.elvotec.cphairport.app.main.widget;

enum DrawerMenuView$AnimationState {
    HIDDEN,
    ANIMATING_IN,
    ANIMATING_OUT,
    PENDING_IN,
    PENDING_OUT,
    VISIBLE
}
