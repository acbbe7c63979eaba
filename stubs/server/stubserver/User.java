// Stand-in server (stubs/server): one registered user.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class User {
    public String id;
    public String username;
    public String password;
    public String name;
    public String callTel;
    public String address;
    /** "0" active, "2" frozen, other not activated. */
    public String validity = "0";
    public String closeReason = "";
    public String security = "";
    public long createTime;

    /** The user as the app's Reportuser bean reads it. */
    public Map<String, Object> json() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("username", username);
        m.put("password", password);
        m.put("name", name);
        m.put("callTel", callTel);
        m.put("address", address);
        m.put("validity", validity);
        m.put("closeReason", closeReason);
        m.put("createTime", createTime);
        return m;
    }
}
