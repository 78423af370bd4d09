// The backend stand-in's place search (in place of the AMap place cloud, job 10): the seeded places whose name or address holds the keyword.
package hrstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class PlaceApi {
    static void routes(StubServer s) {
        // Query: keywords. Replies {pois: [{name, address, latitude, longitude}]}, empty when none match.
        s.open("GET", "place/search", c -> {
            String keyword = c.param("keywords") == null ? "" : c.param("keywords");
            JsonArray pois = new JsonArray();
            for (JsonObject place : s.table("places")) {
                if (StubServer.str(place, "name").contains(keyword) || StubServer.str(place, "address").contains(keyword)) {
                    pois.add(place);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("pois", pois);
            return reply;
        });
    }
}
