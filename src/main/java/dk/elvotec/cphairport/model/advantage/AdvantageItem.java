/*
 * Base item read by Gson, holding an id, info text, title and sort order. compareTo orders items
 * by sort order, and the text getters clean up the literal string "null".
 */
package dk.elvotec.cphairport.model.advantage;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvantageItem implements Comparable<AdvantageItem>, Serializable {

	@Expose
	@SerializedName("id")
	private Long _id;

	@Expose
	@SerializedName("infotext")
	private String _text;

	@Expose
	@SerializedName("titletext")
	private String _title;

	@Expose
	@SerializedName("sortorder")
	private Integer _orderIndex;

	public Long getId() {
		return _id;
	}

	public Integer getOrderIndex() {
		return _orderIndex;
	}

	public String getText() {
		// the literal string "null" is treated as no text
		if ("null".equals(_text)) {
			_text = null;
		}
		return _text;
	}

	public String getTitle() {
		// Same rule as getText: the field itself is overwritten with null, not only the returned
		// value.
		if ("null".equals(_title)) {
			_title = null;
		}
		return _title;
	}

	@Override
	public int compareTo(AdvantageItem another) {
		// If this item's index is null, or the item is compared with itself, the result is 0.
		// Otherwise the other item's index must be non-null, because it is unboxed for the
		// comparison. Example: 2 vs 5 gives -1, 5 vs 5 gives 0, 7 vs 5 gives 1.
		if (_orderIndex != null && this != another) {
			if (_orderIndex < another.getOrderIndex()) {
				return -1;
			}
			return _orderIndex.equals(another.getOrderIndex()) ? 0 : 1;
		}
		return 0;
	}
}
