/*
 * Gson model of an extras search response: the available services plus their configuration.
 * Services are split by their configuration item's showInCheckout flag into option services (true)
 * and product services (false). A service with no configuration item appears in neither list.
 */
package dk.elvotec.cphairport.model.parking;

import android.annotation.SuppressLint;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParkingServicesSearchResult implements Serializable {
	@Expose private List<ParkingService> extras;
	@Expose private ParkingServiceConfiguration configuration;

	/**
	 * Keeps the order of extras and looks each service up by id, so configuration must be non-null
	 * whenever extras has entries.
	 */
	private List<ParkingService> getServicesIfShowInCheckout(boolean showInCheckout) {
		List<ParkingService> services = new ArrayList<>();
		for (ParkingService service : getServices()) {
			ParkingServiceConfiguration.Item item = configuration.getConfigurationForId(service.getId());
			if (item != null && item.isShowInCheckout() == showInCheckout) {
				services.add(service);
			}
		}
		return services;
	}

	public ParkingServiceConfiguration getConfiguration() {
		return configuration;
	}

	public List<ParkingService> getOptionServices() {
		return getServicesIfShowInCheckout(true);
	}

	public List<ParkingService> getProductServices() {
		return getServicesIfShowInCheckout(false);
	}

	public List<ParkingService> getServices() {
		return extras != null ? extras : Collections.emptyList();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		return String.format("Services count: %d", getServices().size());
	}
}
