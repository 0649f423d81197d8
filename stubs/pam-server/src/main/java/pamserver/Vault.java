// Part of the vault server stand-in: enterprise resources, accounts, passwords, access requests,
// favourites, resource groups, the offline download and remote-session tokens.
package pamserver;

import static pamserver.PamServer.bool;
import static pamserver.PamServer.fail;
import static pamserver.PamServer.ok;
import static pamserver.PamServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Vault {
    private Vault() {}

    // the status texts that the app reads (its password_status_* and password_request_status_* strings)
    static final String NONE = "", REQUEST = "Request", IN_USE = "In Use", WAITING = "Waiting for Approval",
            CHECK_IN = "Check In", CHECK_OUT = "Check Out";
    static final String PENDING = "Pending Request", APPROVED = "Approved", CHECKED_OUT = "Checked Out";
    /** The error body of a sync page larger than the server allows. */
    static final String RESOURCE_LIMIT_REACHED = "RESOURCE_LIMIT_REACHED";

    static final Map<String, String> remoteSessionOtps = new HashMap<>();

    static JsonArray resources(PamServer s) { return s.list(s.data(), "resources"); }

    static boolean visible(JsonObject resource, JsonObject user) {
        JsonArray users = resource.has("userIds") ? resource.getAsJsonArray("userIds") : null;
        return users == null || users.isEmpty() || users.contains(user.get("id"));
    }

    static List<JsonObject> visibleResources(PamServer s, JsonObject user) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : resources(s)) if (visible(e.getAsJsonObject(), user)) found.add(e.getAsJsonObject());
        return found;
    }

    static JsonObject account(PamServer s, String accountId) {
        for (JsonElement r : resources(s)) {
            JsonObject a = s.find(s.list(r.getAsJsonObject(), "accounts"), "id", accountId);
            if (a != null) return a;
        }
        return null;
    }

    static JsonObject resourceOf(PamServer s, JsonObject account) {
        for (JsonElement r : resources(s)) if (s.list(r.getAsJsonObject(), "accounts").contains(account)) return r.getAsJsonObject();
        return null;
    }

    static JsonObject accountByPasswordId(PamServer s, String passwordId) {
        for (JsonElement r : resources(s)) {
            for (JsonElement a : s.list(r.getAsJsonObject(), "accounts")) {
                if (passwordId != null && passwordId.equals(passwordId(a.getAsJsonObject()))) return a.getAsJsonObject();
            }
        }
        return null;
    }

    static String passwordId(JsonObject account) { return str(account, "passwordId", str(account, "id", "") + "0"); }

    static boolean favourite(JsonObject account, JsonObject user) {
        return account.has("favouriteOf") && account.getAsJsonArray("favouriteOf").contains(user.get("id"));
    }

    /** The open request of [user] on [account], if any. */
    static JsonObject openRequest(PamServer s, JsonObject account, String userId) {
        for (JsonElement e : s.list(s.data(), "accessRequests")) {
            JsonObject q = e.getAsJsonObject();
            if (str(q, "passwordId", "").equals(passwordId(account)) && str(q, "requesterId", "").equals(userId)) return q;
        }
        return null;
    }

    static JsonObject checkedOutBy(PamServer s, JsonObject account) {
        for (JsonElement e : s.list(s.data(), "accessRequests")) {
            JsonObject q = e.getAsJsonObject();
            if (str(q, "passwordId", "").equals(passwordId(account)) && CHECKED_OUT.equals(str(q, "status", ""))) return q;
        }
        return null;
    }

    /** What [user] may do with [account]'s password now, as the status text the app reads. */
    static String status(PamServer s, JsonObject account, JsonObject user) {
        boolean approval = bool(account, "approvalRequired"), exclusive = bool(account, "exclusive");
        if (!approval && !exclusive) return NONE;
        JsonObject out = checkedOutBy(s, account);
        String userId = str(user, "id", "");
        if (out != null) return str(out, "requesterId", "").equals(userId) ? CHECK_IN : IN_USE;
        JsonObject mine = openRequest(s, account, userId);
        if (!approval) return CHECK_OUT;
        if (mine == null) return REQUEST;
        return PENDING.equals(str(mine, "status", "")) ? WAITING : CHECK_OUT;
    }

    static JsonObject accountMeta(PamServer s, JsonObject account, JsonObject user) {
        JsonObject m = new JsonObject();
        m.addProperty("ACCOUNT ID", str(account, "id", ""));
        m.addProperty("ACCOUNT NAME", str(account, "name", ""));
        m.addProperty("ISFAVPASS", favourite(account, user));
        m.addProperty("ISREASONREQUIRED", bool(account, "reasonRequired"));
        m.addProperty("IS_TICKETID_REQD", bool(account, "ticketRequired"));
        m.addProperty("IS_TICKETID_REQD_ACW", false);
        m.addProperty("IS_TICKETID_REQD_MANDATORY", bool(account, "ticketRequired"));
        m.addProperty("PASSWDID", passwordId(account));
        m.addProperty("PASSWORD STATUS", status(s, account, user));
        m.addProperty("ACCOUNT PASSWORD POLICY", str(account, "policy", ""));
        m.addProperty("AUTOLOGONSTATUS", "");
        m.add("AUTOLOGONLIST", new JsonArray());
        m.addProperty("ACCOUNT_DESCRIPTION", str(account, "description", ""));
        m.addProperty("IS_TOTP_CONFIGURED", str(account, "totpSecret", null) != null);
        m.addProperty("TOTP_VALIDITY", 30);
        return m;
    }

    static JsonObject resourceMeta(JsonObject r) {
        JsonObject m = new JsonObject();
        m.addProperty("RESOURCE ID", str(r, "id", ""));
        m.addProperty("RESOURCE NAME", str(r, "name", ""));
        m.addProperty("RESOURCE DESCRIPTION", str(r, "description", ""));
        m.addProperty("RESOURCE TYPE", str(r, "type", ""));
        m.addProperty("NOOFACCOUNTS", r.has("accounts") ? r.getAsJsonArray("accounts").size() : 0);
        return m;
    }

    static int intOf(JsonObject in, String key, int otherwise) {
        try {
            return Integer.parseInt(str(in, key, String.valueOf(otherwise)));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** One page of [items] by the request's STARTINDEX and LIMIT, with the total as totalRows. */
    static PamServerPage page(List<JsonObject> items, JsonObject in) {
        int start = Math.max(intOf(in, "STARTINDEX", 0), 0), limit = intOf(in, "LIMIT", items.size());
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(items.size(), start + Math.max(limit, 0)); i++) page.add(items.get(i));
        return new PamServerPage(page, items.size());
    }

    record PamServerPage(JsonArray items, int total) {}

    static PamServer.Reply paged(String op, List<JsonObject> items, JsonObject in) {
        PamServerPage p = page(items, in);
        return PamServer.Reply.json(PamServer.pam(op, true, "Success", p.items(), p.total(), null));
    }

    /** The resources of a view: all, favourites, recently used, or a type, then a group and a search. */
    static List<JsonObject> selected(PamServer s, JsonObject user, JsonObject in) {
        String view = str(in, "VIEWTYPE", "ALLMYPASSWORD");
        String group = str(in, "GROUPID", "");
        String column = str(in, "SEARCHCOLUMN", "RESOURCENAME"), value = str(in, "SEARCHVALUE", "").toLowerCase(Locale.ROOT);
        JsonObject groupObject = group.isEmpty() ? null : s.find(s.list(s.data(), "resourceGroups"), "id", group);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : visibleResources(s, user)) {
            boolean inView = switch (view) {
                case "FAVOURITEPASSWORD" -> s.list(r, "accounts").asList().stream().anyMatch(a -> favourite(a.getAsJsonObject(), user));
                case "RECENTLYACCESSEDPASSWORD" -> s.list(r, "accounts").asList().stream().anyMatch(a -> bool(a.getAsJsonObject(), "recentlyAccessed"));
                case "WINDOWSRDPPASSWORD" -> str(r, "type", "").equalsIgnoreCase("WINDOWS");
                case "LINUXSSHPASSWORD" -> str(r, "type", "").equalsIgnoreCase("LINUX");
                default -> true;
            };
            if (!inView) continue;
            if (groupObject != null && !s.list(groupObject, "resourceIds").contains(r.get("id"))) continue;
            if (!value.isEmpty()) {
                String field = switch (column) {
                    case "DNSNAME" -> str(r, "dnsName", "");
                    case "DESCRIPTION", "RESOURCEDESCRIPTION" -> str(r, "description", "");
                    case "DEPARTMENT" -> str(r, "department", "");
                    case "LOCATION" -> str(r, "location", "");
                    case "ACCOUNTNAME" -> s.list(r, "accounts").asList().stream().map(a -> str(a.getAsJsonObject(), "name", "")).reduce("", (x, y) -> x + " " + y);
                    default -> str(r, "name", "");
                };
                if (!field.toLowerCase(Locale.ROOT).contains(value)) continue;
            }
            found.add(r);
        }
        return found;
    }

    static PamServer.Reply resources(PamServer s, JsonObject user, JsonObject in) {
        List<JsonObject> metas = new ArrayList<>();
        for (JsonObject r : selected(s, user, in)) metas.add(resourceMeta(r));
        return paged("GET_RESOURCES", metas, in);
    }

    static PamServer.Reply accounts(PamServer s, JsonObject user, JsonObject in) {
        JsonObject r = s.find(resources(s), "id", str(in, "RESOURCEID", ""));
        if (r == null || !visible(r, user)) return fail("GET_RESOURCEACCOUNTLIST", "No such resource.", 4041);
        JsonArray accounts = new JsonArray();
        for (JsonElement a : s.list(r, "accounts")) accounts.add(accountMeta(s, a.getAsJsonObject(), user));
        JsonObject d = resourceMeta(r);
        d.add("ACCOUNT LIST", accounts);
        d.add("CUSTOM FIELD", customFields(s, r));
        for (String[] k : new String[][] {{"DEPARTMENT", "department"}, {"DNS NAME", "dnsName"}, {"LOCATION", "location"},
                {"RESOURCE OWNER", "owner"}, {"RESOURCE PASSWORD POLICY", "passwordPolicy"}, {"RESOURCE URL", "url"}, {"DOMAIN NAME", "domain"}}) {
            d.addProperty(k[0], str(r, k[1], ""));
        }
        return PamServer.Reply.json(PamServer.pam("GET_RESOURCEACCOUNTLIST", true, "Success", d, accounts.size(), null));
    }

    static JsonArray customFields(PamServer s, JsonObject holder) {
        JsonArray fields = new JsonArray();
        for (JsonElement e : s.list(holder, "customFields")) {
            JsonObject f = e.getAsJsonObject(), wire = new JsonObject();
            wire.addProperty("CUSTOMFIELDCOLUMNNAME", str(f, "column", str(f, "label", "")));
            wire.addProperty("CUSTOMFIELDLABEL", str(f, "label", ""));
            wire.addProperty("CUSTOMFIELDTYPE", str(f, "type", "CHARACTER"));
            wire.addProperty("CUSTOMFIELDVALUE", str(f, "value", ""));
            fields.add(wire);
        }
        return fields;
    }

    static JsonObject accountDetails(PamServer s, JsonObject account, JsonObject user) {
        JsonObject d = new JsonObject();
        d.addProperty("DESCRIPTION", str(account, "description", ""));
        d.addProperty("PASSWDID", passwordId(account));
        d.addProperty("PASSWORD STATUS", status(s, account, user));
        d.addProperty("PASSWORD POLICY", str(account, "policy", ""));
        d.addProperty("LAST ACCESSED TIME", str(account, "lastAccessed", ""));
        d.addProperty("LAST MODIFIED TIME", str(account, "lastModified", ""));
        d.addProperty("EXPIRY STATUS", str(account, "expiryStatus", "Valid"));
        d.addProperty("COMPLIANT STATUS", str(account, "compliantStatus", "Compliant"));
        d.addProperty("COMPLIANT REASON", "");
        d.add("CUSTOM FIELD", customFields(s, account));
        d.addProperty("IS_TOTP_CONFIGURED", str(account, "totpSecret", null) != null);
        d.addProperty("TOTP_VALIDITY", 30);
        return d;
    }

    static PamServer.Reply accountAttributes(PamServer s, JsonObject user, JsonObject in) {
        JsonObject account = account(s, str(in, "ACCOUNTID", ""));
        if (account == null) return fail("GET_ACCOUNTATTRIBUTES", "No such account.", 4041);
        return ok("GET_ACCOUNTATTRIBUTES", accountDetails(s, account, user));
    }

    static void audit(PamServer s, JsonObject user, String operation, JsonObject account, String reason) {
        JsonObject entry = new JsonObject();
        entry.addProperty("operationType", operation);
        entry.addProperty("username", str(user, "loginName", ""));
        entry.addProperty("accountName", account == null ? "" : str(account, "name", ""));
        entry.addProperty("reason", reason == null ? "" : reason);
        entry.addProperty("time", System.currentTimeMillis());
        s.audits().add(entry);
        System.out.println("pam-server: audit " + entry);
    }

    static PamServer.Reply password(PamServer s, JsonObject user, JsonObject in) {
        JsonObject account = accountByPasswordId(s, str(in, "PASSWDID", ""));
        if (account == null) return fail("GET_PASSWORD", "No such account.", 4041);
        String status = status(s, account, user);
        if (status.equals(REQUEST) || status.equals(WAITING) || status.equals(IN_USE)
                || (status.equals(CHECK_OUT) && bool(account, "exclusive"))) {
            return fail("GET_PASSWORD", "You need access to this password first.", 4008);
        }
        String reason = str(in, "REASON", "");
        if (bool(account, "reasonRequired") && reason.isBlank()) {
            JsonObject d = new JsonObject();
            d.addProperty("PASSWORD", "REASON REQUIRED");
            return ok("GET_PASSWORD", d);
        }
        if (bool(account, "ticketRequired") && str(in, "TICKETID", "").isBlank()) {
            return fail("GET_PASSWORD", "A ticket ID is required to retrieve this password.", 4009);
        }
        account.addProperty("recentlyAccessed", true);
        account.addProperty("lastAccessed", String.valueOf(System.currentTimeMillis()));
        audit(s, user, "Password Retrieved", account, reason);
        JsonObject d = new JsonObject();
        d.addProperty("PASSWORD", str(account, "password", ""));
        return ok("GET_PASSWORD", d);
    }

    static PamServer.Reply request(PamServer s, JsonObject user, JsonObject in, String op) {
        JsonObject account = accountByPasswordId(s, str(in, "PASSWDID", ""));
        if (account == null) return fail(op, "No such account.", 4041);
        String userId = str(user, "id", "");
        JsonObject mine = openRequest(s, account, userId);
        JsonArray requests = s.list(s.data(), "accessRequests");
        switch (op) {
            case "REQUEST_PASSWORD" -> {
                if (!bool(account, "approvalRequired")) return fail(op, "This password needs no request.", 4010);
                if (mine != null) return fail(op, "You have already requested this password.", 4011);
                JsonObject q = new JsonObject();
                q.addProperty("id", s.newId());
                q.addProperty("passwordId", passwordId(account));
                q.addProperty("requesterId", userId);
                q.addProperty("reason", str(in, "REASON", ""));
                q.addProperty("time", String.valueOf(System.currentTimeMillis()));
                q.addProperty("status", PENDING);
                requests.add(q);
                audit(s, user, "Password Requested", account, str(in, "REASON", ""));
            }
            case "REQUEST_CHECKOUT" -> {
                if (checkedOutBy(s, account) != null) return fail(op, "The password is in use.", 4012);
                if (bool(account, "approvalRequired") && (mine == null || !APPROVED.equals(str(mine, "status", "")))) {
                    return fail(op, "The request has not been approved.", 4013);
                }
                if (mine == null) {
                    mine = new JsonObject();
                    mine.addProperty("id", s.newId());
                    mine.addProperty("passwordId", passwordId(account));
                    mine.addProperty("requesterId", userId);
                    mine.addProperty("reason", str(in, "REASON", ""));
                    mine.addProperty("time", String.valueOf(System.currentTimeMillis()));
                    requests.add(mine);
                }
                mine.addProperty("status", CHECKED_OUT);
                audit(s, user, "Password Checked Out", account, str(in, "REASON", ""));
            }
            default -> { // REQUEST_CHECKIN
                if (mine == null || !CHECKED_OUT.equals(str(mine, "status", ""))) return fail(op, "You have not checked this password out.", 4014);
                requests.remove(mine);
                audit(s, user, "Password Checked In", account, "");
            }
        }
        return ok(op, accountDetails(s, account, user));
    }

    static boolean approver(JsonObject user) {
        String role = str(user, "role", "");
        return role.equals("Administrator") || role.equals("Password Administrator") || role.equals("Privileged Administrator");
    }

    static PamServer.Reply requests(PamServer s, JsonObject user) {
        Map<String, JsonObject> byRequester = new LinkedHashMap<>();
        if (approver(user)) {
            for (JsonElement e : s.list(s.data(), "accessRequests")) {
                JsonObject q = e.getAsJsonObject();
                JsonObject requester = s.find(s.list(s.data(), "users"), "id", str(q, "requesterId", ""));
                JsonObject account = accountByPasswordId(s, str(q, "passwordId", ""));
                if (requester == null || account == null || requester == user) continue;
                JsonObject group = byRequester.computeIfAbsent(str(requester, "id", ""), id -> {
                    JsonObject g = new JsonObject();
                    g.addProperty("REQUESTED BY", str(requester, "loginName", ""));
                    g.addProperty("REQUESTED BY FULLNAME", str(requester, "fullName", ""));
                    g.addProperty("REQUESTER USERID", id);
                    g.add("PASSWORDREQUESTLIST", new JsonArray());
                    return g;
                });
                JsonObject resource = resourceOf(s, account), item = new JsonObject();
                item.addProperty("m_requester_name", str(requester, "loginName", ""));
                item.addProperty("m_requester_full_name", str(requester, "fullName", ""));
                item.addProperty("m_requester_id", str(requester, "id", ""));
                item.addProperty("ACCOUNT ID", str(account, "id", ""));
                item.addProperty("ACCOUNT NAME", str(account, "name", ""));
                item.addProperty("PASSWD ID", passwordId(account));
                item.addProperty("REASON", str(q, "reason", ""));
                item.addProperty("REQUESTED TIME", str(q, "time", ""));
                item.addProperty("RESOURCE ID", resource == null ? "" : str(resource, "id", ""));
                item.addProperty("RESOURCE NAME", resource == null ? "" : str(resource, "name", ""));
                item.addProperty("STATUS", str(q, "status", ""));
                item.addProperty("REQUESTEDID", str(q, "id", ""));
                group.getAsJsonArray("PASSWORDREQUESTLIST").add(item);
            }
        }
        JsonArray list = new JsonArray();
        byRequester.values().forEach(list::add);
        return ok("GET_PASSWORDREQUEST", list);
    }

    static PamServer.Reply decide(PamServer s, JsonObject user, JsonObject in, String op) {
        if (!approver(user)) return fail(op, "You are not allowed to act on requests.", 4015);
        JsonObject target = null;
        for (JsonElement e : s.list(s.data(), "accessRequests")) {
            // REQUESTEDID is the requester's user id: a requester has one request per password.
            if (str(e.getAsJsonObject(), "requesterId", "").equals(str(in, "REQUESTEDID", ""))
                    && str(e.getAsJsonObject(), "passwordId", "").equals(str(in, "PASSWDID", ""))) target = e.getAsJsonObject();
        }
        if (target == null) return fail(op, "No such request.", 4041);
        if (str(target, "requesterId", "").equals(str(user, "id", ""))) return fail(op, "You cannot act on your own request.", 4016);
        switch (op) {
            case "ADMIN_REQUEST_APPROVE" -> {
                if (!PENDING.equals(str(target, "status", ""))) return fail(op, "The request is not pending.", 4017);
                target.addProperty("status", APPROVED);
            }
            case "ADMIN_REQUEST_REJECT" -> s.list(s.data(), "accessRequests").remove(target);
            default -> { // ADMIN_REQUEST_CHECKIN
                if (!CHECKED_OUT.equals(str(target, "status", ""))) return fail(op, "The password is not checked out.", 4014);
                s.list(s.data(), "accessRequests").remove(target);
            }
        }
        audit(s, user, op, accountByPasswordId(s, str(target, "passwordId", "")), "");
        JsonObject status = new JsonObject();
        status.addProperty("STATUS", switch (op) {
            case "ADMIN_REQUEST_APPROVE" -> APPROVED;
            case "ADMIN_REQUEST_REJECT" -> "Rejected";
            default -> "Checked In";
        });
        return ok(op, status);
    }

    static PamServer.Reply favourite(PamServer s, JsonObject user, JsonObject in, boolean set) {
        String op = set ? "SET_FAVOURITEPASSWORD" : "REMOVE_FAVOURITEPASSWORD";
        JsonObject account = account(s, str(in, "ACCOUNTID", ""));
        if (account == null) return fail(op, "No such account.", 4041);
        JsonArray of = s.list(account, "favouriteOf");
        of.remove(user.get("id"));
        if (set) of.add(user.get("id"));
        return ok(op, null);
    }

    static PamServer.Reply groups(PamServer s, JsonObject user, JsonObject in) {
        // A drill-down names the group whose sub-groups it lists as GROUPID, or as GROUPOWNERID of a GROUPNODE.
        String parent = str(in, "GROUPID", "GROUPNODE".equals(str(in, "NODETYPE", "")) ? str(in, "GROUPOWNERID", "") : "");
        List<JsonObject> found = new ArrayList<>();
        JsonArray all = s.list(s.data(), "resourceGroups");
        JsonObject parentGroup = parent.isEmpty() ? null : s.find(all, "id", parent);
        for (JsonElement e : all) {
            JsonObject g = e.getAsJsonObject();
            boolean isChild = parentGroup == null ? !bool(g, "isSubGroup") : s.list(parentGroup, "subGroupIds").contains(g.get("id"));
            if (!isChild) continue;
            JsonObject d = new JsonObject();
            d.addProperty("GROUP ID", str(g, "id", ""));
            d.addProperty("GROUP NAME", str(g, "name", ""));
            d.addProperty("GROUP DESCRIPTION", str(g, "description", ""));
            // The node that the app opens next from this row: at the top level the group itself, below it its parent.
            d.addProperty("GROUP OWNERID", parentGroup == null ? str(g, "id", "") : parent);
            d.addProperty("ISNODENAME", bool(g, "isNodeName"));
            d.addProperty("ISSUBGROUPAVAILABLE", !s.list(g, "subGroupIds").isEmpty());
            found.add(d);
        }
        return paged("GET_RESOURCEGROUPS", found, in);
    }

    static PamServer.Reply offline(PamServer s, JsonObject user, JsonObject in) {
        int limit = intOf(in, "LIMIT", 50), serverLimit = intOf(s.server(), "syncLimit", 100);
        if (limit > serverLimit) {
            return fail("GET_SYNCPASSWORD", RESOURCE_LIMIT_REACHED, 4029);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : selected(s, user, in)) {
            JsonObject d = resourceMeta(r);
            d.addProperty("DNS NAME", str(r, "dnsName", ""));
            d.addProperty("DEPARTMENT", str(r, "department", ""));
            d.addProperty("LOCATION", str(r, "location", ""));
            d.addProperty("PASSWORD POLICY", str(r, "policy", ""));
            d.addProperty("RESOURCE OWNER", str(r, "owner", ""));
            d.addProperty("RESOURCE URL", str(r, "url", ""));
            d.add("RESOURCE CUSTOM FIELD", customFields(s, r));
            JsonArray accounts = new JsonArray();
            for (JsonElement e : s.list(r, "accounts")) {
                JsonObject a = e.getAsJsonObject(), meta = accountMeta(s, a, user);
                meta.addProperty("DESCRIPTION", str(a, "description", ""));
                meta.addProperty("LAST ACCESSED TIME", str(a, "lastAccessed", ""));
                meta.addProperty("LAST MODIFIED TIME", str(a, "lastModified", ""));
                boolean readable = status(s, a, user).equals(NONE) || status(s, a, user).equals(CHECK_IN);
                meta.addProperty("PASSWORD", readable ? str(a, "password", "") : "");
                meta.add("ACCOUNT CUSTOM FIELD", customFields(s, a));
                accounts.add(meta);
            }
            d.add("ACCOUNT LIST", accounts);
            items.add(d);
        }
        return paged("GET_SYNCPASSWORD", items, in);
    }

    static PamServer.Reply remoteSessionOtp(PamServer s, JsonObject user, Map<String, String> query) {
        JsonObject account = account(s, query.getOrDefault("ACCOUNTID", ""));
        if (account == null || !bool(user, "remoteSessionOnMobile")) return fail("GET_OTPFORREMOTESESSION", "Remote sessions are not allowed.", 4018);
        String otp = UUID.randomUUID().toString().replace("-", "");
        remoteSessionOtps.put(otp, str(account, "id", ""));
        audit(s, user, "Remote Session Started", account, "");
        JsonObject d = new JsonObject();
        d.addProperty("OTP", otp);
        return ok("GET_OTPFORREMOTESESSION", d);
    }

    static boolean consumeRemoteSessionOtp(PamServer s, String otp) {
        return remoteSessionOtps.remove(otp) != null;
    }

    /** A file kept in an account's custom field, as its bytes. */
    static PamServer.Reply download(PamServer s, JsonObject user, JsonObject in) {
        JsonObject account = account(s, str(in, "ACCOUNTID", ""));
        if (account == null) return fail("DOWNLOAD_CERTIFICATE", "No such account.", 4041);
        for (JsonElement e : s.list(account, "customFields")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "column", str(f, "label", "")).equals(str(in, "CUSTOMFIELDCOLUMNNAME", "")) && "FILE".equals(str(f, "type", ""))) {
                byte[] bytes = Base64.getDecoder().decode(str(f, "content", ""));
                return new PamServer.Reply(200, "application/octet-stream", bytes, new HashMap<>())
                        .header("Content-Disposition", "attachment; filename=\"" + str(f, "value", "file") + "\"");
            }
        }
        // Without a column: the file that a file store's account holds.
        if (str(in, "CUSTOMFIELDCOLUMNNAME", "").isEmpty() && account.has("file")) {
            JsonObject file = account.getAsJsonObject("file");
            return new PamServer.Reply(200, "application/octet-stream", Base64.getDecoder().decode(str(file, "content", "")), new HashMap<>())
                    .header("Content-Disposition", "attachment; filename=\"" + str(file, "name", "file") + "\"");
        }
        return fail("DOWNLOAD_CERTIFICATE", "No such file.", 4041);
    }
}
