/*
 * Reads the critical flag of a special notice card and treats a missing flag as critical.
 */
package dk.elvotec.cphairport.model.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpecialNoticeCardContent {
	@Expose @SerializedName(value = "critical") private Boolean critical;

	public boolean isCritical() {
		return critical == null || critical;
	}
}
