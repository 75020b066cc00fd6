/*
 * Marks a not-found failure; it adds nothing to CPHError.
 */
package dk.elvotec.cphairport.service.common.error;

public class CPHNotFoundError extends CPHError {
}
