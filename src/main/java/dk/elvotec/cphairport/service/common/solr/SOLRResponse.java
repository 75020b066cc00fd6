/*
 * Wraps the Gson-mapped "response" object and forwards its getters. When that object is missing
 * from the reply, the counts are -1 and the document list is null.
 */
package dk.elvotec.cphairport.service.common.solr;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SOLRResponse<TData>
{
	@SerializedName("response")
	@Expose
	private SOLRResult<TData> result;
	
	public int getNumFound()
	{
		return result != null ? result.getNumFound() : -1;
	}
	
	public List<TData> getResult()
	{
		return result != null ? result.getDocs() : null;
	}
	
	public int getStart()
	{
		return result != null ? result.getStart() : -1;
	}
}
