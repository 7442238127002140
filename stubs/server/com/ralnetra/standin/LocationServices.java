/*
 * Stand-in for the bank's branch and ATM locator (part of the bank service stand-in, see
 * BankStandIn): LocCoord finds the locations of stubs/bank-data.json within a radius of a point.
 * Also the stand-in for the geocoding service that the geocoding_url setting names (/geocode of
 * the same program): it looks a typed place up in the data's small gazetteer ("places"). Neither
 * is the real service.
 */
package com.ralnetra.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.locations.rest.LocCoordOperation;
import com.ralnetra.android.locations.rest.Location;
import com.ralnetra.standin.BankStandIn.Call;
import com.ralnetra.standin.BankStandIn.Service;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

class LocationServices {

    /** The earth's mean radius in miles, for the great-circle distance. */
    static final double EARTH_RADIUS_MILES = 3958.8;

    private static final Gson GSON = new Gson();

    LocationServices(final BankStandIn bank) {
        bank.serve("LocCoord", new Service() {
            public Operation.OperationResponse handle(Call call) {
                LocCoordOperation.Request request = call.request(LocCoordOperation.Request.class);
                List<Location> found = new ArrayList<Location>();
                for (JsonElement element : bank.data.getAsJsonArray("locations")) {
                    Location location = GSON.fromJson(element, Location.class);
                    double miles = miles(request.lat, request.lon, location.lat, location.lon);
                    if (miles <= request.dist) {
                        location.myradius = Math.round(miles * 100) / 100.0;
                        found.add(location);
                    }
                }
                LocCoordOperation.Response response = new LocCoordOperation.Response();
                response.coordLocation.data.locations = found.toArray(new Location[found.size()]);
                return BankStandIn.succeed(response);
            }
        });
    }

    /** The great-circle distance between two points, in miles (haversine formula). */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }

    /**
     * The geocoding reply for the query "address=...": status OK with the place's point in
     * results[0].geometry.location, or ZERO_RESULTS when the gazetteer has no such place.
     */
    static String geocode(JsonObject data, String query) throws UnsupportedEncodingException {
        String address = "";
        for (String part : (query == null ? "" : query).split("&")) {
            if (part.startsWith("address=")) {
                address = URLDecoder.decode(part.substring("address=".length()), "UTF-8").trim();
            }
        }
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            if (place.get("name").getAsString().equalsIgnoreCase(address)) {
                JsonObject point = new JsonObject();
                point.add("lat", place.get("lat"));
                point.add("lng", place.get("lng"));
                JsonObject geometry = new JsonObject();
                geometry.add("location", point);
                JsonObject result = new JsonObject();
                result.add("geometry", geometry);
                results.add(result);
            }
        }
        reply.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        reply.add("results", results);
        return reply.toString();
    }
}
