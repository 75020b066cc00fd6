/*
 * Stand-in for the status-code mapper of the old Google Play services Places API (not served):
 * turns a data holder's status code into a Status.
 */
package places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

final class StatusCodeMapper {

  private StatusCodeMapper() {
  }

  static Status toStatus(int statusCode) {
    return new Status(statusCode, CommonStatusCodes.getStatusCodeString(statusCode));
  }
}
