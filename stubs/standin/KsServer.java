/*
 * Stand-in for the customer-service server, which cannot be had here: plain Java, in-memory
 * state seeded from ks-seed.json (one company/app and its agents). It serves /app/init,
 * /app/configs/{shopId} and the bsPath endpoints the SDK's KsSdkClient calls, answering
 * {"statusCode":8,"msg":"","result":...}; a wrong company, appKey or secret, or an unknown recId,
 * is refused with another code. It keeps visitors, conversations, their records, uploads,
 * evaluations, leave-words, orders and goods. The agent's side: POST /agent/send (recId, type
 * text|inputStart|inputStop|close, content) queues what the next /app/requestMessage.do returns;
 * GET /agent/state shows all state.
 * Run: java standin.KsServer [port] [seed file]; tests start it in-process on a free port.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KsServer extends StubHttp {

    private final JSONObject company;
    private final List<Object> agents;
    private final JSONObject shops;
    private final Map<String, Map<String, Object>> visitors = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> conversations = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Object> leaveWords = new ArrayList<>();
    private long nextRecId = 1000;

    public KsServer(String seedFile) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        company = seed.getJSONObject("company");
        agents = seed.getJSONArray("agents");
        shops = seed.getJSONObject("shops");
    }

    public static void main(String[] args) throws IOException {
        KsServer server = new KsServer(args.length > 1 ? args[1] : "stubs/standin/ks-seed.json");
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8889);
        System.out.println("customer-service stand-in at " + server.url());
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object result) {
        return map("statusCode", 8, "msg", "", "result", result);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return map("statusCode", code, "msg", msg);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @Override
    protected Object answer(Req req) {
        String path = req.path;
        if (path.startsWith("/files/")) {
            byte[] file = files.get(path.substring(7));
            return file == null ? new byte[0] : file;
        }
        if (path.startsWith("/app/configs/")) {
            Object apps = shops.get(path.substring(13));
            return apps == null ? fail(4, "店铺不存在") : ok(apps);
        }
        if (path.startsWith("/agent/")) {
            return agent(req);
        }
        if (!String.valueOf(company.get("compId")).equals(req.get("compId"))
                || req.params.containsKey("appKey") && !req.get("appKey").equals(company.get("appKey"))) {
            return fail(2, "appKey错误");
        }
        if (path.equals("/app/init")) {
            return ok(map("config", config(), "form", company));
        }
        if (!path.startsWith("/sdk/") && !req.get("appSecret").equals(company.get("appSecret"))) {
            return fail(3, "应用密钥错误");
        }
        if (req.params.containsKey("visitorId") && !req.params.containsKey("recId")) {
            return visitorCall(req, visitor(req.get("visitorId")));
        }
        Map<String, Object> conv = conversations.get(parseLong(req.get("recId")));
        if (conv == null) {
            return fail(5, "会话不存在");
        }
        return conversationCall(req, conv, visitors.get(conv.get("visitorId")));
    }

    private Map<String, Object> config() {
        return map("bsPath", url(), "corePath", url(), "filePath", url() + "/files/");
    }

    private static Long parseLong(String value) {
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Map<String, Object> visitor(String visitorId) {
        Map<String, Object> visitor = visitors.get(visitorId);
        if (visitor == null) {
            visitor = map("visitorId", visitorId, "visitorName", "访客" + (visitors.size() + 1), "recId", null,
                    "curCsId", null, "curStatus", 6, "vip", null, "goods", new ArrayList<Object>(),
                    "orders", new LinkedHashMap<String, Object>());
            visitors.put(visitorId, visitor);
        }
        return visitor;
    }

    private static Map<String, Object> visitorInfo(Map<String, Object> visitor) {
        return map("recId", visitor.get("recId"), "visitorId", visitor.get("visitorId"),
                "visitorName", visitor.get("visitorName"), "curCsId", visitor.get("curCsId"),
                "curStatus", visitor.get("curStatus"));
    }

    @SuppressWarnings("unchecked")
    private Object visitorCall(Req req, Map<String, Object> visitor) {
        switch (req.path) {
            case "/app/gotoDialog.do":
                if (visitor.get("recId") == null) {
                    Map<String, Object> agent = (Map<String, Object>) agents.get(0);
                    long recId = nextRecId++;
                    conversations.put(recId, map("recId", recId, "visitorId", visitor.get("visitorId"), "open", true,
                            "agent", agent, "records", new ArrayList<Object>(), "pending", new ArrayList<Object>(),
                            "device", req.get("appDevice")));
                    visitor.put("recId", recId);
                    visitor.put("curCsId", agent.get("custId"));
                    visitor.put("curStatus", 2);
                }
                return ok(map("result", "ok", "config", config(), "visitor", visitorInfo(visitor), "custs", agents,
                        "vcaInfo", map("solve_status", 0)));
            case "/app/ecBindVip.do":
                JSONObject vip = JSON.parseObject(req.get("vipInfo"));
                visitor.put("vip", vip);
                if (vip.getString("vipName") != null) {
                    visitor.put("visitorName", vip.getString("vipName"));
                }
                return ok(visitorInfo(visitor));
            case "/app/ecGoodsTrack.do":
            case "/app/ecGoodsConsult.do":
                JSONObject goods = JSON.parseObject(req.get("goodsInfo"));
                goods.put("consult", req.path.contains("Consult"));
                ((List<Object>) visitor.get("goods")).add(goods);
                visitor.put("vip", JSON.parseObject(req.get("vipInfo")));
                return ok(visitorInfo(visitor));
            case "/app/saveOrderInfo.do":
                JSONObject order = JSON.parseObject(req.get("orderInfo"));
                ((Map<String, Object>) visitor.get("orders")).put(order.getString("orderNo"), order);
                return ok(order);
            case "/app/sendLeaveWord.do":
                leaveWords.add(map("visitorId", visitor.get("visitorId"), "linkman", req.get("linkman"),
                        "content", req.get("content"), "addTime", now()));
                return ok(map());
            default:
                return fail(9, "未知接口");
        }
    }

    @SuppressWarnings("unchecked")
    private Object conversationCall(Req req, Map<String, Object> conv, Map<String, Object> visitor) {
        Map<String, Object> agent = (Map<String, Object>) conv.get("agent");
        List<Object> pending = (List<Object>) conv.get("pending");
        String addTime = now();
        switch (req.path) {
            case "/app/requestMessage.do":
                List<Object> messages = new ArrayList<>(pending);
                pending.clear();
                return ok(messages);
            case "/app/queryInfoAndRecord.do":
                List<Object> records = new ArrayList<>();
                for (Object record : (List<Object>) conv.get("records")) {
                    if (String.valueOf(((Map<String, Object>) record).get("addTime")).compareTo(req.get("addTime")) > 0) {
                        records.add(record);
                    }
                }
                return ok(map("viInfo", visitorInfo(visitor), "viRecords", records));
            case "/sdk/app/getCurrentViewGoodsInfo":
                List<Object> viewed = (List<Object>) visitor.get("goods");
                return viewed.isEmpty() ? fail(6, "无浏览商品") : ok(map("json", JSON.toJSONString(viewed.get(viewed.size() - 1))));
            case "/sdk/app/sendGoodsInfoToCustomer":
                for (Object goods : (List<Object>) visitor.get("goods")) {
                    if (req.get("goodsId").equals(((Map<String, Object>) goods).get("goodsNo"))) {
                        record(conv, visitor, 1, "<div style=\"display:none\">"
                                + JSON.toJSONString(map("type", "goods", "content", goods)) + "</div>", addTime);
                        return ok(map("goodsId", req.get("goodsId"), "addTime", addTime));
                    }
                }
                return fail(6, "商品不存在");
            case "/app/answerFeedback":
                conv.put("feedback", map("faqId", req.get("faqId"), "type", req.get("type"),
                        "localId", req.get("localId"), "solveStatus", req.get("solveStatus")));
                return ok(map());
            case "/app/robotToManualService":
                conv.put("manual", true);
                pending.add(message(conv, 703, "已为您转接人工客服" + agent.get("nickName"), addTime));
                return ok(map());
            case "/app/sendServiceEvaluate.do":
                conv.put("evaluate", req.get("serviceEvaluate"));
                conv.put("evaluateDesc", req.get("serviceEvaluateDesc"));
                return ok(map("addTime", addTime));
            case "/app/endDialog.do":
                close(conv, visitor);
                return ok(map());
            default:
                break;
        }
        if (!Boolean.TRUE.equals(conv.get("open"))) {
            return fail(5, "会话已结束");
        }
        switch (req.path) {
            case "/app/sendMessage.do":
                record(conv, visitor, 1, req.get("content"), addTime);
                return ok(map("recId", conv.get("recId"), "addTime", addTime));
            case "/app/sendPredicte.do":
                conv.put("predicate", req.get("content"));
                return ok(map());
            case "/app/uploadFile.do":
                byte[] file = req.files.get("file");
                if (file == null || file.length == 0) {
                    return fail(7, "文件为空");
                }
                String name = conv.get("recId") + "-" + (files.size() + 1) + "-" + req.fileNames.get("file");
                files.put(name, file);
                String url = url() + "/files/" + name;
                record(conv, visitor, 1, "<div style=\"display:none\">"
                        + JSON.toJSONString(map("type", req.get("type"), "content", url)) + "</div>", addTime);
                return ok(map("url", url, "type", req.get("type"), "addTime", addTime));
            default:
                return fail(9, "未知接口");
        }
    }

    @SuppressWarnings("unchecked")
    private void record(Map<String, Object> conv, Map<String, Object> sender, int recType, String content, String addTime) {
        boolean visitor = recType != 3;
        ((List<Object>) conv.get("records")).add(map("recId", conv.get("recId"), "compId", company.get("compId"),
                "senderId", visitor ? 0 : sender.get("custId"),
                "senderName", visitor ? sender.get("visitorName") : sender.get("nickName"),
                "recType", recType, "recContent", content, "addTime", addTime, "localId", ""));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> message(Map<String, Object> conv, int msgType, String content, String addTime) {
        Map<String, Object> agent = (Map<String, Object>) conv.get("agent");
        if (msgType != 711 && msgType != 712) {
            record(conv, agent, 3, content, addTime);
        }
        return map("receiverIds", conv.get("recId"), "senderName", agent.get("nickName"), "senderId", agent.get("custId"),
                "msgType", msgType, "msgContent", content, "sendTime", addTime, "languageType", "zh");
    }

    private static void close(Map<String, Object> conv, Map<String, Object> visitor) {
        conv.put("open", false);
        visitor.put("recId", null);
        visitor.put("curStatus", 6);
    }

    @SuppressWarnings("unchecked")
    private Object agent(Req req) {
        if (req.path.equals("/agent/state")) {
            return ok(map("visitors", visitors.values(), "conversations", conversations.values(),
                    "leaveWords", leaveWords, "files", files.keySet()));
        }
        Map<String, Object> conv = conversations.get(parseLong(req.get("recId")));
        if (conv == null || !req.path.equals("/agent/send")) {
            return fail(5, "会话不存在");
        }
        List<Object> pending = (List<Object>) conv.get("pending");
        String type = req.get("type");
        if (type.equals("inputStart") || type.equals("inputStop")) {
            pending.add(message(conv, type.equals("inputStart") ? 711 : 712, "", now()));
        } else if (type.equals("close")) {
            pending.add(message(conv, 705, "会话已结束", now()));
            close(conv, visitors.get(conv.get("visitorId")));
        } else {
            pending.add(message(conv, 701, req.get("content"), now()));
        }
        return ok(map());
    }
}
