// The project's stand-in backend for tests and local runs: the app's /injury and /media endpoints over data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every call answers HTTP 200 with {code, message, data}: code 0 = ok, 401 = token refused (missing,
 * unknown or logged out), 404 = no such endpoint, 500 = refused with a readable reason. Parameters are
 * the query plus the JSON (or form, or multipart field) body. All state lives in the data object.
 */
final class Api {
    static final int TOKEN_REFUSED = 401;
    static final String TOKEN_MESSAGE = "登录已失效，请重新登录";
    static final String OSS_TOKEN_PATH = "/injury/oss/getStsToken";
    private static final Set<String> PUBLIC = Set.of("/injury/auth/loginByPwd", "/injury/common/verifyCode",
            "/injury/common/sendForgotPwdSms", "/injury/common/forgotPwd", "/injury/public/selectAppVersion",
            "/injury/public/getAnnounce");
    private static final List<String> ORDER_FIELDS = List.of("endEffectTime", "orderStatus", "insuranceType", "taskType",
            "orderNo", "location", "address", "orderId", "dispatchId");
    private static final String[] ORDER_STATES = {"unTake", "unFinish", "unDistribution", "unCheck"};
    private static final SecureRandom RND = new SecureRandom();

    /** A refusal: non-zero code and message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private interface Handler { JsonElement handle(JsonObject p, JsonObject user, StubServer.Req r) throws IOException; }

    private final StubServer server;
    private final JsonObject data;
    private final Oss oss;
    private final Map<String, Handler> routes = new HashMap<>();

    Api(StubServer server, JsonObject data, Oss oss) {
        this.server = server;
        this.data = data;
        this.oss = oss;
        for (JsonElement e : arr(data, "orders")) {   // "effectMinutes" → a deadline relative to this start
            JsonObject o = e.getAsJsonObject();
            if (!o.has("endEffectTime")) o.addProperty("endEffectTime", System.currentTimeMillis() + num(o, "effectMinutes", 60) * 60_000L);
        }
        routes.put("/injury/auth/loginByPwd", this::login);
        routes.put("/injury/symmetrickey/get", this::symmetricKey);
        routes.put("/injury/auth/logout", (p, u, r) -> { obj(data, "tokens").remove(r.header("token").trim()); return JsonNull.INSTANCE; });
        routes.put("/injury/common/verifyCode", this::verifyCode);
        routes.put("/injury/common/sendForgotPwdSms", this::sendForgotPwdSms);
        routes.put("/injury/common/forgotPwd", this::forgotPwd);
        routes.put("/injury/common/sendSmsCode", this::sendSmsCode);
        routes.put("/injury/common/modifyPwd", this::modifyPwd);
        routes.put("/injury/user/info", (p, u, r) -> pick(u, "userId", "name", "companyName", "cardNo", "operationArea",
                "roleCode", "roleName", "picUrl", "examStatus", "mobile"));
        routes.put("/injury/user/examStatus", (p, u, r) -> pick(u, "examStatus", "name", "mobile"));
        routes.put("/injury/order/count", this::orderCount);
        routes.put("/injury/order/list", (p, u, r) -> orderPage(p, "unTake", ORDER_FIELDS));
        routes.put("/injury/order/check/list", (p, u, r) -> orderPage(p, "unCheck",
                concat(ORDER_FIELDS, "visitorName", "visitorMobile")));
        routes.put("/injury/order/take", this::takeOrder);
        routes.put("/injury/public/getAnnounce", (p, u, r) -> {
            JsonObject a = obj(data, "announcement").deepCopy();
            if (!a.has("show")) a.addProperty("show", false);
            return a;
        });
        routes.put("/injury/public/selectAppVersion", this::appVersion);
        routes.put("/injury/task/mediaTemplate", this::mediaTemplate);
        routes.put("/injury/task/mediaInfo", (p, u, r) -> media(order(need(p, "orderId"))).deepCopy());
        routes.put("/media/upload/*", (p, u, r) -> upload(r, u, "pic", "picId"));
        routes.put("/media/file/upload/*", (p, u, r) -> upload(r, u, "aud", "fileId"));
        routes.put("/injury/task/saveMediaInfo", this::saveMediaInfo);
        routes.put("/injury/task/delMediaInfo", this::delMediaInfo);
        routes.put("/injury/task/mediaProgress", (p, u, r) -> {
            order(need(p, "orderId")).addProperty("progress", num(p, "progress", -1));
            return new JsonPrimitive("保存成功");
        });
        routes.put("/injury/order/voice/save", this::voiceSave);
        routes.put("/injury/common/screenshotLog", (p, u, r) -> {
            JsonObject log = new JsonObject();
            for (String k : new String[]{"screenshotTime", "orderId", "deviceId"}) log.addProperty(k, need(p, k));
            log.add("userId", u.get("userId"));
            arr(data, "screenshotLogs").add(log);
            return new JsonPrimitive("ok");
        });
        routes.put(OSS_TOKEN_PATH, this::ossToken);
    }

    /** Answers one /injury or /media call with the envelope. */
    JsonObject call(StubServer.Req r) {
        String path = r.path();
        if (path.startsWith("/media/upload/")) path = "/media/upload/*";
        else if (path.startsWith("/media/file/upload/")) path = "/media/file/upload/*";
        JsonObject env = new JsonObject();
        try {
            Handler h = routes.get(path);
            if (h == null) throw new Fail(404, "接口不存在: " + r.path());
            JsonObject user = PUBLIC.contains(path) ? null : userByToken(r.header("token"));
            if (user == null && !PUBLIC.contains(path)) throw new Fail(TOKEN_REFUSED, TOKEN_MESSAGE);
            JsonElement result = h.handle(params(r), user, r);
            env.addProperty("code", 0);
            env.addProperty("message", "ok");
            env.add("data", absolute(result));
        } catch (Fail f) {
            env.addProperty("code", f.code);
            env.addProperty("message", f.getMessage());
            env.add("data", JsonNull.INSTANCE);
        } catch (Exception e) {
            env.addProperty("code", 500);
            env.addProperty("message", "服务器内部错误: " + e);
            env.add("data", JsonNull.INSTANCE);
        }
        return env;
    }

    // ---------------------------------------------------------------- account

    private JsonElement login(JsonObject p, JsonObject none, StubServer.Req r) {
        rsaBlock(p, "userName");
        rsaBlock(p, "password");
        JsonArray users = arr(data, "users");   // the account marked "active": true, else the first
        if (users.isEmpty()) throw fail("账号不存在");
        JsonObject u = users.get(0).getAsJsonObject();
        for (JsonElement e : users) if ("true".equals(str(e.getAsJsonObject(), "active"))) { u = e.getAsJsonObject(); break; }
        if (!str(u, "rejectLogin").isEmpty()) throw fail(str(u, "rejectLogin"));
        String token = hex(16);
        obj(data, "tokens").addProperty(token, str(u, "userId"));
        JsonObject res = pick(u, "companyShortName", "name", "mobile", "roles", "workStatus", "canAudit");
        res.addProperty("token", token);
        res.addProperty("userId", str(u, "userId"));
        return res;
    }

    private JsonElement symmetricKey(JsonObject p, JsonObject u, StubServer.Req r) {
        if (!need(p, "account").equals(str(u, "mobile"))) throw fail("账号与当前登录用户不一致");
        need(p, "channel");
        JsonObject k = new JsonObject();
        k.addProperty("cipher", hex(16));
        k.addProperty("aesKey", Base64.getEncoder().encodeToString(bytes(16)));
        k.addProperty("signKey", hex(16));
        return k;
    }

    private JsonElement verifyCode(JsonObject p, JsonObject none, StubServer.Req r) throws IOException {
        rsaBlock(p, "mobile");
        String code = String.format("%04d", RND.nextInt(10000));
        obj(data, "runtime").addProperty("imageCode", code);
        JsonObject res = new JsonObject();
        res.addProperty("code", Base64.getEncoder().encodeToString(StubServer.codeImage(code)));
        return res;
    }

    private JsonElement sendForgotPwdSms(JsonObject p, JsonObject none, StubServer.Req r) {
        rsaBlock(p, "mobile");
        rsaBlock(p, "imageCode");
        JsonObject rt = obj(data, "runtime");
        if (str(rt, "imageCode").isEmpty()) throw fail("请先获取图形验证码");
        long wait = 60_000 - (System.currentTimeMillis() - num(rt, "forgotSmsSentAt", 0));
        if (wait > 0) throw fail("短信已发送，请" + (wait / 1000 + 1) + "秒后再试");
        rt.addProperty("forgotSmsSentAt", System.currentTimeMillis());
        return JsonNull.INSTANCE;
    }

    private JsonElement forgotPwd(JsonObject p, JsonObject none, StubServer.Req r) {
        for (String k : new String[]{"mobile", "password", "smsCode"}) rsaBlock(p, k);
        JsonObject rt = obj(data, "runtime");
        if (num(rt, "forgotSmsSentAt", 0) == 0) throw fail("请先获取短信验证码");
        rt.remove("forgotSmsSentAt");
        rt.remove("imageCode");
        return JsonNull.INSTANCE;
    }

    private JsonElement sendSmsCode(JsonObject p, JsonObject u, StubServer.Req r) {
        need(p, "mobile");
        String code = str(data, "smsCode").isEmpty() ? String.format("%06d", RND.nextInt(1_000_000)) : str(data, "smsCode");
        obj(data, "runtime").addProperty("smsCode", code);
        return JsonNull.INSTANCE;
    }

    private JsonElement modifyPwd(JsonObject p, JsonObject u, StubServer.Req r) {
        String valid = need(p, "validCode"), oldPwd = need(p, "oldPwd"), newPwd = need(p, "newPwd");
        JsonObject rt = obj(data, "runtime");
        if (str(rt, "smsCode").isEmpty()) throw fail("请先获取短信验证码");
        if (!valid.equals(str(rt, "smsCode"))) throw fail("验证码错误");
        if (!oldPwd.equals(str(u, "password"))) throw fail("原密码错误");
        u.addProperty("password", newPwd);
        rt.remove("smsCode");
        return JsonNull.INSTANCE;
    }

    // ---------------------------------------------------------------- orders

    private JsonElement orderCount(JsonObject p, JsonObject u, StubServer.Req r) {
        JsonObject c = new JsonObject();
        int total = 0;
        for (String s : ORDER_STATES) {
            int n = 0;
            for (JsonElement e : arr(data, "orders")) if (s.equals(str(e.getAsJsonObject(), "state"))) n++;
            c.addProperty(s, String.valueOf(n));
            total += n;
        }
        c.addProperty("total", String.valueOf(total));
        return c;
    }

    private JsonElement orderPage(JsonObject p, String state, List<String> fields) {
        int pageNum = (int) Math.max(1, num(p, "pageNum", 1)), pageSize = (int) Math.max(1, num(p, "pageSize", 10));
        JsonArray all = new JsonArray();
        for (JsonElement e : arr(data, "orders")) if (state.equals(str(e.getAsJsonObject(), "state"))) all.add(e);
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) {
            JsonObject row = pick(all.get(i).getAsJsonObject(), fields.toArray(new String[0]));
            row.addProperty("countDown", Math.max(0, row.get("endEffectTime").getAsLong() - System.currentTimeMillis()));
            list.add(row);
        }
        JsonObject res = new JsonObject();
        res.addProperty("hasNextPage", pageNum * pageSize < all.size());
        res.add("list", list);
        return res;
    }

    private JsonElement takeOrder(JsonObject p, JsonObject u, StubServer.Req r) {
        JsonObject o = order(need(p, "orderId"));
        if (!need(p, "dispatchId").equals(str(o, "dispatchId"))) throw fail("派单信息不匹配");
        boolean free = "unTake".equals(str(o, "state"));
        if (free) {
            o.addProperty("state", "unFinish");
            o.addProperty("orderStatus", str(data, "takenOrderStatus"));
            o.addProperty("operationId", "op" + hex(6));
            o.add("takenBy", u.get("userId"));
        }
        JsonObject res = new JsonObject();
        res.addProperty("isSuccess", free ? "1" : "0");
        res.addProperty("message", free ? "接单成功" : "该订单已被领取");
        res.addProperty("additionalTitle", free ? str(o, "additionalTitle") : "");
        res.addProperty("additionalContent", free ? str(o, "additionalContent") : "");
        res.addProperty("orderId", str(o, "orderId"));
        res.addProperty("operationId", free ? str(o, "operationId") : "");
        return res;
    }

    private JsonElement appVersion(JsonObject p, JsonObject none, StubServer.Req r) {
        need(p, "appCode");
        need(p, "appOs");
        JsonObject v = obj(data, "appVersion").deepCopy();
        if (!v.has("downloadUrl")) v.addProperty("downloadUrl", "/download/app.apk");
        return v;
    }

    // ---------------------------------------------------------------- media

    private JsonElement mediaTemplate(JsonObject p, JsonObject u, StubServer.Req r) {
        JsonObject o = order(need(p, "orderId"));
        String id = str(o, "templateId").isEmpty() ? "default" : str(o, "templateId");
        JsonElement t = obj(data, "mediaTemplates").get(id);
        if (t == null) throw fail("未找到拍摄模板: " + id);
        JsonObject res = new JsonObject();
        res.add("template", t.deepCopy());
        return res;
    }

    private JsonElement upload(StubServer.Req r, JsonObject u, String prefix, String idField) throws IOException {
        StubServer.Part file = null;
        for (StubServer.Part part : StubServer.multipart(r)) {
            if (part.fileName() != null && (file == null || "file".equals(part.name()))) file = part;
        }
        boolean isMultipart = String.valueOf(r.header("Content-Type")).toLowerCase().contains("multipart/");
        if (file == null && !isMultipart && r.body.length > 0) file = new StubServer.Part("file", "upload.bin", r.body);
        if (file == null || file.bytes().length == 0) throw fail("缺少上传文件");
        String id = prefix + hex(8);
        String stored = server.storeFile(id, file.fileName(), file.bytes());
        JsonObject rec = new JsonObject();
        rec.addProperty("name", file.fileName());
        rec.addProperty("file", stored);
        rec.addProperty("size", file.bytes().length);
        rec.addProperty("accessUrl", "/files/" + stored);
        rec.add("userId", u.get("userId"));
        obj(data, "uploads").add(id, rec);
        JsonObject res = new JsonObject();
        res.addProperty(idField, id);
        if (idField.equals("picId")) res.addProperty("accessUrl", "/files/" + stored);
        return res;
    }

    private JsonElement saveMediaInfo(JsonObject p, JsonObject u, StubServer.Req r) {
        JsonObject media = media(order(need(p, "orderId")));
        JsonArray images = p.has("imageList") ? p.getAsJsonArray("imageList") : new JsonArray();
        JsonArray videos = p.has("videoList") ? p.getAsJsonArray("videoList") : new JsonArray();
        if (images.size() + videos.size() == 0) throw fail("没有要保存的文件");
        for (JsonElement e : images) {
            JsonObject in = e.getAsJsonObject();
            String picId = need(in, "picId");
            JsonElement up = obj(data, "uploads").get(picId);
            if (up == null) throw fail("图片不存在: " + picId);
            removeWhere(media.getAsJsonArray("imageList"), "picId", picId);
            JsonObject item = new JsonObject();
            item.addProperty("picId", picId);
            item.addProperty("accessUrl", str(up.getAsJsonObject(), "accessUrl"));
            item.addProperty("picName", str(in, "picName"));
            item.addProperty("typeName", str(in, "picName"));
            item.addProperty("type", need(in, "type"));
            item.addProperty("picUrl", str(up.getAsJsonObject(), "accessUrl"));
            media.getAsJsonArray("imageList").add(item);
        }
        String bucket = str(obj(data, "oss"), "bucketName");
        for (JsonElement e : videos) {
            JsonObject in = e.getAsJsonObject();
            String key = need(in, "yunFileName");
            if (oss.object(bucket, key) == null) throw fail("视频文件未上传: " + key);
            removeWhere(media.getAsJsonArray("videoList"), "yunFileName", key);
            JsonObject item = new JsonObject();
            item.addProperty("type", need(in, "type"));
            item.addProperty("orginFileName", str(in, "orginFileName"));
            item.addProperty("yunFileName", key);
            item.addProperty("fileLength", str(in, "fileLength"));
            item.addProperty("fileUrl", "/" + bucket + "/" + key);
            item.addProperty("frameUrl", "/" + bucket + "/" + key.replaceAll("\\.[^./]*$", "") + ".jpeg");
            media.getAsJsonArray("videoList").add(item);
        }
        return new JsonPrimitive("保存成功");
    }

    private JsonElement delMediaInfo(JsonObject p, JsonObject u, StubServer.Req r) throws IOException {
        JsonObject media = media(order(need(p, "orderId")));
        int removed = 0;
        for (JsonElement id : p.has("picIdList") ? p.getAsJsonArray("picIdList") : new JsonArray()) {
            if (id.isJsonNull() || removeWhere(media.getAsJsonArray("imageList"), "picId", id.getAsString()) == 0) continue;
            removed++;
            JsonElement up = obj(data, "uploads").remove(id.getAsString());
            if (up != null) server.deleteFile(str(up.getAsJsonObject(), "file"));
        }
        String bucket = str(obj(data, "oss"), "bucketName");
        for (JsonElement key : p.has("yunFileNameList") ? p.getAsJsonArray("yunFileNameList") : new JsonArray()) {
            if (key.isJsonNull() || removeWhere(media.getAsJsonArray("videoList"), "yunFileName", key.getAsString()) == 0) continue;
            removed++;
            oss.delete(bucket, key.getAsString());
        }
        if (removed == 0) throw fail("未找到要删除的文件");
        return new JsonPrimitive("删除成功");
    }

    private JsonElement voiceSave(JsonObject p, JsonObject u, StubServer.Req r) {
        String fileId = need(p, "fileId");
        if (!obj(data, "uploads").has(fileId)) throw fail("录音文件不存在: " + fileId);
        JsonObject v = new JsonObject();
        for (String k : new String[]{"duration", "startTime", "endTime", "uploadSource", "orderId"}) v.addProperty(k, need(p, k));
        v.addProperty("fileId", fileId);
        v.add("userId", u.get("userId"));
        arr(data, "voices").add(v);
        return new JsonPrimitive("保存成功");
    }

    private JsonElement ossToken(JsonObject p, JsonObject u, StubServer.Req r) {
        JsonObject cfg = obj(data, "oss");
        String endpoint = server.ossUrl(), bucket = str(cfg, "bucketName");
        JsonObject res = new JsonObject();
        res.addProperty("accessKeyId", "STS." + hex(8));
        res.addProperty("accessKeySecret", hex(16));
        res.addProperty("securityToken", Base64.getEncoder().encodeToString(bytes(48)));
        res.addProperty("bucketName", bucket);
        res.addProperty("endpoint", endpoint);
        res.addProperty("inneEndpoint", endpoint);
        res.addProperty("bucketDomain", endpoint + "/" + bucket);
        res.addProperty("innerBucketDomain", endpoint + "/" + bucket);
        res.addProperty("expiration", System.currentTimeMillis() + num(cfg, "validMinutes", 60) * 60_000L);
        return res;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject userByToken(String token) {
        JsonObject tokens = obj(data, "tokens");
        if (token == null || !tokens.has(token.trim())) return null;
        String id = tokens.get(token.trim()).getAsString();
        for (JsonElement e : arr(data, "users")) if (str(e.getAsJsonObject(), "userId").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject order(String orderId) {
        for (JsonElement e : arr(data, "orders")) if (orderId.equals(str(e.getAsJsonObject(), "orderId"))) return e.getAsJsonObject();
        throw fail("订单不存在: " + orderId);
    }

    private static JsonObject media(JsonObject order) {
        JsonObject m = obj(order, "media");
        arr(m, "imageList");
        arr(m, "videoList");
        return m;
    }

    /** Query, then JSON / form body, then multipart text fields. */
    private static JsonObject params(StubServer.Req r) {
        JsonObject p = new JsonObject();
        r.query.forEach(p::addProperty);
        String body = new String(r.body, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(r.header("Content-Type")).toLowerCase();
        if (body.startsWith("{")) {
            JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        } else if (type.contains("x-www-form-urlencoded")) {
            Map<String, String> form = new LinkedHashMap<>();
            StubServer.parseForm(body, form);
            form.forEach(p::addProperty);
        } else if (type.contains("multipart/")) {
            for (StubServer.Part part : StubServer.multipart(r)) {
                if (part.fileName() == null && part.name() != null) p.addProperty(part.name(), new String(part.bytes(), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    /** Copies the structure, turning "/path" values of keys ending in "Url" into this server's absolute URLs. */
    private JsonElement absolute(JsonElement e) {
        if (e == null) return JsonNull.INSTANCE;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(absolute(x)));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = new JsonObject();
        for (var en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            boolean rel = en.getKey().endsWith("Url") && v.isJsonPrimitive() && v.getAsString().startsWith("/");
            o.add(en.getKey(), rel ? new JsonPrimitive(server.baseUrl() + v.getAsString().substring(1)) : absolute(v));
        }
        return o;
    }

    /** The value must be Base64 of one 1024-bit RSA block (128 bytes). */
    private static void rsaBlock(JsonObject p, String key) {
        String v = need(p, key).replaceAll("\\s", "");
        byte[] b;
        try {
            b = Base64.getDecoder().decode(v);
        } catch (IllegalArgumentException e) {
            try {
                b = Base64.getUrlDecoder().decode(v);
            } catch (IllegalArgumentException e2) {
                throw fail("参数 " + key + " 不是有效的加密数据");
            }
        }
        if (b.length != 128) throw fail("参数 " + key + " 不是有效的加密数据 (" + b.length + " 字节, 应为128)");
    }

    private static String need(JsonObject p, String key) {
        String v = str(p, key);
        if (v.trim().isEmpty()) throw fail("参数 " + key + " 不能为空");
        return v;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String key, long def) {
        try {
            return str(o, key).isEmpty() ? def : (long) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            throw fail("参数 " + key + " 应为数字");
        }
    }

    static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, from.has(k) ? from.get(k).deepCopy() : new JsonPrimitive(""));
        return o;
    }

    private static int removeWhere(JsonArray a, String key, String value) {
        int n = 0;
        for (int i = a.size() - 1; i >= 0; i--) {
            if (value.equals(str(a.get(i).getAsJsonObject(), key))) { a.remove(i); n++; }
        }
        return n;
    }

    private static List<String> concat(List<String> a, String... more) {
        List<String> l = new java.util.ArrayList<>(a);
        l.addAll(List.of(more));
        return l;
    }

    private static Fail fail(String message) { return new Fail(500, message); }

    private static byte[] bytes(int n) { byte[] b = new byte[n]; RND.nextBytes(b); return b; }

    private static String hex(int n) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes(n)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
