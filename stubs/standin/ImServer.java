/*
 * Stand-in for the IM app's server, which cannot be had here: plain Java, in-memory state seeded
 * from im-seed.json (users with passwords, pay passwords and balances, their friends, a room).
 * Answers {"resultCode":1,"resultMsg":"","data":...}; resultCode 0 with a message refuses.
 * Endpoints: /user/login, /config, /user/balance, /friends/list, /avatar/get (a PNG in the user's
 * colour). Run: java standin.ImServer [port] [seed file]; tests start it in-process on a free port.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ImServer extends StubHttp {

    private final JSONObject config;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final JSONObject friends;
    private final Map<String, String> tokens = new HashMap<>();

    public ImServer(String seedFile) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        config = seed.getJSONObject("config");
        for (Object user : seed.getJSONArray("users")) {
            users.put(((JSONObject) user).getString("userId"), (JSONObject) user);
        }
        friends = seed.getJSONObject("friends");
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ImServer server = new ImServer(args.length > 1 ? args[1] : "stubs/standin/im-seed.json");
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        System.out.println("IM stand-in at " + server.url());
    }

    /** Changes a server setting, as the server's operator would. */
    public synchronized void setConfig(String key, Object value) {
        config.put(key, value);
    }

    private static Map<String, Object> ok(Object data) {
        return KsServer.map("resultCode", 1, "resultMsg", "", "data", data);
    }

    private static Map<String, Object> fail(String msg) {
        return KsServer.map("resultCode", 0, "resultMsg", msg);
    }

    /** What others may see of a user. */
    private static Map<String, Object> profile(JSONObject user) {
        return KsServer.map("userId", user.get("userId"), "account", user.get("account"), "nickName", user.get("nickName"),
                "nCountUserId", user.get("nCountUserId"), "balance", user.get("balance"));
    }

    @Override
    protected Object answer(Req req) throws Exception {
        switch (req.path) {
            case "/user/login":
                for (JSONObject user : users.values()) {
                    if (user.getString("account").equals(req.get("account")) && user.getString("password").equals(req.get("password"))) {
                        String token = UUID.randomUUID().toString();
                        tokens.put(token, user.getString("userId"));
                        return ok(KsServer.map("accessToken", token, "user", profile(user)));
                    }
                }
                return fail("账号或密码错误");
            case "/config":
                return ok(config);
            case "/avatar/get":
                return avatar(users.get(req.get("userId")));
            default:
                break;
        }
        JSONObject self = users.get(tokens.get(req.get("access_token")));
        if (self == null) {
            return fail("登录已失效，请重新登录");
        }
        switch (req.path) {
            case "/user/balance":
                return ok(self.getDoubleValue("balance"));
            case "/friends/list":
                List<Object> list = new ArrayList<>();
                JSONArray ids = friends.getJSONArray(self.getString("userId"));
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    list.add(profile(users.get(ids.getString(i))));
                }
                return ok(list);
            default:
                return fail("未知接口");
        }
    }

    private static byte[] avatar(JSONObject user) throws IOException {
        if (user == null) {
            return new byte[0];
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(user.getString("color")));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
