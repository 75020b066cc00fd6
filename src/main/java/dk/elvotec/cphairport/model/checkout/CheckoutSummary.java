/*
 * Models what a checkout summary shows: a total amount and currency, two columns of title/text
 * info items, suborders made of order lines, total lines, and terms the user can accept. An order
 * line is either priced or plain text, and both kinds share an abstract getValue. Every list
 * getter swaps a null list for an empty one. After construction, only three values can change: a
 * term's acceptance flag, a suborder's total and the show-top-price flag.
 */
package dk.elvotec.cphairport.model.checkout;

import android.annotation.SuppressLint;
import android.content.Context;

import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.TypefaceCache;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class CheckoutSummary implements Serializable {

	public static class InfoItem implements Serializable {

		private final String mTitle;
		private final String mText;

		public InfoItem(String title, String text) {
			mTitle = title;
			mText = text;
		}

		public String getText() {
			return mText;
		}

		public String getTitle() {
			return mTitle;
		}

		@Override
		public String toString() {
			return String.format("%s: %s", mTitle, mText);
		}
	}

	public static class OrderLinePrice extends OrderLine {

		private final Currency mCurrency;
		private final int mPrice;

		public OrderLinePrice(String title, int quantity, int price, Currency currency) {
			super(title, quantity);
			mPrice = price;
			mCurrency = currency;
		}

		public Currency getCurrency() {
			return mCurrency;
		}

		public int getPrice() {
			return mPrice;
		}

		@Override
		public CharSequence getValue(Context context) {
			// The int price and its currency go to FormatUtils.formatPrice together with the
			// regular and bold typefaces taken from the context.
			return FormatUtils.formatPrice(TypefaceCache.getRegular(context), TypefaceCache.getBold(context), mPrice,
					mCurrency);
		}

		@SuppressLint("DefaultLocale")
		@Override
		public String toString() {
			// The base string already ends in ": ", so the result has a double colon. Example: 2x
			// Coffee at DKK 50 gives "2x Coffee: : DKK 50".
			return String.format("%s: %s %d", super.toString(), mCurrency, mPrice);
		}
	}

	public static class OrderLineText extends OrderLine {

		private final String mText;

		public OrderLineText(String title, int quantity, String text) {
			super(title, quantity);
			mText = text;
		}

		public String getText() {
			return mText;
		}

		@Override
		public CharSequence getValue(Context context) {
			return mText;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public String toString() {
			// Example: 1x Seat with text "12A" gives "1x Seat: : 12A".
			return String.format("%s: %s", super.toString(), mText);
		}
	}

	public static abstract class OrderLine implements Serializable {

		private final String mTitle;
		private final int mQuantity;

		public OrderLine(String title, int quantity) {
			mTitle = title;
			mQuantity = quantity;
		}

		public int getQuantity() {
			return mQuantity;
		}

		public String getTitle() {
			return mTitle;
		}

		/**
		 * Returns what is shown as the line's value. Only priced lines use the context, to fetch
		 * typefaces.
		 */
		public abstract CharSequence getValue(Context context);

		@SuppressLint("DefaultLocale")
		@Override
		public String toString() {
			return String.format("%dx %s: ", mQuantity, mTitle);
		}
	}

	public static class Suborder implements Serializable {

		private final String mTitle;
		private final List<OrderLine> mOrderLines;

		/**
		 * -1 means no total has been set, and getTotal then falls back to the sum of the line
		 * prices.
		 */
		private int mTotal;

		public Suborder(String title, List<OrderLine> orderLines) {
			mTotal = -1;
			mTitle = title;
			mOrderLines = orderLines;
		}

		public List<OrderLine> getOrderLines() {
			return listOrEmpty(mOrderLines);
		}

		/**
		 * Sums getPrice over priced lines only. Text lines add nothing, and quantity is not
		 * multiplied in. Example: lines priced 100 and 250 plus one text line give 350.
		 */
		public int getOrderLinesTotal() {
			int result = 0;
			if (mOrderLines != null) {
				for (OrderLine orderLine : mOrderLines) {
					if (orderLine instanceof OrderLinePrice) {
						result += ((OrderLinePrice) orderLine).getPrice();
					}
				}
			}
			return result;
		}

		public String getTitle() {
			return mTitle;
		}

		public int getTotal() {
			// A stored total is used only when it is above zero. Zero or a negative value falls
			// back to the line sum, so setTotal(0) cannot force a zero total when some lines have
			// prices.
			return mTotal <= 0 ? getOrderLinesTotal() : mTotal;
		}

		public void setTotal(int total) {
			mTotal = total;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public String toString() {
			// Prints the raw field, so an unset total shows as -1 rather than the line sum.
			return String.format("%s: Total: %d, lines: %d", mTitle, mTotal, mOrderLines != null ? mOrderLines.size()
					: 0);
		}
	}

	public static class Terms implements Serializable {

		private final String mTitle;
		private final String mText;
		private final String mUrl;
		private final boolean mRequired;
		private final String mRequiredAlert;
		/**
		 * The only mutable field of Terms, changed through setAccepted. CheckoutState reads it
		 * together with isRequired to find unaccepted terms.
		 */
		private boolean mAccepted;

		public Terms(String title, String text, String url, boolean required, String requiredAlert, boolean accepted) {
			mTitle = title;
			mText = text;
			mUrl = url;
			mRequired = required;
			mRequiredAlert = requiredAlert;
			mAccepted = accepted;
		}

		public String getRequiredAlert() {
			return mRequiredAlert;
		}

		public String getText() {
			return mText;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getUrl() {
			return mUrl;
		}

		public boolean isAccepted() {
			return mAccepted;
		}

		public boolean isRequired() {
			return mRequired;
		}

		public void setAccepted(boolean accepted) {
			mAccepted = accepted;
		}

		@Override
		public String toString() {
			return String.format("Title: %s, text: %s, url: %s, required: %b, accepted: %b", mTitle, mText, mUrl,
					mRequired, mAccepted);
		}
	}

	private static <T> List<T> listOrEmpty(List<T> list) {
		// When the field is null, the returned empty list is immutable, so adding to it throws.
		// Otherwise the stored list itself is returned, and changes to it change this summary.
		return list != null ? list : Collections.<T> emptyList();
	}

	private final Currency mCurrency;
	private final List<InfoItem> mInfoItemsLeftColumn;
	private final List<InfoItem> mInfoItemsRightColumn;
	private final List<Suborder> mSuborders;
	/**
	 * Stored as given; it is not checked against the suborder totals or the total lines.
	 */
	private final int mTotalAmount;
	private final List<OrderLine> mTotalLines;
	private final List<Terms> mTerms;
	/**
	 * Starts as true and is not a constructor argument, so only setShowTopPrice can turn it off.
	 */
	private boolean mShowTopPrice = true;

	public CheckoutSummary(int totalAmount, Currency currency, List<InfoItem> infoItemsLeftColumn,
			List<InfoItem> infoItemsRightColumn, List<Suborder> suborders, List<OrderLine> totalLines, List<Terms> terms) {
		mTotalAmount = totalAmount;
		mCurrency = currency;
		mInfoItemsLeftColumn = infoItemsLeftColumn;
		mInfoItemsRightColumn = infoItemsRightColumn;
		mSuborders = suborders;
		mTotalLines = totalLines;
		mTerms = terms;
	}

	public Currency getCurrency() {
		return mCurrency;
	}

	public List<InfoItem> getInfoItemsLeftColumn() {
		return listOrEmpty(mInfoItemsLeftColumn);
	}

	public List<InfoItem> getInfoItemsRightColumn() {
		return listOrEmpty(mInfoItemsRightColumn);
	}

	public List<Suborder> getSuborders() {
		return listOrEmpty(mSuborders);
	}

	public List<Terms> getTerms() {
		return listOrEmpty(mTerms);
	}

	public int getTotalAmount() {
		return mTotalAmount;
	}

	public List<OrderLine> getTotalLines() {
		return listOrEmpty(mTotalLines);
	}

	public boolean isShowTopPrice() {
		return mShowTopPrice;
	}

	public void setShowTopPrice(boolean value) {
		mShowTopPrice = value;
	}

}
