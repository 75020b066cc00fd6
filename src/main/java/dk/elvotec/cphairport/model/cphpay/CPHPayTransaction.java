/*
 * Collects the card payments and points payments of one pay transaction, and each group has its
 * own order reference id. addPayment and addPointsPayment append Payment entries to two separate
 * lists. They call different Payment constructors, so a card entry carries a transaction id and an
 * amount, while a points entry carries a voucher secret and points. The getters return the lists
 * themselves rather than copies, so callers see later additions and can modify the contents.
 */
package dk.elvotec.cphairport.model.cphpay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;

public class CPHPayTransaction implements Serializable {

    /**
     * Card payments in insertion order. The reference is final, but the contents change through
     * addPayment or through the list returned by getPayments.
     */
    private final List<Payment> mPayments = new ArrayList<>();
    private final List<Payment> mPointsPayments = new ArrayList<>();
    private String mPaymentOrderReferenceId;
    private String mPointsPaymentOrderReferenceId;

    public void addPayment(int merchantNumber, String transactionId, int amount) {
        mPayments.add(new Payment(merchantNumber, transactionId, amount));
    }

    public void addPointsPayment(int merchantNumber, String voucherSecret, Integer points) {
        // The points parameter is declared Integer, so Java binds this call to the (int, String,
        // Integer) constructor. Passing an int instead would select the amount constructor and
        // store the secret as a transaction id.
        mPointsPayments.add(new Payment(merchantNumber, voucherSecret, points));
    }

    public String getPaymentOrderReferenceId() {
        return mPaymentOrderReferenceId;
    }

    public List<Payment> getPayments() {
        return mPayments;
    }

    public String getPointsPaymentOrderReferenceId() {
        return mPointsPaymentOrderReferenceId;
    }

    public List<Payment> getPointsPayments() {
        return mPointsPayments;
    }

    public void setPaymentOrderReferenceId(String paymentOrderReferenceId) {
        mPaymentOrderReferenceId = paymentOrderReferenceId;
    }

    public void setPointsPaymentOrderReferenceId(String pointsPaymentOrderReferenceId) {
        mPointsPaymentOrderReferenceId = pointsPaymentOrderReferenceId;
    }

    public static class Payment implements Serializable {

        /**
         * Each entry sets only one of amount and points, and the other stays null. For example, a
         * points entry of 500 has points 500 and amount null.
         */
        @Expose private Integer amount;
        @Expose private int merchantNumber;
        @Expose private Integer points;
        @Expose private String transactionId;
        @Expose private String voucherSecret;

        Payment(int merchantNumber, String transactionId, int amount) {
            this.merchantNumber = merchantNumber;
            this.transactionId = transactionId;
            this.amount = amount;
        }

        public Integer getAmount() {
            return amount;
        }

        public int getMerchantNumber() {
            return merchantNumber;
        }

        public Integer getPoints() {
            return points;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getVoucherSecret() {
            return voucherSecret;
        }

        public void setAmount(Integer amount) {
            this.amount = amount;
        }

        public void setPoints(Integer points) {
            this.points = points;
        }

        Payment(int merchantNumber, String voucherSecret, Integer points) {
            this.merchantNumber = merchantNumber;
            this.voucherSecret = voucherSecret;
            this.points = points;
        }
    }
}
