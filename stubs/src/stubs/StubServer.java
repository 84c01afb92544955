// Stand-in for every outside party the app talks to: the wallet backend (http://localhost/api/...),
// ifconfig.me, api.ipstack.com, the flag images and the card/CashU/PayPal/PalPay payment pages.
// Used by the tests and the start command. State lives in memory, seeded from stubs/data.json.
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static StubServer instance;
    private static final Gson G = new Gson();
    private static final Set<String> OPEN = Set.of("login", "signup", "countries", "currencies", "lookUpData");
    private static final T DONE = new T("Done", "تمت العملية بنجاح");
    private static final T[] BILL = {new T("Unpaid", "غير مدفوعة"), new T("Paid", "مدفوعة"), new T("Cancelled", "ملغاة"), new T("Rejected", "مرفوضة")};
    private static final T[] INVITE = {new T("Pending", "قيد الانتظار"), new T("Joined", "انضم"), new T("Reminded", "تم التذكير")};

    record T(String en, String ar) { String in(boolean a) { return a ? ar : en; } }
    static class Fail extends RuntimeException { final T t; Fail(T t) { super(t.en); this.t = t; } }
    static class User { int id; String fname, lname, email, mobile, password, countryId; int bio, notif; final List<User> recent = new ArrayList<>();
        String name() { return fname + " " + lname; } }
    static class Account { int id; User user; String name, cur, date; BigDecimal balance = BigDecimal.ZERO; boolean active = true; }
    record Movement(int id, Account account, BigDecimal amount, boolean credit, User other, T note, String date) {}
    static class Bill { int id, state; User requester; Account account; String payerEmail, cur, product, nameNew, phoneNew, method, date; BigDecimal total; JsonArray items; }
    static class Payment { String id, cur, method; Account account; Bill bill; BigDecimal amount; boolean paid; }
    static class Invitation { int id, status; User user; String email, date; }
    record Note(int id, User user, T title, T body, String date) {}
    record Bonus(int id, User user, User from, BigDecimal amount, String cur, String date) {}
    record MyService(int id, User user, JsonObject service, String mainId, String desc, String date) {}
    static class Req { final Map<String, String> p; final boolean ar; User user; T msg = DONE; final JsonObject top = new JsonObject();
        Req(Map<String, String> p, boolean ar) { this.p = p; this.ar = ar; }
        String s(String k) { return p.getOrDefault(k, "").trim(); } }

    private final JsonObject seed;
    private int seq = 100;
    private final List<User> users = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Movement> movements = new ArrayList<>();
    private final List<Bill> bills = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<Bonus> bonuses = new ArrayList<>();
    private final List<MyService> myServices = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();

    private HttpServer http;

    private StubServer(JsonObject seed) { this.seed = seed; }

    /**
     * Starts the server on port 80 of the address stubs/hosts gives localhost (127.0.0.1), seeded
     * from stubs/data.json. Robolectric loads this class anew in each of its sandboxes, so the
     * running server is kept in the JVM's properties: a sandbox whose own server is not the one
     * running stops that one and starts its own, with fresh data.
     */
    public static synchronized StubServer start() {
        Properties jvm = System.getProperties();
        if (instance == null || jvm.get("stubs.server") != instance.http) try {
            if (jvm.get("stubs.server") != null) ((HttpServer) jvm.get("stubs.server")).stop(0);
            StubServer s = new StubServer(JsonParser.parseString(Files.readString(Path.of("stubs/data.json"))).getAsJsonObject());
            s.http = HttpServer.create(new InetSocketAddress("localhost", 80), 0);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(Executors.newCachedThreadPool());
            s.http.start();
            jvm.put("stubs.server", s.http);
            instance = s;
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return instance;
    }

    /** Test-only gateway confirmation: marks a recorded unpaid payment paid. */
    public synchronized void markPaid(String paymentId) {
        Payment p = payments.stream().filter(x -> x.id.equals(paymentId) && !x.paid).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no unpaid payment " + paymentId));
        if (p.bill == null) {
            BigDecimal v = conv(p.amount, p.cur, p.account.cur);
            move(p.account, v, true, null, "Wallet charge (" + p.method + ")", "شحن المحفظة (" + p.method + ")");
            notify(p.account.user, "Wallet charged", "تم شحن المحفظة", "+" + fmt(v) + " " + sym(p.account.cur), "+" + fmt(v) + " " + sym(p.account.cur));
        } else {
            Bill b = p.bill;
            if (b.state != 0) throw new IllegalStateException("bill " + b.id + " is not open");
            User payer = member(b.payerEmail);
            Account pa = accountIn(payer, b.cur);
            move(pa, b.total, true, null, "Payment by " + p.method, "دفعة عبر " + p.method);
            move(pa, b.total, false, b.requester, "Bill #" + b.id + " paid", "دفع الفاتورة #" + b.id);
            move(b.account, conv(b.total, b.cur, b.account.cur), true, payer, "Bill #" + b.id + " collected", "تحصيل الفاتورة #" + b.id);
            notify(b.requester, "Bill paid", "تم دفع الفاتورة", payer.name() + " paid bill #" + b.id, "دفع " + payer.name() + " الفاتورة #" + b.id);
            b.state = 1;
        }
        p.paid = true;
    }

    /** Ids of recorded unpaid payments, oldest first. */
    public synchronized List<String> unpaid() {
        return payments.stream().filter(p -> !p.paid).map(p -> p.id).collect(Collectors.toList());
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange x) throws IOException {
        String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = x.getRequestURI().getPath();
        try {
            // api.ipstack.com gets the invalid-access-key error whatever key is sent, unlike
            // ipstack, which answers a valid key with the location of the IP.
            if (host.equals("ifconfig.me")) reply(x, 200, "text/plain", x.getRemoteAddress().getAddress().getHostAddress() + "\n");
            else if (host.equals("api.ipstack.com")) reply(x, 200, "application/json",
                    "{\"success\":false,\"error\":{\"code\":101,\"type\":\"invalid_access_key\",\"info\":\"You have not supplied a valid API Access Key.\"}}");
            else if (path.matches("/flags/\\w+\\.svg")) reply(x, 200, "image/svg+xml", String.format(
                    "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"60\" height=\"40\"><rect width=\"60\" height=\"40\" fill=\"#%06x\"/></svg>",
                    path.substring(7, path.length() - 4).hashCode() * 0x9E3779B1 & 0xFFFFFF));
            else if (path.startsWith("/pay/")) reply(x, 200, "text/html", page(path.substring(5)));
            else if (path.startsWith("/api/")) api(x, path.substring(5));
            else reply(x, 404, "text/plain", "not found");
        } catch (RuntimeException e) { reply(x, 500, "text/plain", String.valueOf(e)); }
    }

    private void api(HttpExchange x, String name) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String q : new String[]{x.getRequestURI().getRawQuery(), new String(x.getRequestBody().readAllBytes(), UTF_8)})
            if (q != null) for (String kv : q.split("&")) if (!kv.isEmpty()) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        String lang = x.getRequestHeaders().getFirst("Accept-Language");
        Req r = new Req(p, lang != null && lang.toLowerCase().startsWith("ar"));
        if (name.equals("payByPaypal")) reply(x, 200, "text/html", paypal(r));
        else reply(x, 200, "application/json", call(name, r).toString());
    }

    private static void reply(HttpExchange x, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    private synchronized String page(String id) {
        Payment p = payments.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
        return p == null ? html("Unknown payment") : html("Payment " + p.id + ": " + fmt(p.amount) + " " + sym(p.cur) + " by " + p.method
                + "<br>Status: " + (p.paid ? "paid" : "unpaid (pending)") + "<br><small>Test stand-in of the payment gateway; no money is taken.</small>");
    }

    private static String html(String body) { return "<html><body><p>" + body + "</p></body></html>"; }

    private synchronized String paypal(Req r) {
        try {
            r.user = tokens.get(r.s("token"));
            check(r.user != null, "Your session has ended, please sign in again", "انتهت الجلسة، يرجى تسجيل الدخول مجددا");
            Bill b = bill(r, true);
            return page(pay(null, b, b.total, b.cur, "paypal").id);
        } catch (Fail f) { return html(f.t.in(r.ar)); }
    }

    private synchronized JsonObject call(String name, Req r) {
        JsonElement data = JsonNull.INSTANCE;
        boolean ok = true;
        r.user = tokens.get(r.s("token"));
        try {
            check(r.user != null || OPEN.contains(name), "Your session has ended, please sign in again", "انتهت الجلسة، يرجى تسجيل الدخول مجددا");
            data = rule(name, r);
        } catch (Fail f) { ok = false; r.msg = f.t; }
        JsonObject o = o("status", ok, "msg", r.msg.in(r.ar), "token", "", "data", data);
        if (r.user != null) {
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, r.user);
            o.addProperty("token", t);
        }
        r.top.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    // ---- the rules (design section 4)

    private JsonElement rule(String name, Req r) {
        User u = r.user;
        boolean ar = r.ar;
        switch (name) {
            case "login": {
                User v = users.stream().filter(x -> x.email.equalsIgnoreCase(r.s("email")) && x.password.equals(r.s("password"))).findFirst()
                        .orElseThrow(() -> fail("Wrong e-mail or password", "البريد الإلكتروني أو كلمة المرور غير صحيحة"));
                tokens.values().removeIf(x -> x == v);
                r.user = v;
                r.top.addProperty("invite_link", "http://localhost/invite/" + v.id);
                return userJson(v, ar);
            }
            case "signup": {
                for (String k : List.of("fname", "lname", "email", "country_id", "mobile", "password", "repassword"))
                    check(!r.s(k).isEmpty(), "All fields are required", "جميع الحقول مطلوبة");
                check(r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Invalid e-mail", "البريد الإلكتروني غير صالح");
                check(member(r.s("email")) == null, "This e-mail is already registered", "البريد الإلكتروني مسجل مسبقا");
                check(r.s("password").equals(r.s("repassword")), "Passwords do not match", "كلمتا المرور غير متطابقتين");
                JsonObject c = byId("countries", r.s("country_id"));
                check(c != null, "Unknown country", "الدولة غير معروفة");
                int digits = c.get("mobile_digits_no").getAsInt();
                check(r.s("mobile").matches("\\d{" + digits + "}"), "The mobile number must have " + digits + " digits", "يجب أن يتكون رقم الجوال من " + digits + " أرقام");
                User v = new User();
                v.id = ++seq; v.fname = r.s("fname"); v.lname = r.s("lname"); v.email = r.s("email"); v.mobile = r.s("mobile");
                v.password = r.s("password"); v.countryId = r.s("country_id"); v.notif = 1;
                users.add(v);
                account(v, c.get("currency_id").getAsString(), null);
                JsonObject bonus = seed.getAsJsonObject("invite_bonus");
                for (Invitation i : invitations) if (i.email.equalsIgnoreCase(v.email) && i.status != 1) {
                    i.status = 1;
                    bonuses.add(new Bonus(++seq, i.user, v, bonus.get("amount").getAsBigDecimal(), bonus.get("currency_id").getAsString(), now()));
                }
                r.msg = new T("Registered successfully, please sign in", "تم التسجيل بنجاح، يرجى تسجيل الدخول");
                return userJson(v, ar);
            }
            case "countries": return seed.get("countries");
            case "currencies": return seed.get("currencies");
            case "lookUpData": return seed.get("lookUpData");
            case "userAccounts": return arr(accounts.stream().filter(a -> a.user == u).map(a -> accountJson(a, ar)));
            case "addUserAccount":
                check(!r.s("account_name").isEmpty(), "All fields are required", "جميع الحقول مطلوبة");
                check(byId("currencies", r.s("currency_id")) != null, "Unknown currency", "العملة غير معروفة");
                return accountJson(account(u, r.s("currency_id"), r.s("account_name")), ar);
            case "changeAccountStatus": {
                Account a = acc(r, "account_id");
                check(a.balance.signum() == 0, "Only an account with a zero balance can change status", "لا يمكن تغيير حالة الحساب إلا إذا كان رصيده صفرا");
                check(r.s("status").matches("[01]"), "Invalid status", "الحالة غير صالحة");
                a.active = r.s("status").equals("1");
                return accountJson(a, ar);
            }
            case "accountMovements": {
                Account a = acc(r, "account_id");
                return arr(rev(movements).filter(m -> m.account == a).map(m -> movementJson(m, ar)));
            }
            case "lastMovements": return arr(rev(movements).filter(m -> m.account.user == u).limit(10).map(m -> movementJson(m, ar)));
            case "transfer": {
                Account from = active(acc(r, "from_account")), to = active(acc(r, "to_account"));
                check(from != to, "Choose two different accounts", "اختر حسابين مختلفين");
                BigDecimal v = covered(from, amount(r.s("amount"), false));
                move(from, v, false, null, "Transfer to account " + to.id, "تحويل إلى الحساب " + to.id);
                move(to, conv(v, from.cur, to.cur), true, null, "Transfer from account " + from.id, "تحويل من الحساب " + from.id);
                return accountJson(from, ar);
            }
            case "moneyWithdrawal": {
                Account a = active(acc(r, "from_account"));
                BigDecimal v = amount(r.s("amount"), false);
                check(v.compareTo(BigDecimal.valueOf(100)) >= 0, "The minimum withdrawal is 100", "الحد الأدنى للسحب 100");
                move(a, covered(a, v), false, null, "Withdrawal", "سحب");
                return accountJson(a, ar);
            }
            case "getAmountValueFromUSD":
            case "getAmountValueFromILS": {
                Account a = acc(r, "to_account");
                boolean usd = name.endsWith("USD");
                return o("charge_amount", fmt(conv(amount(r.s(usd ? "usd_amount" : "ILS_amount"), true), curId(usd ? "USD" : "ILS"), a.cur)));
            }
            case "chargeAccount":
            case "chargeByPalpay": {
                Account a = active(acc(r, "user_account_id"));
                boolean palpay = name.equals("chargeByPalpay");
                String method = palpay ? "palpay" : r.s("paymentmethod");
                check(method.matches("bop|cashu|palpay"), "Unknown payment method", "طريقة الدفع غير معروفة");
                Payment p = pay(a, null, amount(r.s(palpay ? "amount" : "usd_amount"), false), curId(palpay ? "ILS" : "USD"), method);
                r.msg = new T("Payment recorded, awaiting confirmation", "تم تسجيل الدفعة بانتظار التأكيد");
                return o("url", "http://localhost/pay/" + p.id);
            }
            case "lastUsers": return arr(u.recent.stream().map(StubServer::lastUserJson));
            case "getProfileByEmail": {
                User v = member(r.s("email"));
                check(v != null, "No member has this e-mail", "لا يوجد عضو بهذا البريد الإلكتروني");
                return lastUserJson(v);
            }
            case "externalTransfare": {
                Account from = active(acc(r, "from_account_id"));
                User to = member(r.s("to_email"));
                check(to != null, "No member has this e-mail", "لا يوجد عضو بهذا البريد الإلكتروني");
                check(to != u, "You cannot send to yourself", "لا يمكنك الإرسال لنفسك");
                BigDecimal v = covered(from, amount(r.s("amount"), false));
                String amt = fmt(v) + " " + sym(from.cur), note = r.s("notes");
                move(from, v, false, to, "Sent to " + to.name() + " " + note, "إرسال إلى " + to.name() + " " + note);
                move(accountIn(to, from.cur), v, true, u, "Received from " + u.name() + " " + note, "استلام من " + u.name() + " " + note);
                notify(u, "Money sent", "تم الإرسال", amt + " to " + to.name(), amt + " إلى " + to.name());
                notify(to, "Money received", "تم الاستلام", amt + " from " + u.name(), amt + " من " + u.name());
                recent(u, to);
                return accountJson(from, ar);
            }
            case "sendEmailInvite": {
                String e = r.s("uesr_email");
                check(e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Invalid e-mail", "البريد الإلكتروني غير صالح");
                check(member(e) == null, "This e-mail belongs to a member", "هذا البريد الإلكتروني لعضو مسجل");
                check(invitations.stream().noneMatch(i -> i.user == u && i.email.equalsIgnoreCase(e)), "This e-mail is already invited", "تمت دعوة هذا البريد الإلكتروني مسبقا");
                Invitation i = new Invitation();
                i.id = ++seq; i.user = u; i.email = e; i.date = now();
                invitations.add(i);
                r.msg = new T("Invitation sent", "تم إرسال الدعوة");
                return invitationJson(i, ar);
            }
            case "invitations":
            case "filterInvitations":
                return arr(rev(invitations).filter(i -> i.user == u && (name.equals("invitations") || r.s("filter").equals("" + i.status))).map(i -> invitationJson(i, ar)));
            case "reminderUser": {
                Invitation i = invitations.stream().filter(x -> x.user == u && x.status == 0 && x.email.equalsIgnoreCase(r.s("email"))).findFirst()
                        .orElseThrow(() -> fail("No pending invitation for this e-mail", "لا توجد دعوة معلقة لهذا البريد الإلكتروني"));
                i.status = 2;
                return invitationJson(i, ar);
            }
            case "requestInvocie": {
                String e = r.s("to_email");
                check(e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Invalid e-mail", "البريد الإلكتروني غير صالح");
                check(!e.equalsIgnoreCase(u.email), "You cannot send to yourself", "لا يمكنك الإرسال لنفسك");
                Bill b = new Bill();
                b.account = active(acc(r, "account_id"));
                try { b.items = JsonParser.parseString(r.s("invoice")).getAsJsonArray(); } catch (RuntimeException ex) { b.items = new JsonArray(); }
                check(b.items.size() > 0, "Add at least one service", "أضف خدمة واحدة على الأقل");
                b.product = StreamSupport.stream(b.items.spliterator(), false).map(i -> i.getAsJsonObject().get("product").getAsString()).collect(Collectors.joining(", "));
                b.id = ++seq; b.requester = u; b.payerEmail = e; b.cur = b.account.cur; b.total = amount(r.s("total_amount"), false);
                b.nameNew = r.s("user_name_new"); b.phoneNew = r.s("user_phone_new"); b.method = r.s("paymentmethod"); b.date = now();
                bills.add(b);
                if (member(e) != null) {
                    recent(u, member(e));
                    notify(member(e), "Payment request", "طلب دفع", u.name() + " requests " + fmt(b.total) + " " + sym(b.cur) + " (bill #" + b.id + ")",
                            "يطلب " + u.name() + " " + fmt(b.total) + " " + sym(b.cur) + " (الفاتورة #" + b.id + ")");
                }
                r.msg = new T("Request sent", "تم إرسال الطلب");
                return billJson(b, u, ar);
            }
            case "invoices": return arr(bills(u, r.s("filter")).map(b -> billJson(b, u, ar)));
            case "invoices_temp": return arr(bills(u, "3").map(b -> billJson(b, u, ar)));
            case "searchAPI": {
                String f = r.s("filter"), q = r.s("text").toLowerCase();
                if (f.equals("6")) return arr(rev(notes).filter(n -> n.user == u && (n.title.in(ar) + " " + n.body.in(ar)).toLowerCase().contains(q)).map(n -> noteJson(n, ar)));
                return arr(bills(u, f.equals("3") ? "1" : f.equals("4") ? "2" : f.equals("7") ? "3" : "").map(b -> billJson(b, u, ar))
                        .filter(j -> Stream.of("id", "name", "product", "total").anyMatch(k -> j.get(k).getAsString().toLowerCase().contains(q))));
            }
            case "invoicesProcedure": {
                String s = r.s("status");
                Bill b = bill(r, s.equals("1") || s.equals("4"));
                if (s.equals("1")) {
                    String method = r.s("paymentmethod").isEmpty() ? "bop" : r.s("paymentmethod");
                    check(method.matches("bop|cashu|paypal|palpay"), "Unknown payment method", "طريقة الدفع غير معروفة");
                    Payment p = pay(null, b, b.total, b.cur, method);
                    r.msg = new T("Payment recorded, awaiting confirmation", "تم تسجيل الدفعة بانتظار التأكيد");
                    return method.equals("palpay") ? JsonNull.INSTANCE : o("payURL", "http://localhost/pay/" + p.id);
                } else if (s.equals("2")) {
                    User payer = member(b.payerEmail);
                    if (payer != null) notify(payer, "Payment reminder", "تذكير بالدفع", u.name() + " reminds you of bill #" + b.id + ": " + fmt(b.total) + " " + sym(b.cur),
                            "يذكرك " + u.name() + " بالفاتورة #" + b.id + ": " + fmt(b.total) + " " + sym(b.cur));
                    r.msg = new T("Reminder sent", "تم إرسال التذكير");
                } else if (s.equals("3") || s.equals("4")) b.state = s.equals("3") ? 2 : 3;
                else throw fail("Invalid status", "الحالة غير صالحة");
                return billJson(b, u, ar);
            }
            case "notification": return arr(rev(notes).filter(n -> n.user == u).map(n -> noteJson(n, ar)));
            case "servicesCats": return seed.get("service_categories");
            case "servicesList": return arr(StreamSupport.stream(seed.getAsJsonArray("services").spliterator(), false)
                    .map(JsonElement::getAsJsonObject).filter(s -> s.get("category_id").getAsString().equals(r.s("cat_id"))));
            case "addUserService": {
                JsonObject s = byId("services", r.s("company_id"));
                check(s != null, "Unknown service", "الخدمة غير معروفة");
                check(!r.s("service_main_id").isEmpty() && !r.s("service_desc").isEmpty(), "All fields are required", "جميع الحقول مطلوبة");
                MyService m = new MyService(++seq, u, s, r.s("service_main_id"), r.s("service_desc"), now());
                myServices.add(m);
                return myServiceJson(m);
            }
            case "servicesMyList": return arr(rev(myServices).filter(m -> m.user() == u).map(StubServer::myServiceJson));
            case "fingerprint":
            case "activateNotifications":
                check(r.s("status").matches("[01]"), "Invalid status", "الحالة غير صالحة");
                if (name.equals("fingerprint")) u.bio = Integer.parseInt(r.s("status")); else u.notif = Integer.parseInt(r.s("status"));
                return userJson(u, ar);
            case "bonus": return arr(rev(bonuses).filter(b -> b.user() == u).map(b -> o("id", "" + b.id(), "user_id", "" + u.id, "bal", fmt(b.amount()),
                    "currency", sym(b.cur()), "date", b.date(), "from", b.from().name(), "to", u.name(), "note", new T("Invitation bonus", "مكافأة دعوة").in(ar),
                    "tag", "invite", "type", "1", "imge", "")));
            default: throw fail("Unknown request", "طلب غير معروف");
        }
    }

    // ---- helpers

    private static Fail fail(String en, String ar) { return new Fail(new T(en, ar)); }
    private static void check(boolean c, String en, String ar) { if (!c) throw fail(en, ar); }
    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }
    /** A zero amount is "0" (the app compares the balance with "0"), any other has 2 decimals. */
    private static String fmt(BigDecimal v) { return v.signum() == 0 ? "0" : v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }
    private static <X> Stream<X> rev(List<X> l) { List<X> c = new ArrayList<>(l); Collections.reverse(c); return c.stream(); }
    private static JsonArray arr(Stream<? extends JsonElement> s) { JsonArray a = new JsonArray(); s.forEach(a::add); return a; }

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        return j;
    }

    private static BigDecimal amount(String s, boolean zeroOk) {
        try {
            BigDecimal v = new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
            if (v.signum() > 0 || zeroOk && v.signum() == 0) return v;
        } catch (NumberFormatException ignored) { }
        throw fail("Invalid amount", "المبلغ غير صالح");
    }

    private JsonObject byId(String list, String id) {
        for (JsonElement e : seed.getAsJsonArray(list)) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private String curId(String symbol) {
        for (JsonElement e : seed.getAsJsonArray("currencies")) if (e.getAsJsonObject().get("symbol").getAsString().equals(symbol)) return e.getAsJsonObject().get("id").getAsString();
        throw new IllegalStateException("no currency " + symbol);
    }

    private String sym(String cur) { return byId("currencies", cur).get("symbol").getAsString(); }
    private BigDecimal conv(BigDecimal v, String from, String to) {
        return v.multiply(byId("currencies", to).get("rate").getAsBigDecimal()).divide(byId("currencies", from).get("rate").getAsBigDecimal(), 2, RoundingMode.HALF_UP);
    }

    private User member(String email) { return users.stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst().orElse(null); }

    private Account acc(Req r, String key) {
        return accounts.stream().filter(a -> a.user == r.user && ("" + a.id).equals(r.s(key))).findFirst().orElseThrow(() -> fail("Unknown account", "الحساب غير معروف"));
    }

    private static Account active(Account a) { check(a.active, "The account is disabled", "الحساب معطل"); return a; }
    private static BigDecimal covered(Account a, BigDecimal v) { check(a.balance.compareTo(v) >= 0, "Insufficient balance", "الرصيد غير كاف"); return v; }

    private Account account(User u, String cur, String name) {
        Account a = new Account();
        a.id = ++seq; a.user = u; a.cur = cur; a.name = name != null ? name : byId("currencies", cur).get("name_en").getAsString(); a.date = now();
        accounts.add(a);
        return a;
    }

    private Account accountIn(User u, String cur) {
        return accounts.stream().filter(a -> a.user == u && a.active && a.cur.equals(cur)).findFirst().orElseGet(() -> account(u, cur, null));
    }

    private void move(Account a, BigDecimal v, boolean credit, User other, String en, String ar) {
        a.balance = credit ? a.balance.add(v) : a.balance.subtract(v);
        String s = (credit ? " +" : " -") + fmt(v) + " " + sym(a.cur);
        movements.add(new Movement(++seq, a, v, credit, other != null ? other : a.user, new T(en.trim() + s, ar.trim() + s), now()));
    }

    private void notify(User u, String titleEn, String titleAr, String bodyEn, String bodyAr) {
        notes.add(new Note(++seq, u, new T(titleEn, titleAr), new T(bodyEn, bodyAr), now()));
    }

    private static void recent(User u, User other) { u.recent.remove(other); u.recent.add(0, other); }

    private Payment pay(Account a, Bill b, BigDecimal v, String cur, String method) {
        Payment p = new Payment();
        p.id = "" + ++seq; p.account = a; p.bill = b; p.amount = v; p.cur = cur; p.method = method;
        payments.add(p);
        return p;
    }

    /** The open bill named by bill_id that the user may act on: as its payer, or else as its requester. */
    private Bill bill(Req r, boolean asPayer) {
        Bill b = bills.stream().filter(x -> ("" + x.id).equals(r.s("bill_id"))).findFirst().orElseThrow(() -> fail("Unknown bill", "الفاتورة غير معروفة"));
        check(asPayer ? b.payerEmail.equalsIgnoreCase(r.user.email) : b.requester == r.user, "Not allowed", "غير مسموح");
        check(b.state == 0, "This bill is closed", "هذه الفاتورة مغلقة");
        return b;
    }

    /** filter 1 incoming, 2 outgoing to members, 3 temporary outgoing (to non-members); newest first. */
    private Stream<Bill> bills(User u, String f) {
        return rev(bills).filter(b -> f.equals("1") ? b.payerEmail.equalsIgnoreCase(u.email)
                : b.requester == u && (f.equals("2") && member(b.payerEmail) != null || f.equals("3") && member(b.payerEmail) == null));
    }

    // ---- JSON shapes the app's Gson models read

    private static JsonObject userJson(User u, boolean ar) {
        return o("user_id", "" + u.id, "name", u.name(), "email", u.email, "mobile", u.mobile, "tel", u.mobile, "id_no", "", "photo", "",
                "status", 1, "statusText", ar ? "فعال" : "Active", "BioMetricAuthenticator", u.bio, "notificationStatus", u.notif,
                "notification", "" + u.notif, "virfyInt", 1, "virfystr", ar ? "موثق" : "Verified", "userType", "user");
    }

    private JsonObject accountJson(Account a, boolean ar) {
        return o("id", "" + a.id, "user_id", "" + a.user.id, "account_name", a.name, "balance", fmt(a.balance), "currency_id", a.cur,
                "currency_symbol", sym(a.cur), "date", a.date, "status", a.active ? (ar ? "فعال" : "Active") : (ar ? "معطل" : "Disabled"), "statusID", a.active ? "1" : "0");
    }

    private JsonObject movementJson(Movement m, boolean ar) {
        JsonObject c = byId("currencies", m.account().cur);
        return o("id", "" + m.id(), "user_id", "" + m.account().user.id, "user_account_id", "" + m.account().id, "activity_amount", fmt(m.amount()),
                "activity_currency_id", m.account().cur, "activity_type", m.credit() ? "credit" : "debit", "currency_name_ar", c.get("name_ar"),
                "currency_name_en", c.get("name_en"), "currency_symbol", c.get("symbol"), "from_id", "" + m.other().id, "from_name", m.other().name(),
                "note", m.note().in(ar), "photo", "", "status", "1", "activity_date", m.date());
    }

    private JsonObject billJson(Bill b, User me, boolean ar) {
        User payer = member(b.payerEmail);
        String name = b.requester != me ? b.requester.name() : payer != null ? payer.name() : b.nameNew.isEmpty() ? b.payerEmail : b.nameNew;
        return o("id", "" + b.id, "name", name, "photo", "", "product", b.product, "total", fmt(b.total), "carrncy", sym(b.cur), "date", b.date,
                "is_paid", b.state, "is_paidText", BILL[b.state].in(ar));
    }

    private static JsonObject invitationJson(Invitation i, boolean ar) {
        return o("id", "" + i.id, "email", i.email, "date", i.date, "status", "" + i.status, "status_name", INVITE[i.status].in(ar));
    }

    private static JsonObject lastUserJson(User v) {
        return o("id", "" + v.id, "user_id", "" + v.id, "name", v.name(), "re_email", v.email, "mobile", v.mobile, "tel", v.mobile,
                "country_id", v.countryId, "id_no", "", "photo", "");
    }

    private static JsonObject noteJson(Note n, boolean ar) { return o("id", "" + n.id(), "title", n.title().in(ar), "body", n.body().in(ar), "date", n.date(), "photo", ""); }

    private static JsonObject myServiceJson(MyService m) {
        return o("id", "" + m.id(), "user_id", "" + m.user().id, "service_co_id", m.service().get("id"), "service_co", m.service().get("company_name"),
                "serive_name", m.service().get("service_name"), "service_main_id", m.mainId(), "service_desc", m.desc(),
                "image", m.service().get("company_logo"), "date", m.date(), "status", "1");
    }
}
