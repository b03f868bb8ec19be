/*
 * Stand-in for the IM app's server, which cannot be had here: plain Java, in-memory state seeded
 * from im-seed.json (users with passwords, pay passwords and balances, their friends, a room).
 * Answers {"resultCode":1,"resultMsg":"","data":...}; resultCode 0 with a message refuses.
 * Endpoints: /user/login, /config, /user/balance, /friends/list, /avatar/get (a PNG in the user's
 * colour); the wallet: /pay/addMoney, /pay/scanRecharge, /withdraw/account/list and /delete,
 * /withdraw (checks the pay signature and the balance, moves the money, writes a record),
 * /recharge/bank → order id (the SMS code is printed), /recharge/confirm, /recharge/query (state 1,
 * then 2 on the second query with the money added, or 3 when the bank declines over 50000 yuan), /bill/records (a time range, paged either way,
 * with the range's income and expenses); messages: /message/send (to a user, or to a room's jid for
 * each other member), /message/poll (what waits for the caller, then cleared), /upload (a file →
 * its /files/ URL), /transfer/detail; red packets: /redPacket/send and /sendMuc (check the pay
 * signature, the limits of /config and the balance, take the money, keep the packet), /redPacket/get,
 * /room/get, /room/member/list (the owner has role 1), /room/redPacketBlackList/add.
 * Run: java standin.ImServer [port] [seed file]; tests start it in-process on a free port.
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ImServer extends StubHttp {

    private final JSONObject config;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final JSONObject friends;
    private final Map<String, String> tokens = new HashMap<>();
    private final JSONObject receiver;
    private final String smsCode;
    private final List<JSONObject> withdrawAccounts = new ArrayList<>();
    private final List<JSONObject> records = new ArrayList<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final JSONArray rooms;
    private final JSONArray transfers;
    private final Map<String, List<Object>> mailboxes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Object> redPackets = new HashMap<>();

    public ImServer(String seedFile) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        config = seed.getJSONObject("config");
        for (Object user : seed.getJSONArray("users")) {
            users.put(((JSONObject) user).getString("userId"), (JSONObject) user);
        }
        friends = seed.getJSONObject("friends");
        receiver = seed.getJSONObject("receiver");
        smsCode = seed.getString("smsCode");
        rooms = seed.getJSONArray("rooms");
        transfers = seed.getJSONArray("transfers");
        for (Object account : seed.getJSONArray("withdrawAccounts")) {
            withdrawAccounts.add((JSONObject) account);
        }
        for (Object item : seed.getJSONArray("records")) {
            JSONObject record = (JSONObject) item;
            Calendar time = Calendar.getInstance();
            time.add(Calendar.MONTH, -record.getIntValue("monthsAgo"));
            time.set(Calendar.DAY_OF_MONTH, record.getIntValue("day"));
            time.set(Calendar.HOUR_OF_DAY, record.getIntValue("hour"));
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            record.put("time", time.getTimeInMillis() / 1000);
            records.add(record);
        }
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
            case "/upload":
                String name = (files.size() + 1) + "-" + req.fileNames.get("file");
                files.put(name, req.files.get("file"));
                return ok(KsServer.map("url", url() + "/files/" + name));
            default:
                if (req.path.startsWith("/files/")) {
                    byte[] file = files.get(req.path.substring(7));
                    return file == null ? new byte[0] : file;
                }
                break;
        }
        JSONObject self = users.get(tokens.get(req.get("access_token")));
        if (self == null) {
            return fail("登录已失效，请重新登录");
        }
        switch (req.path) {
            case "/user/balance":
                return ok(self.getDoubleValue("balance"));
            case "/pay/addMoney":
                return req.get("price").isEmpty() ? fail("请选择充值金额") : ok(KsServer.map("url", url() + "/pay/page?amount=" + req.get("price")));
            case "/pay/scanRecharge":
                return req.get("type").equals("3") ? ok(receiver)
                        : ok(KsServer.map("url", url() + "/pay/qr/" + (req.get("type").equals("1") ? "wechat" : "alipay")));
            case "/withdraw/account/list":
                List<Object> page = new ArrayList<>();
                int size = Integer.parseInt(req.get("pageSize"));
                int from = Integer.parseInt(req.get("pageIndex")) * size;
                for (JSONObject account : withdrawAccounts) {
                    if (account.getString("userId").equals(self.getString("userId")) && from-- <= 0 && page.size() < size) {
                        page.add(account);
                    }
                }
                return ok(page);
            case "/withdraw/account/delete":
                return withdrawAccounts.remove(account(self, req.get("id"))) ? ok(null) : fail("账户不存在");
            case "/withdraw":
                return withdraw(self, req);
            case "/recharge/bank":
                if (account(self, req.get("withdrawAccountId")) == null || !(parseMoney(req.get("tranAmount")) > 0)) {
                    return fail("请输入充值金额并选择银行卡");
                }
                String orderId = "R" + (orders.size() + 1);
                orders.put(orderId, (JSONObject) JSON.toJSON(KsServer.map("userId", self.getString("userId"),
                        "amount", parseMoney(req.get("tranAmount")), "state", 0, "queries", 0)));
                System.out.println("SMS to " + self.getString("account") + ": code " + smsCode + " for order " + orderId);
                return ok(orderId);
            case "/recharge/confirm":
            case "/recharge/query":
                return recharge(self, req);
            case "/bill/records":
                return bill(self, req);
            case "/friends/list":
                List<Object> list = new ArrayList<>();
                JSONArray ids = friends.getJSONArray(self.getString("userId"));
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    list.add(profile(users.get(ids.getString(i))));
                }
                for (Object room : rooms) {
                    if (((JSONObject) room).getJSONArray("members").contains(self.getString("userId"))) {
                        list.add(KsServer.map("userId", ((JSONObject) room).getString("jid"), "nickName", ((JSONObject) room).getString("name"), "roomFlag", 1));
                    }
                }
                return ok(list);
            case "/message/send":
                JSONObject message = JSON.parseObject(req.get("message"));
                message.put("fromUserId", self.getString("userId"));
                List<String> to = new ArrayList<>();
                to.add(req.get("toUserId"));
                for (Object room : rooms) {
                    if (((JSONObject) room).getString("jid").equals(req.get("toUserId"))) {
                        to = ((JSONObject) room).getJSONArray("members").toJavaList(String.class);
                        message.put("group", true);
                    }
                }
                for (String userId : to) {
                    if (!userId.equals(self.getString("userId"))) {
                        mailboxes.computeIfAbsent(userId, k -> new ArrayList<>()).add(message);
                    }
                }
                return ok(null);
            case "/message/poll":
                List<Object> waiting = mailboxes.remove(self.getString("userId"));
                return ok(waiting == null ? new ArrayList<>() : waiting);
            case "/redPacket/send":
            case "/redPacket/sendMuc":
                return sendRedPacket(self, req);
            case "/redPacket/get":
                return redPackets.containsKey(req.get("id")) ? ok(redPackets.get(req.get("id"))) : fail("红包不存在");
            case "/room/get":
            case "/room/member/list":
            case "/room/redPacketBlackList/add":
                return room(req);
            case "/transfer/detail":
                for (Object transfer : transfers) {
                    if (((JSONObject) transfer).getString("id").equals(req.get("id"))) {
                        return ok(transfer);
                    }
                }
                return fail("转账不存在");
            default:
                return fail("未知接口");
        }
    }

    private JSONObject account(JSONObject self, String id) {
        for (JSONObject account : withdrawAccounts) {
            if (account.getString("id").equals(id) && account.getString("userId").equals(self.getString("userId"))) {
                return account;
            }
        }
        return null;
    }

    private static double parseMoney(String money) {
        try {
            return Double.parseDouble(money);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** HmacSHA256 of data with the user's pay password as key, in hex: what PayHelper.securePay sends. */
    private static String sign(JSONObject user, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(user.getString("payPassword").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private void addRecord(JSONObject user, String desc, double money, int changeType, int type) {
        user.put("balance", Math.round((user.getDoubleValue("balance") + (changeType == 1 ? money : -money)) * 100) / 100.0);
        records.add((JSONObject) JSON.toJSON(KsServer.map("userId", user.getString("userId"), "desc", desc, "money", money,
                "changeType", changeType, "type", type, "time", System.currentTimeMillis() / 1000)));
    }

    private Object withdraw(JSONObject self, Req req) throws Exception {
        JSONObject account = account(self, req.get("withdrawAccountId"));
        double amount = parseMoney(req.get("amount"));
        if (account == null) {
            return fail("账户不存在");
        }
        if (!sign(self, req.get("amount") + req.get("withdrawAccountId") + req.get("time")).equals(req.get("secret"))) {
            return fail("支付密码错误");
        }
        if (amount < 1 || amount > self.getDoubleValue("balance")) {
            return fail("余额不足");
        }
        addRecord(self, "提现", amount, 2, 2);
        return ok(null);
    }

    private Object recharge(JSONObject self, Req req) {
        JSONObject order = orders.get(req.get("ncountOrderId"));
        if (order == null || !order.getString("userId").equals(self.getString("userId"))) {
            return fail("订单不存在");
        }
        if (req.path.equals("/recharge/confirm")) {
            if (!smsCode.equals(req.get("smsCode"))) {
                return fail("验证码错误");
            }
            order.put("state", 1);
            return ok(null);
        }
        if (order.getIntValue("state") == 1 && order.getIntValue("queries") >= 1 && order.getDoubleValue("amount") > 50000) {
            order.put("state", 3);
        } else if (order.getIntValue("state") == 1 && order.getIntValue("queries") >= 1) {
            order.put("state", 2);
            addRecord(self, "银行卡充值", order.getDoubleValue("amount"), 1, 1);
        }
        order.put("queries", order.getIntValue("queries") + 1);
        return ok(order.getString("state"));
    }

    /** Records of [startTime, endTime): isNext 1 goes back in time from endTime, 0 forward from startTime. */
    private Object bill(JSONObject self, Req req) {
        long start = Long.parseLong(req.get("startTime"));
        long end = Long.parseLong(req.get("endTime"));
        boolean back = req.get("isNext").equals("1");
        List<JSONObject> range = new ArrayList<>();
        double income = 0;
        double expenses = 0;
        for (JSONObject record : records) {
            long time = record.getLongValue("time");
            if (record.getString("userId").equals(self.getString("userId")) && time >= start && time < end) {
                if (record.getIntValue("changeType") == 1) {
                    income += record.getDoubleValue("money");
                } else {
                    expenses += record.getDoubleValue("money");
                }
                if (back || time > start) {
                    range.add(record);
                }
            }
        }
        range.sort((a, b) -> Long.compare(a.getLongValue("time"), b.getLongValue("time")) * (back ? -1 : 1));
        List<JSONObject> page = range.subList(0, Math.min(range.size(), Integer.parseInt(req.get("pageSize"))));
        return ok(KsServer.map("income", income, "expenses", expenses, "recordList", page));
    }

    private Object sendRedPacket(JSONObject self, Req req) throws Exception {
        String to = req.params.containsKey("toUserId") ? req.get("toUserId") : req.get("roomJid");
        if (!sign(self, req.get("type") + req.get("moneyStr") + req.get("count") + req.get("greetings") + to + req.get("time"))
                .equals(req.get("secret"))) {
            return fail("支付密码错误");
        }
        double money = parseMoney(req.get("moneyStr"));
        int count = Integer.parseInt(req.get("count"));
        if (money <= 0 || count < 1 || count > config.getIntValue("maxRedPacketCount")
                || money > config.getDoubleValue("maxRedPacketAmount") * count) {
            return fail("红包金额或个数超出范围");
        }
        if (money > self.getDoubleValue("balance")) {
            return fail("余额不足");
        }
        addRecord(self, "发红包", money, 2, 3);
        String id = "rp" + (redPackets.size() + 1);
        redPackets.put(id, KsServer.map("id", id, "messageId", UUID.randomUUID().toString().replace("-", ""),
                "userId", self.getString("userId"), "to", to, "type", Integer.parseInt(req.get("type")), "money", money,
                "count", count, "greetings", req.get("greetings"), "allowUserIds", req.get("allowUserIds")));
        return ok(redPackets.get(id));
    }

    private Object room(Req req) {
        JSONObject room = null;
        for (Object item : rooms) {
            if (((JSONObject) item).getString("roomId").equals(req.get("roomId")) || ((JSONObject) item).getString("jid").equals(req.get("roomId"))) {
                room = (JSONObject) item;
            }
        }
        if (room == null) {
            return fail("群不存在");
        }
        List<Object> members = new ArrayList<>();
        List<Object> blackList = new ArrayList<>();
        for (Object userId : room.getJSONArray("members")) {
            JSONObject user = users.get(userId);
            Map<String, Object> member = KsServer.map("userId", userId, "nickName", user.getString("nickName"),
                    "role", userId.equals(room.getString("owner")) ? 1 : 3);
            members.add(member);
            if (room.getJSONArray("blackList").contains(userId)) {
                blackList.add(member);
            }
        }
        if (req.path.equals("/room/redPacketBlackList/add")) {
            for (String userId : req.get("userId").split(",")) {
                if (!room.getJSONArray("blackList").contains(userId) && room.getJSONArray("members").contains(userId)) {
                    room.getJSONArray("blackList").add(userId);
                }
            }
            return ok("已加入红包黑名单");
        }
        return req.path.equals("/room/get") ? ok(KsServer.map("members", members, "blackList", blackList)) : ok(members);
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
