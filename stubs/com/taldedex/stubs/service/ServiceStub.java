// Stand-in for the app's web service (the server behind MobileServiceClient and its crash upload):
// an HTTP server on 127.0.0.1 that keeps each primary number's state in memory and answers in the
// XML the app's model classes read.
package com.taldedex.stubs.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The service stand-in, one per JVM ({@link #get()}). Status values: 1015 unregistered, 4
 * pre-registered, 1 registered.
 */
public final class ServiceStub {

    /** A primary number's state on the service. */
    public static final class Account {
        public int status, userType, callIn, callWeek;
        public String secondaryNumber, verifyCode, password = "123456";
        public final List<Period> periods = new ArrayList<>();
        public final List<String> blacklist = new ArrayList<>();
    }

    /** A call-out period: type 0 dates yyyyMMdd, type 1 times kkmm. */
    public static final class Period {
        public final String periodId, startTime, endTime;
        public final int type;

        Period(String periodId, int type, String startTime, String endTime) {
            this.periodId = periodId;
            this.type = type;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    private static final String BASE = "/vpn/MobileServiceTest/", UPLOAD = "/vpn/include/upload_fileismp.php";
    private static final Set<String> MEMBER_OPS = Set.of("setcallin", "setcallweek", "querycallIn", "querycallweek",
            "addcalltime", "delcalltime", "querycalltime", "addblackphone", "delblackphone", "queryblackphone",
            "setpasswd", "quitvirtualno");
    private static final Set<String> OPEN_OPS = Set.of("sendsms", "checkyzm", "login", "querystatus",
            "applyvirtualno", "shareyewu", "Feedback", "GetRecommendSoftware");
    /** Recommended software: name and short intro. */
    private static final String[][] SOFTS = { { "通讯录备份", "一键备份与恢复通讯录。" }, { "来电秀", "为来电设置个性画面。" } };
    private static final Pattern SOFT_PATH = Pattern.compile("/soft/(\\d+)/(icon\\.png|detail\\.html|file\\.apk)");
    private static ServiceStub instance;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<byte[]> uploads = new ArrayList<>();
    private int defaultStatus = 1015, nextPeriodId = 1, nextNumber = 1;
    private CountDownLatch heldDownloads;

    private ServiceStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "service-stub");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread so the dispatcher, which inherits it, does not keep the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The JVM's service, started on first call. */
    public static synchronized ServiceStub get() {
        if (instance == null) {
            try {
                instance = new ServiceStub();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What replaces MobileServiceClient's base address (ends in '/'). */
    public String baseAddress() {
        return root() + BASE;
    }

    /** What replaces the crash upload address. */
    public String uploadAddress() {
        return root() + UPLOAD;
    }

    /** The status that numbers not seen before start with (1015 after reset). */
    public synchronized void setDefaultStatus(int status) {
        defaultStatus = status;
    }

    /** Sets a number's status, secondary number (null for none) and user type (0 new, 1 old). */
    public synchronized Account setUser(String userNo, int status, String secondaryNumber, int userType) {
        Account a = account(userNo);
        a.status = status;
        a.secondaryNumber = secondaryNumber;
        a.userType = userType;
        return a;
    }

    /** The number's state (created with the default status if not seen before); read it after the app's calls. */
    public synchronized Account account(String userNo) {
        return accounts.computeIfAbsent(userNo, k -> {
            Account a = new Account();
            a.status = defaultStatus;
            return a;
        });
    }

    /** The last verify code sent to the number, or null. */
    public synchronized String verifyCode(String userNo) {
        return account(userNo).verifyCode;
    }

    /** Feedback contents received, oldest first. */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Bodies of the crash uploads received, oldest first. */
    public synchronized List<byte[]> uploads() {
        return new ArrayList<>(uploads);
    }

    /** From now on a file download sends its first half, then waits (at most 10 s) for the latch, as on a slow network. */
    public synchronized CountDownLatch holdDownloads() {
        heldDownloads = new CountDownLatch(1);
        return heldDownloads;
    }

    /** Forgets all numbers, feedback, uploads and held downloads; new numbers start unregistered again. */
    public synchronized void reset() {
        heldDownloads = null;
        accounts.clear();
        feedback.clear();
        uploads.clear();
        defaultStatus = 1015;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            Matcher soft = SOFT_PATH.matcher(path);
            String xml = null;
            if (method.equals("POST") && path.startsWith(BASE)) {
                xml = answer(path.substring(BASE.length()), form(new String(body, UTF_8)));
            }
            if (xml != null) {
                send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(UTF_8));
            } else if (method.equals("PUT") && path.equals(UPLOAD)) {
                synchronized (this) {
                    uploads.add(body);
                }
                send(ex, 200, "text/plain; charset=UTF-8", "OK".getBytes(UTF_8));
            } else if (method.equals("GET") && soft.matches() && Integer.parseInt(soft.group(1)) < SOFTS.length) {
                int i = Integer.parseInt(soft.group(1));
                if (soft.group(2).equals("icon.png")) {
                    send(ex, 200, "image/png", icon(i));
                } else if (soft.group(2).equals("detail.html")) {
                    String page = "<html><head><meta charset=\"UTF-8\"><title>" + SOFTS[i][0] + "</title></head><body><h1>"
                            + SOFTS[i][0] + "</h1><p>" + SOFTS[i][1] + "</p><p><a href=\"" + softPath(i, "file.apk")
                            + "\">下载</a></p></body></html>";
                    send(ex, 200, "text/html; charset=UTF-8", page.getBytes(UTF_8));
                } else {
                    byte[] file = new byte[8192 + i];
                    for (int k = 0; k < file.length; k++) {
                        file[k] = (byte) (k * 31 + i);
                    }
                    CountDownLatch hold;
                    synchronized (this) {
                        hold = heldDownloads;
                    }
                    ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                    ex.sendResponseHeaders(200, file.length);
                    ex.getResponseBody().write(file, 0, file.length / 2);
                    ex.getResponseBody().flush();
                    try {
                        if (hold != null) {
                            hold.await(10, TimeUnit.SECONDS);
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    ex.getResponseBody().write(file, file.length / 2, file.length - file.length / 2);
                }
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return fields;
    }

    /** The XML answer of an operation, or null for an unknown one. */
    private synchronized String answer(String op, Map<String, String> f) {
        if (!OPEN_OPS.contains(op) && !MEMBER_OPS.contains(op)) {
            return null;
        }
        String no = f.getOrDefault("userno", "").trim();
        if (no.isEmpty()) {
            return fail(1000, "号码不能为空。");
        }
        if (op.equals("GetRecommendSoftware")) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < SOFTS.length; i++) {
                items.append(item("soft", "softName", SOFTS[i][0], "softUrl", softPath(i, "file.apk"), "softImg",
                        softPath(i, "icon.png"), "abstractInfo", SOFTS[i][1], "abstractUrl",
                        URLEncoder.encode(softPath(i, "detail.html"), UTF_8)));
            }
            return reply(0, "成功", null, items.toString());
        }
        Account a = account(no);
        switch (op) {
        case "sendsms":
            a.verifyCode = String.format("%06d", random.nextInt(1000000));
            return ok();
        case "checkyzm":
            if (a.verifyCode == null) {
                return fail(1002, "请先获取验证码。");
            }
            return a.verifyCode.equals(f.get("yanzhengma")) ? ok() : fail(1003, "验证码错误，请重新输入。");
        case "login":
        case "querystatus":
            return reply(0, "成功", null, item("userstatus", "status", a.status, "userType", a.userType, "offWeekend",
                    a.callWeek, "periodFlag", a.periods.isEmpty() ? 0 : 1, "virtualPhone", a.secondaryNumber));
        case "applyvirtualno":
            if (a.status != 1015) {
                return fail(1016, "您已申请过副号，不能重复申请。");
            }
            a.secondaryNumber = String.format("170%08d", nextNumber++);
            a.status = 4;
            return reply(0, "成功", a.secondaryNumber, null);
        case "shareyewu":
            return f.getOrDefault("dest_address", "").isBlank() ? fail(1000, "共享号码不能为空。") : ok();
        case "Feedback":
            String content = f.getOrDefault("feedbackcontent", "");
            if (content.isBlank()) {
                return fail(1000, "反馈内容不能为空。");
            }
            try {
                // The app URL-encodes the content before posting it.
                content = URLDecoder.decode(content, UTF_8);
            } catch (IllegalArgumentException e) {
                // Not encoded: kept as sent.
            }
            feedback.add(content);
            return ok();
        default:
            break;
        }
        if (a.status != 1) {
            return fail(1001, "您还不是注册用户，请先申请副号。");
        }
        String black = f.getOrDefault("blackno", "").trim();
        switch (op) {
        case "setcallin":
        case "setcallweek":
            int opType = number(f.get("opertype"));
            if (opType != 0 && opType != 1) {
                return fail(1000, "操作类型不正确。");
            }
            if (op.equals("setcallin")) {
                a.callIn = opType;
            } else {
                a.callWeek = opType;
            }
            return ok();
        case "querycallIn":
            return reply(0, "成功", null, item("status", "status", a.callIn));
        case "querycallweek":
            return reply(0, "成功", null, item("status", "status", a.callWeek));
        case "addcalltime":
            int type = number(f.get("timetype"));
            String start = f.getOrDefault("starttime", ""), end = f.getOrDefault("endtime", "");
            String format = type == 0 ? "\\d{8}" : type == 1 ? "([01]\\d|2[0-4])[0-5]\\d" : null;
            if (format == null || !start.matches(format) || !end.matches(format)) {
                return fail(1000, "时间段格式不正确。");
            }
            if (type == 0 && start.compareTo(end) > 0) {
                return fail(1000, "结束日期不能早于开始日期。");
            }
            a.periods.add(new Period(String.valueOf(nextPeriodId++), type, start, end));
            return ok();
        case "delcalltime":
            return a.periods.removeIf(p -> p.periodId.equals(f.get("timeid"))) ? ok() : fail(1005, "时间段不存在。");
        case "querycalltime":
            StringBuilder periods = new StringBuilder();
            for (Period p : a.periods) {
                periods.append(item("period", "periodId", p.periodId, "type", p.type, "startTime", p.startTime,
                        "endTime", p.endTime));
            }
            return reply(0, "成功", null, periods.toString());
        case "addblackphone":
            if (black.isEmpty()) {
                return fail(1000, "号码不能为空。");
            }
            if (a.blacklist.contains(black)) {
                return fail(1008, "该号码已在黑名单中。");
            }
            a.blacklist.add(black);
            return ok();
        case "delblackphone":
            return a.blacklist.remove(black) ? ok() : fail(1009, "该号码不在黑名单中。");
        case "queryblackphone":
            StringBuilder blacks = new StringBuilder();
            for (String b : a.blacklist) {
                blacks.append(item("black", "blackNo", b));
            }
            return reply(0, "成功", null, blacks.toString());
        case "setpasswd":
            if (!a.password.equals(f.get("oldpassword"))) {
                return fail(1004, "原密码错误。");
            }
            if (f.getOrDefault("newpassword", "").isEmpty()) {
                return fail(1000, "新密码不能为空。");
            }
            a.password = f.get("newpassword");
            return ok();
        default: // quitvirtualno
            a.status = 1015;
            a.secondaryNumber = null;
            return ok();
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String softPath(int i, String name) {
        return root() + "/soft/" + i + "/" + name;
    }

    private static byte[] icon(int i) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(i * 0.3f, 0.7f, 0.9f));
        g.fillRoundRect(2, 2, 44, 44, 12, 12);
        g.setColor(Color.WHITE);
        g.fillOval(14, 14, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String ok() {
        return reply(0, "成功", null, null);
    }

    private static String fail(int code, String desc) {
        return reply(code, desc, null, null);
    }

    /** The response; items null sends no data. */
    private static String reply(int code, String desc, String virtualNo, String items) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><result>");
        b.append(item(null, "resultCode", code, "resultDesc", desc, "virtualno", virtualNo)).append("</result>");
        if (items != null) {
            b.append("<data><resultXml>").append(items).append("</resultXml></data>");
        }
        return b.append("</response>").toString();
    }

    /** An element holding the name/value pairs as child elements, null values left out. */
    private static String item(String name, Object... fields) {
        StringBuilder b = new StringBuilder(name == null ? "" : "<" + name + ">");
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                String v = fields[i + 1].toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                b.append('<').append(fields[i]).append('>').append(v).append("</").append(fields[i]).append('>');
            }
        }
        return name == null ? b.toString() : b.append("</").append(name).append('>').toString();
    }
}
