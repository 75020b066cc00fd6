/*
 * Gson-mapped search result: the total hit count, the offset of the first returned document, and
 * the returned documents as TData.
 */
package dk.elvotec.cphairport.service.common.solr;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SOLRResult<TData>
{
	@SerializedName("numFound")
	@Expose
	private int numFound;
	@SerializedName("start")
	@Expose
	private int start;
	@SerializedName("docs")
	@Expose
	private List<TData> docs;
	
	public List<TData> getDocs()
	{
		return docs;
	}
	
	public int getNumFound()
	{
		return numFound;
	}
	
	public int getStart()
	{
		return start;
	}
}
