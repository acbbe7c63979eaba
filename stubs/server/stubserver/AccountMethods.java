// Stand-in server (stubs/server): verification codes, registration and password reset, over server.users.
// It cannot send SMS: each code it issues is printed on its console and kept in CODES.
package stubserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountMethods {
    /** The last code issued to each phone, until it is used. */
    public static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountMethods() {
    }

    static void install(StubServer s) throws java.io.IOException {
        CODES.clear();
        // register: the phone must be new; reset: the phone must be known
        s.method("getRegisterNum", p -> issue(p.getOrDefault("telphone", ""), s.user(p.getOrDefault("telphone", "")) != null));
        s.method("getYzm", p -> issue(p.getOrDefault("telphone", ""), s.user(p.getOrDefault("telphone", "")) == null));
        s.method("registerUser", p -> {
            String tel = p.getOrDefault("calltel", "");
            if (!codeMatches(tel, p.get("yzm"))) {
                return "yzmerror";
            }
            synchronized (s.users) {
                if (s.user(tel) != null) {
                    return "hadregister";
                }
                User u = new User();
                int id = 0;
                for (User o : s.users) {
                    id = Math.max(id, Integer.parseInt(o.id));
                }
                u.id = String.valueOf(id + 1);
                u.username = p.getOrDefault("username", "");
                u.password = p.getOrDefault("password", "");
                u.name = p.getOrDefault("realname", "");
                u.callTel = tel;
                u.address = p.getOrDefault("address", "");
                u.security = p.getOrDefault("security", "");
                u.createTime = System.currentTimeMillis();
                s.users.add(u);
            }
            CODES.remove(tel);
            return "success";
        });
        s.method("changPwd", p -> {
            String tel = p.getOrDefault("telphone", "");
            User u = s.user(tel);
            if (u == null || !codeMatches(tel, p.get("yzm"))) {
                return "yzmerror";
            }
            if (!u.security.equals(p.get("security"))) {
                return "answer_wrong";
            }
            u.password = p.getOrDefault("pwd", "");
            CODES.remove(tel);
            return "good";
        });
    }

    /** Issues a fresh 6-digit code to an 11-digit phone, unless refused ("hadman"). */
    private static String issue(String tel, boolean refused) {
        if (!tel.matches("\\d{11}")) {
            return "error";
        }
        if (refused) {
            return "hadman";
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(tel, code);
        System.out.println("SMS code for " + tel + ": " + code);
        return "good_telphone";
    }

    private static boolean codeMatches(String tel, String yzm) {
        String code = CODES.get(tel);
        return code != null && code.equals(yzm);
    }
}
