/*
 * Drives the Contact3603 screen under Robolectric: each test builds the activity, reads its views,
 * clicks rows or the add-contact menu item and reads back the next started intent or the latest
 * toast. EditedContact serves the same screen with chosen strings swapped in through a wrapped
 * Resources, so a test can blank or add fields. Strings must go into its map before the screen is
 * opened, because the views are filled while it is created, and the map is cleared after each
 * test.
 */
package com.mivorio.dev24957.app143700;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    /** Contact3603 with some of its strings replaced, as another build of the app would hold them. */
    public static class EditedContact extends Contact3603 {
        /**
         * Static, so it is shared by every EditedContact and would carry over between tests
         * without clearStrings; keys are string resource ids.
         */
        static final Map<Integer, String> strings = new HashMap<>();
        private Resources resources;

        @Override
        public Resources getResources() {
            // Built lazily once per activity, wrapping the activity's own Resources.
            if (resources == null) {
                final Resources base = super.getResources();
                // Shares the base's assets, metrics and configuration so every other lookup
                // behaves as before; only getText is replaced, which getString also reads through.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public CharSequence getText(int id) {
                        // A map entry wins even when it is an empty string, which is how a test
                        // removes a field.
                        return strings.containsKey(id) ? strings.get(id) : base.getText(id);
                    }
                };
            }
            return resources;
        }
    }

    @After
    public void clearStrings() {
        // Runs after every test so strings put by one test never reach the next.
        EditedContact.strings.clear();
    }

    private static Contact3603 open(Class<? extends Contact3603> screen) {
        // setup() runs create, start, resume and makes the screen visible, so every view is filled
        // before the test reads it.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(Contact3603 contact, int id) {
        return ((TextView) contact.findViewById(id)).getText().toString();
    }

    private static int visibility(Contact3603 contact, int id) {
        return contact.findViewById(id).getVisibility();
    }

    private static Intent tap(Contact3603 contact, int id) {
        contact.findViewById(id).performClick();
        // Takes the intent the click started off the queue; null when the click started nothing.
        return shadowOf(contact).getNextStartedActivity();
    }

    @Test
    public void showsTheContentItsStringsHold() {
        Contact3603 contact = open(Contact3603.class);

        // Expectations follow the screen's default strings.
        assertEquals("Sample Company", text(contact, R.id.title));
        assertEquals("(555) 010-0100", text(contact, R.id.phone1));
        assertEquals("Work", text(contact, R.id.phone1Label));
        assertEquals("555-0102", text(contact, R.id.phone3));
        assertEquals("Support", text(contact, R.id.phone3Label));
        // There is no fourth phone by default, so its row is gone.
        assertEquals(View.GONE, visibility(contact, R.id.phone4Layout));
        assertEquals("info@example.com", text(contact, R.id.email));
        assertEquals("https://www.example.com/", text(contact, R.id.website));
        assertEquals("1 Example Street\nSpringfield", text(contact, R.id.addressText));
        assertEquals("A sample company.", text(contact, R.id.description));
        for (int separator : new int[] {R.id.phoneSeparator, R.id.emailSeparator, R.id.websiteSeparator, R.id.descriptionSeparator})
            assertEquals(View.VISIBLE, visibility(contact, separator));
        assertEquals(View.VISIBLE, visibility(contact, R.id.phone1Icon));
        // Only the first shown phone row carries the icon; later rows keep theirs INVISIBLE, which
        // still takes up its space.
        assertEquals(View.INVISIBLE, visibility(contact, R.id.phone2Icon));
        // The address icon is expected tinted with the accent colour in SRC_IN, the colour
        // MivorioActivity passes to tintIcons.
        int accent = RuntimeEnvironment.getApplication().getColor(R.color.colorAccent);
        assertEquals(new PorterDuffColorFilter(accent, PorterDuff.Mode.SRC_IN), ((ImageView) contact.findViewById(R.id.addressIcon)).getColorFilter());
    }

    @Test
    public void eachRowStartsItsIntent() {
        Contact3603 contact = open(Contact3603.class);

        Intent dial = tap(contact, R.id.phone2Layout);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialer gets the number as written, with its dashes.
        assertEquals(Uri.fromParts("tel", "555-0101", null), dial.getData());
        Intent email = tap(contact, R.id.emailLayout);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.fromParts("mailto", "info@example.com", null), email.getData());
        Intent web = tap(contact, R.id.websiteLayout);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/", web.getDataString());
        // With coordinates set, the map query is the coordinates followed directly by the title in
        // brackets, with no space.
        assertEquals("geo:0,0?q=" + Uri.encode("40.7128,-74.0060(Sample Company)"), tap(contact, R.id.addressLayout).getDataString());
    }

    @Test
    public void addressWithoutCoordinatesSearchesTheMapForItsText() {
        // With no coordinates the screen falls back to searching the address text; the title is
        // blanked too, and the label then comes out as the address text itself.
        EditedContact.strings.put(R.string.Contact3603_address_coordinates, "");
        EditedContact.strings.put(R.string.Contact3603_title, "");

        Intent map = tap(open(EditedContact.class), R.id.addressLayout);

        String address = "1 Example Street\nSpringfield";
        // The query is the address, a space, then the label in brackets; both halves are the same
        // two-line address here.
        assertEquals("geo:0,0?q=" + Uri.encode(address + " (" + address + ")"), map.getDataString());
    }

    @Test
    public void addContactFillsTheInsertIntent() {
        Contact3603 contact = open(Contact3603.class);

        shadowOf(contact).clickMenuItem(R.id.add_contact);

        Intent insert = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // Name and company are both "Contact Us", not the title view's text.
        assertEquals("Contact Us", insert.getStringExtra(Insert.NAME));
        assertEquals("Contact Us", insert.getStringExtra(Insert.COMPANY));
        assertEquals("(555) 010-0100", insert.getStringExtra(Insert.PHONE));
        // The label "Work" maps to the work phone type and the second phone comes out as mobile,
        // while the third's label "Support" is passed on as its text.
        assertEquals(CommonDataKinds.Phone.TYPE_WORK, insert.getIntExtra(Insert.PHONE_TYPE, 0));
        assertEquals("555-0101", insert.getStringExtra(Insert.SECONDARY_PHONE));
        assertEquals(CommonDataKinds.Phone.TYPE_MOBILE, insert.getIntExtra(Insert.SECONDARY_PHONE_TYPE, 0));
        assertEquals("555-0102", insert.getStringExtra(Insert.TERTIARY_PHONE));
        assertEquals("Support", insert.getStringExtra(Insert.TERTIARY_PHONE_TYPE));
        assertEquals("info@example.com", insert.getStringExtra(Insert.EMAIL));
        assertEquals(CommonDataKinds.Email.TYPE_WORK, insert.getIntExtra(Insert.EMAIL_TYPE, 0));
        assertEquals("1 Example Street\nSpringfield", insert.getStringExtra(Insert.POSTAL));
        assertEquals(CommonDataKinds.StructuredPostal.TYPE_WORK, insert.getIntExtra(Insert.POSTAL_TYPE, 0));
    }

    /**
     * Add-contact fills at most three phone slots, taking the shown numbers in order.
     */
    @Test
    public void addContactTakesAtMostThreePhonesInOrder() {
        EditedContact.strings.put(R.string.Contact3603_phone4, "555-0104");
        EditedContact.strings.put(R.string.Contact3603_phone4_label, "");
        Contact3603 all = open(EditedContact.class);
        shadowOf(all).clickMenuItem(R.id.add_contact);
        // With all four phones set the three slots are already full, so the fourth number is
        // dropped and the third slot keeps the third phone.
        assertEquals("555-0102", shadowOf(all).getNextStartedActivity().getStringExtra(Insert.TERTIARY_PHONE));

        // The map still holds the fourth phone here; blanking the first shifts each later number
        // up a slot.
        EditedContact.strings.put(R.string.Contact3603_phone1, "");
        Contact3603 noFirst = open(EditedContact.class);
        shadowOf(noFirst).clickMenuItem(R.id.add_contact);
        Intent insert = shadowOf(noFirst).getNextStartedActivity();
        assertEquals("555-0101", insert.getStringExtra(Insert.PHONE));
        assertEquals("555-0104", insert.getStringExtra(Insert.TERTIARY_PHONE));
        // The fourth phone has an empty label, so its third slot gets the work type.
        assertEquals(CommonDataKinds.Phone.TYPE_WORK, insert.getIntExtra(Insert.TERTIARY_PHONE_TYPE, 0));
    }

    /**
     * Blanking strings hides the matching rows and separators.
     */
    @Test
    public void emptyStringsHideRowsSeparatorsAndShowTheNextPhoneIcon() {
        EditedContact.strings.put(R.string.Contact3603_phone1, "");
        EditedContact.strings.put(R.string.Contact3603_email, "");
        EditedContact.strings.put(R.string.Contact3603_website_url, "");
        EditedContact.strings.put(R.string.Contact3603_address_text, "");
        Contact3603 phones = open(EditedContact.class);
        assertEquals(View.GONE, visibility(phones, R.id.phone1Layout));
        assertEquals(View.VISIBLE, visibility(phones, R.id.phone2Icon));
        assertEquals(View.INVISIBLE, visibility(phones, R.id.phone3Icon));
        assertEquals(View.GONE, visibility(phones, R.id.emailLayout));
        // With email, website and address blank the phone separator goes, but the description
        // separator stays.
        assertEquals(View.GONE, visibility(phones, R.id.phoneSeparator));
        assertEquals(View.VISIBLE, visibility(phones, R.id.descriptionSeparator));

        // Now every phone and the title are blank as well.
        for (int phone : new int[] {R.string.Contact3603_phone2, R.string.Contact3603_phone3, R.string.Contact3603_title})
            EditedContact.strings.put(phone, "");
        Contact3603 none = open(EditedContact.class);
        assertEquals(View.GONE, visibility(none, R.id.title));
        // With every row above it blank the description keeps showing but loses its separator.
        assertEquals(View.GONE, visibility(none, R.id.descriptionSeparator));
        assertEquals(View.VISIBLE, visibility(none, R.id.description));
    }

    @Test
    public void withNoAppToTakeAnIntentEachTapToasts() {
        // From here on Robolectric throws ActivityNotFoundException for any intent no activity
        // resolves, so each tap takes its failure path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Contact3603 contact = open(Contact3603.class);
        int[][] taps = {
                {R.id.phone1Layout, R.string.dialer_not_available},
                {R.id.emailLayout, R.string.no_email_clients_configured},
                {R.id.websiteLayout, R.string.no_app_found_to_open_url},
                {R.id.addressLayout, R.string.no_app_found_to_open_map_location}};
        for (int[] tap : taps) {
            contact.findViewById(tap[0]).performClick();
            // Each row reports its own message; the website row uses the no-app-for-URL string.
            assertEquals(contact.getString(tap[1]), ShadowToast.getTextOfLatestToast());
        }
        shadowOf(contact).clickMenuItem(R.id.add_contact);
        assertEquals(contact.getString(R.string.contacts_app_not_available), ShadowToast.getTextOfLatestToast());
        // A failed insert reports its toast and leaves the screen open.
        assertFalse(contact.isFinishing());
    }
}
