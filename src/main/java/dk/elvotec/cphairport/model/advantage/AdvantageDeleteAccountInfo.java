/*
 * Holds the texts for a delete-user flow, read by Gson from JSON. Two fields have names that
 * differ from their JSON keys: deleteUserCancel reads deleteUserUndo, and
 * deleteUserReceiptContinue reads deleteUserReceiptLink. Renaming a key therefore means changing
 * the SerializedName value, not the field name.
 */
package dk.elvotec.cphairport.model.advantage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvantageDeleteAccountInfo {

	@Expose
	@SerializedName("deleteUserUndo")
	private String deleteUserCancel;

	@Expose
	@SerializedName("deleteUserConfirm")
	private String deleteUserConfirm;

	@Expose
	@SerializedName("deleteUserReceiptLink")
	private String deleteUserReceiptContinue;

	@Expose
	@SerializedName("deleteUserReceiptText")
	private String deleteUserReceiptText;

	@Expose
	@SerializedName("deleteUserText")
	private String deleteUserText;

	public String getDeleteUserCancel() {
		return deleteUserCancel;
	}

	public String getDeleteUserConfirm() {
		return deleteUserConfirm;
	}

	public String getDeleteUserReceiptContinue() {
		return deleteUserReceiptContinue;
	}

	public String getDeleteUserReceiptText() {
		return deleteUserReceiptText;
	}

	public String getDeleteUserText() {
		return deleteUserText;
	}
}
