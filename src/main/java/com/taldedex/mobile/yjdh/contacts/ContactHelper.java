/*
 * Reads and edits the Android contacts provider through the context's ContentResolver.
 * lookupContactWithPhoto resolves a phone number to its first matching contact, turns a trailing
 * '*' on the name into serviceType, and attaches the contact photo with rounded corners or a
 * caller-supplied default; lookupContact supplies the bundled default image. addContactToGroup and
 * removeContactFromGroup both turn a group title into its row id through findGroupId, then insert
 * or delete a GroupMembership data row. Every method queries the provider on the calling thread.
 */
package com.taldedex.mobile.yjdh.contacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

import com.taldedex.mobile.R;
import com.taldedex.mobile.yjdh.model.ContactInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class for manipulating contacts.
 */
public final class ContactHelper {

    // The columns fetched by the phone lookup.
    private static final String contactColumns[] = {
            PhoneLookup._ID,
            PhoneLookup.DISPLAY_NAME,
            PhoneLookup.NUMBER,
            PhoneLookup.TYPE
    };

    /**
     * Decodes R.drawable.photo_default on every call, so each lookup pays for a fresh default
     * bitmap even when the contact has its own photo.
     */
    public static ContactInfo lookupContact(Context context, String number) {

        return lookupContactWithPhoto(context, number, BitmapFactory.decodeResource(context.getResources(),
                R.drawable.photo_default));
    }

    /**
     * Query contact information by phone number.
     * 
     * @param context
     *            context used to access the content resolver.
     * @param number
     *            phone number to look up.
     * @param defBitmap
     *            photo used when the contact has none.
     * @return the first matching contact, or null if none was found.
     */
    public static ContactInfo lookupContactWithPhoto(Context context, String number, Bitmap defBitmap) {

        // The number is URI-encoded so characters such as + or # stay part of the filter path
        // segment.
        final Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        ContactInfo contactInfo = null;

        // The order of contactColumns fixes the indexes read below: 0 id, 1 display name, 2
        // number, 3 type.
        final Cursor cursor = context.getContentResolver().query(lookupUri, contactColumns, null, null, null);

        // A null cursor and an empty result both leave contactInfo null, which is what the caller
        // then receives; with several matches only the first row is used.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    contactInfo = new ContactInfo();

                    // pick the first contact as the proposed match
                    contactInfo.contactId = cursor.getLong(0);
                    String displayName = cursor.getString(1);
                    // A trailing '*' is the form ContactSyncThread writes: a stored name *Bob
                    // becomes Bob*, which here gives serviceType 1 with the name passed through
                    // AppHelper.stripWildcard, while any other name is kept as is with serviceType
                    // 2.
                    if (displayName.endsWith("*")) {
                        contactInfo.displayName = AppHelper.stripWildcard(displayName);
                        contactInfo.serviceType = 1;
                    }
                    else {
                        contactInfo.displayName = displayName;
                        contactInfo.serviceType = 2;
                    }

                    contactInfo.number = cursor.getString(2);
                    contactInfo.type = cursor.getInt(3);

                    // try to obtain photo
                    Bitmap photo = null;
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactInfo.contactId);
                    InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                    // No stored photo leaves photo null, so defBitmap is used below.
                    if (input != null) {

                        Bitmap rawBitmap = BitmapFactory.decodeStream(input);
                        try {
                            input.close();
                        } catch (IOException e) {
                            // --- the photo is already decoded.
                        }

                        // 圆角处理
                        int width = rawBitmap.getWidth();
                        int height = rawBitmap.getHeight();

                        // The corner radius is a fixed 10 pixels whatever the bitmap size, so it
                        // is proportionally larger on small photos.
                        int roundPx = 10;
                        photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(photo);
                        final int color = 0xff424242;
                        final Paint paint = new Paint();
                        final Rect rect = new Rect(0, 0, width, height);
                        final RectF rectF = new RectF(rect);

                        paint.setAntiAlias(true);
                        // Starts from a fully transparent canvas so the corners cut away later
                        // stay transparent.
                        canvas.drawARGB(0, 0, 0, 0);
                        paint.setColor(color);
                        // This opaque rounded rectangle serves only as a mask; its colour never
                        // shows, only its alpha matters.
                        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                        // SRC_IN keeps the photo's pixels only where the mask has already been
                        // drawn, so the mask must be painted before this mode is set; using the
                        // same full-size rect as source and destination keeps the photo unscaled.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(rawBitmap, rect, rect, paint);

                    }

                    // Every found contact gets a photo value: the rounded photo, or defBitmap as
                    // passed in.
                    contactInfo.photo = photo != null ? photo : defBitmap;

                }

            } finally {
                // Closed in finally so an exception while reading rows or decoding the photo does
                // not leak the cursor.
                cursor.close();
            }
        }

        return contactInfo;

    }

    /**
     * 将联系人加入指定名称的群组。
     */
    public static void addContactToGroup(Context context , String groupName , long contactId) {
        //查找群组的ID
        long groupId=findGroupId(context, groupName);
        // An unknown title makes the call do nothing.
        if(groupId != -1){
            //群组成员记在联系人的原始联系人上
            Cursor raw = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
            // Only the first raw contact of the aggregate gets the membership row; with no raw
            // contact, rawId stays -1.
            long rawId = raw.moveToFirst() ? raw.getLong(0) : -1;
            raw.close();
            ContentValues values = new ContentValues();
            values.put(GroupMembership.RAW_CONTACT_ID,rawId);
            values.put(GroupMembership.GROUP_ROW_ID, groupId);
            values.put(GroupMembership.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            //添加到群组
            context.getContentResolver().insert(Data.CONTENT_URI, values);
        }
    }

    /**
     * Finds the group ID for a given group title.
     * @param groupName
     *            title of the group.
     * @return the group ID, or -1 if no group has that title.
     */
    private static long findGroupId(Context context , String groupName) {
        // 查询所有分组以找到匹配的groupName,并获取groupID
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI, null, null, null, null);
        // Stays -1 when no title matches, which both group methods test for.
        long groupId = -1;
        // Every group is scanned with all columns, and later matches overwrite earlier ones, so
        // with duplicate titles the last row's id wins; groupName must not be null, since equals
        // is called on it.
        while (cursor.moveToNext()) {
            if (groupName.equals(cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE)))) {
                groupId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Groups._ID));
            }
        }
        cursor.close();
        return groupId;
    }
    
  //从群组中移除一个联系人
    public static void removeContactFromGroup(final Context context,
            String groupName, long contactId) {
        
        //查找群组的ID
        long groupId=findGroupId(context, groupName);
        if (groupId != -1) { 
                Uri.Builder builder = ContactsContract.Data.CONTENT_URI.buildUpon(); 
                // Flags the delete as made by a sync adapter, which the contacts provider treats
                // differently when tracking changes for sync.
                builder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, 
                        "true"); 
                Uri uri = builder.build(); 
                // Unlike addContactToGroup, this matches by aggregate contact id, so the
                // membership rows for this group on every raw contact of that contact are deleted.
                context.getContentResolver()
                .delete(
                        uri,
                        ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID 
                                + "=" 
                                + contactId
                                + " AND " 
                                + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
                                + " =" 
                                + groupId, null);

        }
    }


}
