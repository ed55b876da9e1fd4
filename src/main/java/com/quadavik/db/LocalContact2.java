/*
 * Reads the phone entries of the device's contacts and keeps one entry per contact id, with the
 * first number seen for it. Contacts come out in the order the provider returns their first phone
 * row. If contacts permission is refused, an empty list comes back instead of an exception.
 */
package com.quadavik.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 手机通讯录里的一个联系人: its id, name and mobile number. */
public class LocalContact2 {
    public long id;
    /**
     * Defaults to empty; the constructor also turns a null name or mobile into "".
     */
    public String name = "";
    public String mobile = "";

    public LocalContact2(long id, String name, String mobile) {
        this.id = id;
        this.name = name != null ? name : "";
        this.mobile = mobile != null ? mobile : "";
    }

    /** The phone's contacts with a number (one per contact), for the signed-in user uid. */
    public static List<LocalContact2> findByUid(long uid) {
        // A LinkedHashMap gives one entry per contact id and keeps the order in which ids first
        // appear.
        Map<Long, LocalContact2> contacts = new LinkedHashMap<Long, LocalContact2>();
        ContentResolver resolver = LocalDatabase.application().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
            // The query can return a null cursor, which ends the loop with no contacts.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // A contact with several numbers keeps only the number on its first row.
                if (!contacts.containsKey(id)) {
                    // Keeps only digits and '+', so "+1 (234) 56-78" becomes "+12345678". A null
                    // number becomes "".
                    String number = cursor.getString(2) != null ? cursor.getString(2).replaceAll("[^0-9+]", "") : "";
                    contacts.put(id, new LocalContact2(id, cursor.getString(1), number));
                }
            }
        } catch (SecurityException e) {
            // no permission to read the contacts: none are shown
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A new list of the map's values, in first-seen order.
        return new ArrayList<LocalContact2>(contacts.values());
    }
}
