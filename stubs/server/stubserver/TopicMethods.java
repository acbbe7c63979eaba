// Stand-in server (stubs/server): the daily question of data/topics.tsv (dated from the server's today)
// and the points a right answer earns.
package stubserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TopicMethods {
    /** The questions, each keyed as the app's Ssp_Daytopic, with "result" a list of right options. */
    public static final List<Map<String, Object>> topics = Collections.synchronizedList(new ArrayList<>());

    private TopicMethods() {
    }

    static void install(StubServer s) throws java.io.IOException {
        topics.clear();
        for (String[] r : s.rows("topics.tsv")) {
            LocalDate day = LocalDate.now().plusDays(Integer.parseInt(r[1]));
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", r[0]);
            t.put("optiontype", Integer.parseInt(r[2]));
            t.put("topic", r[3]);
            t.put("option1", r[4]);
            t.put("option2", r[5]);
            t.put("option3", r[6]);
            t.put("option4", r[7]);
            t.put("result", Arrays.asList(r[8].split("\\|")));
            t.put("explain", r[9]);
            t.put("explainpath", r[10]);
            t.put("fbtime", day.toString());
            t.put("createtime", day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            topics.add(t);
        }

        // Today's question; several right options are joined with "%_%", as the app's today screen splits them.
        s.method("getDayTopic", p -> {
            Map<String, Object> t = topicOf(LocalDate.now().toString());
            return t == null ? "nodata" : answer(t, "%_%");
        });
        // The question of a published day; several right options are joined with ",", as the app's history
        // screens split them.
        s.method("getDayTopicOneDay", p -> {
            LocalDate day;
            try {
                day = LocalDate.parse(p.getOrDefault("time", ""));
            } catch (DateTimeParseException e) {
                return "error";
            }
            Map<String, Object> t = day.isAfter(LocalDate.now()) ? null : topicOf(day.toString());
            return t == null ? "nodata" : answer(t, ",");
        });
        // Points for a right answer: recorded once a user, a type and a day.
        s.method("addIntegral", p -> {
            User u = s.userById(p.getOrDefault("userid", ""));
            String type = p.getOrDefault("type", "");
            int score;
            try {
                score = Integer.parseInt(p.getOrDefault("score", ""));
            } catch (NumberFormatException e) {
                return "error";
            }
            if (u == null || type.isEmpty()) {
                return "error";
            }
            LocalDate today = LocalDate.now();
            synchronized (s.points) {
                for (Map<String, Object> r : s.points) {
                    if (u.id.equals(r.get("userid")) && type.equals(r.get("type"))
                            && dayOf((Long) r.get("createtime")).equals(today)) {
                        return "had_answer";
                    }
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("userid", u.id);
                r.put("type", type);
                r.put("score", score);
                r.put("createtime", System.currentTimeMillis());
                r.put("reason", "每日一题回答正确");
                s.points.add(r);
            }
            return "success";
        });
    }

    private static Map<String, Object> topicOf(String fbtime) {
        synchronized (topics) {
            for (Map<String, Object> t : topics) {
                if (fbtime.equals(t.get("fbtime"))) {
                    return t;
                }
            }
        }
        return null;
    }

    private static String answer(Map<String, Object> t, String separator) {
        Map<String, Object> a = new LinkedHashMap<>(t);
        a.put("result", String.join(separator, (List<String>) t.get("result")));
        return Json.of(a);
    }

    private static LocalDate dayOf(long millis) {
        return java.time.Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
