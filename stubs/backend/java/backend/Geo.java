/*
 * Part of the stand-in backend (see Backend.java): countries, regions and cities from the data
 * file, and the site's content pages.
 */
package backend;

import static backend.Api.map;
import static backend.Api.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Geo {
    private Geo() {}

    static List<Map<String, Object>> countries(Store s) {
        return (List<Map<String, Object>>) (List<?>) s.seed.get("countries");
    }

    static Map<String, Object> country(Map<String, Object> c) {
        return map("id", c.get("id"), "code", c.get("code"), "name", c.get("name"));
    }

    static Map<String, Object> region(Map<String, Object> c, Map<String, Object> r) {
        return map("id", r.get("id"), "code", r.get("code"), "name", r.get("name"), "country_code", c.get("code"),
                "priority", 0, "sorted", 0);
    }

    static Map<String, Object> city(Map<String, Object> c, Map<String, Object> r, Map<String, Object> ci) {
        return map("id", ci.get("id"), "code", ci.get("id"), "name", ci.get("name"), "country_code", c.get("code"),
                "region_code", r.get("code"), "id_region", r.get("id"), "latitude", ci.get("latitude"),
                "longitude", ci.get("longitude"), "priority", 0, "sorted", 0);
    }

    static List<Map<String, Object>> regionsOf(Map<String, Object> c) {
        return (List<Map<String, Object>>) (List<?>) c.get("regions");
    }

    static List<Map<String, Object>> citiesOf(Map<String, Object> r) {
        return (List<Map<String, Object>>) (List<?>) r.get("cities");
    }

    static boolean is(Object id, String value) {
        return value.equals(String.valueOf(id)) || (id instanceof Number && value.equals(String.valueOf(((Number) id).intValue())));
    }

    /** The code of a country of the data file, or "". */
    static String countryCode(Store s, int countryId) {
        for (Map<String, Object> c : countries(s)) {
            if (((Number) c.get("id")).intValue() == countryId) {
                return String.valueOf(c.get("code"));
            }
        }
        return "";
    }

    /** The data file's id of a country the app names by its code; any other value as it is. */
    static Object countryId(Store s, Object value) {
        for (Map<String, Object> c : countries(s)) {
            if (String.valueOf(c.get("code")).equalsIgnoreCase(String.valueOf(value))) {
                return c.get("id");
            }
        }
        return value;
    }

    /** Latitude and longitude of a city of the data file, or null. */
    static double[] cityPosition(Store s, int cityId) {
        for (Map<String, Object> c : countries(s)) {
            for (Map<String, Object> r : regionsOf(c)) {
                for (Map<String, Object> ci : citiesOf(r)) {
                    if (((Number) ci.get("id")).intValue() == cityId) {
                        return new double[] {((Number) ci.get("latitude")).doubleValue(), ((Number) ci.get("longitude")).doubleValue()};
                    }
                }
            }
        }
        return null;
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on("/countries/get_countries", req -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> c : countries(s)) {
                items.add(country(c));
            }
            return ok(map("countries", map("count", items.size(), "items", items)));
        });
        b.on("/countries/get_regions", req -> {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> c : countries(s)) {
                if (is(c.get("code"), req.get("country_code"))) {
                    for (Map<String, Object> r : regionsOf(c)) {
                        items.add(region(c, r));
                    }
                }
            }
            return ok(map("regions", map("count", items.size(), "items", items)));
        });
        b.on("/countries/get_cities", req -> {
            List<Object> items = new ArrayList<>();
            int page = Math.max(1, req.getInt("page", 1));
            for (Map<String, Object> c : countries(s)) {
                for (Map<String, Object> r : regionsOf(c)) {
                    if (is(r.get("id"), req.get("region_id"))) {
                        for (Map<String, Object> ci : citiesOf(r)) {
                            items.add(city(c, r, ci));
                        }
                    }
                }
            }
            int count = items.size();
            List<Object> pageItems = page == 1 ? items : new ArrayList<>();
            return ok(map("count", count, "cities", map("items", pageItems)));
        });
        b.on("/countries/get_data", req -> {
            String type = req.get("type");
            String value = req.get("var");
            Map<String, Object> data = new LinkedHashMap<>();
            for (Map<String, Object> c : countries(s)) {
                if ("country".equals(type) && (is(c.get("code"), value) || is(c.get("id"), value))) {
                    data.put("country", country(c));
                }
                for (Map<String, Object> r : regionsOf(c)) {
                    if ("region".equals(type) && is(r.get("id"), value)) {
                        data.put("country", country(c));
                        data.put("region", region(c, r));
                    }
                    for (Map<String, Object> ci : citiesOf(r)) {
                        if ("city".equals(type) && is(ci.get("id"), value)) {
                            data.put("country", country(c));
                            data.put("region", region(c, r));
                            data.put("city", city(c, r, ci));
                        }
                    }
                }
            }
            return ok(data);
        });
        b.on("/countries/get_locations", req -> {
            String name = req.get("name").trim().toLowerCase();
            List<Object> countries = new ArrayList<>();
            List<Object> regions = new ArrayList<>();
            List<Object> cities = new ArrayList<>();
            for (Map<String, Object> c : countries(s)) {
                if (String.valueOf(c.get("name")).toLowerCase().startsWith(name)) {
                    countries.add(country(c));
                }
                for (Map<String, Object> r : regionsOf(c)) {
                    if (String.valueOf(r.get("name")).toLowerCase().startsWith(name)) {
                        regions.add(region(c, r));
                    }
                    for (Map<String, Object> ci : citiesOf(r)) {
                        if (String.valueOf(ci.get("name")).toLowerCase().startsWith(name)) {
                            cities.add(city(c, r, ci));
                        }
                    }
                }
            }
            int count = countries.size() + regions.size() + cities.size();
            return ok(map("data", map("count", count,
                    "items", map("countries", countries, "regions", regions, "cities", cities))));
        });
        b.on("/content/get", req -> {
            Object page = ((Map<String, Object>) s.seed.get("content")).get(req.get("gid"));
            if (page == null) {
                throw new Backend.Status(404);
            }
            return ok(map("page_data", page));
        });
    }
}
