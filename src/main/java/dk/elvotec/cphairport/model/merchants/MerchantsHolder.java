/*
 * Declares an empty final class with no fields or methods.
 */
package dk.elvotec.cphairport.model.merchants;

public final class MerchantsHolder {
}
