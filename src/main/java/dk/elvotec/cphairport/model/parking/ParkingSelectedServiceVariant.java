/*
 * Pairs a selected booking service with one of its variants as a fixed value. equals and hashCode
 * both use the two fields, compared with Objects.equals so nulls are allowed, which lets instances
 * act as set members or map keys.
 */
package dk.elvotec.cphairport.model.parking;

import java.util.Objects;

public class ParkingSelectedServiceVariant {

	public final ParkingBookingDetails.SelectedService service;
	public final ParkingBookingDetails.SelectedService.Variant variant;

	public ParkingSelectedServiceVariant(ParkingBookingDetails.SelectedService service, ParkingBookingDetails.SelectedService.Variant variant) {
		this.service = service;
		this.variant = variant;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ParkingSelectedServiceVariant that = (ParkingSelectedServiceVariant) o;
		return Objects.equals(service, that.service) && Objects.equals(variant, that.variant);
	}

	@Override
	public int hashCode() {
		return Objects.hash(service, variant);
	}
}
