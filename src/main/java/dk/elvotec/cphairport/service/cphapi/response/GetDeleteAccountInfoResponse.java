package dk.elvotec.cphairport.service.cphapi.response;

import dk.elvotec.cphairport.model.advantage.AdvantageDeleteAccountInfo;

/**
 * JSON-RPC response of getDeleteAccountInfo.
 */
public class GetDeleteAccountInfoResponse extends ResultResponse<AdvantageDeleteAccountInfo> {
}
