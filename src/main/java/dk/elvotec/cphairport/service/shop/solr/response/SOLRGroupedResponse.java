/*
 * Grouped Solr response, where the grouped object maps each grouping field name to a FieldGroup
 * holding its groups and match count. getResult returns one field's groups by name.
 */
package dk.elvotec.cphairport.service.shop.solr.response;

import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SOLRGroupedResponse<TData> {

	//region Internal classes

	/**
	 * Search results grouped by field
	 */
	public static class FieldGroup<TData> {

		@Expose
		@SerializedName("groups")
		private List<SOLRGroup<TData>> groups;

		@Expose
		@SerializedName("matches")
		private int matches;

		public List<SOLRGroup<TData>> getGroups() {
			return groups;
		}

		public int getMatches() {
			return matches;
		}
	}

	//endregion

	//region Member variables

	@Expose
	@SerializedName("grouped")
	private Map<String, FieldGroup<TData>> groups;

    //endregion

	//region Getters

	public List<SOLRGroup<TData>> getResult(String name) {
		// Returns null both when no grouped object was parsed and when the named field is absent,
		// so callers cannot tell these apart.
		return groups != null && groups.containsKey(name) ? groups.get(name).groups : null;
	}

	public Map<String, FieldGroup<TData>> getGroups() {
		return groups;
	}
	//endregion

}
