// Stand-in server (stubs/server): 便民公告 and 城管动态 (news notes) and their media, seeded from
// data/news.tsv and data/nnmedia.tsv; the lists are filtered and paged from them per request.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class NewsMethods {
    /** The news of the server started last: a test adds to it what is published meanwhile. */
    public static List<Map<String, Object>> news;

    private NewsMethods() {
    }

    static void install(StubServer s) throws java.io.IOException {
        List<Map<String, Object>> news = NewsMethods.news = new ArrayList<>();
        for (String[] r : s.rows("news.tsv")) {
            news.add(record("id", r[0], "type", r[1], "kind", r[2], "createtime", Long.parseLong(r[3]),
                    "title", r[4], "src", r[5], "note", r[6].replace("|", "\r\n")));
        }
        List<String[]> media = s.rows("nnmedia.tsv");

        s.method("getNewsnotesList", p -> list(news, p, n -> n.get("type").equals(p.get("type")),
                "id", "title", "createtime", "note", "src"));
        s.method("getNewsnotesBean", p -> {
            Map<String, Object> n = byId(news, p.get("id"));
            return n == null ? "" : Json.of(pick(n, "id", "title", "createtime", "note", "src"));
        });
        s.method("getNnmedias", p -> {
            List<Object> list = new ArrayList<>();
            for (String[] m : media) {
                if (m[0].equals(p.get("nnId"))) {
                    list.add(record("mediatype", m[1], "mediapath", m[2]));
                }
            }
            return Json.of(list);
        });
    }

    /**
     * One page of a list request, newest first: of the records that match, those of the kind
     * `newstypes` ("0" all); with `curtimeString` (a pull-down) only those newer than it; pages after
     * the first count only those not newer than `firstTime`, so they stay put when news arrives.
     */
    static String list(List<Map<String, Object>> records, Map<String, String> p,
            Predicate<Map<String, Object>> match, String... keys) {
        int pageNum = Integer.parseInt(p.get("_pageNum"));
        int pageCount = Integer.parseInt(p.get("_pageCount"));
        String kind = p.getOrDefault("newstypes", "0");
        String curtime = p.getOrDefault("curtimeString", "");
        String firstTime = p.getOrDefault("firstTime", "");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> r : records) {
            long time = (Long) r.get("createtime");
            if (match.test(r) && ("0".equals(kind) || kind.equals(r.get("kind")))
                    && (curtime.isEmpty() ? pageNum == 1 || firstTime.isEmpty() || time <= Long.parseLong(firstTime)
                            : time > Long.parseLong(curtime))) {
                hits.add(pick(r, keys));
            }
        }
        hits.sort(Comparator.comparing((Map<String, Object> r) -> (Long) r.get("createtime")).reversed());
        return Json.of(StubServer.page(hits, pageNum, pageCount));
    }

    static Map<String, Object> byId(List<Map<String, Object>> records, String id) {
        for (Map<String, Object> r : records) {
            if (r.get("id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    static Map<String, Object> pick(Map<String, Object> r, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, r.get(k));
        }
        return m;
    }

    static Map<String, Object> record(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }
}
