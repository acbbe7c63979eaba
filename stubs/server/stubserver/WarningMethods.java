// Stand-in server (stubs/server): 预警信息 (early warnings) and their media, seeded from
// data/earlywarning.tsv and data/ewmedia.tsv; the list is filtered and paged as the news list is.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class WarningMethods {
    /** The warnings of the server started last: a test adds to it what is issued meanwhile. */
    public static List<Map<String, Object>> warnings;

    private WarningMethods() {
    }

    static void install(StubServer s) throws java.io.IOException {
        List<Map<String, Object>> warnings = WarningMethods.warnings = new ArrayList<>();
        for (String[] r : s.rows("earlywarning.tsv")) {
            warnings.add(NewsMethods.record("id", r[0], "kind", r[1], "createtime", Long.parseLong(r[2]),
                    "title", r[3], "src", r[4], "coordinates", r[5].isEmpty() ? null : r[5], "note", r[6].replace("|", "\r\n")));
        }
        List<String[]> media = s.rows("ewmedia.tsv");

        s.method("getEarlywarningList", p -> NewsMethods.list(warnings, p, w -> true,
                "id", "title", "note", "src", "coordinates", "createtime"));
        s.method("getEarlywarningBean", p -> {
            Map<String, Object> w = NewsMethods.byId(warnings, p.get("id"));
            return w == null ? "" : Json.of(NewsMethods.pick(w, "id", "title", "note", "src", "coordinates", "createtime"));
        });
        s.method("getEwMedia", p -> {
            List<Object> list = new ArrayList<>();
            for (String[] m : media) {
                if (m[0].equals(p.get("nnId"))) {
                    list.add(NewsMethods.record("mediatype", m[1], "path", m[2]));
                }
            }
            return Json.of(list);
        });
    }
}
