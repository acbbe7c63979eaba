// Stand-in server (stubs/server): the work hotlines of data/workhotline.tsv.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HotlineMethods {
    private HotlineMethods() {
    }

    static void install(StubServer s) throws java.io.IOException {
        s.method("getWorkHotline", p -> {
            List<Map<String, Object>> list = new ArrayList<>();
            try {
                for (String[] r : s.rows("workhotline.tsv")) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("name", r[0]);
                    m.put("phone", r[1]);
                    list.add(m);
                }
            } catch (java.io.IOException e) {
                return "error";
            }
            return list.isEmpty() ? "nodata" : Json.of(list);
        });
    }
}
