// Stand-in server (stubs/server): login, version check and user state, over the users of data/users.tsv.
package stubserver;

final class StartMethods {
    private StartMethods() {
    }

    static void install(StubServer s) throws java.io.IOException {
        for (String[] r : s.rows("users.tsv")) {
            User u = new User();
            u.id = r[0];
            u.username = r[1];
            u.password = r[2];
            u.name = r[3];
            u.callTel = r[4];
            u.address = r[5];
            u.validity = r[6];
            u.closeReason = r[7];
            u.security = r[8];
            u.createTime = Long.parseLong(r[9]);
            s.users.add(u);
        }
        s.softVersion = s.rows("version.tsv").get(0)[0];

        s.method("loginUser", p -> {
            String tel = p.getOrDefault("calltel", "");
            String pwd = p.getOrDefault("password", "");
            if (tel.isEmpty() || pwd.isEmpty()) {
                return "error";
            }
            User u = s.user(tel);
            if (u == null) {
                return "hadlogin";
            }
            return u.password.equals(pwd) ? Json.of(u.json()) : "passworderror";
        });
        s.method("checkVersion", p -> {
            boolean newer = compare(s.softVersion, p.getOrDefault("version", "")) > 0;
            return "<response><result><resultCode>" + (newer ? "1" : "0") + "</resultCode><version>"
                    + s.softVersion + "</version></result></response>";
        });
        s.method("getUserState", p -> {
            User u = s.user(p.getOrDefault("telphone", ""));
            if (u == null) {
                return "NO_USER";
            }
            return "2".equals(u.validity) ? "CLOSE_USER:" + u.closeReason : "OPEN_USER";
        });
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
