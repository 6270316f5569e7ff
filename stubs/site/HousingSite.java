// Stand-in for the housing company's site, for tests and the start example: a plain JDK HTTP server with its state in
// memory that answers the app's calls (/service/<name>, also as absolute-form proxy requests) from that state.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HousingSite {
    public final Map<String, String> sms = new LinkedHashMap<>();
    public final List<String> techMessages = new ArrayList<>();

    private static final String BAD = "error: Неверный логин или пароль", XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>",
            NO_USER = "error: Пользователь не найден", NO_LS = "error: Лицевой счет не найден", UNLINKED = "error: Лицевой счет не привязан",
            LS_PWD = "error: Неверный пароль лицевого счета";
    private static final DateTimeFormatter D = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final String[] TYPES = {"Сантехника", "Электрика", "Уборка территории"};
    private static final String[][] POLLS = {{"Двор", "Нужна ли детская площадка?", "Довольны ли уборкой?"}, {"Ремонт", "Чинить ли крышу?"}};
    private static final String[][] ADDS = {{"Сантехник", "ул. Садовая, д. 1", "Ремонт кранов", "http://uslugi.example/1", "+74950001122", "Ремонт"},
            {"Вода", "ул. Лесная, д. 9", "Бутыли 19 л", "http://uslugi.example/2", "+74950003344", "Доставка"}};
    private static final String[][] CAMS = {{"ул. Садовая, д. 5", "http://cams.example/1"}, {"ул. Лесная, д. 3", "http://cams.example/2"}};
    private static final String[][] SERVICES = {{"Содержание жилья", "850.00"}, {"Холодная вода", "680.50"}};
    private static final String[] MENU = {"1", "Новости", "3", "Заявки", "4", "Опросы", "5", "Показания счетчиков", "6",
            "Взаиморасчеты", "7", "Оплата", "8", "Веб-камеры", "9", "Доп. услуги"};

    private final HttpServer http;
    private final String minVersion;
    private final String[] meeting = {"Собрание собственников", LocalDate.now().plusDays(14).format(D), "ул. Садовая, д. 5",
            "Ремонт кровли"};
    private final Map<String, Acc> accs = new LinkedHashMap<>();
    private final Map<String, Ls> lss = new LinkedHashMap<>();
    private final List<Req> reqs = new ArrayList<>();
    private final List<String[]> news = new ArrayList<>(); // date, header, text
    private final Map<String, Map<Integer, Integer>> seen = new HashMap<>(); // device token -> request -> comments read
    private Map<String, String> q;
    private int ids = 10;

    private static class Acc { // ls: linked LS -> the LS password the account holds
        String login, pwd, name, email = "", id;
        boolean cons;
        Map<String, String> ls = new LinkedHashMap<>();
    }

    private static class Ls { String ident, address, debt, fine, pwd; List<Meter> meters = new ArrayList<>(); }

    private static class Meter { String units, name, uniq, type, factory; List<String[]> values = new ArrayList<>(); } // date, value

    private static class Req {
        int id;
        Acc owner;
        String tema, text, added, type, house, flat, paySum = "", payText = "";
        boolean closed, read = true, readCons;
        List<Com> coms = new ArrayList<>();
    }

    private static class Com { int id; Acc author; String text, added = now(); }

    public static HousingSite start(int port) throws IOException {
        return start(port, "1.0");
    }

    public static HousingSite start(int port, String minVersion) throws IOException {
        return new HousingSite(port, minVersion);
    }

    private HousingSite(int port, String minVersion) throws IOException {
        this.minVersion = minVersion;
        Acc a1 = acc("79001234567", "1111", "Иван Петров"), a2 = acc("79007654321", "2222", "Мария Смирнова"),
                disp = acc("disp", "3333", "Диспетчер Ольга");
        disp.cons = true;
        a1.email = "ivan@example.com";
        Ls l1 = ls("100001", "ул. Садовая, д. 5, кв. 12", "1530.50", "12.00", "ls1");
        ls("100002", "ул. Садовая, д. 5, кв. 40", "0.00", "0.00", "ls2");
        ls("200001", "ул. Лесная, д. 3, кв. 7", "820.00", "0.00", "ls3new");
        ls("300001", "ул. Лесная, д. 3, кв. 15", "0.00", "0.00", "ls4");
        a1.ls.put("100001", "ls1");
        a1.ls.put("100002", "ls2");
        a2.ls.put("200001", "ls3");
        String[][] meters = {{"м3", "Холодная вода", "c1", "1", "ХВ-1001", "101", "3"}, {"м3", "Горячая вода", "c2", "2", "ГВ-2002", "51", "2"},
                {"кВт.ч", "Электроэнергия", "c3", "3", "ЭЛ-3003", "1200", "150"}};
        for (String[] s : meters) {
            Meter m = new Meter();
            m.units = s[0]; m.name = s[1]; m.uniq = s[2]; m.type = s[3]; m.factory = s[4];
            for (int i = 0; i < 3; i++)
                m.values.add(new String[]{LocalDate.now().minusMonths(3 - i).withDayOfMonth(20).format(D),
                        String.valueOf(num(s[5]) + i * num(s[6]))});
            l1.meters.add(m);
        }
        addNews("Отключение воды", "С 10 по 12 число.");
        addNews("Уборка снега", "Уберите машины со двора.");
        addNews("Диспетчерская", "Работает круглосуточно.");
        com(req(a1, 0, "Течет кран на кухне"), disp, "Мастер придет завтра с 10 до 12");
        Req r = req(a1, 1, "Не работает свет в подъезде");
        r.closed = true;
        r.paySum = "500.00";
        r.payText = "Замена светильника";
        com(r, a1, "Когда придет электрик?");
        com(r, disp, "Работы выполнены");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/service/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void addNews(String header, String text) {
        news.add(new String[]{LocalDate.now().minusDays(Math.max(0, 3 - news.size())).format(D), header, text});
    }

    private Acc acc(String login, String pwd, String name) {
        Acc a = new Acc();
        a.login = login; a.pwd = pwd; a.name = name; a.id = String.valueOf(accs.size() + 1);
        accs.put(login, a);
        return a;
    }

    private Ls ls(String ident, String address, String debt, String fine, String pwd) {
        Ls l = new Ls();
        l.ident = ident; l.address = address; l.debt = debt; l.fine = fine; l.pwd = pwd;
        lss.put(ident, l);
        return l;
    }

    private Req req(Acc a, int type, String text) {
        Req r = new Req();
        r.id = ++ids; r.owner = a; r.type = String.valueOf(type + 1); r.tema = TYPES[type]; r.text = text; r.added = now();
        String addr = address(a);
        r.house = addr.replaceAll(", кв\\..*", "");
        r.flat = addr.replaceAll(".*кв\\. ?", "");
        reqs.add(r);
        return r;
    }

    private Com com(Req r, Acc a, String text) {
        Com c = new Com();
        c.id = ++ids; c.author = a; c.text = text;
        r.coms.add(c);
        if (a.cons) r.read = false;
        else r.readCons = false;
        return c;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
        String out = answer(name, "http://" + ex.getRequestHeaders().getFirst("Host") + "/service/");
        byte[] body = (out == null ? "not found" : out).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(out == null ? 404 : 200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private String p(String key) {
        return q.getOrDefault(key, "").trim();
    }

    private String answer(String name, String site) {
        Acc a = accs.get(norm(p("login")));
        Acc au = a != null && a.pwd.equals(p("pwd")) ? a : null;
        Req r = null;
        for (Req x : reqs) if (String.valueOf(x.id).equals(p("number"))) r = x;
        Ls l = lss.get(p("ident"));
        List<String> items = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        switch (name) {
        case "getMenuSettings":
            if (q.containsKey("appVersion") && older(p("appVersion").split("\\."), minVersion.split("\\.")))
                return "error: Необходимо обновить приложение";
            for (int i = 0; i < MENU.length; i += 2)
                items.add(obj("id", MENU[i], "name_app", MENU[i + 1], "simple_name", MENU[i + 1], "visible", "1"));
            return obj("color", "1e88e5", "showAds", false, "adsType", "1", "useDispatcherAuth", true, "enableOSS", true,
                    "menu", arr(items));
        case "authenticateAccount":
            if (p("login").isEmpty() || p("pwd").isEmpty()) return "1";
            if (au == null) return "2";
            for (Map.Entry<String, String> e : au.ls.entrySet())
                if (!lss.get(e.getKey()).pwd.equals(e.getValue())) sb.append(e.getKey()).append(';');
            if (sb.length() > 0) return "error: смена пароля: " + sb;
            return String.join(";", "1", "31", "1", au.email, au.id, au.cons ? "1" : "0", au.name, "3", "", address(au),
                    "+74951234567", "1", "", "1");
        case "regId":
        case "regIdCons":
            if (accs.values().stream().noneMatch(x -> x.id.equals(p("idAccount")))) return "0";
            seen.putIfAbsent(p("token"), new HashMap<>()); // the device's token is stored
            return "1";
        case "getAccountIdents":
            if (a != null) for (String i : a.ls.keySet()) items.add(json(i));
            return data(items);
        case "getLsList":
            if (a != null) for (String i : a.ls.keySet()) {
                Ls x = lss.get(i);
                items.add(obj("Ident", i, "Address", x.address, "Debt", x.debt, "Fine", x.fine));
            }
            return data(items);
        case "get_apps_type":
            for (int i = 0; i < TYPES.length; i++) sb.append("<Row").append(attrs("ID", i + 1, "Name", TYPES[i])).append("/>");
            return XML + "<Table Name=\"Support_RequestTypes\">" + sb + "</Table>";
        case "get_data_news":
            for (int i = 0; i < news.size(); i++) {
                String[] n = news.get(i);
                items.add(0, obj("ID", i + 1, "Created", n[0], "Header", n[1], "Text", n[2], "IsReaded", false));
            }
            return data(items);
        case "get_need_questions":
            return String.valueOf(POLLS.length).equals(p("count")) ? "0" : "1";
        case "get_data_questions_answers":
            for (int i = 0, qid = 0; i < POLLS.length; i++) {
                List<String> qs = new ArrayList<>();
                for (int j = 1; j < POLLS[i].length; j++)
                    qs.add(obj("ID", ++qid, "Question", POLLS[i][j], "Answers", new StringBuilder("[\"Да\",\"Нет\"]")));
                items.add(obj("ID", i + 1, "Name", POLLS[i][0], "Questions", arr(qs)));
            }
            return data(items);
        case "getAdditionals":
            if (au == null) return BAD;
            for (int i = 0; i < ADDS.length; i++)
                sb.append("<Service").append(attrs("ID", i + 1, "Name", ADDS[i][0], "Address", ADDS[i][1], "Description", ADDS[i][2],
                        "Url", ADDS[i][3], "Phone", ADDS[i][4], "Type", ADDS[i][5], "IsGroup", "0")).append("/>");
            return XML + "<Services>" + sb + "</Services>";
        case "getWebcams": // the cameras of the given accounts' houses; all of them when none is given
            List<String> idents = Arrays.asList(p("idents").split(";"));
            for (String[] c : CAMS)
                if (p("idents").isEmpty() || lss.values().stream().anyMatch(x -> idents.contains(x.ident) && x.address.startsWith(c[0])))
                    items.add(obj("Address", c[0], "Url", c[1]));
            return data(items);
        case "getCountersMytishi":
            if (au == null) return BAD;
            for (String i : au.ls.keySet())
                for (Meter m : lss.get(i).meters)
                    for (String[] v : m.values)
                        sb.append("<Meter").append(attrs("Ident", i, "Units", m.units, "Name", m.name, "UniqueNum", m.uniq,
                                "TypeID", m.type, "FactoryNumber", m.factory, "PeriodDate", v[0], "Value", v[1], "IsSended", "1",
                                "SendError", "0", "ErrorText", "")).append("/>");
            return XML + "<Meters>" + sb + "</Meters>";
        case "getBillsMytishi":
            if (au == null) return BAD;
            LocalDate last = LocalDate.now().minusMonths(1);
            for (String i : au.ls.keySet())
                items.add(obj("Ident", i, "Link", site + "getBillFile?id=" + i, "Month", last.getMonthValue(),
                        "Year", last.getYear(), "Total", lss.get(i).debt));
            return data(items);
        case "getBillsServices": // the last period unpaid when the LS owes
            if (au == null) return BAD;
            for (String i : au.ls.keySet())
                for (int k = 2; k > 0; k--) {
                    LocalDate d = LocalDate.now().minusMonths(k);
                    boolean paid = k == 2 || lss.get(i).debt.equals("0.00");
                    for (String[] s : SERVICES)
                        items.add(obj("Ident", i, "Month", d.getMonthValue(), "Year", d.getYear(), "Service", s[0], "In", "0.00",
                                "Charged", s[1], "Paid", paid ? s[1] : "0.00", "Out", paid ? "0.00" : s[1]));
                }
            return data(items);
        case "get_apps":
            if (au == null) return BAD;
            boolean all = au.cons && p("isCons").equals("1");
            for (Req x : reqs) {
                if (!all && x.owner != au) continue;
                sb.append("<Row").append(attrs("ID", x.id, "Text", x.text, "Added", x.added, "Name", x.owner.name, "IdAuthor",
                        x.owner.id, "Tema", x.tema, "IsClosed", x.closed ? 1 : 0, "IsReaded", (all ? x.readCons : x.read) ? 1 : 0,
                        "IsAnswered", x.coms.stream().anyMatch(c -> c.author.cons) ? 1 : 0, "HouseAddress", x.house,
                        "FlatNumber", x.flat, "PhoneNum", "+" + x.owner.login, "TypeID", x.type, "IsPaid", 0, "PaidSum", x.paySum,
                        "PaidServiceText", x.payText, "IsPay", x.paySum.isEmpty() ? 0 : 1)).append(">");
                for (Com c : x.coms) sb.append("<Comm").append(comAttrs(x, c)).append("/>");
                sb.append("</Row>");
            }
            return XML + "<Requests>" + sb + "</Requests>";
        case "get_apps_id":
            Map<Integer, Integer> read = seen.get(p("token"));
            if (a != null && read != null)
                for (Req x : reqs)
                    if ((a.cons || x.owner == a) && x.coms.size() > read.getOrDefault(x.id, 0))
                        items.add(obj("id_Request", String.valueOf(x.id), "Token", p("token")));
            return data(items);
        case "del_read_app":
            Matcher m = Pattern.compile("\"id_Request\":\"?(\\d+)[^}]*\"id_Device\":\"([^\"]*)\"").matcher(p("json"));
            while (m.find())
                for (Req x : reqs)
                    if (String.valueOf(x.id).equals(m.group(1)) && seen.containsKey(m.group(2)))
                        seen.get(m.group(2)).put(x.id, x.coms.size());
            return "ok";
        case "get_comm_by_number":
            if (r != null) for (Com c : r.coms)
                sb.append("<comm").append(comAttrs(r, c)).append(attrs("ReqName", r.tema, "ReqAdded", r.added,
                        "HouseAddress", r.house, "FlatNumber", r.flat, "PhoneNum", "+" + r.owner.login)).append("/>");
            return XML + "<Comments>" + sb + "</Comments>";
        case "get_foto_by_app": // no request has files
            return data(items);
        case "get_debt":
            if (l == null) return NO_LS;
            return "{\"data\":" + obj("Date", LocalDate.now().withDayOfMonth(1).format(D), "SumAll", l.debt, "SumFine", l.fine) + "}";
        case "changeLsPassMytishi":
            if (a == null || !a.ls.containsKey(p("ident"))) return UNLINKED;
            if (!l.pwd.equals(p("pwd"))) return LS_PWD;
            a.ls.put(l.ident, l.pwd);
            return "ok";
        case "deleteAccount":
            return a != null && a.ls.remove(p("ident")) != null ? "ok" : UNLINKED;
        case "saveEmail":
            if (a == null) return NO_USER;
            if (!p("email").matches(".+@.+\\..+")) return "error: Неверный e-mail";
            if (p("fio").isEmpty()) return "error: Не указано имя";
            a.email = p("email");
            a.name = p("fio");
            return "ok";
        case "read_app":
            if (r != null) r.read = true;
            return "ok";
        case "read_app_cons":
            if (r != null) r.readCons = true;
            return "ok";
        case "registration":
            String login = norm(p("phone"));
            if (!login.matches("7\\d{10}")) return "error: Неверный номер телефона";
            if (accs.containsKey(login)) return "error: Этот номер уже зарегистрирован";
            if (p("name").isEmpty()) return "error: Не указано имя";
            sms(acc(login, "", p("name")));
            return "ok";
        case "recoverPassword":
            Acc x = accs.get(norm(p("phone")));
            if (x == null) return NO_USER;
            sms(x);
            return "ok";
        case "sendTechMessage":
            if (p("text").isEmpty()) return "error: Пустое сообщение";
            techMessages.add(p("login") + ": " + p("text"));
            return "ok";
        case "addIdent":
            if (a == null) return NO_USER;
            if (l == null) return NO_LS;
            if (!l.pwd.equals(p("identPwd"))) return LS_PWD;
            if (a.ls.containsKey(l.ident)) return "error: Лицевой счет уже привязан";
            a.ls.put(l.ident, l.pwd);
            return "ok";
        case "send_comm":
            if (r == null || a == null) return "error: Заявка не найдена";
            if (p("text").isEmpty()) return "error: Пустой комментарий";
            return String.valueOf(com(r, a, p("text")).id);
        case "add_app":
            if (au == null) return BAD;
            int t = num(p("typeId"));
            if (t < 1 || t > TYPES.length) return "error: Неверный тип заявки";
            if (p("text").isEmpty()) return "error: Пустой текст заявки";
            return String.valueOf(req(au, t - 1, p("text")).id);
        case "getMeetings":
            if (a != null && address(a).startsWith(meeting[2]))
                items.add(obj("Title", meeting[0], "Date", meeting[1], "Address", meeting[2], "Agenda", meeting[3]));
            return data(items);
        case "saveMeterValue":
            if (au == null) return BAD;
            Meter meter = null;
            for (String i : au.ls.keySet())
                for (Meter y : lss.get(i).meters) if (y.uniq.equals(p("uniqueNum"))) meter = y;
            if (meter == null) return "error: Счетчик не найден";
            String value = p("value").replace(',', '.'), today = LocalDate.now().format(D);
            String[] prev = meter.values.get(meter.values.size() - 1);
            if (!value.matches("\\d+(\\.\\d+)?")) return "error: Неверное показание";
            if (Double.parseDouble(value) < Double.parseDouble(prev[1])) return "error: Показание меньше предыдущего";
            if (prev[0].endsWith(today.substring(2))) meter.values.remove(prev); // one reading a month
            meter.values.add(new String[]{today, value});
            return "ok";
        case "getBillFile":
            l = lss.get(p("id"));
            return l == null ? null : "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj 2 0 obj<</Type/Pages/Count 0/Kids[]>>"
                    + "endobj\n% bill " + l.ident + " " + l.debt + "\ntrailer<</Root 1 0 R>>\n%%EOF\n";
        case "pay":
            return "<html><head><meta charset=\"utf-8\"></head><body><h3>Оплата не проведена</h3><p>Лицевой счет "
                    + xml(p("ident")) + ", сумма " + xml(p("sum")) + " руб.</p></body></html>";
        default:
            return null;
        }
    }

    private String address(Acc a) {
        return a.ls.isEmpty() ? "" : lss.get(a.ls.keySet().iterator().next()).address;
    }

    private void sms(Acc a) {
        a.pwd = String.valueOf(1000 + new Random().nextInt(9000));
        sms.put(a.login, a.pwd);
        System.out.println("SMS " + a.login + ": " + a.pwd);
    }

    // logins are phones: digits only, leading 8 -> 7; other logins (dispatchers) as they are
    private static String norm(String login) {
        String d = login.replaceAll("\\D", "");
        return d.isEmpty() ? login : d.length() == 11 && d.startsWith("8") ? "7" + d.substring(1) : d;
    }

    private static boolean older(String[] v, String[] min) {
        for (int i = 0; i < min.length; i++) {
            int a = i < v.length ? num(v[i]) : 0, b = num(min[i]);
            if (a != b) return a < b;
        }
        return false;
    }

    private static int num(String s) {
        return Integer.parseInt("0" + s.replaceAll("\\D", ""));
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss"));
    }

    private static String comAttrs(Req r, Com c) {
        return attrs("ID", c.id, "id_request", r.id, "text", c.text, "added", c.added, "id_Author", c.author.cons ? c.author.id : "",
                "Name", c.author.name, "id_MobileAccount", c.author.cons ? "" : c.author.id, "isHidden", "0");
    }

    private static String attrs(Object... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) sb.append(' ').append(kv[i]).append("=\"").append(xml(String.valueOf(kv[i + 1]))).append('"');
        return sb.toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    // Strings are quoted; numbers, booleans and already built JSON (StringBuilder) go in as they are
    private static String obj(Object... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2)
            j.add(json((String) kv[i]) + ":" + (kv[i + 1] instanceof String ? json((String) kv[i + 1]) : kv[i + 1]));
        return j.toString();
    }

    private static StringBuilder arr(List<String> items) {
        return new StringBuilder("[" + String.join(",", items) + "]");
    }

    private static String data(List<String> items) {
        return "{\"data\":" + arr(items) + "}";
    }

    public static void main(String[] args) throws IOException {
        HousingSite s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Proxy port " + s.port() + "; logins +79001234567/1111, +79007654321/2222, disp/3333; free LS 300001/ls4");
    }
}
