// Stand-in for the app's back-end server (every ApiService call and the public-address lookup),
// which can't be had here. A small HTTP server on 127.0.0.1 that answers from the data set in
// backend-data.json (test resource) and keeps accounts, sessions, search history and saved
// documents in memory. No account ships: only registerAccount (tests and tries) adds one.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /api/&lt;method&gt; takes the request as one JSON object and answers with one JSON object;
 * GET /ip answers the caller's own address as plain text. Requests run on a thread pool; the
 * answers are computed one at a time under this object's lock.
 */
public class BackendServer {

    /** Act and rule links in the judgments look like .../actid/&lt;section id&gt;. */
    private static final Pattern ACT_LINK = Pattern.compile("/actid/(\\w+)");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();

    private final JsonObject data;
    private final List<Judgment> judgments;
    private final List<State> states;

    private final Map<String, Account> accounts = new HashMap<>();   // by user name
    private final Map<String, Account> byGuid = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();    // guid -> secret key
    private final Map<String, String[]> enrolments = new HashMap<>(); // guid -> {mac, otp}
    private final Set<String> devices = new HashSet<>();             // "guid|mac" enrolled
    private int nextDocId = 1;

    private BackendServer() throws IOException {
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        Gson gson = new Gson();
        judgments = Arrays.asList(gson.fromJson(data.get("judgments"), Judgment[].class));
        states = Arrays.asList(gson.fromJson(data.get("states"), State[].class));
        for (State s : states)
            for (Act a : s.acts)
                for (Section c : a.sections)
                    c.act = a;

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(executor);
        server.createContext("/api/", this::handleApi);
        server.createContext("/ip", exchange ->
                send(exchange, "text/plain; charset=UTF-8", exchange.getRemoteAddress().getAddress().getHostAddress()));
        server.start();
    }

    /** Starts the stand-in on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public String ipUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ip";
    }

    /** Points ApiService at this server. */
    public void useForApp() {
        System.setProperty("manupatra.api.url", apiUrl());
        System.setProperty("manupatra.ip.url", ipUrl());
    }

    /** Adds an account whose sign-in answers resultCode ("4" opens a session). */
    public synchronized void registerAccount(String user, String password, String resultCode) {
        Account acc = new Account(password, resultCode, UUID.randomUUID().toString());
        for (JsonElement e : data.getAsJsonArray("folders")) {
            JsonObject folder = e.getAsJsonObject().deepCopy();
            JsonArray docs = (JsonArray) folder.remove("docs");
            List<JsonObject> saved = new ArrayList<>();
            for (JsonElement d : docs)
                saved.add(newDoc(d.getAsJsonObject().get("vDocTitle").getAsString(), d.getAsJsonObject().get("vDocPath").getAsString()));
            acc.folders.put(folder, saved);
        }
        accounts.put(user, acc);
        byGuid.put(acc.guid, acc);
    }

    /** The OTP made by the last addBioDeviceCredentials for that guid, or null. */
    public synchronized String otpFor(String guid) {
        String[] enrolment = enrolments.get(guid);
        return enrolment == null ? null : enrolment[1];
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonObject reply;
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(in);
            JsonObject req = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
            synchronized (this) {
                reply = answer(method, req);
            }
        } catch (RuntimeException e) {
            reply = status(false, "Bad request: " + e);
        }
        send(exchange, "application/json; charset=UTF-8", reply.toString());
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String method, JsonObject req) {
        switch (method) {
            case "loginMobile":
                Account acc = accounts.get(str(req, "stUserId"));
                return signIn(acc != null && acc.password.equals(str(req, "stPasswd")) ? acc : null);
            case "bioDeviceCredentials":
                return signIn(devices.contains(str(req, "guid") + "|" + str(req, "mac")) ? byGuid.get(str(req, "guid")) : null);
            case "verifyBioDeviceOtpCode":
                String[] enrolment = enrolments.get(str(req, "guid"));
                if (enrolment == null || !enrolment[0].equals(str(req, "mac")) || !enrolment[1].equals(str(req, "otp")))
                    return status(false, "Invalid OTP, please try again");
                devices.add(str(req, "guid") + "|" + str(req, "mac"));
                return status(true, "Biometric login enabled");
        }

        Account user = signedIn(req);
        if (user == null) {
            JsonObject reply = status(false, "Session expired");
            if (method.equals("logoutMobile"))
                reply.addProperty("LogoutData", "0");
            return reply;
        }
        switch (method) {
            case "logoutMobile":
                sessions.remove(user.guid);
                return with("LogoutData", "1");
            case "addBioDeviceCredentials":
                // No e-mail goes out here, despite the message, and the code is readable only
                // through otpFor.
                enrolments.put(user.guid, new String[]{str(req, "mac"), String.format("%06d", random.nextInt(1000000))});
                return status(true, "An OTP has been sent to your registered e-mail address");
            case "courts":
                return with("CourtsData", data.get("courts"));
            case "publisher":
                return with("PublisherData", data.get("publishers"));
            case "jurisdiction":
                return with("JuridictionData", data.get("jurisdictions"));
            case "showSortBy":
                return with("ShowSortByData", data.get("sortBy"));
            case "manuAlert":
                return with("ManuAlertData", data.get("alerts"));
            case "manuSearch":
                user.remember(user.caseHistory, entry("Query", str(req, "query"), "Domain", str(req, "Juridiction")));
                return caseSearch(req, false, "ManuSearchData");
            case "legalSearch":
                user.remember(user.caseHistory, entry("Query", "Appres=" + str(req, "query"), "Domain", str(req, "Juridiction")));
                return caseSearch(req, true, "LegalSearchData");
            case "searchHistoryDisp":
                return caseSearch(req, false, "SearchHistoryDispData");
            case "citationSearch":
                return citationSearch(user, req);
            case "baFreeTextSearch":
                return baSearch(user, req);
            case "actSectionSearch":
                return actSectionSearch(req);
            case "searchHistory":
                return with("SearchHistoryData", latest(user.caseHistory, num(req, "sResppage", 10)));
            case "citationSearchHistory":
                return with("CitationSearchHistoryData", latest(user.citationHistory, num(req, "pgSize", 10)));
            case "baSearchHistory":
                return with("BaSearchHistoryData", latest(user.baHistory, num(req, "pgSize", 10)));
            case "baStates":
                JsonArray stateRows = new JsonArray();
                // Central (id "1") is not listed: the screen shows it as its own fixed entry.
                for (State s : states)
                    if (!s.id.equals("1"))
                        stateRows.add(entry("IStateID", s.id, "VStateDesc", s.name));
                return with("BaStatesData", stateRows);
            case "bareActList":
                JsonArray actRows = new JsonArray();
                for (State s : states)
                    if (s.id.equals(str(req, "stStateId")))
                        for (Act a : s.acts)
                            if (a.name.toLowerCase(Locale.ROOT).startsWith(str(req, "ch").toLowerCase(Locale.ROOT)))
                                actRows.add(entry("ActDesc", a.name, "iActId", a.id));
                return with("BareActListData", actRows);
            case "bareActToc":
                JsonArray tocRows = new JsonArray();
                Act act = act(str(req, "stActID"));
                if (act != null)
                    for (Section c : act.sections) {
                        JsonObject row = entry("CompDesc", c.desc, "CompVal", c.val);
                        row.addProperty("Title", c.title);
                        row.addProperty("SectionID", c.id);
                        row.addProperty("iActId", act.id);
                        tocRows.add(row);
                    }
                return with("BareActTocData", tocRows);
            case "showActDesc":
            case "showActDescription":
                return actDocument(str(req, "stCompID"));
            case "documentManuId":
                for (Judgment j : judgments)
                    if (j.id.equalsIgnoreCase(str(req, "strmanuid")))
                        return judgmentReply("DocumentManuIDData", j);
                return status(false, "Document not found");
            case "document":
                for (Judgment j : judgments)
                    if (j.path.equals(str(req, "strUrl")))
                        return judgmentReply("DocumentData", j);
                return status(false, "Document not found");
            case "myFoldersList":
                JsonArray folderRows = new JsonArray();
                for (JsonObject folder : user.folders.keySet())
                    folderRows.add(folder);
                return with("MyFoldersListData", folderRows);
            case "saveDocList":
                JsonArray docRows = new JsonArray();
                for (Map.Entry<JsonObject, List<JsonObject>> folder : user.folders.entrySet())
                    if (folder.getKey().get("folderid").getAsString().equals(str(req, "folderId")))
                        for (JsonObject doc : folder.getValue())
                            docRows.add(doc);
                return with("SaveDocListData", docRows);
            case "saveDoc":
                // The app names no folder, so documents go to the first one ("My Documents").
                user.folders.values().iterator().next().add(newDoc(str(req, "stDocTitle"), str(req, "stDocPath")));
                return status(true, "Document saved");
            case "docDelete":
                boolean removed = false;
                for (List<JsonObject> docs : user.folders.values())
                    removed |= docs.removeIf(doc -> doc.get("vDocId").getAsString().equals(str(req, "DocID")));
                JsonObject reply = status(true, null);
                reply.addProperty("DocDeleteData", removed ? 1 : 0);
                return reply;
            default:
                return status(false, "Unknown method " + method);
        }
    }

    /** The LoginData answer: "0" for no account, else its code; "4" opens a new session. */
    private JsonObject signIn(Account acc) {
        JsonObject login = new JsonObject();
        login.addProperty("result", acc == null ? "0" : acc.code);
        if (acc != null && acc.code.equals("4")) {
            byte[] key = new byte[16];
            random.nextBytes(key);
            StringBuilder secret = new StringBuilder();
            for (byte b : key)
                secret.append(String.format("%02x", b));
            sessions.put(acc.guid, secret.toString());
            login.addProperty("guid", acc.guid);
            login.addProperty("Secretkey", secret.toString());
            login.addProperty("Timeout", "20");      // minutes without a new start
            login.addProperty("Interval", "1");      // minutes
            login.addProperty("DocLimit", "50");
        }
        JsonObject reply = new JsonObject();
        reply.add("LoginData", login);
        return reply;
    }

    /** The account of a signed-in guid and secret key; the key names vary between callers. */
    private Account signedIn(JsonObject req) {
        String guid = null, key = null;
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            String name = e.getKey().toLowerCase(Locale.ROOT);
            if (name.equals("secretkey"))
                key = e.getValue().getAsString();
            else if (name.equals("stguid") || name.equals("strguid") || name.equals("guid"))
                guid = e.getValue().getAsString();
        }
        return key != null && key.equals(sessions.get(guid)) ? byGuid.get(guid) : null;
    }

    /** Manu search (whole text), title search (titles only) and a re-run from history. */
    private JsonObject caseSearch(JsonObject req, final boolean titlesOnly, String replyKey) {
        final List<String> terms = terms(str(req, "query"));
        String juri = str(req, "Juridiction");
        String from = isoDate(str(req, "startDate")), to = isoDate(str(req, "endDate"));
        List<Judgment> hits = new ArrayList<>();
        for (Judgment j : judgments)
            if (matchesAll(searchText(j, titlesOnly), terms) && (juri.isEmpty() || juri.equalsIgnoreCase(j.jurisdiction))
                    && (from == null || j.date.compareTo(from) >= 0) && (to == null || j.date.compareTo(to) <= 0))
                hits.add(j);
        switch (str(req, "sortby")) {
            case "date_desc":
                hits.sort(Comparator.comparing((Judgment j) -> j.date).reversed());
                break;
            case "date_asc":
                hits.sort(Comparator.comparing((Judgment j) -> j.date));
                break;
            case "title":
                hits.sort(Comparator.comparing((Judgment j) -> j.title));
                break;
            default:    // relevance: most occurrences of the terms first
                hits.sort(Comparator.comparingInt((Judgment j) -> -occurrences(searchText(j, titlesOnly), terms)));
        }
        boolean excerpts = str(req, "Excerpts").equals("1");
        JsonArray rows = new JsonArray();
        for (Judgment j : page(hits, num(req, "spage", 1), num(req, "sResppage", 10))) {
            JsonObject row = entry("title", j.title, "path", j.path);
            row.addProperty("expt", excerpts ? excerpt(plain(j.text), terms) : "");
            row.addProperty("results", String.valueOf(hits.size()));
            rows.add(row);
        }
        return with(replyKey, rows);
    }

    /** Matches publisher and year, and volume, page and court when given. */
    private JsonObject citationSearch(Account user, JsonObject req) {
        String pub = str(req, "stPublisher"), year = str(req, "stYear"), vol = str(req, "stVolumeNo");
        String page = str(req, "stPageNo"), court = str(req, "stCourt");
        user.remember(user.citationHistory, entry("Query", pub + "," + year + "," + vol + "," + page + "," + court, null, null));
        List<Judgment> hits = new ArrayList<>();
        for (Judgment j : judgments)
            for (Citation c : j.citations)
                if (c.pub.equalsIgnoreCase(pub) && c.year.equals(year) && (vol.isEmpty() || c.vol.equals(vol))
                        && (page.isEmpty() || c.page.equals(page)) && (court.isEmpty() || court.equalsIgnoreCase(j.court))) {
                    hits.add(j);
                    break;
                }
        if (hits.isEmpty())
            return status(false, "No matching citation found");
        JsonArray rows = new JsonArray();
        for (Judgment j : page(hits, num(req, "PgNo", 1), num(req, "PgSize", 10))) {
            JsonObject row = entry("CaseName", j.title, "ManuId", j.id);
            row.addProperty("PubCitation", citations(j));
            row.addProperty("RecCount", String.valueOf(hits.size()));
            row.addProperty("CurrentPage", str(req, "PgNo"));
            rows.add(row);
        }
        return with("CitationSearchData", rows);
    }

    /** Bare-act free text: act name, section title and text. */
    private JsonObject baSearch(Account user, JsonObject req) {
        String query = str(req, "stSearchText");
        user.remember(user.baHistory, entry("Query", query, null, null));
        List<String> terms = terms(query);
        List<Section> hits = new ArrayList<>();
        for (State s : states)
            for (Act a : s.acts)
                for (Section c : a.sections)
                    if (matchesAll((a.name + " " + c.title + " " + plain(c.text)).toLowerCase(Locale.ROOT), terms))
                        hits.add(c);
        JsonArray rows = new JsonArray();
        for (Section c : page(hits, num(req, "pgno", 1), num(req, "pgSize", 10))) {
            JsonObject row = entry("ActDesc", c.act.name, "CompDesc", c.desc);
            row.addProperty("CompVal", c.val);
            row.addProperty("Title", c.title);
            row.addProperty("SectionId", c.id);
            row.addProperty("RecCount", String.valueOf(hits.size()));
            row.addProperty("CurrentPage", str(req, "pgno"));
            rows.add(row);
        }
        return with("BAFreeTextSearchData", rows);
    }

    /** The judgments whose text links to the section. */
    private JsonObject actSectionSearch(JsonObject req) {
        List<Judgment> hits = new ArrayList<>();
        for (Judgment j : judgments) {
            Matcher m = ACT_LINK.matcher(j.text);
            while (m.find())
                if (m.group(1).equals(str(req, "ActSection"))) {
                    hits.add(j);
                    break;
                }
        }
        JsonArray rows = new JsonArray();
        for (Judgment j : page(hits, num(req, "sPage", 1), num(req, "sResPPage", 10))) {
            JsonObject row = entry("title", j.title, "path", j.path);
            row.addProperty("expt", "");
            row.addProperty("results", String.valueOf(hits.size()));
            rows.add(row);
        }
        JsonObject reply = with("ActSectionSearchData", rows);
        reply.addProperty("RecCount", hits.size());
        reply.addProperty("CurrentPage", str(req, "sPage"));
        return reply;
    }

    /** A section by its id, or a whole act by its id. */
    /** A judgment's text under dataKey[0]["Result"], with its title at the top level. */
    private JsonObject judgmentReply(String dataKey, Judgment j) {
        JsonObject reply = with(dataKey, rows(entry("Result", html(j), null, null)));
        reply.addProperty("Title", j.title);
        return reply;
    }

    private JsonObject actDocument(String id) {
        for (State s : states)
            for (Act a : s.acts)
                for (Section c : a.sections)
                    if (c.id.equals(id)) {
                        String title = a.name + ", " + heading(c);
                        return with("ShowActDescData", rows(entry("Title", title, "CodeText",
                                "<html><head><title>" + title + "</title></head><body><h3>" + a.name + "</h3><h4>" + heading(c) + "</h4>" + c.text + "</body></html>")));
                    }
        Act a = act(id);
        if (a == null)
            return status(false, "Document not found");
        StringBuilder body = new StringBuilder();
        for (Section c : a.sections)
            body.append("<h4>").append(heading(c)).append("</h4>").append(c.text);
        return with("ShowActDescData", rows(entry("Title", a.name, "CodeText",
                "<html><head><title>" + a.name + "</title></head><body><h3>" + a.name + "</h3>" + body + "</body></html>")));
    }

    private Act act(String id) {
        for (State s : states)
            for (Act a : s.acts)
                if (a.id.equals(id))
                    return a;
        return null;
    }

    private static String heading(Section c) {
        return c.val.isEmpty() ? c.title : c.desc + " " + c.val + ". " + c.title;
    }

    /** The judgment as the HTML page the document screens show. */
    private String html(Judgment j) {
        String court = j.court;
        for (JsonElement e : data.getAsJsonArray("courts"))
            if (e.getAsJsonObject().get("cValue").getAsString().equals(j.court))
                court = e.getAsJsonObject().get("cName").getAsString();
        return "<html><head><title>" + j.title + "</title></head><body><h3>" + j.title + "</h3><p><b>" + court
                + "</b>, decided on " + displayDate(j.date) + "</p><p>" + j.id + ", " + citations(j) + "</p>" + j.text + "</body></html>";
    }

    private static String citations(Judgment j) {
        StringBuilder text = new StringBuilder();
        for (Citation c : j.citations)
            text.append(text.length() > 0 ? ", " : "").append(c.year).append(" (").append(c.vol).append(") ").append(c.pub).append(" ").append(c.page);
        return text.toString();
    }

    private JsonObject newDoc(String title, String path) {
        JsonObject doc = entry("vDocId", String.valueOf(nextDocId++), "vDocTitle", title);
        doc.addProperty("vDocPath", path);
        // Type as SavedDocDetailsActivity parses it: 1 for a document by URL, 2 for a MANU id or section
        doc.addProperty("Type", path.contains(".htm") ? "1" : "2");
        doc.addProperty("dDate", new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date()));
        return doc;
    }

    private static String searchText(Judgment j, boolean titlesOnly) {
        return (titlesOnly ? j.title : j.title + " " + j.id + " " + citations(j) + " " + plain(j.text)).toLowerCase(Locale.ROOT);
    }

    private static List<String> terms(String query) {
        List<String> terms = new ArrayList<>();
        for (String t : query.toLowerCase(Locale.ROOT).split("\\s+"))
            if (!t.isEmpty())
                terms.add(t);
        return terms;
    }

    private static boolean matchesAll(String text, List<String> terms) {
        for (String t : terms)
            if (!text.contains(t))
                return false;
        return true;
    }

    private static int occurrences(String text, List<String> terms) {
        int count = 0;
        for (String t : terms)
            for (int at = text.indexOf(t); at >= 0; at = text.indexOf(t, at + t.length()))
                count++;
        return count;
    }

    /** Up to 160 characters around the first term found, the term in bold. */
    private static String excerpt(String text, List<String> terms) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String t : terms) {
            int at = lower.indexOf(t);
            if (at >= 0) {
                int from = Math.max(0, at - 60), to = Math.min(text.length(), at + t.length() + 100);
                return (from > 0 ? "..." : "") + text.substring(from, at) + "<b>" + text.substring(at, at + t.length()) + "</b>"
                        + text.substring(at + t.length(), to) + (to < text.length() ? "..." : "");
            }
        }
        return text.substring(0, Math.min(160, text.length())) + "...";
    }

    private static String plain(String html) {
        return html.replaceAll("<[^>]+>", " ").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    /** "dd.MM.yyyy" from the search form to "yyyy-MM-dd"; "Pre 1950" and "Current" give no bound. */
    private static String isoDate(String date) {
        String[] parts = date.split("\\.");
        return parts.length == 3 ? parts[2] + "-" + parts[1] + "-" + parts[0] : null;
    }

    private static String displayDate(String iso) {
        String[] parts = iso.split("-");
        return parts[2] + "." + parts[1] + "." + parts[0];
    }

    /** One page, numbered from 1. */
    private static <T> List<T> page(List<T> all, int pageNo, int size) {
        int from = (Math.max(pageNo, 1) - 1) * size;
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static JsonArray latest(List<JsonObject> history, int size) {
        JsonArray rows = new JsonArray();
        for (JsonObject e : history.subList(0, Math.min(size, history.size())))
            rows.add(e);
        return rows;
    }

    private static String str(JsonObject req, String key) {
        return req.has(key) && !req.get(key).isJsonNull() ? req.get(key).getAsString() : "";
    }

    private static int num(JsonObject req, String key, int otherwise) {
        try {
            int n = Integer.parseInt(str(req, key).trim());
            return n > 0 ? n : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** An object of one or two string members (a null name is left out). */
    private static JsonObject entry(String name1, String value1, String name2, String value2) {
        JsonObject o = new JsonObject();
        o.addProperty(name1, value1);
        if (name2 != null)
            o.addProperty(name2, value2);
        return o;
    }

    private static JsonArray rows(JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }

    private static JsonObject status(boolean ok, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Status", ok);
        if (message != null)
            reply.addProperty("Message", message);
        return reply;
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject reply = status(true, null);
        reply.add(key, value);
        return reply;
    }

    private static JsonObject with(String key, String value) {
        JsonObject reply = status(true, null);
        reply.addProperty(key, value);
        return reply;
    }

    /** A registered account and what the server keeps for it. */
    private static class Account {
        final String password, code, guid;
        final List<JsonObject> caseHistory = new ArrayList<>(), citationHistory = new ArrayList<>(), baHistory = new ArrayList<>();
        /** Folder (folderid, vFolderName, iLock, vPass) to its saved documents, in data order. */
        final Map<JsonObject, List<JsonObject>> folders = new LinkedHashMap<>();

        Account(String password, String code, String guid) {
            this.password = password;
            this.code = code;
            this.guid = guid;
        }

        /** Newest first; a repeated search moves to the top. */
        void remember(List<JsonObject> history, JsonObject entry) {
            history.remove(entry);
            history.add(0, entry);
        }
    }

    private static class Judgment {
        String id, title, court, jurisdiction, date, path, text;
        List<Citation> citations;
    }

    private static class Citation {
        String pub, year, vol, page;
    }

    private static class State {
        String id, name;
        List<Act> acts;
    }

    private static class Act {
        String id, name;
        List<Section> sections;
    }

    private static class Section {
        String id, desc, val, title, text;
        transient Act act;
    }
}
