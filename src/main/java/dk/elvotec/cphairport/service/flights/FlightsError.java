/*
 * Flight-specific error type that adds nothing to CPHError.
 */
package dk.elvotec.cphairport.service.flights;

import dk.elvotec.cphairport.service.common.error.CPHError;

public class FlightsError extends CPHError {

}
