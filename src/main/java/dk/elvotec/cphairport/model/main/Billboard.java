/*
 * Describes one billboard, read from JSON through Gson's exposed fields and stored as a row of the
 * ORMLite table "billboard", with the same names used for JSON keys and columns. The two static
 * loaders run their query in an AsyncTask's background step and hand the result to the caller's
 * callback in onPostExecute, so the database is never queried on the calling thread. getBillboard
 * fetches one row by id, while getBillboards returns the carousel set, without content banners and
 * in-feed banners. compareTo sorts billboards by ascending sortorder.
 */
package dk.elvotec.cphairport.model.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.startup.AppConfig;

import dk.elvotec.cphairport.data.Database;
import dk.elvotec.cphairport.data.DatabaseHolder;
import dk.elvotec.cphairport.util.DataCallback;
import dk.elvotec.cphairport.util.DisplayUtils;

import java.sql.SQLException;
import java.util.List;

import logging.Logger2;

@DatabaseTable(tableName = Billboard.TABLE_NAME)
public class Billboard implements Comparable<Billboard> {

	public static final String TABLE_NAME = "billboard";

	/**
	 * Column used by getBillboard to match a billboard id; it must equal the columnName of
	 * _identifier.
	 */
	public static final String BILLBOARD_IDENTIFIER = "id";

	/**
	 * These column constants serve both as Gson key and as column name, so the JSON field and the
	 * stored column can't drift apart.
	 */
	public static final String COLUMN_NAME_IS_IN_FEED = "is_in_feed";
	public static final String COLUMN_NAME_IS_CONTENT_BANNER = "is_content_banner";
	public static final String COLUMN_CONTENT_BANNER_TITLE = "content_banner_title";
	public static final String COLUMN_CONTENT_BANNER_TEXT = "content_banner_text";
	public static final String COLUMN_CONTENT_BANNER_CALL_TO_ACTION = "content_banner_call_to_action";

	@Expose @SerializedName("value") @DatabaseField(columnName = "value") private String _value;
	@Expose @SerializedName("tab") @DatabaseField(columnName = "tab") private String _tab;
	@Expose @SerializedName("sortorder") @DatabaseField(columnName = "sortorder") private Integer _sortorder;
	@Expose @SerializedName("input_when_morning") @DatabaseField(columnName = "input_when_morning") private boolean _input_when_morning;
	@Expose @SerializedName("input_when_noon") @DatabaseField(columnName = "input_when_noon") private boolean _input_when_noon;
	@Expose @SerializedName("input_when_night") @DatabaseField(columnName = "input_when_night") private boolean _input_when_night;
	@Expose @SerializedName("input_at_no_flight") @DatabaseField(columnName = "input_at_no_flight") private boolean _input_at_no_flight;
	@Expose @SerializedName("input_at_before_arrival") @DatabaseField(columnName = "input_at_before_arrival") private boolean _input_at_before_arrival;
	@Expose @SerializedName("input_at_before_departure") @DatabaseField(columnName = "input_at_before_departure") private boolean _input_at_before_departure;
	@Expose @SerializedName("image_url") @DatabaseField(columnName = "image_url") private String _image_url;
	/**
	 * Primary key of the table, so a lookup by id matches at most one row.
	 */
	@Expose @SerializedName("id") @DatabaseField(columnName = "id", id = true) private Integer _identifier;
	@Expose @SerializedName("trackingid") @DatabaseField(columnName = "trackingid") private String _trackingid;
	@Expose @SerializedName(COLUMN_NAME_IS_IN_FEED) @DatabaseField(columnName = COLUMN_NAME_IS_IN_FEED) private boolean _isinfeed;
	@Expose @SerializedName(COLUMN_NAME_IS_CONTENT_BANNER) @DatabaseField(columnName = COLUMN_NAME_IS_CONTENT_BANNER) private boolean _iscontentbanner;
	@Expose @SerializedName(COLUMN_CONTENT_BANNER_TITLE) @DatabaseField(columnName = COLUMN_CONTENT_BANNER_TITLE) private String _content_banner_title;
	@Expose @SerializedName(COLUMN_CONTENT_BANNER_TEXT) @DatabaseField(columnName = COLUMN_CONTENT_BANNER_TEXT) private String _content_banner_text;
	@Expose @SerializedName(COLUMN_CONTENT_BANNER_CALL_TO_ACTION) @DatabaseField(columnName = COLUMN_CONTENT_BANNER_CALL_TO_ACTION) private String _content_banner_call_to_action;

	/**
	 * The callback receives null when no database is obtained, no row matches or the query throws
	 * SQLException; otherwise it receives the first (and, by primary key, only) match. A null
	 * callback is allowed and the result is then dropped.
	 */
	public static void getBillboard(final int identifier, final DataCallback<Billboard> callback) {
		Logger2.debug("Loading billboard with id: %d from database...", identifier);

		new AsyncTask<Void, Void, Billboard>() {
			@Override
			protected Billboard doInBackground(Void... voids) {
				try {
					Database db = DatabaseHolder.obtainDatabase();
					// obtainDatabase can return null, in which case the task falls through to
					// return null.
					if (null != db) {
						List<Billboard> billboardList = db.getBillboards().queryBuilder().where().eq(Billboard.BILLBOARD_IDENTIFIER, identifier).query();
						if (null != billboardList && billboardList.size() > 0) {
							return billboardList.get(0);
						}
					}
				} catch(SQLException ex) {
					Logger2.report(ex);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Billboard billboard) {
				if (billboard != null) {
					Logger2.debug("Found billboard: %s", billboard);
				}
				else {
					Logger2.warn("Did not find billboard with identifier: %d", identifier);
				}

				// onPostExecute runs on the main thread, so the callback may touch views directly.
				if (null != callback) {
					callback.accept(billboard);
				}
			}
		}.execute();
	}

	/**
	 * Loads the billboards that are neither content banners nor in-feed banners (those have cards
	 * of their own), for the billboard carousel. The callback gets null
	 * when no database is available or the query fails. The callback may be null.
	 */
	public static void getBillboards(final DataCallback<List<Billboard>> callback) {
		new AsyncTask<Void, Void, List<Billboard>>() {
			@Override
			protected List<Billboard> doInBackground(Void... voids) {
				Logger2.debug("Loading billboards from database...");
				long start = System.currentTimeMillis();
				try {
					Database db = DatabaseHolder.obtainDatabase();
					if (null != db) {
						List<Billboard> billboardList = db.getBillboards()
								.queryBuilder()
								.where()
								.ne(COLUMN_NAME_IS_CONTENT_BANNER, true).and()
								.ne(COLUMN_NAME_IS_IN_FEED, true)
								.query();
						if (billboardList != null) {
							long end = System.currentTimeMillis();
							Logger2.debug("Successfully loaded %d billboards from database. Time spent: %d ms", billboardList.size(), end - start);
						}
						// A successful query with no matches yields an empty list, not null, so
						// callers can tell "none found" from "load failed".
						return billboardList;
					}
				} catch (SQLException ex) {
					Logger2.reportWithMessage(ex, "Failed to load billboards from database");
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<Billboard> billboards) {
				if (null != callback) {
					callback.accept(billboards);
				}
			}
		}.execute();
	}

	/**
	 * Value of the is_in_feed column; getBillboards leaves out rows where this is true.
	 */
	public boolean IsInFeed() {
		return this._isinfeed;
	}

	public String getContentBannerCallToAction() {
		return _content_banner_call_to_action;
	}

	public String getContentBannerText() {
		return _content_banner_text;
	}

	public String getContentBannerTitle() {
		return _content_banner_title;
	}

	/**
	 * Builds an https URL from the configured API host, the stored image path and a w query
	 * parameter with the screen width from DisplayUtils; a path of img/a.jpg on a 1080-wide screen
	 * ends in /img/a.jpg?w=1080. String.format here uses the default locale, hence the lint
	 * suppression.
	 */
	@SuppressLint("DefaultLocale")
	public String getFormattedImageUrl(Context context) {
		return String.format("https://%s/%s?w=%d", AppConfig.getInstance().apiHost,
				_image_url, DisplayUtils.getScreenWidth(context));
	}

	public Integer getIdentifier() {
		return _identifier;
	}

	public String getImageUrl() {
		return _image_url;
	}

	public Integer getSortorder() {
		return _sortorder;
	}

	public String getTab() {
		return _tab;
	}

	public String getTrackingId() { return _trackingid; }

	public String getValue() {
		return _value;
	}

	/**
	 * Value of the is_content_banner column; getBillboards leaves out rows where this is true.
	 */
	public boolean isContentBanner() {
		return _iscontentbanner;
	}

	public boolean isInputAtBeforeArrival() {
		return _input_at_before_arrival;
	}
	public boolean isInputAtBeforeDeparture() { return _input_at_before_departure; }
	public boolean isInputAtNoFlight() { return _input_at_no_flight; }
	public boolean isInputWhenMorning() { return _input_when_morning; }
	public boolean isInputWhenNight() { return _input_when_night; }
	public boolean isInputWhenNoon() { return _input_when_noon; }

	@Override
	public String toString() {
		return "Billboard{" +
				"_identifier=" + _identifier +
				", _tab='" + _tab + '\'' +
				", _value='" + _value + '\'' +
				", _iscontentbanner=" + _iscontentbanner +
				", _isinfeed=" + _isinfeed +
				", _content_banner_title='" + _content_banner_title + '\'' +
				", _content_banner_text='" + _content_banner_text + '\'' +
				'}';
	}

	/**
	 * Orders by sortorder alone, ascending: sortorders 2 and 5 give -1 and 5 against 2 gives 1.
	 * Two billboards with equal sortorder compare as 0 whatever their ids or content.
	 */
	@Override
	public int compareTo(Billboard billboard) {
		if (this == billboard) {
			return 0;
		}

		// bit stays 0 when neither comparison holds, meaning equal sortorder.
		int bit = 0;
		if (this._sortorder < billboard.getSortorder()) {
			bit = -1;
		}
		else if (this._sortorder > billboard.getSortorder()) {
			bit = 1;
		}

		return bit;
	}
}
