/*
 * STAND-IN, for tests and tries on this machine only: a loopback fake of the items web API the app
 * reads (https://www.rust-items.com/api/v1/categories and /api/v1/items), answered from a small
 * data file (see data/items.json). Ids travel inside the "url" fields ("<base>/api/v1/items/<id>/"),
 * as the app takes them from there.
 */
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ItemsApi extends HttpStub {
    private final List<JSONObject> categories = new ArrayList<>(), items = new ArrayList<>();

    /**
     * Reads {"categories":[{"id":1,"name":"Weapons"}], "items":[{"id":1,"name":"Assault Rifle",
     * "shortName":"rifle.ak","legacy":false,"image":"...","categories":[1]}]} ("image" optional).
     */
    public synchronized ItemsApi load(Path file) throws IOException {
        files = file.toAbsolutePath().resolveSibling("files");
        try {
            JSONObject o = (JSONObject) new JSONParser().parse(Files.readString(file));
            for (Object c : (JSONArray) o.get("categories")) categories.add((JSONObject) c);
            for (Object i : (JSONArray) o.get("items")) items.add((JSONObject) i);
        } catch (IOException e) { throw e; }
        catch (Exception e) { throw new IOException("bad items data file " + file + ": " + e, e); }
        return this;
    }

    public synchronized int categoryCount() { return categories.size(); }
    public synchronized int itemCount() { return items.size(); }

    @Override
    @SuppressWarnings("unchecked")
    protected synchronized String answer(String path, Map<String, String> query) {
        String[] p = path.replaceAll("^/+|/+$", "").split("/+"); // api, v1, items|categories[, id]
        if (p.length < 3 || p.length > 4 || !p[0].equals("api") || !p[1].equals("v1")) return null;
        boolean isItems = p[2].equals("items");
        if (!isItems && !p[2].equals("categories")) return null;
        JSONArray out = new JSONArray();
        for (JSONObject o : isItems ? items : categories) {
            if (p.length == 4 && !String.valueOf(o.get("id")).equals(p[3])) continue;
            JSONObject r = new JSONObject();
            r.put("url", url(p[2], o.get("id")));
            r.put("name", o.get("name"));
            if (isItems) {
                r.put("shortName", o.get("shortName"));
                r.put("legacy", o.getOrDefault("legacy", false));
                if (o.containsKey("image")) r.put("image", o.get("image"));
                JSONArray cats = new JSONArray();
                for (Object c : (JSONArray) o.getOrDefault("categories", new JSONArray())) cats.add(url("categories", c));
                r.put("categories", cats);
            }
            out.add(r);
        }
        if (p.length == 4) return out.isEmpty() ? null : ((JSONObject) out.get(0)).toJSONString();
        return out.toJSONString();
    }

    private String url(String kind, Object id) { return baseUrl() + "/api/v1/" + kind + "/" + id + "/"; }

    /** Command line: port [items.json]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ItemsApi <port> [items.json]");
            System.exit(2);
        }
        ItemsApi s = new ItemsApi();
        if (args.length > 1) s.load(Path.of(args[1]));
        s.start(Integer.parseInt(args[0]));
        s.log(s.categoryCount() + " categories, " + s.itemCount() + " items; set the app's items address to " + s.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        new java.util.concurrent.CountDownLatch(1).await();
    }
}
