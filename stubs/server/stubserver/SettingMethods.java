// Stand-in server (stubs/server): the personal centre's methods: points total, profile edits, advice.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class SettingMethods {
    private static final Map<StubServer, List<Map<String, Object>>> ADVICES = Collections.synchronizedMap(new WeakHashMap<>());

    private SettingMethods() {
    }

    /** The advice that a server has received (id, advice, calltel, createtime). */
    public static List<Map<String, Object>> advices(StubServer s) {
        return ADVICES.get(s);
    }

    static void install(StubServer s) throws java.io.IOException {
        List<Map<String, Object>> advices = Collections.synchronizedList(new ArrayList<>());
        ADVICES.put(s, advices);

        // The user's points total, summed from the server's points records; an unknown user fails.
        s.method("getUserIntegral", p -> {
            String id = p.getOrDefault("userid", "");
            if (s.userById(id) == null) {
                return null;
            }
            int total = 0;
            synchronized (s.points) {
                for (Map<String, Object> r : s.points) {
                    if (id.equals(r.get("userid"))) {
                        total += (Integer) r.get("score");
                    }
                }
            }
            return String.valueOf(total);
        });
        // The app sends the whole record; the user is found by phone and must give the stored password.
        s.method("modifyUser", p -> {
            User u = s.user(p.getOrDefault("calltel", ""));
            if (u == null || !u.password.equals(p.getOrDefault("password", ""))) {
                return "error";
            }
            u.username = p.getOrDefault("username", u.username);
            u.name = p.getOrDefault("realname", u.name);
            u.address = p.getOrDefault("address", u.address);
            return "success";
        });
        s.method("addAdvice", p -> {
            String advice = p.getOrDefault("advice", "");
            if (advice.isEmpty()) {
                return "error";
            }
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("id", String.valueOf(advices.size() + 1));
            a.put("advice", advice);
            a.put("calltel", p.getOrDefault("calltel", ""));
            a.put("createtime", System.currentTimeMillis());
            advices.add(a);
            return "success";
        });
    }
}
