/*
 * These tests check the contact model's bookkeeping for phones, emails and postal addresses. Each
 * entry has either a type constant or, with type 0, a custom label. Each type or label takes one
 * entry through add, and update on a custom label replaces that label's value or adds it if
 * absent. Entries are looked up by type, by label text or as a whole list. A contact built from a
 * name alone stays NEWLY_CREATED after edits, while one built with a number and a name turns
 * VALUE_CHANGED.
 */
package lib.pn.android.core.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so every test starts from an empty contact.
	 */
	private final ContactInfo contact = new ContactInfo("Ann");

	@Test
	public void holdsPhonesByTypeAndLabel() {
		assertTrue(contact.addPhoneNumber(context, Phone.TYPE_MOBILE, null, "555-1"));
		assertTrue(contact.addPhoneNumber(context, 0, "Boat", "555-2"));
		// A second mobile number is refused, and so is a second number under the custom label
		// "Boat".
		assertFalse(contact.addPhoneNumber(context, Phone.TYPE_MOBILE, null, "555-3"));
		assertFalse(contact.addPhoneNumber(context, 0, "Boat", "555-3"));

		assertArrayEquals(new String[] {"555-1"}, contact.getPhone(Phone.TYPE_MOBILE));
		// The string lookup matches the type's display label, "Mobile", and returns one number,
		// not an array.
		assertEquals("555-1", contact.getPhone("Mobile"));
		assertEquals("555-2", contact.getPhone("Boat"));
		assertNull(contact.getPhone(Phone.TYPE_WORK));

		// "Boat" already exists, so its number becomes 555-4; "Cabin" does not, so it is added as
		// a new entry.
		contact.updateCustomPhoneNumber(context, "Boat", "555-4");
		contact.updateCustomPhoneNumber(context, "Cabin", "555-5");
		// The full list keeps insertion order, so 555-2 is gone and 555-5 comes last.
		assertArrayEquals(new String[] {"555-1", "555-4", "555-5"}, contact.getPhone());
		assertTrue(contact.havePhoneNumber("555-5"));
		assertFalse(contact.havePhoneNumber("555-2"));
	}

	@Test
	public void holdsEmailsAndAddresses() {
		assertNull(contact.getEmail());
		assertTrue(contact.addEmail(context, Email.TYPE_WORK, null, "ann@work.example"));
		assertFalse(contact.addEmail(context, Email.TYPE_WORK, null, "other@work.example"));
		contact.updateCustomEmail(context, "Club", "ann@club.example");
		// A second update on the same label replaces the value instead of adding another.
		contact.updateCustomEmail(context, "Club", "ann@new.example");
		assertEquals("ann@work.example", contact.getEmail("Work"));
		assertEquals("ann@new.example", contact.getEmail("Club"));
		// Type 0 lists the custom-labelled emails, so only the Club address appears.
		assertArrayEquals(new String[] {"ann@new.example"}, contact.getEmail(0));
		assertTrue(contact.haveEmail("ann@work.example"));

		// An empty label with a real type counts as a typed entry, not a custom one.
		assertTrue(contact.addAddress(context, StructuredPostal.TYPE_HOME, "", "1 Main St"));
		assertTrue(contact.addAddress(context, 0, "Cabin", "2 Lake Rd"));
		assertFalse(contact.addAddress(context, 0, "Cabin", "3 Hill Rd"));
		contact.updateCustomAddress(context, "Cabin", "4 Lake Rd");
		assertArrayEquals(new String[] {"1 Main St"}, contact.getAddress(StructuredPostal.TYPE_HOME));
		assertEquals("1 Main St", contact.getAddress("Home"));
		// Only the home address and Cabin's updated one remain, because the refused add and the
		// replaced value left nothing else.
		assertArrayEquals(new String[] {"1 Main St", "4 Lake Rd"}, contact.getAddress());
		assertTrue(contact.haveAddress("4 Lake Rd"));
		assertFalse(contact.haveAddress("2 Lake Rd"));
	}

	@Test
	public void unsavedEntriesStayNewlyCreated() {
		contact.updateContactName("Anna");
		// Renaming a contact built from a name alone leaves its status NEWLY_CREATED.
		assertEquals(ContactInfo.NEWLY_CREATED, contact.updateStatus);
		contact.updateCustomPhoneNumber(context, "Boat", "555-1");
		contact.updateCustomPhoneNumber(context, "Boat", "555-2");
		// Updating the same entry twice does not change its NEWLY_CREATED status.
		assertEquals(ContactInfo.NEWLY_CREATED, contact.phoneList.get(0).updateStatus);

		ContactInfo stored = new ContactInfo(7, "Bo");
		stored.updateContactName("Bob");
		// Renaming a contact built with a number and a name marks it VALUE_CHANGED.
		assertEquals(ContactInfo.VALUE_CHANGED, stored.updateStatus);
	}
}
