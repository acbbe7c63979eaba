// Stand-in server (stubs/server): points records (data/points.tsv), the points-exchange rules
// document (data/integral_exchange.tsv, served from files/) and the users' consults with their
// replies (data/consults.tsv).
package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PointsMethods {
    private PointsMethods() {
    }

    static void install(StubServer s) throws java.io.IOException {
        for (String[] r : s.rows("points.tsv")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userid", r[0]);
            m.put("type", r[1]);
            m.put("score", Integer.valueOf(r[2]));
            m.put("createtime", Long.valueOf(r[3]));
            m.put("reason", r[4]);
            s.points.add(m);
        }
        String exchangePath = s.rows("integral_exchange.tsv").get(0)[0];
        List<Map<String, Object>> consults = Collections.synchronizedList(new ArrayList<>());
        for (String[] r : s.rows("consults.tsv")) {
            consults.add(consult(r[0], r[1], r[2], r[3], Long.parseLong(r[4]), r[5]));
        }

        // One page of the user's points records, newest first, as the app's Ssp_integral beans.
        s.method("getIntegralList", p -> {
            String id = p.getOrDefault("userid", "");
            String first = p.getOrDefault("firstTime", "");
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (s.points) {
                for (Map<String, Object> r : s.points) {
                    if (id.equals(r.get("userid")) && (first.isEmpty() || (Long) r.get("createtime") <= Long.parseLong(first))) {
                        Map<String, Object> bean = new LinkedHashMap<>();
                        bean.put("type", r.get("type"));
                        bean.put("score", r.get("score"));
                        bean.put("createtime", r.get("createtime"));
                        bean.put("advice", r.get("reason"));
                        mine.add(bean);
                    }
                }
            }
            mine.sort(Comparator.comparing((Map<String, Object> b) -> (Long) b.get("createtime")).reversed());
            return Json.of(StubServer.page(mine, Integer.parseInt(p.get("_pageNum")), Integer.parseInt(p.get("_pageCount"))));
        });
        // The path of the exchange rules under files/, while that document is there.
        s.method("getIntegExchang", p -> new File(s.filesDir, exchangePath).isFile()
                ? Json.of(Map.of("path", exchangePath)) : "nodate");
        // The user's messages and the replies to them created after lastUpdatetime, newest first.
        s.method("getConsultList", p -> {
            String tel = p.getOrDefault("calltel", "");
            long since = Long.parseLong(p.getOrDefault("lastUpdatetime", "0"));
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (consults) {
                for (Map<String, Object> c : consults) {
                    if (tel.equals(c.get("calltel")) && (Long) c.get("createtime") > since) {
                        mine.add(c);
                    }
                }
            }
            mine.sort(Comparator.comparing((Map<String, Object> c) -> (Long) c.get("createtime")).reversed());
            return Json.of(mine);
        });
        // A registered user's new message, stored with a fresh id and answered as stored.
        s.method("addConsult", p -> {
            String desc = p.getOrDefault("desc", "");
            String tel = p.getOrDefault("calltel", "");
            if (desc.isEmpty() || s.user(tel) == null) {
                return "error";
            }
            synchronized (consults) {
                Map<String, Object> c = consult("c" + (consults.size() + 1), tel, "1", "", System.currentTimeMillis(), desc);
                consults.add(c);
                return Json.of(c);
            }
        });
    }

    private static Map<String, Object> consult(String id, String tel, String type, String source, long time, String desc) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("desc", desc);
        c.put("calltel", tel);
        c.put("type", type);
        c.put("msgsourceid", source);
        c.put("createtime", time);
        return c;
    }
}
