// Stand-in for the app's backend (not the real server): the router table. Requests are routed on the last path
// segment (hosts differ per caller and are ignored), each handler reads the stored data, does the work (password
// and session checks, scoring, points, bindings) and answers in the exact shape the app's parsers expect.
package standin;

import static standin.Fmt.json;
import static standin.Fmt.obj;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.Server.Reply;
import standin.Server.Req;

final class Routes implements Function<Req, Reply> {

    private static final String RELOGIN = "您的账号已在其他设备登录，请重新登录";
    private static final String[] POINT_TYPES = {"apoint", "spoint", "lpoint", "epoint", "ipoint"};

    private final Map<String, Function<Req, Reply>> table = new HashMap<>();
    Store store;

    Routes(Store store) {
        this.store = store;
        // accounts, sessions, profile, binding, passwords
        on(this::login, "userService!doUserLogin.do", "userService!doLogin.do");
        on(this::sessionId, "getusersidByUserAccount");
        on(this::detail, "getdetail");
        on(this::updateUser, "userService!doUserUpdate.do");
        on(this::bindingState, "userService!validateUserBinDing.do");
        on(this::sendCode, "userService!sendMsgNew.do", "userService!sendMsgForPwdNew.do");
        on(this::checkCode, "userService!validateCode.do");
        on(this::bind, "userService!doBinDingUser.do");
        on(this::boundAccount, "userService!doGetBinDingAccount.do");
        on(this::resetPassword, "userService!doUpdatePasswd2.do");
        on(this::changePassword, "userService!doUpdatePasswd.do");
        on(this::mailPassword, "userService!doForgetPasswd.do");
        on(this::feedback, "feedbackService!feedback.do");
        // app settings, splash, update, theme, contact, ads, game
        on(r -> Reply.json(json(obj("code", 200, "data", obj("ResourceUrl", cfg("splash"))))), "wpageService!getLoginLeadPage.do");
        on(r -> Reply.json(json(obj("code", "200", "data", obj("fileName", cfg("apkUrl"), "maxVersion", cfg("maxVersion"),
                "updateMethod", cfg("updateMethod"), "uploadInfo", cfg("uploadInfo"))))), "applyService!doGetMessage.do");
        on(this::padUpdate, "adAo!doUpdateInfo.do");
        on(r -> Reply.json(json(obj("code", 200, "data", obj("themeName", cfg("themeName"), "organizer", cfg("organizer"),
                "sponsor", cfg("sponsor"))))), "baseThemeService!doGetFrontTheme.do");
        on(r -> Reply.json(json(obj("code", "200", "data", obj("ResourceUrl", cfg(r.p("mode").equals("1") ? "contactNight" : "contactDay"))))),
                "ContactusService!dogetContactUsUrl.do");
        on(r -> Reply.json(json(obj("code", 200, "data", pick("ads", "picUrl", "linkUrl", "advertTitle")))), "advertService!getAdvertByAreaCode.do");
        on(r -> Reply.json(json(obj("code", 200, "data", pick("games", "linkUrl", "gameName", "imgPath")))), "appGameService!doGetGameList.do");
        on(r -> Reply.text(cfg("captcha")), "getcodes");
        on(r -> Reply.text("1\n" + cfg("industryCodes")), "getIndustryCodes");
        on(this::industryNames, "industryService!getIndustryName.do");
        on(r -> Reply.json(json(obj("realUrl", URLEncoder.encode(r.p("urls"), StandardCharsets.UTF_8)))), "goodsService!doGetNewVideoPaht.do");
        // news, laws, notices, pad CMS
        on(this::newsList, "getappbasenewslist");
        on(this::lawList, "getappbaselawslist");
        on(this::newsDetail, "getbasenewsdetail");
        on(this::lawDetail, "lawService!doLawDetail.do");
        on(r -> Reply.json(json(notices("notice"))), "appNoticeService!getNoticelist.do");
        on(r -> Reply.json(json(notices("info"))), "appInfoMationService!getInformation.do");
        on(this::noticeDetail, "getnoticedetail");
        on(this::padNotices, "getnoticelist");
        on(this::cms, "api2.aspx");
        // courses, coursewares, study, notes
        on(this::courseList, "appCourseService!getappbasecourselist.do");
        on(this::padCourses, "getcourse");
        on(this::coursewareList, "appCoureWarService!getCoureWarList.do");
        on(this::padCoursewares, "getcourseware");
        on(this::coursewareContent, "getcoursecontent", "getcoursewarelist");
        on(this::studied, "coursewareService!addStudyLearn.do");
        on(this::commitStudy, "coursewareService!commitStudy.do");
        on(this::notes, "appNoteService!getUserNotes.do");
        on(this::addNote, "noteService!addNote.do");
        on(this::deleteNotes, "noteService!delNote.do", "noteService!delNoteByCourses.do");
        // practice, exams, collected questions, certificates
        on(this::coursePapers, "getcoursestudy");
        on(this::paper, "getpaper");
        on(this::questions, "getexerinfo");
        on(this::analysis, "getanalysis");
        on(this::commitPractice, "coursewareService!commitExercises.do");
        on(this::examList, "myExamAo!doGetPcExamList.do", "myExamAo!doGetExamList.do");
        on(this::enterExam, "myExamAo!doComeExam.do");
        on(this::commitExam, "myExamAo!doCommitExam.do");
        on(this::examArchive, "appUserExamService!getUserExamList.do");
        on(this::collect, "errorService!doImportError.do");
        on(this::uncollect, "errorService!doDeleteError.do");
        on(this::collectedCounts, "appConutEerrorService!doCountError.do");
        on(this::collectedList, "appQuestionService!getQuestionlist.do");
        on(this::certificates, "certificateService!getMyCertificates.do");
        on(r -> new Reply(200, "image/png", Media.png(r.p("examId").hashCode())), "certificateService!getCertificateImage.do");
        on(this::practiceYears, "courseService!getPracticeYears.do");
        on(this::monthlyRecords, "courseService!getMonthlyRecords.do");
        // points
        on(this::postPoint, "postPoint");
        on(r -> Reply.json(json(obj("code", 200, "msg", "ok"))), "pointService!clearPoint.do");
        on(this::pointLines, "getpoint");
        on(this::ruleLines, "getBasepoint");
        on(this::ruleJson, "pointService!getBasePoint.do");
        on(this::pointList, "appPointService!getUserPointList.do");
        on(this::ranking, "pointService!getPointRanking.do");
    }

    private void on(Function<Req, Reply> h, String... names) {
        for (String n : names) table.put(n, h);
    }

    @Override
    public Reply apply(Req r) {
        synchronized (store) {
            store.log(r.method + " " + (r.secure ? "https://" : "http://") + r.host + r.path + (r.query.isEmpty() ? "" : "?" + r.query));
            Function<Req, Reply> h = table.get(r.name());
            if (h != null) return h.apply(r);
            byte[] up = store.uploads.get(r.path);
            if (up != null) return new Reply(200, "image/png", up);
            Reply file = Media.file(r);
            if (file != null) return file;
            if (!r.host.matches("(mobile|apps|api|app)\\..*")) return Reply.html(Media.page(r.host + r.path));
            return new Reply(404, "text/plain; charset=utf-8", ("stand-in: no endpoint " + r.path).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- helpers

    private String cfg(String key) {
        return store.config.getOrDefault(key, "");
    }

    private List<Map<String, Object>> pick(String table, String... columns) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> row : store.rows(table)) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String c : columns) m.put(c, row.get(c));
            out.add(m);
        }
        return out;
    }

    private static List<Integer> ints(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String s : csv.split("[,;]")) if (!s.isBlank()) out.add(Integer.parseInt(s.trim()));
        return out;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** 85.0 → 85 (an Integer), 85.5 stays a Double. */
    private static Number score(double d) {
        return d == Math.rint(d) ? (Number) (int) d : (Number) d;
    }

    private static Reply lines(Object... lines) {
        List<String> l = new ArrayList<>();
        for (Object o : lines) {
            if (o instanceof List) for (Object x : (List<?>) o) l.add(String.valueOf(x));
            else l.add(String.valueOf(o));
        }
        return Reply.text(Fmt.lines(l) + "\r\n");
    }

    /** Lines "count, $, item, $, item …": items at lines 2, 4, …, an odd line count (the app's list format). */
    private static Reply itemLines(List<String> items) {
        List<String> l = new ArrayList<>();
        l.add(String.valueOf(items.size()));
        for (String s : items) {
            l.add("$");
            l.add(s);
        }
        return Reply.text(Fmt.lines(l) + "\r\n");
    }

    private Map<String, String> user(Req r) {
        return store.user(r.p("userAccount"));
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> userData(Map<String, String> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : u.entrySet()) if (!e.getKey().equals("password")) m.put(e.getKey(), e.getValue());
        String acc = u.get("userAccount");
        m.put("sid", store.sessions.getOrDefault(acc, ""));
        for (String t : POINT_TYPES) {
            m.put(t, String.valueOf(store.points(acc, t, false)));
            m.put("today" + t, String.valueOf(store.points(acc, t, true)));
        }
        m.put("tpoint", String.valueOf(store.points(acc, null, false)));
        m.put("todaytpoint", String.valueOf(store.points(acc, null, true)));
        m.put("todaydate", Fmt.today());
        return m;
    }

    private Reply login(Req r) {
        Map<String, String> u = user(r);
        if (u == null || !Store.passwordOk(u, r.p("userPassword"))) return Reply.json(Fmt.code(500, "用户名或密码错误"));
        if (u.get("lockFlag").equals("1")) return Reply.json(Fmt.code(500, "账号已被锁定，请联系管理员"));
        store.session(u.get("userAccount"), true);
        return Reply.json(json(obj("code", 200, "msg", "登录成功", "data", userData(u))));
    }

    private Reply sessionId(Req r) {
        Map<String, String> u = user(r);
        if (u == null || !Store.passwordOk(u, r.p("password"))) return Reply.text("-1\n");
        return Reply.text(store.session(u.get("userAccount"), false) + "\n");
    }

    private Reply detail(Req r) {
        Map<String, String> u = user(r);
        if (u == null) return Reply.text("[\"msg\",\"nouser\"]\n");
        Map<String, String> d = new LinkedHashMap<>();
        for (String k : new String[]{"id", "userAccount", "userName", "userSex", "userPhone", "userQQ", "userEmail", "userAddress",
                "userIdCard", "userType", "userBindingType", "rankId", "rankName", "roleId", "lockFlag", "areaCode", "areaName",
                "domainCode", "domainName", "politicsCode", "politicsName", "imageUrl", "createTime"}) d.put(k, u.get(k));
        d.put("tpoint", String.valueOf(store.points(u.get("userAccount"), null, false)));
        return Reply.text(Fmt.pairs(d));
    }

    private Reply updateUser(Req r) {
        Map<String, String> u = user(r);
        if (u == null) return Reply.json(Fmt.code(500, "用户不存在"));
        if (!r.p("userPassword").isEmpty() && !Store.passwordOk(u, r.p("userPassword"))) return Reply.json(Fmt.code(500, "密码错误"));
        if (r.p("userHeaduploads").equals("1")) {
            byte[] image = multipartFile(r, "image");
            if (image == null || image.length == 0) return Reply.text("上传失败：没有图片");
            String path = "/head/" + u.get("userAccount") + "-" + store.next() + ".png";
            store.uploads.put(path, image);
            u.put("imageUrl", cfg("fileHost") + path);
            return Reply.json(Fmt.code(200, "头像上传成功"));
        }
        for (String k : new String[]{"userName", "userSex", "userEmail", "userPhone", "userIdCard", "userAddress"}) {
            String v = r.params.get(k);
            if (v != null && !v.equals("null")) u.put(k, v.trim());
        }
        return Reply.json(Fmt.code(200, "修改成功"));
    }

    private static byte[] multipartFile(Req r, String name) {
        String type = r.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"" + name + "\"")) continue;
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static boolean has(Map<String, String> u, String kind) {
        String t = u.get("userBindingType");
        return t.equals("3") || t.equals(kind);
    }

    /** The account a phone ("1") or QQ ("2") number is bound to, or null. */
    private Map<String, String> boundTo(String kind, String number) {
        for (Map<String, String> u : store.rows("users")) {
            if (has(u, kind) && u.get(kind.equals("1") ? "userPhone" : "userQQ").equals(number)) return u;
        }
        return null;
    }

    private Reply bindingState(Req r) {
        Map<String, String> u = user(r);
        if (u == null) return Reply.json(json(obj("code", "300", "msg", "用户不存在，请重新登录")));
        if (!store.sessionOk(u.get("userAccount"), r.p("ssid"))) return Reply.json(json(obj("code", "300", "msg", RELOGIN)));
        String kind = r.params.containsKey("userPhone") ? "1" : r.params.containsKey("userQQ") ? "2" : null;
        if (kind == null) {
            return Reply.json(json(obj("code", "200", "data", obj("userQQ", has(u, "2") ? u.get("userQQ") : "",
                    "userPhone", has(u, "1") ? u.get("userPhone") : "", "userBindingType", u.get("userBindingType")))));
        }
        Map<String, String> owner = boundTo(kind, r.p(kind.equals("1") ? "userPhone" : "userQQ"));
        if (owner != null) return Reply.json(json(obj("code", "200", "data", owner.get("userAccount"))));
        return Reply.json(json(obj("code", "300", "data", "true")));
    }

    private Reply sendCode(Req r) {
        Map<String, String> u = user(r);
        String to = r.p("userEmail").replace("@qq.com", "").trim();
        if (u == null || to.isEmpty()) return Reply.json(Fmt.code("500", "发送失败"));
        store.sendCode(r.p("userBindingType").equals("2") ? "qqmail" : "sms", to, u.get("userAccount"));
        return Reply.json(Fmt.code("200", "发送成功"));
    }

    private Reply checkCode(Req r) {
        String to = r.p("userAccount"), code = store.codeFor(to);
        if (code == null || !code.equals(r.p("oldPassword").trim())) return Reply.json(Fmt.code("500", "验证码错误"));
        store.verified.add(to);
        return Reply.json(Fmt.code("200", "验证成功"));
    }

    private Reply bind(Req r) {
        Map<String, String> u = user(r);
        String kind = r.p("userBindingType").equals("2") ? "2" : "1", column = kind.equals("1") ? "userPhone" : "userQQ";
        String number = r.p(column);
        boolean unbind = r.p("rows").equals("1");
        if (u == null) return Reply.json(json(obj("code", "500", "data", "false", "msg", "用户不存在")));
        if (!store.verified.remove(number)) return Reply.json(json(obj("code", "500", "data", "false", "msg", "请先获取并填写验证码")));
        Map<String, String> owner = boundTo(kind, number);
        if (!unbind && owner != null && owner != u) return Reply.json(json(obj("code", "500", "data", "false", "msg", "该号码已经被绑定")));
        if (unbind && owner != u) return Reply.json(json(obj("code", "500", "data", "false", "msg", "该账号未绑定此号码")));
        boolean phone = kind.equals("1") ? !unbind : has(u, "1"), qq = kind.equals("2") ? !unbind : has(u, "2");
        u.put(column, unbind ? "" : number);
        u.put("userBindingType", phone && qq ? "3" : phone ? "1" : qq ? "2" : "0");
        return Reply.json(json(obj("code", "200", "data", "true", "msg", unbind ? "解绑成功" : "绑定成功")));
    }

    private Reply boundAccount(Req r) {
        String n = r.p("userAccount");
        Map<String, String> u = boundTo("1", n);
        if (u == null) u = boundTo("2", n);
        if (u == null) return Reply.json(Fmt.code("500", "未找到绑定信息"));
        return Reply.json(json(obj("code", "200", "data", obj("userAccount", u.get("userAccount")))));
    }

    private Reply resetPassword(Req r) {
        Map<String, String> u = user(r);
        String p1 = r.p("newPassword1");
        if (u == null) return Reply.json(Fmt.code("500", "用户不存在"));
        if (p1.isEmpty() || !p1.equals(r.p("newPassword2"))) return Reply.json(Fmt.code("500", "两次密码不一致"));
        boolean ok = (has(u, "1") && store.verified.remove(u.get("userPhone"))) | (has(u, "2") && store.verified.remove(u.get("userQQ")));
        if (!ok) return Reply.json(Fmt.code("500", "请先验证手机号或QQ号"));
        u.put("password", p1);
        return Reply.json(Fmt.code("200", "密码修改成功"));
    }

    private Reply changePassword(Req r) {
        Map<String, String> u = user(r);
        if (u == null) return Reply.json(Fmt.code("500", "用户不存在"));
        if (!Store.passwordOk(u, r.p("oldPassword"))) return Reply.json(Fmt.code("500", "原密码错误"));
        if (r.p("userPassword").isEmpty()) return Reply.json(Fmt.code("500", "新密码不能为空"));
        u.put("password", r.p("userPassword"));
        return Reply.json(Fmt.code("200", "密码修改成功"));
    }

    private Reply mailPassword(Req r) {
        Map<String, String> u = user(r);
        if (u == null) return Reply.json(Fmt.code(500, "用户不存在"));
        if (u.get("userEmail").isEmpty()) return Reply.json(Fmt.code(500, "该账号没有设置邮箱"));
        String fresh = "pw" + store.sendCode("mail", u.get("userEmail"), u.get("userAccount"));
        store.outbox.get(store.outbox.size() - 1).put("code", fresh);
        u.put("password", fresh);
        return Reply.json(Fmt.code(200, "新密码已发送至邮箱"));
    }

    private Reply feedback(Req r) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : new String[]{"userAccount", "content", "contactWay"}) f.put(k, r.p(k));
        f.put("time", Fmt.now());
        if (f.get("content").isBlank()) return Reply.json(Fmt.code(500, "意见反馈内容不能为空"));
        store.rows("feedback").add(f);
        return Reply.json(Fmt.code(200, "提交成功"));
    }

    private Reply padUpdate(Req r) {
        boolean newer = compareVersions(cfg("padVersion"), r.p("versionCode")) > 0;
        return Reply.json(json(obj("code", newer ? 200 : 201, "isforce", num(cfg("padForce")), "downloadUrl", newer ? cfg("apkUrl") : "")));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    private Reply industryNames(Req r) {
        Set<String> want = new TreeSet<>(Arrays.asList(r.p("industryCodes").split("[;,]")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> i : store.rows("industries")) {
            if (want.contains(i.get("industryCode")) || r.p("industryCodes").isBlank()) {
                out.add(obj("industryCode", i.get("industryCode"), "industryName", i.get("industryName")));
            }
        }
        return Reply.json(json(obj("code", 200, "data", out)));
    }

    // ---------------------------------------------------------------- news, laws, notices, CMS

    /** List items are read after the app strips every backslash and unwraps "{…}": keep quotes out of them. */
    private static String plain(String s) {
        return s.replace("\"", "").replace("\\", "");
    }

    private Reply newsList(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        int max = r.i("pageSize", 10);
        for (Map<String, String> n : store.rows("news")) {
            if (out.size() >= max) break;
            out.add(obj("id", num(n.get("id")), "newsTitle", plain(n.get("newsTitle")), "newsContent", plain(n.get("summary")),
                    "newsType", num(n.get("newsType")), "jpgPath", n.get("jpgPath"), "newsJpg", n.get("newsJpg"),
                    "imgPath", n.get("imgPath").isEmpty() ? n.get("jpgPath") : n.get("imgPath"), "updateTime", n.get("updateTime")));
        }
        return Reply.text(json(out));
    }

    private Reply lawList(Req r) {
        List<String> items = new ArrayList<>();
        int max = Math.max(r.i("pageSize", 9), 1);
        for (Map<String, String> l : store.rows("laws")) {
            if (!l.get("classify").equals(r.p("classify")) || items.size() >= max) continue;
            items.add(json(obj("id", num(l.get("id")), "newsTitle", plain(l.get("lawTitle")), "newsContent", plain(l.get("summary")),
                    "newsType", 1, "jpgPath", l.get("jpgPath"), "newsJpg", l.get("jpgPath"), "imgPath", l.get("jpgPath"),
                    "updateTime", l.get("updateTime"))));
        }
        return itemLines(items);
    }

    private Reply newsDetail(Req r) {
        Map<String, String> n = store.find("news", "id", r.p("newsId"));
        if (n == null) return Reply.text("0");
        return lines("1", json(obj("id", num(n.get("id")), "newsTitle", n.get("newsTitle"), "newsContent", n.get("newsContent"),
                "newsAuth", n.get("newsAuth"), "newsSource", n.get("newsSource"), "newsJpg", n.get("newsJpg"), "jpgPath", n.get("jpgPath"),
                "newsType", num(n.get("newsType")), "status", 1, "operator", n.get("newsAuth"),
                "createTime", obj("time", Fmt.millis(n.get("updateTime"))), "updateTime", obj("time", Fmt.millis(n.get("updateTime"))))));
    }

    private Reply lawDetail(Req r) {
        Map<String, String> l = store.find("laws", "id", r.p("id"));
        if (l == null) return Reply.json(Fmt.code(500, "not found"));
        return Reply.json(json(obj("code", 200, "data", obj("lawTitle", l.get("lawTitle"), "lawContent", l.get("lawContent"),
                "lawSource", l.get("lawSource"), "newsAuth", l.get("newsAuth"), "jpgPath", l.get("jpgPath"),
                "createTime", l.get("updateTime"), "updateTime", l.get("updateTime")))));
    }

    private Map<String, Object> notice(Map<String, String> n) {
        return obj("noticeId", num(n.get("noticeId")), "noticeTitle", plain(n.get("noticeTitle")), "startTime", n.get("startTime"),
                "endTime", n.get("endTime"));
    }

    private List<Map<String, Object>> notices(String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> n : store.rows("notices")) if (n.get("kind").equals(kind)) out.add(notice(n));
        return out;
    }

    private Reply noticeDetail(Req r) {
        Map<String, String> n = store.find("notices", "noticeId", r.p("noticeId"));
        if (n == null) return Reply.text("$");
        return lines("$", "noticeTitle", "$", n.get("noticeTitle"), "$", "noticeContent", "$",
                Arrays.asList(n.get("noticeContent").split("\n")), "$", "resourceUrl", "$", n.get("resourceUrl"), "$");
    }

    /** Pad: one group per requested domain code, each an array of JSON-encoded notices; "null" when empty. */
    private Reply padNotices(Req r) {
        List<List<String>> groups = new ArrayList<>();
        String[] codes = r.p("domainCode").split(",");
        for (int i = 0; i < codes.length; i++) {
            List<String> g = new ArrayList<>();
            for (Map<String, String> n : store.rows("notices")) {
                String d = n.get("domainCode");
                if (n.get("kind").equals("notice") && (d.equals(codes[i].trim()) || (i == 0 && d.isEmpty()))) g.add(json(notice(n)));
            }
            if (!g.isEmpty()) groups.add(g);
        }
        return Reply.text(groups.isEmpty() ? "null" : json(groups) + "\n");
    }

    private Reply cms(Req r) {
        String action = r.p("action");
        if (action.equals("NewsList")) {
            List<Map<String, Object>> list = new ArrayList<>();
            int max = Math.max(r.i("pagesize", 10), 1);
            for (Map<String, String> a : store.rows("articles")) {
                if (a.get("cid").equals(r.p("cid")) && list.size() < max) {
                    list.add(obj("Nid", a.get("Nid"), "title", a.get("title"), "addtime", a.get("addtime"), "cid", a.get("cid")));
                }
            }
            return Reply.json(json(obj("list", list)));
        }
        Map<String, String> a = store.find("articles", "Nid", action.equals("Single") ? r.p("Sid") : r.p("Nid"));
        if (a == null) return Reply.html(Media.page("未找到内容"));
        String html = a.get("html");
        if (html.contains("{trial}")) {
            Map<String, String> guest = store.user("appuser");
            html = html.replace("{trial}", "账号：appuser　密码：" + (guest == null ? "" : guest.get("password").split("\\|")[0]));
        }
        return Reply.html("<html><head><meta charset=\"utf-8\"></head><body><h3>" + a.get("title") + "</h3>" + html + "</body></html>");
    }

    // ---------------------------------------------------------------- courses, coursewares, study, notes

    private List<Map<String, String>> coursewares(String courseId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> w : store.rows("coursewares")) if (w.get("courseId").equals(courseId)) out.add(w);
        return out;
    }

    private Set<String> studiedSet(String account, String courseId) {
        return store.studied.computeIfAbsent(account + "|" + courseId, k -> new TreeSet<>());
    }

    private boolean hasPapers(String courseId) {
        return store.find("papers", "courseId", courseId) != null;
    }

    private Reply courseList(Req r) {
        String account = r.p("userAccount"), classify = r.p("courseClassify");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> c : store.rows("courses")) {
            if (!classify.isEmpty() && !c.get("courseClassify").equals(classify)) continue;
            String id = c.get("courseId");
            int total = coursewares(id).size(), done = studiedSet(account, id).size();
            rows.add(obj("courseId", num(id), "courseName", c.get("courseName"), "courseDiscription", c.get("courseDiscription"),
                    "courseType", num(c.get("courseType")), "courseClassify", c.get("courseClassify"), "targetDomainCode", c.get("targetDomainCode"),
                    "domainCode", c.get("domainCode"), "rankIds", c.get("rankIds"), "industryName", c.get("industryName"),
                    "jpgPath", c.get("jpgPath"), "createdTime", c.get("createdTime"), "publicTime", c.get("createdTime"),
                    "status", num(c.get("status")), "creator", c.get("creator"), "studyCourseWareCount", done,
                    "courseWareCount", total, "practiceExist", hasPapers(id) ? 1 : 0, "isLearned", done > 0 ? 1 : 0,
                    "studyCoursePeriodCount", (double) done, "courseWarePeriod", String.valueOf(total)));
        }
        return Reply.json(json(obj("code", 200, "total", rows.size(), "rows", rows)));
    }

    /** Pad: courses of one domain level; line 1 is "[{…},{…}]" + CR, no courses = a single line. */
    private Reply padCourses(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> c : store.rows("courses")) {
            if (!c.get("targetDomainCode").equals(r.p("targetDomainCode")) || !c.get("dateType").equals(r.p("dateType"))) continue;
            out.add(obj("courseId", num(c.get("courseId")), "courseName", c.get("courseName"), "domainCode", c.get("domainCode"),
                    "creator", c.get("creator"), "createdTime", c.get("createdTime"), "status", num(c.get("status")),
                    "courseType", num(c.get("courseType")), "jpgPath", c.get("jpgPath"), "courseDiscription", c.get("courseDiscription"),
                    "targetDomainCode", c.get("targetDomainCode"), "rankIds", c.get("rankIds")));
        }
        return out.isEmpty() ? Reply.text("0") : lines(out.size(), json(out));
    }

    private Reply coursewareList(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Set<String> done = studiedSet(r.p("userAccount"), r.p("courseId"));
        for (Map<String, String> w : coursewares(r.p("courseId"))) {
            rows.add(obj("kejian_id", w.get("coursewareId"), "type", w.get("type"), "CourseWareStuts",
                    done.contains(w.get("coursewareId")) ? "1" : "0", "isThereLink", w.get("isThereLink"), "title", w.get("title")));
        }
        return Reply.json(json(obj("code", 200, "rows", rows)));
    }

    /** Pad: "<id>_<title>_<type>" lines; the pad knows types 1 (text), 2 (pictures) and 3 (video) only. */
    private Reply padCoursewares(Req r) {
        List<String> items = new ArrayList<>();
        for (Map<String, String> w : coursewares(r.p("courseId"))) {
            if (w.get("type").matches("[123]")) items.add(w.get("coursewareId") + "_" + w.get("title").replace("_", " ") + "_" + w.get("type"));
        }
        return itemLines(items);
    }

    private Reply coursewareContent(Req r) {
        Map<String, String> w = store.find("coursewares", "coursewareId", r.p("coursewareId"));
        if (w == null) return Reply.text("0");
        List<Map<String, Object>> pics = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (String p : w.get("pics").split(";")) {
            if (p.isBlank()) continue;
            String[] x = p.split("\\|", 2);
            urls.add(x[0].trim());
            pics.add(obj("coursewareDiscripition", x.length > 1 ? x[1].trim() : "", "resourceUrl", x[0].trim()));
        }
        Map<String, String> c = store.find("courses", "courseId", w.get("courseId"));
        String resource = w.get("resourceUrl").isEmpty() && !urls.isEmpty() ? String.join(",", urls) : w.get("resourceUrl");
        return lines("1", json(obj("courseId", num(w.get("courseId")), "coursewareId", num(w.get("coursewareId")),
                "courseWareType", num(w.get("type")), "courseWareTemplate", num(w.get("template")), "courseWareName", w.get("title"),
                "couresWareDiscription", w.get("description"), "userAccount", r.p("userAccount"), "resourceUrl", resource,
                "ext2", w.get("ext2").isEmpty() ? null : w.get("ext2"), "coursewareimg", w.get("coursewareimg"),
                "domainCode", c == null ? "" : c.get("domainCode"), "courseWarePicData", pics)));
    }

    private Reply studied(Req r) {
        studiedSet(r.p("vo.bean.userAccount"), r.p("vo.bean.courseId")).add(r.p("vo.bean.id"));
        return Reply.json(Fmt.code(200, "ok"));
    }

    private boolean captchaMissing(Req r) {
        return cfg("captcha").contains("1") && r.p("validate").isBlank();
    }

    private Reply commitStudy(Req r) {
        String account = r.p("userAccount");
        if (store.user(account) == null || !store.sessionOk(account, r.p("ssid"))) return Reply.json(Fmt.code(300, RELOGIN));
        if (captchaMissing(r)) return Reply.json(Fmt.code(500, "验证失败，请重试"));
        Map<String, String> s = new LinkedHashMap<>();
        s.put("userAccount", account);
        s.put("minutes", String.valueOf(num(r.p("stime"))));
        s.put("time", Fmt.now());
        store.rows("studylog").add(s);
        return Reply.json(Fmt.code(200, "提交成功"));
    }

    private Reply notes(Req r) {
        String account = r.p("userAccount"), courseId = r.p("courseId"), wareId = r.p("courseWareId");
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> n : store.rows("notes")) {
            if (n.get("userAccount").equals(account) && (courseId.isEmpty() || n.get("courseId").equals(courseId))
                    && (wareId.isEmpty() || n.get("courseWareId").equals(wareId))) mine.add(n);
        }
        mine.sort(Comparator.comparing((Map<String, String> n) -> n.get("createTime")).reversed());
        Map<String, List<Map<String, String>>> byCourse = new LinkedHashMap<>();
        for (Map<String, String> n : mine) byCourse.computeIfAbsent(n.get("courseId"), k -> new ArrayList<>()).add(n);
        List<String> courseIds = new ArrayList<>(byCourse.keySet());
        if (courseId.isEmpty() && wareId.isEmpty()) {
            int page = Math.max(r.i("page", 1), 1);
            courseIds = courseIds.subList(Math.min((page - 1) * 15, courseIds.size()), Math.min(page * 15, courseIds.size()));
        }
        int limit = r.i("pageSize", Integer.MAX_VALUE);
        List<Map<String, Object>> data = new ArrayList<>();
        for (String cid : courseIds) {
            List<Map<String, String>> list = byCourse.get(cid);
            Map<String, List<Map<String, Object>>> byWare = new LinkedHashMap<>();
            for (Map<String, String> n : list.subList(0, Math.min(limit, list.size()))) {
                byWare.computeIfAbsent(n.get("courseWareId"), k -> new ArrayList<>()).add(obj("noteId", n.get("noteId"),
                        "noteContent", n.get("noteContent"), "createTime", n.get("createTime")));
            }
            List<Map<String, Object>> wares = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> e : byWare.entrySet()) {
                Map<String, String> w = store.find("coursewares", "coursewareId", e.getKey());
                wares.add(obj("courseWareId", e.getKey(), "courseWareName", w == null ? "" : w.get("title"),
                        "courseWareNoteCount", String.valueOf(e.getValue().size()), "courseWareNotes", e.getValue()));
            }
            Map<String, String> c = store.find("courses", "courseId", cid);
            data.add(obj("courseId", cid, "courseName", c == null ? "" : c.get("courseName"), "courseNoteCount", String.valueOf(list.size()),
                    "courseNotes", wares));
        }
        return Reply.json(json(obj("code", 200, "msg", "ok", "total", String.valueOf(data.size()), "data", data)));
    }

    private Reply addNote(Req r) {
        String content = r.p("vo.noteBean.noteContent").trim(), account = r.p("vo.noteBean.userAccount");
        if (content.isEmpty() || store.user(account) == null) return Reply.json(json(obj("status", 0, "message", "笔记内容不能为空")));
        Map<String, String> n = new LinkedHashMap<>();
        n.put("noteId", store.next());
        n.put("userAccount", account);
        n.put("courseId", r.p("vo.noteBean.courseId"));
        n.put("courseWareId", r.p("vo.noteBean.courseWareId"));
        n.put("noteContent", content);
        n.put("createTime", Fmt.now());
        store.rows("notes").add(n);
        return Reply.json(json(obj("status", 1, "message", "添加成功", "noteId", n.get("noteId"))));
    }

    /** delNote.do removes one note (vo.noteBean.id), delNoteByCourses.do all notes of the course. */
    private Reply deleteNotes(Req r) {
        String account = r.p("vo.noteBean.userAccount"), courseId = r.p("vo.noteBean.courseId"), id = r.p("vo.noteBean.id");
        boolean one = r.name().equals("noteService!delNote.do");
        boolean removed = store.rows("notes").removeIf(n -> n.get("userAccount").equals(account)
                && (one ? n.get("noteId").equals(id) : n.get("courseId").equals(courseId)));
        return Reply.json(json(removed ? obj("status", 1, "message", "删除成功") : obj("status", 0, "message", "笔记不存在")));
    }

    // ---------------------------------------------------------------- papers, practice, exams

    private Reply coursePapers(Req r) {
        List<String> items = new ArrayList<>();
        for (Map<String, String> p : store.rows("papers")) {
            if (p.get("courseId").equals(r.p("courseId"))) items.add(p.get("paperId") + "_" + p.get("title").replace("_", " ") + "_" + p.get("type"));
        }
        return itemLines(items);
    }

    /** The questions of a paper for a series: a random paper ("type" 1) is shuffled by the series number. */
    private List<Map<String, String>> paperQuestions(Map<String, String> paper, int series) {
        List<Map<String, String>> qs = new ArrayList<>();
        for (String id : paper.get("questionIds").split(",")) {
            Map<String, String> q = store.find("questions", "questionId", id.trim());
            if (q != null) qs.add(q);
        }
        if (paper.get("type").equals("1") && series > 0) Collections.shuffle(qs, new Random(num(paper.get("paperId")) * 1000L + series));
        return qs;
    }

    private static String itemNo(Map<String, String> q) {
        int n = q.get("type").equals("3") ? 2 : q.get("options").split(";").length;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(i == 0 ? "" : ",").append((char) ('A' + i));
        return b.toString();
    }

    private static String options(Map<String, String> q) {
        return q.get("type").equals("3") ? "正确;错误" : q.get("options");
    }

    private Reply paper(Req r) {
        Map<String, String> p = store.find("papers", "paperId", r.p("paperId"));
        if (p == null) return Reply.text("0");
        String series = r.p("series");
        boolean answers = series.endsWith("_answer");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, String> q : paperQuestions(p, num(series.replace("_answer", "")))) {
            items.add(answers ? obj("answerNo", q.get("answer"), "questionId", q.get("questionId"), "score", q.get("score"))
                    : obj("questionId", q.get("questionId"), "score", q.get("score"), "itemNo", itemNo(q), "type", q.get("type")));
        }
        return lines(items.size(), "$", json(items));
    }

    /** A JSON array of JSON-encoded question objects, in the order asked; "null" when none is found. */
    private Reply questions(Req r) {
        List<String> out = new ArrayList<>();
        for (String id : r.p("questionId").split(",")) {
            Map<String, String> q = store.find("questions", "questionId", id.trim());
            if (q != null) out.add(json(obj("questionId", q.get("questionId"), "type", q.get("type"), "content", q.get("content"),
                    "options", options(q))));
        }
        return Reply.text(out.isEmpty() ? "null" : json(out) + "\n");
    }

    private Reply analysis(Req r) {
        Map<String, String> q = store.find("questions", "questionId", r.p("questionId").trim());
        return q == null || q.get("analysis").isEmpty() ? Reply.text("0") : Reply.text("1\r\n" + q.get("analysis") + "\r\n");
    }

    private static final Pattern ANSWER = Pattern.compile("\"?questionId\"?\\s*:\\s*\"?(\\w+)\"?\\s*,\\s*\"?answerNo\"?\\s*:\\s*\"([^\"]*)\"");

    /** Answers as sent: [{"questionId":7,"answerNo":"A,C"},…] (the pad leaves out the commas between objects). */
    private static Map<String, String> answers(String s) {
        Map<String, String> m = new HashMap<>();
        Matcher x = ANSWER.matcher(s);
        while (x.find()) m.put(x.group(1), x.group(2));
        return m;
    }

    private static String norm(String answer) {
        char[] c = answer.toUpperCase().replaceAll("[^A-Z0-9]", "").toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /** Scores answers against the key: [score, right, wrong, unanswered]; marks[i] is 1 right, 0 wrong or unanswered. */
    private static double[] grade(List<Map<String, String>> qs, Map<String, String> given, int[] marks) {
        double score = 0;
        int right = 0, wrong = 0, none = 0;
        for (int i = 0; i < qs.size(); i++) {
            Map<String, String> q = qs.get(i);
            String a = norm(given.getOrDefault(q.get("questionId"), ""));
            if (a.isEmpty()) none++;
            else if (a.equals(norm(q.get("answer")))) {
                right++;
                marks[i] = 1;
                score += Double.parseDouble(q.get("score"));
            } else wrong++;
        }
        return new double[]{score, right, wrong, none};
    }

    private Reply commitPractice(Req r) {
        String account = r.p("userAccount");
        if (store.user(account) == null || !store.sessionOk(account, r.p("ssid"))) return Reply.json(Fmt.code(300, RELOGIN));
        if (captchaMissing(r)) return Reply.json(Fmt.code(500, "验证失败，请重试"));
        Map<String, String> p = store.find("papers", "paperId", r.p("paperId"));
        if (p == null) return Reply.json(Fmt.code(500, "试卷不存在"));
        List<Map<String, String>> qs = paperQuestions(p, num(r.p("series")));
        double[] g = grade(qs, answers(r.p("myExamAnswer")), new int[qs.size()]);
        Map<String, String> log = new LinkedHashMap<>();
        log.put("userAccount", account);
        log.put("paperId", p.get("paperId"));
        log.put("courseId", p.get("courseId"));
        log.put("score", String.valueOf(g[0]));
        log.put("time", Fmt.now());
        store.rows("practicelog").add(log);
        return Reply.json(json(obj("code", 200, "msg", "提交成功", "data", obj("examScore", score(g[0]), "noAnswer", (int) g[3],
                "rightNum", (int) g[1], "errorNum", (int) g[2]))));
    }

    private double best(String account, String examId) {
        double best = 0;
        for (Map<String, String> e : store.rows("examrecords")) {
            if (e.get("userAccount").equals(account) && e.get("examId").equals(examId)) best = Math.max(best, Double.parseDouble(e.get("examScore")));
        }
        return best;
    }

    private Reply examList(Req r) {
        String account = r.p("userAccount");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> e : store.rows("exams")) {
            if (!r.p("yearType").isEmpty() && !e.get("yearType").equals(r.p("yearType"))) continue;
            String id = e.get("id");
            double best = best(account, id);
            out.add(obj("id", num(id), "examName", e.get("examName"), "examTime", num(e.get("examTime")), "examScore", num(e.get("examScore")),
                    "examPassScore", num(e.get("examPassScore")), "examNeedScore", num(e.get("examNeedScore")),
                    "examPaperType", num(e.get("examPaperType")), "examPaperId", num(e.get("examPaperId")),
                    "examPicturePath", e.get("examPicturePath"), "examBeginTime", e.get("examBeginTime"), "examEndTime", e.get("examEndTime"),
                    "examResultScore", best, "examDiplomaId", e.get("examDiplomaId"),
                    "examJoinNum", store.entered.getOrDefault(account + "|" + id, 0), "examCommitNum", num(e.get("examCommitNum")),
                    "isPass", best >= num(e.get("examPassScore")) && best > 0 ? 1 : 0, "sysTime", System.currentTimeMillis(),
                    "syTime", System.currentTimeMillis(), "industryCodes", e.get("industryCodes")));
        }
        return Reply.text(json(out));
    }

    private Reply enterExam(Req r) {
        Map<String, String> e = store.find("exams", "id", r.p("examId")), u = user(r);
        if (e == null || u == null) return Reply.json(json(obj("code", 500, "message", "考试不存在")));
        long now = System.currentTimeMillis();
        String key = u.get("userAccount") + "|" + e.get("id");
        int entered = store.entered.getOrDefault(key, 0);
        String refusal = now < Fmt.millis(e.get("examBeginTime")) ? "考试尚未开始"
                : now > Fmt.millis(e.get("examEndTime")) ? "考试已经结束"
                : entered >= num(e.get("examCommitNum")) ? "您的考试次数已用完"
                : store.points(u.get("userAccount"), null, false) < num(e.get("examNeedScore")) ? "您的积分不足" + e.get("examNeedScore") + "分，不能参加本次考试"
                : null;
        if (refusal != null) return Reply.json(json(obj("code", 500, "message", refusal)));
        store.entered.put(key, entered + 1);
        return Reply.json(json(obj("code", 200, "message", "可以参加考试")));
    }

    private Reply commitExam(Req r) {
        Map<String, String> e = store.find("exams", "id", r.p("examId")), u = user(r);
        if (e == null || u == null) return Reply.json(json(obj("code", 500, "message", "考试不存在")));
        Map<String, String> p = store.find("papers", "paperId", r.p("paperId").isEmpty() ? e.get("examPaperId") : r.p("paperId"));
        if (p == null) return Reply.json(json(obj("code", 500, "message", "试卷不存在")));
        String sent = r.p("myExamAnswer");
        Map<String, String> given = answers(sent);
        List<Map<String, String>> qs = paperQuestions(p, num(r.p("series")));
        int[] marks = new int[qs.size()];
        double score = grade(qs, given, marks)[0];
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("userAccount", u.get("userAccount"));
        rec.put("examId", e.get("id"));
        rec.put("examName", e.get("examName"));
        rec.put("examScore", String.valueOf(score(score)));
        rec.put("examBeginTime", Fmt.now());
        store.rows("examrecords").add(rec);
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < qs.size(); i++) {
            String key = qs.get(i).get("answer");
            data.add(obj("result", marks[i], "answer", key.matches("[A-Z]{2,}") ? String.join(",", key.split("")) : key,
                    "questionID", qs.get(i).get("questionId"), "userAnswer", given.getOrDefault(qs.get(i).get("questionId"), "")));
        }
        // Both clients send the same form (answer objects joined without commas); the pad (older client, host
        // mobile.exam-service) shows the message as the score itself, the phone (host mobile.service) reads the score
        // after the full-width colon.
        String s = String.valueOf(score(score));
        String message = r.host.startsWith("mobile.service.") ? "本次得分：" + s : s;
        return Reply.json(json(obj("code", 200, "message", message, "data", data)));
    }

    private Reply examArchive(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> e : store.rows("examrecords")) {
            if (e.get("userAccount").equals(r.p("userAccount"))) {
                out.add(obj("examBeginTime", e.get("examBeginTime"), "examName", e.get("examName"), "examScore", score(Double.parseDouble(e.get("examScore")))));
            }
        }
        return Reply.text(out.isEmpty() ? "$-1" : "1\r\n" + json(out));
    }

    private Reply certificates(Req r) {
        Map<String, String> u = user(r);
        List<Map<String, Object>> out = new ArrayList<>();
        if (u == null) return Reply.json(json(out));
        for (Map<String, String> e : store.rows("exams")) {
            double best = best(u.get("userAccount"), e.get("id"));
            if (e.get("examDiplomaId").isEmpty() || best <= 0 || best < num(e.get("examPassScore"))) continue;
            out.add(obj("diplomaName", e.get("examName") + "合格证书", "diplomaPicturePath", cfg("fileHost") + "/diploma/" + e.get("id") + ".png",
                    "examBeginTime", e.get("examBeginTime"), "examDiplomaId", e.get("examDiplomaId"), "examName", e.get("examName"),
                    "examResultScore", String.valueOf(score(best)), "examid", e.get("id"), "levelName", best >= 90 ? "优秀" : "合格",
                    "userName", u.get("userName")));
        }
        return Reply.json(json(out));
    }

    /** The years that can be browsed: config "practiceYears" if set, else the last three. */
    private Reply practiceYears(Req r) {
        List<Integer> years = ints(cfg("practiceYears"));
        int now = java.time.LocalDate.now().getYear();
        if (years.isEmpty()) for (int y = now - 2; y <= now; y++) years.add(y);
        return Reply.json(json(obj("code", "200", "data", years)));
    }

    private Reply monthlyRecords(Req r) {
        String account = r.p("userAccount"), year = r.p("practiceYears");
        java.time.LocalDate today = java.time.LocalDate.now();
        List<Map<String, Object>> out = new ArrayList<>();
        for (String cid : r.p("courseId").split(",")) {
            if (cid.isBlank()) continue;
            for (int m = 1; m <= 12; m++) {
                String prefix = year + "-" + String.format("%02d", m);
                int count = 0;
                for (Map<String, String> p : store.rows("practicelog")) {
                    if (p.get("userAccount").equals(account) && p.get("courseId").equals(cid.trim()) && p.get("time").startsWith(prefix)) count++;
                }
                boolean cur = String.valueOf(today.getYear()).equals(year) && (m - 1) / 3 == (today.getMonthValue() - 1) / 3;
                out.add(obj("courseId", num(cid), "isCurQuarter", cur ? 1 : 0, "month", String.valueOf(m), "praCount", count,
                        "status", count > 0 ? 1 : 0));
            }
        }
        return Reply.json(json(obj("code", 200, "msg", "ok", "data", out)));
    }

    private Reply collect(Req r) {
        String account = r.p("userAccount"), type = r.p("questionType");
        if (store.user(account) == null) return Reply.json(Fmt.code(500, "用户不存在"));
        int count = 0;
        for (Map<String, String> e : store.rows("errors")) {
            if (!e.get("userAccount").equals(account)) continue;
            if (e.get("questionId").equals(r.p("questionId"))) return Reply.json(Fmt.code(500, "该题已经收藏过了"));
            if (e.get("questionType").equals(type)) count++;
        }
        if (count >= 50) return Reply.json(Fmt.code(500, "单选/多选/判断错题导入已到上限50，请清理后再导入!"));
        Map<String, String> e = new LinkedHashMap<>();
        e.put("id", store.next());
        for (String k : new String[]{"userAccount", "courseId", "questionId", "questionType", "itemNo", "answerNo", "userselect"}) e.put(k, r.p(k));
        store.rows("errors").add(e);
        return Reply.json(Fmt.code(200, "收藏成功"));
    }

    private Reply uncollect(Req r) {
        boolean removed = store.rows("errors").removeIf(e -> e.get("id").equals(r.p("id")) && e.get("userAccount").equals(r.p("userAccount")));
        return Reply.json(removed ? Fmt.code(200, "删除成功") : Fmt.code(500, "该题不存在"));
    }

    private Reply collectedCounts(Req r) {
        int[] n = new int[4];
        for (Map<String, String> e : store.rows("errors")) {
            if (e.get("userAccount").equals(r.p("userAccount"))) n[Math.max(0, Math.min(3, num(e.get("questionType"))))]++;
        }
        return Reply.json(json(obj("code", 200, "rows", obj("radioCount", n[1], "multiselectCount", n[2], "judgeCount", n[3]))));
    }

    private Reply collectedList(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> e : store.rows("errors")) {
            if (!e.get("userAccount").equals(r.p("userAccount")) || !e.get("questionType").equals(r.p("questionType"))) continue;
            Map<String, String> q = store.find("questions", "questionId", e.get("questionId"));
            Map<String, String> c = store.find("courses", "courseId", e.get("courseId"));
            if (q == null) continue;
            rows.add(obj("id", e.get("id"), "questionId", e.get("questionId"), "answerNo", q.get("answer"),
                    "itemNo", e.get("itemNo").isEmpty() ? itemNo(q) : e.get("itemNo"), "userselect", e.get("userselect"),
                    "content", q.get("content"), "options", options(q), "courseTitle", c == null ? "" : c.get("courseName")));
        }
        return Reply.json(json(obj("code", 200, "rows", rows)));
    }

    // ---------------------------------------------------------------- points

    /** Points for a practice score: the phone's "exevald" table ("60,1;80,2"), else exevala from exevalc on. */
    private int practicePoints(int score) {
        int points = 0;
        String table = store.rules.getOrDefault("exevald", "");
        for (String step : table.split(";")) {
            String[] x = step.split(",");
            if (x.length == 2 && score >= num(x[0])) points = Math.max(points, num(x[1]));
        }
        if (table.isBlank() && score >= store.rule("exevalc")) points = store.rule("exevala");
        return points;
    }

    private Reply postPoint(Req r) {
        String account = r.p("userAccount");
        if (store.user(account) == null) return Reply.json(Fmt.code(500, "用户不存在"));
        int added;
        switch (r.p("operateType")) {
            case "lpoint": case "plpoint":
                added = store.award(account, "lpoint", store.rule("loginvala"), store.rule("loginvalb"));
                break;
            case "ipoint":
                added = store.award(account, "ipoint", store.rule("personinfoa"), store.rule("personinfob"));
                break;
            case "spoint":
                added = num(r.p("stime")) >= store.rule("ext1") ? store.award(account, "spoint", store.rule("courseval1"), store.rule("courseval2")) : 0;
                break;
            case "epoint":
                added = store.award(account, "epoint", practicePoints(num(r.p("exerScore"))), store.rule("exevalb"));
                break;
            case "apoint":
                added = store.award(account, "apoint", store.rule("activevala"), store.rule("activevalb"));
                break;
            default:
                return Reply.json(Fmt.code(500, "未知的积分类型"));
        }
        return Reply.json(json(obj("code", 200, "msg", "ok", "data", added)));
    }

    /** 25 lines: today's apoint, spoint, lpoint, epoint, ipoint at 4…12, the totals at 16…24 (no "-1" anywhere). */
    private Reply pointLines(Req r) {
        String account = r.p("userAccount");
        List<String> l = new ArrayList<>(Arrays.asList("mypoint", "$", "today", "$"));
        for (boolean today : new boolean[]{true, false}) {
            for (String t : POINT_TYPES) {
                l.add(String.valueOf(store.points(account, t, today)));
                l.add(t);
            }
            if (today) l.addAll(Arrays.asList("total", "$"));
        }
        l.remove(l.size() - 1);
        return Reply.text(Fmt.lines(l) + "\r\n");
    }

    /** Phone: "n, $, key, $, value, $, key, $, value …" (key at 4i+2, value at 4i+4, 4k+1 lines). */
    private Reply ruleLines(Req r) {
        List<String> l = new ArrayList<>();
        l.add(String.valueOf(store.rules.size()));
        for (Map.Entry<String, String> e : store.rules.entrySet()) l.addAll(Arrays.asList("$", e.getKey(), "$", e.getValue()));
        return Reply.text(Fmt.lines(l) + "\r\n");
    }

    /** Pad: the same rules as one flat object of ints. */
    private Reply ruleJson(Req r) {
        Map<String, Object> m = obj("pointMappingId", 1);
        for (Map.Entry<String, String> e : store.rules.entrySet()) if (e.getValue().matches("-?\\d+")) m.put(e.getKey(), num(e.getValue()));
        return Reply.json(json(m));
    }

    private Reply pointList(Req r) {
        String account = r.p("userAccount");
        Map<String, Map<String, Integer>> byType = new LinkedHashMap<>();
        for (String t : POINT_TYPES) byType.put(t, new java.util.TreeMap<>(Comparator.reverseOrder()));
        byType.put("tpoint", new java.util.TreeMap<>(Comparator.reverseOrder()));
        for (Map<String, String> p : store.rows("pointlog")) {
            if (!p.get("userAccount").equals(account)) continue;
            String day = p.get("time").substring(0, 10);
            int n = num(p.get("points"));
            byType.get(p.get("type")).merge(day, n, Integer::sum);
            byType.get("tpoint").merge(day, n, Integer::sum);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Integer>> e : byType.entrySet()) {
            List<Map<String, Object>> days = new ArrayList<>();
            e.getValue().forEach((d, n) -> days.add(obj("pointDate", d, "points", String.valueOf(n))));
            data.put(e.getKey(), days);
        }
        return Reply.json(json(obj("code", 200, "msg", "ok", "data", data)));
    }

    private Reply ranking(Req r) {
        List<Map<String, String>> users = new ArrayList<>();
        for (Map<String, String> u : store.rows("users")) if (u.get("userType").equals("1") && !u.get("userAccount").equals("appuser")) users.add(u);
        users.sort(Comparator.comparingInt((Map<String, String> u) -> -store.points(u.get("userAccount"), null, false))
                .thenComparing(u -> u.get("userAccount")));
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> me = obj("ranking", 0, "imageUrl", "", "pointScore", 0);
        for (int i = 0; i < users.size(); i++) {
            Map<String, String> u = users.get(i);
            Map<String, Object> e = obj("userName", u.get("userName"), "imageUrl", u.get("imageUrl"),
                    "pointScore", store.points(u.get("userAccount"), null, false), "ranking", i + 1);
            if (i < r.i("pages", 20)) list.add(e);
            if (u.get("userAccount").equals(r.p("userAccount"))) me = obj("ranking", i + 1, "imageUrl", u.get("imageUrl"), "pointScore", e.get("pointScore"));
        }
        return Reply.json(json(obj("code", "200", "endTime", Fmt.now(), "user", json(me), "userAccounts", json(list))));
    }
}
