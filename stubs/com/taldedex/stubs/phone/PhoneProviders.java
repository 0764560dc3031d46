// Stand-in for the phone's own content providers (contacts, call log, SMS and mms-sms threads, APN
// settings): one in-memory SQLite database behind the URIs and platform column names the app uses.
package com.taldedex.stubs.phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Serves the contacts, call log, SMS, mms-sms thread and APN URIs from one SQLite database:
 * route() maps each URI to a table or view to read, one to write and an added row condition, and
 * query, insert, update and delete combine that with the caller's selection. SMS inserts fill in a
 * missing type, read flag, date and thread, and threads are found or made through canonical
 * addresses. A contact's sort key is its display name itself.
 */
public class PhoneProviders extends ContentProvider {

    public static final String AUTHORITIES = "com.android.contacts;call_log;sms;mms-sms;telephony";
    static final String NAME = "vnd.android.cursor.item/name", PHONE = "vnd.android.cursor.item/phone_v2",
            PHOTO = "vnd.android.cursor.item/photo", MEMBER = "vnd.android.cursor.item/group_membership";
    // Telephony.Sms.MESSAGE_TYPE_*: the index is the type a box stands for.
    static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");

    // Contact ids are a sequence of their own, as on a phone: a raw contact inserted with a contact_id
    // joins that contact, whose first raw contact names it. The name lives in raw_contacts.display_name,
    // which every contact view reads; the triggers keep the name's data row in step with it, and give
    // each data row its raw contact's contact_id.
    private static final String[] SCHEMA = {
        "CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, display_name TEXT)",
        "CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER,"
            + " mimetype TEXT, data1 TEXT, data2 TEXT, data15 BLOB)",
        "CREATE TRIGGER raw_new AFTER INSERT ON raw_contacts WHEN new.contact_id IS NULL BEGIN UPDATE raw_contacts"
            + " SET contact_id=(SELECT ifnull(max(contact_id), 0) + 1 FROM raw_contacts) WHERE _id=new._id; END",
        "CREATE TRIGGER data_new AFTER INSERT ON data BEGIN UPDATE data SET contact_id=(SELECT contact_id"
            + " FROM raw_contacts WHERE _id=new.raw_contact_id) WHERE _id=new._id; END",
        "CREATE TRIGGER raw_name AFTER UPDATE OF display_name ON raw_contacts BEGIN UPDATE data"
            + " SET data1=new.display_name WHERE raw_contact_id=new._id AND mimetype='" + NAME + "'; END",
        "CREATE TRIGGER name_new AFTER INSERT ON data WHEN new.mimetype='" + NAME + "' BEGIN"
            + " UPDATE raw_contacts SET display_name=new.data1 WHERE _id=new.raw_contact_id; END",
        "CREATE TRIGGER name_set AFTER UPDATE OF data1 ON data WHEN new.mimetype='" + NAME + "' BEGIN"
            + " UPDATE raw_contacts SET display_name=new.data1 WHERE _id=new.raw_contact_id; END",
        "CREATE VIEW raw_contacts_v AS SELECT *, display_name AS sort_key FROM raw_contacts",
        "CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, display_name AS sort_key, (SELECT max(_id)"
            + " FROM data WHERE contact_id=r.contact_id AND mimetype='" + PHOTO + "') AS photo_id FROM raw_contacts r"
            + " WHERE _id=(SELECT min(_id) FROM raw_contacts WHERE contact_id=r.contact_id)",
        "CREATE VIEW phones AS SELECT d._id, raw_contact_id, d.contact_id, mimetype, data1, data1 AS number,"
            + " data2, data2 AS type, display_name, sort_key, photo_id"
            + " FROM data d JOIN contacts c ON c._id=d.contact_id WHERE mimetype='" + PHONE + "'",
        "CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, number, type, photo_id FROM phones",
        "CREATE TABLE groups(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)",
        "CREATE TABLE calls(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
            + " duration INTEGER DEFAULT 0, type INTEGER, name TEXT)",
        "CREATE TABLE sms(_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, date INTEGER,"
            + " read INTEGER DEFAULT 0, type INTEGER, body TEXT)",
        // A thread's messages are read newest first, so a query grouped by thread gives each thread's
        // latest message, as the app expects of the phone's provider.
        "CREATE INDEX sms_thread ON sms(thread_id, _id DESC)",
        "CREATE TABLE canonical_addresses(_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
        "CREATE TABLE threads(_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT)",
        "CREATE VIEW threads_v AS SELECT _id, recipient_ids,"
            + " (SELECT count(*) FROM sms WHERE thread_id=t._id) AS message_count,"
            + " (SELECT max(date) FROM sms WHERE thread_id=t._id) AS date,"
            + " (SELECT body FROM sms WHERE thread_id=t._id ORDER BY date DESC, _id DESC LIMIT 1) AS snippet,"
            + " NOT EXISTS (SELECT 1 FROM sms WHERE thread_id=t._id AND read=0) AS read FROM threads t",
        "CREATE TABLE carriers(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, apn TEXT, user TEXT)",
    };

    private SQLiteDatabase db;

    /** Registers one provider for all the phone's authorities; call it once the application exists. */
    public static PhoneProviders install() {
        return Robolectric.setupContentProvider(PhoneProviders.class, AUTHORITIES);
    }

    /** Writes a small phone state through the resolver: contacts, a "副号" group, calls and SMS threads. */
    public static void seed(Context context) {
        ContentResolver cr = context.getContentResolver();
        long now = System.currentTimeMillis(), hour = 3600000L;
        long group = ContentUris.parseId(cr.insert(Uri.parse("content://com.android.contacts/groups"),
                values("title", "副号")));
        String[][] contacts = { { "Alice", "13300000001" }, { "Bob*", "13300000002" }, { "张三", "13300000003" } };
        for (String[] contact : contacts) {
            Uri raw = cr.insert(Uri.parse("content://com.android.contacts/raw_contacts"), new ContentValues());
            Uri data = Uri.parse("content://com.android.contacts/data");
            long id = ContentUris.parseId(raw);
            cr.insert(data, values("raw_contact_id", id, "mimetype", NAME, "data1", contact[0]));
            cr.insert(data, values("raw_contact_id", id, "mimetype", PHONE, "data1", contact[1], "data2", 2));
            if (contact[0].endsWith("*")) {
                cr.insert(data, values("raw_contact_id", id, "mimetype", MEMBER, "data1", group));
            }
            if (contact == contacts[0]) {
                Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                photo.eraseColor(Color.BLUE);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, png);
                cr.insert(data, values("raw_contact_id", id, "mimetype", PHOTO, "data15", png.toByteArray()));
            }
        }
        // Incoming, outgoing and missed calls, each to a contact's number bare and with the 118333 prefix.
        for (int type = 1; type <= 3; type++) {
            for (String prefix : new String[] { "", "118333" }) {
                cr.insert(Uri.parse("content://call_log/calls"), values("number", prefix + contacts[type - 1][1],
                        "type", type, "date", now - type * hour, "duration", type == 3 ? 0 : 60 * type));
            }
        }
        String[][] sms = { { "inbox", "13300000001", "1", "你好" }, { "sent", "13300000001", "1", "好的" },
                { "inbox", "13300000003", "0", "在吗" }, { "inbox", "11833313300000002", "0", "副号来信" },
                { "sent", "11833313300000001", "1", "副号去信" } };
        for (int i = 0; i < sms.length; i++) {
            cr.insert(Uri.parse("content://sms/" + sms[i][0]), values("address", sms[i][1], "read", sms[i][2],
                    "body", sms[i][3], "date", now - (sms.length - i) * hour));
        }
        cr.insert(Uri.parse("content://telephony/carriers"), values("name", "CTNET", "apn", "ctnet",
                "user", "ctnet@mycdma.cn"));
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof byte[]) {
                values.put((String) pairs[i], (byte[]) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
        }
        return values;
    }

    @Override
    public boolean onCreate() {
        // A null name makes SQLiteOpenHelper open an in-memory database, so each provider
        // instance, one per install(), starts empty and keeps nothing after it goes.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The table a URI reads, the table it writes, the condition it adds and that condition's arguments. */
    private static final class Route {
        final String read, write, where;
        final String[] args;
        int type;

        Route(String read, String write, String where, String... args) {
            this.read = read;
            this.write = write == null ? read : write;
            this.where = where;
            this.args = args;
        }

        /** The URI's condition and the caller's selection, each used as given inside parentheses. */
        String where(String selection) {
            String own = where == null ? null : "(" + where + ")";
            return TextUtils.isEmpty(selection) ? own : (own == null ? "" : own + " AND ") + "(" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            List<String> all = new ArrayList<>(Arrays.asList(args));
            if (selectionArgs != null) {
                all.addAll(Arrays.asList(selectionArgs));
            }
            return all.toArray(new String[0]);
        }
    }

    /** A table, narrowed to one row when the segment is a row id. */
    private static Route table(String read, String write, String id) {
        return id != null && id.matches("\\d+") ? new Route(read, write, "_id=?", id) : new Route(read, write, null);
    }

    private static Route route(Uri uri) {
        List<String> path = uri.getPathSegments();
        int n = path.size();
        String first = n > 0 ? path.get(0) : "", id = n > 1 ? path.get(1) : null, last = uri.getLastPathSegment();
        switch (uri.getAuthority() + "/" + first) {
        case "com.android.contacts/contacts":
            // Any third path segment, not only photo, reads the contact's photo rows from data.
            return n > 2 ? new Route("data", null, "contact_id=? AND mimetype='" + PHOTO + "'", id)
                    : table("contacts", null, id);
        case "com.android.contacts/raw_contacts":
            return table("raw_contacts_v", "raw_contacts", id);
        case "com.android.contacts/data":
            if (!"phones".equals(id)) {
                return table("data", null, id);
            }
            // phones/filter/KEY: numbers or names starting with KEY.
            return n > 3 ? new Route("phones", null, "data1 LIKE ?||'%' OR display_name LIKE ?||'%'", last, last)
                    : table("phones", null, null);
        case "com.android.contacts/phone_lookup":
            return new Route("phone_lookup", null, "PHONE_NUMBERS_EQUAL(number, ?, 0)", last);
        case "com.android.contacts/groups":
            return table("groups", null, id);
        case "call_log/calls":
            return table("calls", null, id);
        case "telephony/carriers":
            return table("carriers", null, id);
        case "sms/conversations":
            return new Route("sms", null, "thread_id=?", id);
        case "mms-sms/conversations":
            return table("threads_v", "threads", id);
        case "mms-sms/canonical-addresses":
            return table("canonical_addresses", null, id);
        case "mms-sms/messages":
            return new Route("sms", null, "PHONE_NUMBERS_EQUAL(address, ?, 0)", last);
        default:
            if (!"sms".equals(uri.getAuthority())) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            int type = BOXES.indexOf(first);
            if (type <= 0) {
                // A first segment that is neither a box name nor a row id leaves the route
                // unnarrowed, so it reads or writes the whole sms table.
                return table("sms", null, first);
            }
            Route route = id == null ? new Route("sms", null, "type=?", "" + type)
                    : new Route("sms", null, "type=? AND _id=?", "" + type, id);
            route.type = type;
            return route;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // Only the path is checked, so /threadID under any of these authorities returns the
        // recipients' thread id, creating the thread if it is new.
        if ("/threadID".equals(uri.getPath())) {
            cursor = db.query("threads", new String[] { "_id" }, "_id=?",
                    new String[] { "" + thread(uri.getQueryParameters("recipient")) }, null, null, null);
        } else {
            Route route = route(uri);
            cursor = db.query(route.read, projection, route.where(selection), route.args(selectionArgs), null, null,
                    sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + uri.getAuthority()));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Route route = route(uri);
        ContentValues row = new ContentValues(values);
        if (route.read.equals("sms")) {
            if (route.type > 0) {
                row.put("type", route.type);
            }
            if (!row.containsKey("read") && !"1".equals(row.getAsString("type"))) {
                row.put("read", 1);
            }
            if (!row.containsKey("date")) {
                row.put("date", System.currentTimeMillis());
            }
            if (!row.containsKey("thread_id") && row.getAsString("address") != null) {
                row.put("thread_id", thread(Collections.singletonList(row.getAsString("address"))));
            }
            uri = Uri.parse("content://sms");
        }
        Uri inserted = ContentUris.withAppendedId(uri, db.insertOrThrow(route.write, "_id", row));
        changed(inserted);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Route route = route(uri);
        int count = db.update(route.write, values, route.where(selection), route.args(selectionArgs));
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Route route = route(uri);
        int count = db.delete(route.write, route.where(selection), route.args(selectionArgs));
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null here, whereas the phone's own providers return MIME types for their
        // URIs.
        return null;
    }

    /** The thread of exactly these recipients, created with their canonical addresses when new. */
    private synchronized long thread(List<String> recipients) {
        TreeSet<Long> ids = new TreeSet<>();
        for (String address : recipients) {
            ids.add(idOf("canonical_addresses", "address", address));
        }
        return idOf("threads", "recipient_ids", TextUtils.join(" ", ids));
    }

    private long idOf(String table, String column, String value) {
        try (Cursor cursor = db.query(table, new String[] { "_id" }, column + "=?", new String[] { value },
                null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues row = new ContentValues();
        row.put(column, value);
        return db.insertOrThrow(table, null, row);
    }

    /** Notifies the changed URI; an SMS change also changes the mms-sms threads. */
    private void changed(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        if ("sms".equals(uri.getAuthority())) {
            resolver.notifyChange(Uri.parse("content://mms-sms"), null);
        }
    }
}
