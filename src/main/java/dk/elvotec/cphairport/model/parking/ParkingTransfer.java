/*
 * Holds a car park's transfer method name and transfer time as plain strings read from JSON via
 * @Expose. The method stays a free string here rather than a ParkingTransferMethod.
 */
package dk.elvotec.cphairport.model.parking;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class ParkingTransfer implements Serializable {

    @Expose
    private String transferMethodName;

    @Expose
    private String transferTime;

    public String getTransferMethodName() {
        return transferMethodName;
    }

    public String getTransferTime() {
        return transferTime;
    }

    @Override
    public String toString() {
        return "TRANSFER: transferMethodName: " + transferMethodName + " - transferTime: " + transferTime;
    }
}
