// Stand-in server (stubs/server): the look-up screens' methods. Offices (data/partments.tsv) found by
// name, illegal-parking cases (data/wtaj.tsv) paged by plate and period, parking arrears
// (data/tcqf.tsv) by plate.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LookupMethods {
    private LookupMethods() {
    }

    static void install(StubServer s) throws java.io.IOException {
        List<Map<String, Object>> partments = new ArrayList<>();
        for (String[] r : s.rows("partments.tsv")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("partname", r[0]);
            m.put("location", r[1]);
            m.put("hotline", r[2]);
            m.put("lat", Double.parseDouble(r[3]));
            m.put("log", Double.parseDouble(r[4]));
            partments.add(m);
        }
        long now = System.currentTimeMillis();
        List<Map<String, Object>> cases = new ArrayList<>();
        for (String[] r : s.rows("wtaj.tsv")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r[0]);
            m.put("wtajCode", r[1]);
            m.put("carNo", r[2]);
            m.put("lllegalAddress", r[3]);
            m.put("lllegalDate", now - Long.parseLong(r[4]) * 86400000L);
            m.put("punishMoney", Double.parseDouble(r[5]));
            cases.add(m);
        }
        cases.sort(Comparator.comparing((Map<String, Object> m) -> (Long) m.get("lllegalDate")).reversed());
        List<String[]> arrears = s.rows("tcqf.tsv");

        s.method("getPartments", p -> {
            String name = p.get("partname_like");
            if (name == null) {
                return "error";
            }
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> m : partments) {
                if (((String) m.get("partname")).contains(name)) {
                    found.add(m);
                }
            }
            return found.isEmpty() ? "nodata" : Json.of(found);
        });
        // starttime "1", "2", "3": the last 1, 3 or 6 months; pageindex counts from 1
        s.method("getWtaj", p -> {
            String carNo = p.getOrDefault("carNo", "").trim();
            int months = "1".equals(p.get("starttime")) ? 1 : "2".equals(p.get("starttime")) ? 3
                    : "3".equals(p.get("starttime")) ? 6 : 0;
            int page;
            int size;
            try {
                page = Integer.parseInt(p.getOrDefault("pageindex", ""));
                size = Integer.parseInt(p.getOrDefault("pageCount_str", ""));
            } catch (NumberFormatException e) {
                return "parameter_error";
            }
            if (carNo.isEmpty() || months == 0 || page < 1 || size < 1) {
                return "parameter_error";
            }
            Calendar from = Calendar.getInstance();
            from.add(Calendar.MONTH, -months);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> m : cases) {
                if (carNo.equalsIgnoreCase((String) m.get("carNo"))
                        && (Long) m.get("lllegalDate") >= from.getTimeInMillis()) {
                    found.add(m);
                }
            }
            List<Map<String, Object>> hits = StubServer.page(found, page, size);
            return hits.isEmpty() ? "nodata" : Json.of(hits);
        });
        // XML read by tcqf.TcqfHandler: each park's seven attributes in the order it reads them
        s.method("getIllegalParking", p -> {
            String carcode = p.getOrDefault("carcode", "").trim();
            if (carcode.isEmpty()) {
                return "error";
            }
            StringBuilder parks = new StringBuilder();
            BigDecimal total = BigDecimal.ZERO;
            for (String[] r : arrears) {
                if (carcode.equalsIgnoreCase(r[1])) {
                    parks.append("<park berthCode=\"").append(xml(r[0])).append("\" carCode=\"").append(xml(r[1]))
                            .append("\" mobile=\"").append(xml(r[2])).append("\" startTime=\"").append(xml(r[3]))
                            .append("\" endTime=\"").append(xml(r[4])).append("\" parkname=\"").append(xml(r[5]))
                            .append("\" parkFee=\"").append(xml(r[6])).append("\"/>");
                    total = total.add(new BigDecimal(r[6]));
                }
            }
            return "<response><resultMsg>" + (parks.length() > 0 ? "1" : "0") + "</resultMsg><totalfee>"
                    + total.toPlainString() + "</totalfee><parks>" + parks + "</parks></response>";
        });
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
