// Stand-in server (stubs/server): 问题上报 and 反馈互动. Reports with their attachments and states,
// seeded from data/reports.tsv; event types from data/eventtypes.tsv. Answers are the XML that the
// app's wybl.tool.xmlhelp (sendMsg, sendMsgMedialist) and wybl.handler.MsgStateHandler (getMsgstate) read.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class ReportMethods {
    /** The state the server gives a report it has just received. */
    static final String NEW_STATE = "待受理";
    /** Points granted to a registered user for a report (points type "1", 上报). */
    static final int REPORT_SCORE = 2;

    private static final Map<StubServer, Map<String, Report>> REPORTS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private ReportMethods() {
    }

    /** One report as the server holds it. */
    public static class Report {
        public String msgId;
        public String reportPhone;
        public String subtypeid;
        public String content;
        public String coordinatex = "";
        public String coordinatey = "";
        public String state = NEW_STATE;
        public String fqtype = "";
        public String fqreason = "";
        public String msgresult = "";
        /** Attached files: upload paths with their media type ("1" photo, "2" voice, "3" video). */
        public final Map<String, String> media = new LinkedHashMap<>();
        Map<String, Object> points;
    }

    /** The reports that a server holds, by msgId. */
    public static Map<String, Report> reports(StubServer s) {
        return REPORTS.get(s);
    }

    static void install(StubServer s) throws java.io.IOException {
        Map<String, Report> reports = Collections.synchronizedMap(new LinkedHashMap<>());
        REPORTS.put(s, reports);
        Set<String> subtypes = new HashSet<>();
        for (String[] r : s.rows("eventtypes.tsv")) {
            subtypes.add(r[0]);
        }
        for (String[] r : s.rows("reports.tsv")) {
            Report rp = new Report();
            rp.msgId = r[0];
            rp.reportPhone = r[1];
            rp.subtypeid = r[2];
            rp.content = r[3];
            rp.state = r[4];
            rp.fqtype = r[5];
            rp.fqreason = r[6];
            rp.msgresult = r[7];
            reports.put(rp.msgId, rp);
        }

        s.method("sendMsg", p -> {
            String subtypeid = p.getOrDefault("subtypeid", "");
            if (p.getOrDefault("type", "").isEmpty()) {
                return result("0", "缺少信息类型", "");
            }
            if (!subtypeid.isEmpty() && !subtypes.contains(subtypeid)) {
                return result("0", "未知的问题类型", "");
            }
            Report rp = new Report();
            rp.msgId = UUID.randomUUID().toString().replace("-", "");
            rp.reportPhone = p.getOrDefault("reportPhone", "");
            rp.subtypeid = subtypeid;
            rp.content = p.getOrDefault("content", "");
            rp.coordinatex = p.getOrDefault("coordinatex", "");
            rp.coordinatey = p.getOrDefault("coordinatey", "");
            int score = 0;
            User u = s.user(rp.reportPhone);
            if (u != null) {
                score = REPORT_SCORE;
                rp.points = new LinkedHashMap<>();
                rp.points.put("userid", u.id);
                rp.points.put("type", "1");
                rp.points.put("score", score);
                rp.points.put("createtime", System.currentTimeMillis());
                rp.points.put("reason", "问题上报");
                s.points.add(rp.points);
            }
            reports.put(rp.msgId, rp);
            return result("1", "上报成功", "<msgId>" + rp.msgId + "</msgId><score>" + score + "</score>");
        });

        // Attaches uploaded files to a report: every path must have come in over the upload
        // socket, in that report's folder (Y/M/D/msgId/name), with a known media type.
        s.method("sendMsgMedialist", p -> {
            Report rp = reports.get(p.getOrDefault("msgId", ""));
            List<String> types = parts(p.getOrDefault("mediaType", ""));
            List<String> paths = parts(p.getOrDefault("path", ""));
            if (rp == null) {
                return result("0", "没有该上报信息", "");
            }
            if (paths.isEmpty() || types.size() != paths.size()) {
                return result("0", "附件信息不全", "");
            }
            for (int i = 0; i < paths.size(); i++) {
                String path = normal(paths.get(i));
                String[] dirs = path.split("/");
                if (!types.get(i).matches("[123]") || dirs.length != 5 || !dirs[3].equals(rp.msgId)
                        || !s.uploads.containsKey(path)) {
                    return result("0", "附件未上传: " + path, "");
                }
            }
            for (int i = 0; i < paths.size(); i++) {
                rp.media.put(normal(paths.get(i)), types.get(i));
            }
            return result("1", "附件已保存", "");
        });

        // A report whose attachments failed: the report, its uploaded files and its points go.
        s.method("DeleteFailEvent", p -> {
            String id = p.getOrDefault("eventid", "");
            Report rp = reports.remove(id);
            if (rp == null) {
                return result("0", "没有该上报信息", "");
            }
            s.uploads.keySet().removeIf(k -> k.split("/").length == 5 && k.split("/")[3].equals(id));
            if (rp.points != null) {
                s.points.remove(rp.points);
            }
            return result("1", "已删除", "");
        });

        s.method("getMsgstate", p -> {
            List<String> ids = parts(p.getOrDefault("msgidlist", ""));
            if (ids.isEmpty()) {
                return result("0", "没有信息编号", "");
            }
            StringBuilder sb = new StringBuilder("<root><result><resultCode>1</resultCode></result>");
            for (String id : ids) {
                Report rp = reports.get(id);
                if (rp != null) {
                    sb.append("<stateMsg><msgid>").append(xml(rp.msgId)).append("</msgid><state>")
                            .append(xml(rp.state)).append("</state><fqtype>").append(xml(rp.fqtype))
                            .append("</fqtype><fqreason>").append(xml(rp.fqreason))
                            .append("</fqreason><msgresult>").append(xml(rp.msgresult))
                            .append("</msgresult></stateMsg>");
                }
            }
            return sb.append("</root>").toString();
        });
    }

    private static String result(String code, String message, String more) {
        return "<root><result><resultCode>" + code + "</resultCode><resultMessage>" + xml(message)
                + "</resultMessage>" + more + "</result></root>";
    }

    /** The non-empty parts of a ";"-separated list. */
    private static List<String> parts(String list) {
        List<String> parts = new ArrayList<>();
        for (String part : list.split(";")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** A path as the upload socket stores it. */
    private static String normal(String path) {
        return path.replaceAll("/+", "/").replaceFirst("^/", "");
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
