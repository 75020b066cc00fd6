/*
 * Serializes CPHAPIRequestBody calls with Gson and checks the JSON-RPC envelope, the method names,
 * and the positional params arrays for routes, flight and transfer subscriptions, gates and next
 * bus.
 */
package dk.elvotec.cphairport.service.cphapi.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The JSON-RPC wire format of the CPH API calls: route sync (H5), next bus (P9), flight subscriptions (F6). */
public class CPHAPIRequestBodyTest {

    /**
     * A default Gson leaves null fields out, which the no-params test relies on.
     */
    private static JsonObject json(CPHAPIRequestBody body) {
        return new Gson().toJsonTree(body).getAsJsonObject();
    }

    @Test
    public void getRoutesSendsItsArgumentsAsPositionalParamsInDeclaredOrder() {
        JsonObject body = json(CPHAPIRequestBody.getRoutes(1700000000000L, "CPH", "android", "Pixel", "sim1",
                "5.1", 3, "bu", true, false, "app", 20, true, "Europe/Copenhagen"));

        // Every body carries jsonrpc "2.0" and id 1.
        assertEquals("2.0", body.get("jsonrpc").getAsString());
        assertEquals(1, body.get("id").getAsInt());
        assertEquals("getRoutes", body.get("method").getAsString());
        // The fourteen arguments appear as one array in call order and keep their JSON types: the
        // long and ints as numbers, the flags as booleans.
        assertEquals("[1700000000000,\"CPH\",\"android\",\"Pixel\",\"sim1\",\"5.1\",3,\"bu\",true,false,\"app\",20,true,"
                + "\"Europe/Copenhagen\"]", body.get("params").toString());
    }

    @Test
    public void subscriptionsUseTheToFcmMethodsAndOnlyFollowingSendsTheDevice() {
        JsonObject follow = json(CPHAPIRequestBody.subscribeFutureFlight("CPH", "SK1", 42L, "dev"));
        JsonObject unfollow = json(CPHAPIRequestBody.unsubscribeFutureFlight("CPH", "SK1", 42L));
        JsonObject transfer = json(CPHAPIRequestBody.unsubscribeTransfer("SK1", 2, "OSL", 10L, 3, "SK2", 20L));

        assertEquals("subscribeFutureFlightToFCM", follow.get("method").getAsString());
        // Following sends the device id as a fourth param; unfollowing sends only the first three.
        assertEquals("[\"CPH\",\"SK1\",42,\"dev\"]", follow.get("params").toString());
        assertEquals("unsubscribeFutureFlightToFCM", unfollow.get("method").getAsString());
        assertEquals("[\"CPH\",\"SK1\",42]", unfollow.get("params").toString());
        assertEquals("unsubscribeTransferToFCM", transfer.get("method").getAsString());
        // The transfer call sends all seven arguments, with the long ids as plain numbers.
        assertEquals("[\"SK1\",2,\"OSL\",10,3,\"SK2\",20]", transfer.get("params").toString());
    }

    @Test
    public void aCallWithoutArgumentsSendsNoParamsButANullArgumentIsKept() {
        // A call with no arguments omits the params key entirely under default Gson.
        assertFalse(json(CPHAPIRequestBody.getGates()).has("params"));
        // With serializeNulls on, a single null argument gives a one-element array holding null,
        // so the argument list itself is not null.
        assertEquals("[null]", new Gson().newBuilder().serializeNulls().create()
                .toJsonTree(CPHAPIRequestBody.getNextBus(null)).getAsJsonObject().get("params").toString());
    }
}
