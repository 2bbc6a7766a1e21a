package com.dalteto.transport.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the company backend (not to be had here): a small HTTP server that answers every
 * call the app makes (Setting.getNewApi() + route, and gps-web/api/gps.jsp for the truck GPS),
 * computed from the data in seed.json, which it copies fresh at each start. Times in the seed
 * are day offsets from today's midnight; replies carry epoch seconds.
 */
public class BackendServer {
    private static final List<String> TIMES = Arrays.asList("createtime", "ordertime", "contracttime", "term",
            "starttime", "signtime", "audittime", "updatetime", "return_time", "time");
    private static final String[] TASK_STATUS = {"作废", "审核中", "已通过"};
    private static final String[] SIGN_STATUS = {"未签收", "已签收", "已补签"};

    private final JsonObject db;
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final HttpServer mServer;
    private String mAdminDomain;

    private interface Route {
        JsonObject call(String[] p, Map<String, String> f);
    }

    private static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("backend on http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        long day0 = midnight(0);
        for (Map.Entry<String, JsonElement> e : db.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonObject o : rows(e.getKey())) {
                for (String k : TIMES) {
                    if (o.has(k) && Math.abs(o.get(k).getAsDouble()) < 1e5) {
                        o.addProperty(k, day0 + Math.round(o.get(k).getAsDouble() * 86400));
                    }
                }
            }
        }
        for (JsonObject u : rows("users")) copy(u, find("sites", "site_id", s(u, "site_id")), "site");
        rows("news").forEach(this::fillNews);
        rows("tasks").forEach(this::fillTask);
        rows("stuffs").forEach(this::fillStuff);
        rows("invoices").forEach(this::fillInvoice);
        routes();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    private void routes() {
        Map<String, Route> r = mRoutes;
        // 登录与用户
        r.put("getDomain", (p, f) -> ok(db.get("domains")));
        r.put("checkLogin", (p, f) -> {
            JsonObject u = rows("users").stream().filter(x -> s(x, "alias").equals(f.get("alias"))
                    && s(x, "password").equals(f.get("password")) && s(x, "domain").equals(f.get("domain")))
                    .findFirst().orElseThrow(() -> new Fail("用户名、密码或站点错误"));
            if (i(u, "type") == 3) mAdminDomain = s(u, "domain");
            JsonObject d = u.deepCopy();
            d.remove("password");
            return ok(d);
        });
        r.put("getApk", (p, f) -> {
            JsonObject a = db.getAsJsonObject("apk").deepCopy();
            a.remove("file");
            return ok(a);
        });
        // 发布新版本（file为安装包内容，由 /apk 下载）
        r.put("publishApk", (p, f) -> {
            int version = Integer.parseInt(f.get("version"));
            need(version > i(db.getAsJsonObject("apk"), "version"), "版本号必须大于当前版本");
            db.add("apk", obj("version", version, "version_name", f.get("version_name"), "description",
                    f.get("description"), "data", "http://127.0.0.1:" + port() + "/apk", "file", f.get("file")));
            return msg("新版本已发布");
        });
        r.put("editPassword", (p, f) -> {
            JsonObject u = get("users", "userid", f.get("userid"));
            need(!f.get("password").trim().isEmpty(), "密码不能为空");
            u.addProperty("password", f.get("password"));
            return msg("密码已修改");
        });
        r.put("saveUserMessage", (p, f) -> {
            get("users", "userid", f.get("userid"));
            need(!f.get("message").trim().isEmpty(), "内容不能为空");
            add("messages", obj("userid", f.get("userid"), "message", f.get("message"), "domain", f.get("domain"),
                    "createtime", now()));
            return msg("已收到您的意见");
        });
        r.put("getOrderNum", (p, f) -> {
            get("sites", "site_id", p[0]);
            return ok(new JsonPrimitive(String.valueOf(rows("invoices").stream()
                    .filter(v -> s(v, "site_id").equals(p[0]) && i(v, "status") > 0).count())));
        });
        r.put("get/contracts", (p, f) -> {
            need(s(get("sites", "site_id", p[1]), "domain").equals(p[0]), "工地不属于该站点");
            return ok(list(rows("contracts").stream().filter(c -> s(c, "site_id").equals(p[1]))));
        });
        r.put("get/configs", (p, f) -> {
            JsonArray kinds = db.getAsJsonObject("configs").getAsJsonArray(p[0]);
            need(kinds != null, "站点不存在");
            JsonArray a = new JsonArray();
            for (JsonElement v : kinds.get(Integer.parseInt(p[2]) - 1).getAsJsonArray()) a.add(obj("val", v.getAsString()));
            return ok(a);
        });

        // 任务单与报料
        r.put("getTask", (p, f) -> {
            get("sites", "site_id", p[2]);
            return page(rows("tasks").stream().filter(t -> s(t, "site_id").equals(p[2])
                    && (p.length < 4 || s(t, "status").equals(p[3]))).sorted(desc("createtime")), null, p[0], p[1]);
        });
        r.put("saveTask", (p, f) -> {
            JsonObject u = get("users", "userid", f.get("userid"));
            JsonObject c = rows("contracts").stream().filter(x -> s(x, "contractnum").equals(f.get("contractnum"))
                    && s(x, "site_id").equals(s(u, "site_id"))).findFirst().orElseThrow(() -> new Fail("合同不存在"));
            long time = Long.parseLong(f.get("ordertime").trim());
            float square = Float.parseFloat(f.get("square"));
            need(square > 0, "方量必须大于0");
            JsonObject t = obj("orderid", nextId("tasks", "orderid"), "userid", s(u, "userid"),
                    "site_id", s(u, "site_id"), "contractid", s(c, "contractid"), "ordertime", time > 1e11 ? time / 1000 : time,
                    "square", square, "real_square", 0, "status", 0, "createtime", now(), "pumpidall", "");
            for (String k : new String[]{"parts", "grade", "slump", "pumptype", "requirement", "remarks", "company"}) {
                if (f.containsKey(k)) t.addProperty(k, f.get(k));
            }
            t.addProperty("ordernum", "RW" + s(t, "orderid"));
            fillTask(add("tasks", t));
            return msg("新增成功，等待审核");
        });
        r.put("getManageTask", (p, f) -> {
            int day = Arrays.asList("today", "tomorrow").indexOf(p[3]);
            need(day >= 0, "日期参数错误");
            List<String> sites = managed(get("users", "userid", p[2]), s(get("users", "userid", p[2]), "domain"));
            return page(rows("tasks").stream().filter(t -> sites.contains(s(t, "site_id"))
                    && l(t, "ordertime") >= midnight(day) && l(t, "ordertime") < midnight(day + 1))
                    .sorted(desc("ordertime").reversed()), null, p[0], p[1]);
        });
        r.put("getStuff", (p, f) -> {
            get("tasks", "orderid", p[2]);
            return page(rows("stuffs").stream().filter(x -> s(x, "orderid").equals(p[2])).sorted(desc("createtime")),
                    null, p[0], p[1]);
        });
        r.put("saveStuff", (p, f) -> {
            JsonObject t = get("tasks", "orderid", f.get("orderid"));
            need(i(t, "status") == 1, "任务单未通过审核");
            float square = Float.parseFloat(f.get("square"));
            need(square > 0, "方量必须大于0");
            fillStuff(add("stuffs", obj("stuffid", nextId("stuffs", "stuffid"), "orderid", s(t, "orderid"),
                    "square", square, "real_square", 0, "status", 0, "remark", f.get("remark"), "createtime", now())));
            return msg("报料成功");
        });
        r.put("savePress", (p, f) -> {
            JsonObject x = get("stuffs", "stuffid", f.get("stuffid"));
            need(i(x, "status") < 3, "报料单已取消或已完成");
            x.addProperty("status", 2);
            return msg("已催料");
        });
        r.put("cancelStuff", (p, f) -> {
            JsonObject x = get("stuffs", "stuffid", p[0]);
            need(i(x, "status") == 0 || i(x, "status") == 2, "该报料单当前状态不能取消");
            x.addProperty("status", 3);
            return msg("报料单已取消");
        });

        // 发货单与签收
        r.put("getAllInvoice", (p, f) -> page(rows("invoices").stream().filter(p.length > 3
                ? v -> s(v, "userid").equals(p[3]) : v -> s(v, "site_id").equals(p[2])).sorted(desc("starttime")),
                null, p[0], p[1]));
        r.put("getNewInvoice", (p, f) -> ok(rows("invoices").stream().filter(v -> s(v, "site_id").equals(p[0])
                && i(v, "status") == 0).sorted(desc("starttime")).findFirst().orElseThrow(() -> new Fail("暂无在途车辆"))));
        r.put("getUnsignInvoice", (p, f) -> page(rows("invoices").stream().filter(v -> s(v, "domain").equals(p[2])
                && i(v, "status") == 0).sorted(desc("starttime")), null, p[0], p[1]));
        r.put("getDriverInvoice", (p, f) -> {
            String site = s(qrSite(f.get("site")), "site_id");
            JsonArray a = list(rows("invoices").stream().filter(v -> s(v, "userid").equals(f.get("userid"))
                    && s(v, "site_id").equals(site) && i(v, "status") == 0));
            need(a.size() > 0, "没有该工地的在途发货单");
            return ok(a);
        });
        r.put("signAllInvoice", (p, f) -> sign(f, 1, true));
        r.put("mendSignAllInvoice", (p, f) -> sign(f, 2, false));
        r.put("signInvoice", (p, f) -> sign(obj("invoiceid", p[0], "site_id", p[1], "lon", p[2], "lat", p[3],
                "type", "1"), 1, false));
        r.put("signPartInvoice", r.get("signInvoice"));
        r.put("submitRefuseSquare", (p, f) -> {
            JsonObject v = get("invoices", "invoiceid", f.get("invoiceid"));
            float square = Float.parseFloat(f.get("square"));
            need(square > 0 && square <= d(v, "square") - d(v, "refusesquare"), "拒签方量超出可拒签方量");
            v.addProperty("refusesquare", d(v, "refusesquare") + square);
            v.addProperty("reason", f.get("reason"));
            return msg("拒签方量已提交");
        });

        // 质检调整
        r.put("getQualityInvoice", (p, f) -> page(quality(f, v -> i(v, "adjust_mode") == 0), f.get("content"),
                f.get("page"), f.get("limit")));
        r.put("getHistoryAdjust", (p, f) -> page(quality(f, v -> i(v, "adjust_status") > 0 || i(v, "adjust_mode") > 0),
                f.get("content"), f.get("page"), f.get("limit")));
        r.put("getAuditAdjust", (p, f) -> page(quality(f, v -> i(v, "adjust_mode") == 1), f.get("content"),
                f.get("page"), f.get("limit")));
        r.put("getQualitySite", (p, f) -> page(rows("tasks").stream().filter(t -> s(t, "domain").equals(f.get("domain"))
                && i(t, "status") == 1).sorted(desc("ordertime")), f.get("content"), f.get("page"), f.get("limit")));
        r.put("getInvoice", (p, f) -> {
            JsonObject v = get("invoices", "invoiceid", f.get("invoiceid"));
            JsonObject t = get("tasks", "orderid", s(v, s(v, "adjust_orderid").isEmpty() ? "orderid" : "adjust_orderid"));
            JsonObject squares = obj("orderid", s(t, "orderid"), "invoiceid", s(v, "invoiceid"), "site", s(t, "site"));
            copy(squares, v, "weigh_square", "invalid_square", "adjust_square", "adjust_status");
            JsonObject d = obj("invoices", v, "squares", squares);
            d.add("peibi", v.has("peibi") ? v.get("peibi") : new JsonArray());
            d.add("peibiform", db.get("peibiform"));
            return ok(d);
        });
        r.put("submitAdgust", (p, f) -> {
            JsonObject v = get("invoices", "invoiceid", f.get("invoiceid"));
            JsonObject t = get("tasks", "orderid", f.get("orderid"));
            need(i(v, "adjust_mode") == 0, "该单已提交审核，不能再调整");
            for (String k : new String[]{"weigh_square", "invalid_square", "adjust_square"}) {
                v.addProperty(k, Float.parseFloat(f.get(k)));
            }
            JsonObject peibi = JsonParser.parseString(f.get("peibi")).getAsJsonObject();
            if (peibi.size() > 0) {
                if (!v.has("peibi")) v.add("peibi", new JsonArray());
                JsonArray all = v.getAsJsonArray("peibi");
                JsonObject row = all.size() > 0 ? all.get(all.size() - 1).getAsJsonObject().deepCopy() : new JsonObject();
                // the app sends "0" (shown blank) for a material it did not change: keep the last value
                peibi.entrySet().stream().filter(e -> !"0".equals(e.getValue().getAsString()))
                        .forEach(e -> row.add(e.getKey(), e.getValue()));
                all.add(row);
            }
            v.addProperty("adjust_status", i(v, "adjust_status") + 1);
            v.addProperty("adjust_orderid", s(t, "orderid"));
            return step(v, "第" + i(v, "adjust_status") + "次调整：调往" + s(t, "site"), "调整已提交");
        });
        r.put("queryProduce", (p, f) -> step(get("invoices", "invoiceid", f.get("invoiceid")), "确认生产", "已通知生产"));
        r.put("waitProduce", (p, f) -> step(get("invoices", "invoiceid", f.get("invoiceid")), "等待生产", "已设为等待生产"));
        r.put("submitAudit", (p, f) -> mode(f, 0, 1, "提交审核", "已提交审核"));
        r.put("getAuditInvoice", (p, f) -> {
            // getInvoice's parts, plus the load as adjusted: the target order and the truck it went to
            JsonObject o = r.get("getInvoice").call(p, f);
            JsonObject v = o.getAsJsonObject("data").getAsJsonObject("invoices");
            JsonObject n = v.deepCopy();
            JsonObject to = find("invoices", "invoiceid", s(v, "adjust_invoiceid"));
            JsonObject t = find("tasks", "orderid", s(v, "adjust_orderid"));
            for (String k : new String[]{"carnum", "driver", "starttime"}) if (to != null) n.add(k, to.get(k));
            for (String k : new String[]{"ordernum", "grade", "site", "parts"}) if (t != null) n.add(k, t.get(k));
            o.getAsJsonObject("data").add("newinvoices", n);
            return o;
        });
        r.put("auditSubmitAdgust", (p, f) -> mode(f, 1, 2, "审核通过", "审核已通过"));
        r.put("AgainstAdjust", (p, f) -> mode(f, 1, 0, "审核驳回", "已驳回"));
        r.put("startShip", (p, f) -> {
            JsonObject v = get("invoices", "invoiceid", f.get("invoiceid"));
            need(i(v, "adjust_mode") != 2, "该车已发货");
            v.addProperty("adjust_mode", 2);
            return step(v, "直接发货", "已发货");
        });
        r.put("submitUniqueAdgust", (p, f) -> {
            JsonObject v = get("invoices", "invoiceid", f.get("invoiceid"));
            float weigh = Float.parseFloat(f.get("weigh_square"));
            float invalid = Float.parseFloat(f.get("invalid_square"));
            JsonArray cars = JsonParser.parseString(f.get("cars")).getAsJsonArray();
            double sum = 0;
            for (JsonElement c : cars) sum += d(c.getAsJsonObject(), "square");
            need(invalid >= 0 && sum <= weigh - invalid + 1e-6, "分配方量超出可用方量");
            v.addProperty("weigh_square", weigh);
            v.addProperty("invalid_square", invalid);
            StringBuilder to = new StringBuilder();
            for (JsonElement e : cars) {
                JsonObject c = e.getAsJsonObject();
                JsonObject n = rows("invoices").stream().filter(x -> s(x, "carnum").equals(s(c, "carnum"))
                        && i(x, "status") == 0).findFirst().orElse(null);
                JsonObject rec = add("records", obj("rid", nextId("records", "rid"), "invoiceid", s(v, "invoiceid"),
                        "status", 2, "square", d(c, "square"), "adjustCarnum", s(c, "carnum")));
                if (n != null) rec.addProperty("adjust_invoiceid", s(n, "invoiceid"));
                to.append(' ').append(s(c, "carnum"));
            }
            if (invalid > 0) add("records", obj("rid", nextId("records", "rid"), "invoiceid", s(v, "invoiceid"),
                    "status", 3, "square", invalid));
            return step(v, "特殊调整：" + (cars.size() == 0 ? "无转料车辆" : "转至" + to), "特殊调整已提交");
        });
        r.put("getRelateInvoices", (p, f) -> {
            get("invoices", "invoiceid", f.get("invoiceid"));
            return page(rows("invoices").stream().filter(v -> s(v, "domain").equals(f.get("domain"))
                    && i(v, "status") == 0 && !s(v, "invoiceid").equals(f.get("invoiceid"))).sorted(desc("starttime")),
                    null, f.get("page"), f.get("limit"));
        });
        r.put("relateInvoice", (p, f) -> {
            JsonObject v = get("invoices", "invoiceid", f.get("invoiceid"));
            JsonObject n = get("invoices", "invoiceid", f.get("newinvoiceid"));
            need(v != n, "不能关联自身");
            v.addProperty("adjust_invoiceid", s(n, "invoiceid"));
            v.addProperty("adjust_orderid", s(n, "orderid"));
            add("records", obj("rid", nextId("records", "rid"), "invoiceid", s(v, "invoiceid"), "status", 2,
                    "square", d(v, d(v, "adjust_square") > 0 ? "adjust_square" : "weigh_square"),
                    "adjust_invoiceid", s(n, "invoiceid")));
            return step(v, "关联发货：" + s(n, "carnum"), "关联成功");
        });
        r.put("getOtherAdjust", (p, f) -> {
            long since = now() - 86400L * new int[]{36500, 1, 7, 30}[Integer.parseInt(f.getOrDefault("time", "0"))];
            int status = new int[]{0, 2, 1, 3}[Integer.parseInt(f.getOrDefault("type", "0"))];
            Comparator<JsonObject> sort = new Comparator[]{desc("rid"), desc("starttime"),
                    Comparator.comparing((JsonObject o) -> s(o, "carnum")),
                    Comparator.comparingInt((JsonObject o) -> i(o, "status"))}[Integer.parseInt(f.getOrDefault("sort", "0"))];
            return page(rows("records").stream().map(this::adj).filter(o -> s(o, "domain").equals(f.get("domain"))
                    && l(o, "starttime") >= since && (status == 0 || i(o, "status") == status)).sorted(sort),
                    f.get("content"), f.get("page"), f.get("limit"));
        });
        r.put("getInvoiceAdjustInfo", (p, f) -> {
            get("invoices", "invoiceid", f.get("invoiceid"));
            return ok(list(rows("steps").stream().filter(x -> s(x, "invoiceid").equals(f.get("invoiceid")))
                    .sorted(desc("time").reversed())));
        });

        // 泵送
        r.put("getPumpInfo", (p, f) -> {
            JsonObject u = get("users", "userid", p[0]);
            JsonObject d = obj("car_num", s(u, "car_num"));
            copy(d, find("tasks", "orderid", s(u, "orderid")), "site", "ordernum");
            copy(d, obj("site", "", "ordernum", ""), "site", "ordernum");
            return ok(d);
        });
        r.put("getPumpSum", (p, f) -> {
            JsonObject t = find("tasks", "orderid", s(get("users", "userid", p[0]), "orderid"));
            JsonObject o = ok(t == null ? new JsonArray() : list(Stream.of(sum(t))));
            o.add("invoices", list(rows("invoices").stream().filter(v -> t != null
                    && s(v, "orderid").equals(s(t, "orderid"))).sorted(desc("starttime"))));
            return o;
        });
        r.put("getPumpTask", (p, f) -> {
            get("users", "userid", f.get("userid"));
            String site = s(qrSite(f.get("site")), "site_id");
            JsonArray a = list(rows("tasks").stream().filter(t -> s(t, "site_id").equals(site)).sorted(desc("ordertime")));
            need(a.size() > 0, "该工地暂无任务单");
            return ok(a);
        });
        r.put("submitPumpTask", (p, f) -> {
            JsonObject u = get("users", "userid", p[0]);
            need(i(u, "type") == 7, "非泵车用户");
            String[] ids = p[1].split(",");
            for (String id : ids) need(i(get("tasks", "orderid", id), "status") == 1, "任务单" + id + "未通过审核");
            for (String id : ids) {
                JsonObject t = get("tasks", "orderid", id);
                if (!("," + s(t, "pumpidall") + ",").contains("," + s(u, "car_num") + ",")) {
                    t.addProperty("pumpidall", (s(t, "pumpidall").isEmpty() ? "" : s(t, "pumpidall") + ",") + s(u, "car_num"));
                }
            }
            u.addProperty("orderid", ids[0]);
            return msg("接单成功");
        });
        r.put("viewTask", (p, f) -> ok(get("tasks", "orderid", p[0])));
        r.put("pumpComplete", (p, f) -> {
            JsonObject u = get("users", "userid", p[0]);
            JsonObject t = find("tasks", "orderid", s(u, "orderid"));
            need(t != null, "当前没有泵送任务");
            u.remove("orderid");
            return msg(s(t, "ordernum") + "泵送完成");
        });

        // 管理员、领导、经理、调度
        r.put("getSite", (p, f) -> {
            JsonObject u = "admin".equals(p[0]) ? obj("type", 3) : find("users", "userid", p[0]);
            need(u != null, "没有找到您所管辖的工地");
            JsonArray data = list(rows("sites").stream().filter(x -> managed(u, p[1]).contains(s(x, "site_id"))));
            need(data.size() > 0, "没有找到您所管辖的工地");
            JsonObject o = ok(data);
            o.add("allData", list(rows("sites").stream().filter(x -> s(x, "domain").equals(p[1]))));
            return o;
        });
        r.put("getSum", (p, f) -> {
            get("sites", "site_id", p[0]);
            return ok(list(rows("tasks").stream().filter(t -> s(t, "site_id").equals(p[0]) && i(t, "status") == 1
                    && l(t, "ordertime") >= midnight(0) && l(t, "ordertime") < midnight(1)).map(this::sum)));
        });
        r.put("getDriverSum", (p, f) -> driverSum(get("users", "userid", p[0])));
        r.put("getPhone", (p, f) -> ok(get("domains", "domain", f.get("domain")).get("phone")));
        r.put("getProgress", (p, f) -> {
            get("users", "userid", f.get("user_id"));
            return ok(db.get("progress"));
        });
        r.put("getGrid", (p, f) -> ok(list(rows("grids").stream().filter(g -> s(g, "domain").equals(f.get("domain"))))));
        r.put("getProject_type", (p, f) -> ok(db.get("ptypes")));
        r.put("getUser", (p, f) -> {
            String domain = s(get("users", "userid", f.get("user_id")), "domain");
            return ok(list(rows("users").stream().filter(u -> s(u, "domain").equals(domain)
                    && (i(u, "type") == 2 || i(u, "type") == 12)).map(u -> obj("userid", s(u, "userid"), "name", s(u, "name")))));
        });
        for (String k : new String[]{"construction_organization", "project_name", "builder", "supply_company"}) {
            r.put("get" + Character.toUpperCase(k.charAt(0)) + k.substring(1), (p, f) -> {
                String domain = s(get("users", "userid", f.get("user_id")), "domain");
                return ok(list(rows("projects").stream().filter(x -> s(x, "domain").equals(domain))
                        .map(x -> s(x, k)).distinct().map(v -> obj(k, v))));
            });
        }
        r.put("screeningSite", (p, f) -> {
            get("users", "userid", f.get("userid"));
            JsonObject dm = get("domains", "domain", f.get("domain"));
            String cats = "," + f.getOrDefault("site_category", "") + ",";
            Comparator<JsonObject> sort = new Comparator[]{Comparator.comparingInt((JsonObject x) -> i(x, "id")), desc("square"),
                    desc("square").reversed(), desc("createtime"), desc("createtime").reversed(),
                    Comparator.comparing((JsonObject x) -> s(x, "project_name"), java.text.Collator.getInstance(java.util.Locale.CHINA))}
                    [Integer.parseInt(f.get("sort"))];
            List<JsonObject> all = rows("projects").stream().filter(x -> s(x, "domain").equals(f.get("domain"))
                    && (!f.containsKey("date_start") || l(x, "createtime") >= Long.parseLong(f.get("date_start"))
                            && l(x, "createtime") <= Long.parseLong(f.get("date_end")))
                    && (!f.containsKey("site_category") || cats.contains("," + s(x, "site_category") + ","))
                    && (!f.containsKey("square_min") || d(x, "square") >= Long.parseLong(f.get("square_min"))
                            && d(x, "square") <= Long.parseLong(f.get("square_max")))
                    && Stream.of("project_name", "construction_organization", "builder", "grid_id", "user_id",
                            "project_property", "supply_company").allMatch(k -> !f.containsKey(k) || s(x, k).equals(f.get(k))))
                    .sorted(sort).collect(Collectors.toList());
            long square = all.stream().mapToLong(x -> l(x, "square")).sum();
            long ours = all.stream().filter(x -> s(x, "supply_company").equals(s(dm, "company"))).mapToLong(x -> l(x, "square")).sum();
            JsonObject o = page(all.stream(), null, f.get("page"), f.get("limit"));
            o.addProperty("all_count", all.size());
            o.addProperty("square", square);
            o.addProperty("marketShare", square == 0 ? "0%" : Math.round(ours * 1000.0 / square) / 10.0 + "%");
            o.add("group_square", list(all.stream().map(x -> s(x, "site_category")).distinct().sorted().map(c -> obj("site_category",
                    Integer.parseInt(c), "square", all.stream().filter(x -> s(x, "site_category").equals(c)).mapToLong(x -> l(x, "square")).sum()))));
            return o;
        });

        // 消息
        r.put("getNews", (p, f) -> news(p, find("sites", "site_id", p[2]) != null, 6, 7));
        r.put("getQualityNews", (p, f) -> news(p, false, 8, 9));
        r.put("getManageNews", (p, f) -> news(p, false, 2, 3, 4, 5, 12));
        // 后台推送一条消息（to为工地或用户）
        r.put("pushNews", (p, f) -> {
            need(find("sites", "site_id", f.get("to")) != null || find("users", "userid", f.get("to")) != null, "用户不存在");
            fillNews(add("news", obj("newid", nextId("news", "newid"), "to", f.get("to"), "type",
                    Integer.parseInt(f.get("type")), "content", f.get("content"), "createtime", now(), "read", 0)));
            return msg("已推送");
        });
        r.put("updateNew", (p, f) -> {
            get("news", "newid", p[0]).addProperty("read", 1);
            return msg("已读");
        });
        r.put("updateAllNew", (p, f) -> {
            JsonObject u = get("users", "userid", p[0]);
            rows("news").stream().filter(n -> s(n, "to").equals(p[0]) || s(n, "to").equals(s(u, "site_id")))
                    .forEach(n -> n.addProperty("read", 1));
            return msg("已全部标记为已读");
        });

        // 位置
        r.put("getSiteInfo", (p, f) -> {
            JsonObject x = get("sites", "site_id", p[0]);
            return ok(obj("lat", x.get("lat"), "lon", x.get("lon")));
        });
        r.put("getSiteInfo/admin", (p, f) -> {
            JsonObject x = get("domains", "domain", p.length > 0 ? p[0] : adminDomain());
            return ok(obj("lat", x.get("lat"), "lon", x.get("lon")));
        });
        r.put("saveGPS", (p, f) -> gps(get("sites", "site_id", f.get("site_id")), f));
        r.put("saveAdminGPS", (p, f) -> gps(get("domains", "domain", adminDomain()), f));
        r.put("gps-web/api", (p, f) -> {
            JsonObject c = find("cars", "carnum", f.get("no"));
            JsonObject o = obj("status", c == null ? 0 : 1, "msg", c == null ? "无此车辆" : "ok");
            if (c != null) o.add("result", obj("blat", c.get("blat"), "blng", c.get("blng"), "state", c.get("state")));
            return o;
        });
    }

    // ---- computed replies ----

    private JsonObject sign(Map<String, String> f, int status, boolean scanned) {
        JsonObject v = get("invoices", "invoiceid", f.get("invoiceid"));
        need(s(v, "site_id").equals(f.get("site_id")), "发货单不属于该工地");
        need(i(v, "status") == 0, "该发货单已签收");
        if (scanned) need(s(qrSite(f.get("content")), "site_id").equals(s(v, "site_id")), "工地二维码与发货单不符");
        int type = Integer.parseInt(f.get("type"));
        need(type >= 1 && type <= 3, "签收类型错误");
        double refuse = type == 1 ? 0 : type == 3 ? d(v, "square") : Double.parseDouble(f.get("square"));
        need(refuse >= 0 && refuse <= d(v, "square"), "拒签方量超出发货方量");
        v.addProperty("status", status);
        v.addProperty("signtime", now());
        v.addProperty("refusesquare", refuse);
        v.addProperty("lon", Double.parseDouble(f.get("lon")));
        v.addProperty("lat", Double.parseDouble(f.get("lat")));
        if (f.get("userid") != null) v.addProperty("signer", f.get("userid"));
        if (!scanned && f.get("content") != null && !f.get("content").isEmpty()) v.addProperty("pump", f.get("content"));
        return msg(type == 3 ? "已拒签" : status == 2 ? "补签成功" : "签收成功");
    }

    private JsonObject sign(JsonObject o, int status, boolean scanned) {
        Map<String, String> f = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) f.put(e.getKey(), e.getValue().getAsString());
        return sign(f, status, scanned);
    }

    private JsonObject mode(Map<String, String> f, int from, int to, String action, String msg) {
        JsonObject v = get("invoices", "invoiceid", f.get("invoiceid"));
        need(i(v, "adjust_mode") == from, from == 0 ? "该单已提交审核" : "该单不在待审状态");
        need(to != 1 || i(v, "adjust_status") > 0, "请先提交调整");
        v.addProperty("adjust_mode", to);
        return step(v, action, msg);
    }

    private JsonObject step(JsonObject v, String action, String msg) {
        add("steps", obj("invoiceid", s(v, "invoiceid"), "time", now(), "action", action));
        return msg(msg);
    }

    private JsonObject gps(JsonObject x, Map<String, String> f) {
        double lon = Double.parseDouble(f.get("lon"));
        double lat = Double.parseDouble(f.get("lat"));
        need(lon != 0 && lat != 0 && Math.abs(lon) <= 180 && Math.abs(lat) <= 90, "坐标无效");
        x.addProperty("lon", lon);
        x.addProperty("lat", lat);
        return msg("上传成功");
    }

    private Stream<JsonObject> quality(Map<String, String> f, Predicate<JsonObject> which) {
        return rows("invoices").stream().filter(v -> i(v, "ret") == 1 && s(v, "domain").equals(f.get("domain"))
                && which.test(v)).sorted(desc("return_time")).map(this::adj);
    }

    /** A returned invoice or a record, with its source truck and the order/truck it went to. */
    private JsonObject adj(JsonObject o) {
        JsonObject r = o.deepCopy();
        copy(r, find("invoices", "invoiceid", s(o, "invoiceid")), "carnum", "ordernum", "starttime", "site", "grade",
                "domain");
        JsonObject to = find("invoices", "invoiceid", s(o, "adjust_invoiceid"));
        copy(r, to, "adjustCarnum:carnum", "adjustStarttime:starttime");
        copy(r, find("tasks", "orderid", to != null ? s(to, "orderid") : s(o, "adjust_orderid")),
                "adjustOrdernum:ordernum", "adjustSite:site", "adjustGrade:grade");
        return r;
    }

    private JsonObject sum(JsonObject t) {
        List<JsonObject> vs = rows("invoices").stream().filter(v -> s(v, "orderid").equals(s(t, "orderid")))
                .collect(Collectors.toList());
        double build = vs.stream().mapToDouble(v -> d(v, "square")).sum();
        double pump = "非泵".equals(s(t, "pumptype")) ? 0 : vs.stream().filter(v -> i(v, "status") > 0)
                .mapToDouble(v -> d(v, "square") - d(v, "refusesquare")).sum();
        long start = vs.stream().mapToLong(v -> l(v, "starttime")).min().orElse(0);
        return obj("build_square", build, "order_square", d(t, "square"), "pump_square", pump,
                "over_square", Math.max(0, d(t, "square") - build), "start_time", start == 0 ? "未开盘" : hhmm(start),
                "parts", s(t, "parts"), "ordernum", s(t, "ordernum"),
                "producted_percent", d(t, "square") > 0 ? Math.round(build * 1000 / d(t, "square")) / 10.0 : 0);
    }

    private JsonObject driverSum(JsonObject u) {
        List<JsonObject> mine = rows("invoices").stream().filter(v -> s(v, "userid").equals(s(u, "userid")))
                .sorted(desc("starttime")).collect(Collectors.toList());
        List<JsonObject> today = mine.stream().filter(v -> l(v, "starttime") >= midnight(0)).collect(Collectors.toList());
        JsonObject cur = mine.stream().filter(v -> i(v, "status") == 0).findFirst()
                .orElse(today.isEmpty() ? null : today.get(0));
        JsonObject task = cur == null ? new JsonObject() : cur.deepCopy();
        task.addProperty("carnum", s(u, "carnum"));
        task.addProperty("car_status", cur != null && i(cur, "status") == 0 ? "运输中" : "空闲");
        task.addProperty("sign_status", cur == null ? "" : SIGN_STATUS[i(cur, "status")]);
        task.addProperty("pump_status", cur == null ? "" : s(cur, "pumptype"));
        task.addProperty("sign_square", cur == null || i(cur, "status") == 0 ? 0 : d(cur, "square") - d(cur, "refusesquare"));
        task.addProperty("on_time", today.stream().mapToLong(v -> l(v, "starttime")).min().orElse(0));
        task.addProperty("total_car", today.size());
        task.addProperty("total_square", today.stream().mapToDouble(v -> d(v, "square")).sum());
        task.addProperty("not_sign", today.stream().filter(v -> i(v, "status") == 0).count());
        JsonObject o = ok(list(today.stream().map(v -> {
            JsonObject x = v.deepCopy();
            x.addProperty("sign_square", i(v, "status") == 0 ? 0 : d(v, "square") - d(v, "refusesquare"));
            return x;
        })));
        o.add("task", task);
        return o;
    }

    /** Sites a user oversees in a domain: all of them for admin, leader and dispatcher. */
    private List<String> managed(JsonObject u, String domain) {
        int type = i(u, "type");
        return rows("sites").stream().filter(x -> s(x, "domain").equals(domain) && (type >= 3 && type <= 5
                || (type == 2 || type == 12) && ("," + s(x, "mgr") + ",").contains("," + s(u, "userid") + ",")))
                .map(x -> s(x, "site_id")).collect(Collectors.toList());
    }

    private JsonObject qrSite(String qr) {
        return rows("sites").stream().filter(x -> s(x, "site_id").equals(qr) || s(x, "site").equals(qr))
                .findFirst().orElseThrow(() -> new Fail("无法识别的工地二维码"));
    }

    private String adminDomain() {
        return mAdminDomain != null ? mAdminDomain : s(rows("domains").get(0), "domain");
    }

    private void fillTask(JsonObject t) {
        copy(t, find("sites", "site_id", s(t, "site_id")), "site", "short_site", "domain");
        copy(t, find("contracts", "contractid", s(t, "contractid")), "contractnum", "company");
        copy(t, t, "updatetime:createtime", "audittime:createtime");
        t.addProperty("tgl_status", TASK_STATUS[i(t, "status") + 1]);
    }

    private void fillStuff(JsonObject x) {
        copy(x, find("tasks", "orderid", s(x, "orderid")), "ordernum", "parts", "grade", "slump");
    }

    /** Unread news of a site, or of a user whose type is one of the given ones. */
    private JsonObject news(String[] p, boolean site, Integer... types) {
        JsonObject u = find("users", "userid", p[2]);
        need(site || u != null && Arrays.asList(types).contains(i(u, "type")), "用户不存在");
        return page(rows("news").stream().filter(n -> s(n, "to").equals(p[2]) && i(n, "read") == 0)
                .sorted(desc("createtime").thenComparing(desc("newid"))), null, p[0], p[1]);
    }

    private void fillNews(JsonObject n) {
        copy(n, find("sites", "site_id", s(n, "to")), "site");
        JsonObject u = find("users", "userid", s(n, "to"));
        if (u != null) copy(n, find("domains", "domain", s(u, "domain")), "site:name");
    }

    private void fillInvoice(JsonObject v) {
        copy(v, find("tasks", "orderid", s(v, "orderid")), "site_id", "site", "domain", "ordernum", "parts", "grade",
                "slump", "pumptype", "company", "orderrequirement:requirement", "ordersquare:square", "orderstatus:status");
        copy(v, find("stuffs", "stuffid", s(v, "stuffid")), "stuffsquare:square", "stuffstatus:status", "stuffdes:remark");
        copy(v, v, "createtime:starttime", "updatetime:starttime");
    }

    // ---- data helpers ----

    private List<JsonObject> rows(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(name)) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject find(String name, String key, String value) {
        return rows(name).stream().filter(o -> s(o, key).equals(value) && !value.isEmpty()).findFirst().orElse(null);
    }

    private JsonObject get(String name, String key, String value) {
        JsonObject o = find(name, key, value == null ? "" : value);
        need(o != null, "数据不存在：" + key + "=" + value);
        return o;
    }

    private JsonObject add(String name, JsonObject o) {
        db.getAsJsonArray(name).add(o);
        return o;
    }

    private int nextId(String name, String key) {
        return rows(name).stream().mapToInt(o -> i(o, key)).max().orElse(0) + 1;
    }

    /** Copies "to:from" (or same-named) fields that the target lacks. */
    private static void copy(JsonObject to, JsonObject from, String... keys) {
        if (from == null) return;
        for (String k : keys) {
            String[] kk = (k + ":" + k).split(":");
            if (!to.has(kk[0]) && from.has(kk[1])) to.add(kk[0], from.get(kk[1]));
        }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            o.add((String) kv[n], v instanceof JsonElement ? (JsonElement) v : v instanceof Number
                    ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonArray list(Stream<JsonObject> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double d(JsonObject o, String k) {
        return s(o, k).isEmpty() ? 0 : o.get(k).getAsDouble();
    }

    private static long l(JsonObject o, String k) {
        return (long) d(o, k);
    }

    private static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    private static Comparator<JsonObject> desc(String k) {
        return Comparator.comparingDouble((JsonObject o) -> d(o, k)).reversed();
    }

    private static void need(boolean ok, String msg) {
        if (!ok) throw new Fail(msg);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long midnight(int days) {
        return LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static String hhmm(long sec) {
        return new SimpleDateFormat("HH:mm").format(sec * 1000);
    }

    // ---- envelope and HTTP ----

    private static JsonObject ok(JsonElement data) {
        JsonObject o = obj("flag", 1, "error", false, "msg", "成功",
                "total", data != null && data.isJsonArray() ? data.getAsJsonArray().size() : 0);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject msg(String msg) {
        JsonObject o = ok(null);
        o.addProperty("msg", msg);
        return o;
    }

    /** One page (index from 1) of the rows holding the search text; total counts all of them. */
    private static JsonObject page(Stream<JsonObject> rows, String content, String index, String size) {
        List<JsonObject> all = rows.filter(o -> content == null || content.isEmpty() || o.entrySet().stream()
                .anyMatch(e -> e.getValue().isJsonPrimitive() && e.getValue().getAsString().contains(content)))
                .collect(Collectors.toList());
        int n = Integer.parseInt(index);
        int z = Integer.parseInt(size);
        need(n > 0 && z > 0, "分页参数错误");
        JsonObject o = ok(list(all.stream().skip((long) (n - 1) * z).limit(z)));
        o.addProperty("total", all.size());
        return o;
    }

    private void serve(HttpExchange x) throws IOException {
        String[] seg = x.getRequestURI().getRawPath().substring(1).split("/", -1);
        for (int n = 0; n < seg.length; n++) seg[n] = decode(seg[n]);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = x.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
        Map<String, String> f = new HashMap<>();
        for (String q : new String[]{x.getRequestURI().getRawQuery(), body.toString("UTF-8")}) {
            if (q == null || q.isEmpty()) continue;
            for (String kv : q.split("&")) f.put(decode(kv.split("=", 2)[0]), kv.contains("=") ? decode(kv.split("=", 2)[1]) : "");
        }
        JsonObject apk = db.getAsJsonObject("apk");
        if (seg[0].equals("apk") && apk.has("file")) {
            byte[] file = s(apk, "file").getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            x.sendResponseHeaders(200, file.length);
            try (OutputStream o = x.getResponseBody()) {
                o.write(file);
            }
            return;
        }
        String key = seg.length > 1 && mRoutes.containsKey(seg[0] + "/" + seg[1]) ? seg[0] + "/" + seg[1] : seg[0];
        Route route = mRoutes.get(key);
        JsonObject reply;
        try {
            need(route != null, "接口不存在：" + key);
            reply = route.call(Arrays.copyOfRange(seg, key.split("/").length, seg.length), f);
        } catch (Fail e) {
            reply = obj("flag", 0, "error", true, "msg", e.getMessage(), "total", 0);
        } catch (RuntimeException e) {
            reply = obj("flag", 0, "error", true, "msg", "参数错误：" + e.getMessage(), "total", 0);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        x.sendResponseHeaders(route == null ? 404 : 200, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }
}
