// Part of the vault server stand-in: personal passwords behind each user's passphrase (the
// "passphrase" header): categories, their fields, and accounts with paging, search, add, update and favourites.
package pamserver;

import static pamserver.PamServer.bool;
import static pamserver.PamServer.fail;
import static pamserver.PamServer.ok;
import static pamserver.PamServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

final class Personal {
    private Personal() {}

    static JsonObject store(PamServer s, JsonObject user) {
        JsonObject personal = s.data().has("personal") ? s.data().getAsJsonObject("personal") : new JsonObject();
        s.data().add("personal", personal);
        String id = str(user, "id", "");
        if (!personal.has(id)) personal.add(id, new JsonObject());
        return personal.getAsJsonObject(id);
    }

    static PamServer.Reply route(PamServer s, JsonObject user, PamServer.Request r, Matcher m) {
        JsonObject store = store(s, user);
        String categoryId = m.group(1), part = m.group(2), accountId = m.group(3), action = m.group(4);
        if (r.path().equals("/restapi/json/v1/personal")) return status(store);
        if (r.path().equals("/restapi/json/v1/personal/passphrasecheck")) return check(store, r);
        if (str(store, "passphrase", null) == null) return fail("PERSONAL", "Set a personal passphrase in the web console first.", 4020);
        if (!matches(store, r)) return fail("PERSONAL", "Invalid passphrase.", 4021);
        if (categoryId == null) return categories(s, store, r);
        JsonObject category = s.find(s.list(store, "categories"), "id", categoryId);
        if (category == null) return fail("PERSONAL", "No such category.", 4041);
        if ("fields".equals(part)) return fields(s, category);
        if (("accounts".equals(part) || "search".equals(part)) && accountId == null) {
            return r.method().equals("POST") ? add(s, category, r.input()) : accounts(s, category, r, "search".equals(part));
        }
        JsonObject account = s.find(s.list(category, "accounts"), "ACCOUNTID", accountId);
        if (account == null) return fail("PERSONAL", "No such account.", 4041);
        if ("setfavourite".equals(action) || "removefavourite".equals(action)) {
            account.addProperty("IS_FAVOURITE", "setfavourite".equals(action));
            return ok(action.toUpperCase(Locale.ROOT), null);
        }
        r.input().entrySet().forEach(e -> account.add(e.getKey(), e.getValue()));
        // A TOTP secret sent empty removes the account's TOTP.
        if (account.has("TOTP_SECRET")) account.addProperty("IS_TOTP_CONFIGURED", !str(account, "TOTP_SECRET", "").isEmpty());
        return ok("UPDATE_PERSONAL_ACCOUNT", null);
    }

    static PamServer.Reply status(JsonObject store) {
        JsonObject d = new JsonObject();
        d.addProperty("PASSPHRASESTATUS", str(store, "passphrase", null) == null ? "PASSPHRASE_NOT_SET" : "PASSPHRASE_NEED");
        return ok("GET_PERSONAL", d);
    }

    /** The passphrase header as sent, or URL-encoded as servers that offer the personal search expect. */
    static boolean matches(JsonObject store, PamServer.Request r) {
        String passphrase = str(store, "passphrase", ""), header = r.header("passphrase");
        return header != null && (passphrase.equals(header) || passphrase.equals(java.net.URLDecoder.decode(header, java.nio.charset.StandardCharsets.UTF_8)));
    }

    static PamServer.Reply check(JsonObject store, PamServer.Request r) {
        String passphrase = str(store, "passphrase", null);
        if (passphrase == null) return fail("PASSPHRASE_CHECK", "Set a personal passphrase in the web console first.", 4020);
        return matches(store, r) ? ok("PASSPHRASE_CHECK", null) : fail("PASSPHRASE_CHECK", "Invalid passphrase.", 4021);
    }

    static PamServer.Reply categories(PamServer s, JsonObject store, PamServer.Request r) {
        List<JsonObject> all = new ArrayList<>();
        String defaultId = "1";
        for (JsonElement e : s.list(store, "categories")) {
            JsonObject c = e.getAsJsonObject(), d = new JsonObject();
            d.addProperty("CATEGORYID", str(c, "id", ""));
            d.addProperty("CATEGORYNAME", str(c, "name", ""));
            d.addProperty("CATEGORYICON", str(c, "icon", ""));
            d.addProperty("ISDEFAULTCATEGORY", bool(c, "isDefault"));
            d.addProperty("CATEGORYTYPE", str(c, "type", ""));
            if (bool(c, "isDefault")) defaultId = str(c, "id", defaultId);
            all.add(d);
        }
        Vault.PamServerPage page = Vault.page(all, pageInput(r));
        JsonObject d = new JsonObject();
        d.add("CATEGORY LIST", page.items());
        d.addProperty("DEFAULTCATEGORYID", defaultId);
        d.addProperty("ROWSFETCHED", String.valueOf(page.items().size()));
        d.addProperty("TOTALROWS", String.valueOf(page.total()));
        return ok("GET_PERSONAL_CATEGORIES", d);
    }

    static JsonArray wireFields(PamServer s, JsonObject category, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list(category, key)) {
            JsonObject f = e.getAsJsonObject(), d = new JsonObject();
            d.addProperty("NAME", str(f, "name", ""));
            d.addProperty("LABEL", str(f, "label", str(f, "name", "")));
            // The wire names of the field types: Character, Numeric, Password, Date, TOTP.
            String type = str(f, "type", "CHARACTER");
            d.addProperty("TYPE", type.equals("TOTP") ? type : type.charAt(0) + type.substring(1).toLowerCase(java.util.Locale.ROOT));
            d.addProperty("ISMANDATORY", bool(f, "mandatory"));
            d.addProperty("DESCRIPTION", str(f, "description", ""));
            d.addProperty("VALUE", str(f, "value", ""));
            out.add(d);
        }
        return out;
    }

    static PamServer.Reply fields(PamServer s, JsonObject category) {
        JsonObject d = new JsonObject();
        d.add("DEFAULT FIELD", wireFields(s, category, "defaultFields"));
        d.add("CUSTOM FIELD", wireFields(s, category, "customFields"));
        return ok("GET_PERSONAL_FIELDS", d);
    }

    static PamServer.Reply accounts(PamServer s, JsonObject category, PamServer.Request r, boolean search) {
        String value = r.query().getOrDefault("SEARCHVALUE", "").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list(category, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (search && !value.isEmpty() && a.entrySet().stream().noneMatch(f ->
                    f.getValue().isJsonPrimitive() && !f.getKey().equals("PASSWORD")
                            && f.getValue().getAsString().toLowerCase(Locale.ROOT).contains(value))) continue;
            found.add(a);
        }
        Vault.PamServerPage page = Vault.page(found, pageInput(r));
        JsonObject d = new JsonObject();
        d.add("ACCOUNT LIST", page.items());
        d.addProperty("ROWSFETCHED", String.valueOf(page.items().size()));
        d.addProperty("TOTALROWS", String.valueOf(page.total()));
        return ok("GET_PERSONAL_ACCOUNTS", d);
    }

    static PamServer.Reply add(PamServer s, JsonObject category, JsonObject in) {
        for (JsonElement e : s.list(category, "defaultFields")) {
            JsonObject f = e.getAsJsonObject();
            if (bool(f, "mandatory") && str(in, str(f, "name", ""), "").isBlank()) {
                return fail("ADD_PERSONAL_ACCOUNT", str(f, "label", str(f, "name", "")) + " is required.", 4022);
            }
        }
        JsonObject account = in.deepCopy();
        account.addProperty("ACCOUNTID", s.newId());
        if (!account.has("IS_FAVOURITE")) account.addProperty("IS_FAVOURITE", false);
        // the list's fields that the app reads of every row (the tags, the default fields it sorts by), empty when none were given
        if (!account.has("TAGS")) account.addProperty("TAGS", "");
        for (JsonElement e : s.list(category, "defaultFields")) {
            String name = str(e.getAsJsonObject(), "name", "");
            if (!account.has(name)) account.addProperty(name, "");
        }
        s.list(category, "accounts").add(account);
        return ok("ADD_PERSONAL_ACCOUNT", null);
    }

    /** The paging parameters of a request's query (STARTINDEX, LIMIT), as Vault.page reads them. */
    static JsonObject pageInput(PamServer.Request r) {
        JsonObject in = new JsonObject();
        for (String key : new String[] {"STARTINDEX", "LIMIT"}) {
            if (r.query().containsKey(key)) in.addProperty(key, r.query().get(key));
        }
        return in;
    }
}
