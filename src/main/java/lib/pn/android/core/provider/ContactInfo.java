/*
 * Holds one contact's name and its phone, email and postal entries in memory, with status flags
 * that mark what is new or changed. Entries are typed with ContactsContract kind constants and
 * labeled through getTypeLabel. The add methods refuse a second entry with the same standard type
 * or custom label, and updateCustom methods change or add an entry by its label. Getters look
 * entries up by type, by label or by exact content. Updates mark any flag that is not
 * NEWLY_CREATED as VALUE_CHANGED.
 */
package lib.pn.android.core.provider;

import android.content.Context;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Dataset for device's contact data.
 *
 */
public class ContactInfo {
	/**
	 * Set only by the protected constructor; the public constructor leaves it at 0.
	 */
	protected long id;
	protected String contactName;
	protected ArrayList<ContactItem> emailList;
	protected ArrayList<ContactItem> phoneList;
	protected ArrayList<ContactItem> addressList;
	
	/**
	 * Tracks the contact name only; each ContactItem carries its own flag.
	 */
	protected int updateStatus;
	protected static final int NONE = 0;
	protected static final int NEWLY_CREATED = 1;
	protected static final int VALUE_CHANGED = 2;
	
	/**
	 * tag is the kind's TYPE_ constant, label is the text getTypeLabel returned, and content is
	 * the number, email or address. The add methods set the flag to NEWLY_CREATED right after
	 * construction.
	 */
	protected class ContactItem {
		public int tag;
		public String label;
		public String content;
		public int updateStatus;
		
		public ContactItem() {
			updateStatus = NONE;
		}
	}
	
	/**
	 * Leaves updateStatus at Java's default 0, which equals NONE, so the contact counts as
	 * unchanged.
	 */
	protected ContactInfo(long id, String contactName) {
		this.id = id;
		this.contactName = contactName;
		
		emailList = new ArrayList<ContactItem>();
		phoneList = new ArrayList<ContactItem>();
		addressList = new ArrayList<ContactItem>();
	}
	
	/**
	 * {@link #ContactInfo(String contactName)} method is constructor of {@link ContactInfo} class.
	 *
	 * @param contactName Contact name for newly created contact entry
	 */
	public ContactInfo(String contactName) {
		this.contactName = contactName;
		updateStatus = NEWLY_CREATED;
		
		emailList = new ArrayList<ContactItem>();
		phoneList = new ArrayList<ContactItem>();
		addressList = new ArrayList<ContactItem>();
	}
	
	public String getContactName() {
		return contactName;
	}
	
	public void updateContactName(String contactName) {
		// A contact that is not saved yet stays NEWLY_CREATED, so the save step still creates it.
		if(updateStatus != NEWLY_CREATED)
			updateStatus = VALUE_CHANGED;
		this.contactName = contactName;
	}
	
	/**
	 * TYPE_CUSTOM means a custom label; duplicates are refused by type, or by label for custom entries,
	 * and false is returned.
	 */
	public boolean addPhoneNumber(Context context, int type, String customLabel, String number) {
		// With null turned into an empty string, the custom duplicate check compares against
		// stored labels instead of getting null back from getPhone(null).
		if(customLabel == null) {
			customLabel = "";
		}

		// Example: once a TYPE_HOME number is stored, a second TYPE_HOME call returns false and
		// changes nothing, but a TYPE_WORK call is added.
		if(type != ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
			if(getPhone(type) != null)
				return false;
		}
		else {
			if(getPhone(customLabel) != null)
				return false;
		}

		ContactItem item = new ContactItem();
		
		item.tag = type;
		// Gives the localized name of a standard type, or, for TYPE_CUSTOM with a non-empty label,
		// that label itself; this is what later lookups by label compare against.
		item.label = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, customLabel);
		item.content = number;
		item.updateStatus = NEWLY_CREATED;
		
		phoneList.add(item);
		return true;
	}
	
	/**
	 * Follows the same rules as addPhoneNumber, using StructuredPostal types.
	 */
	public boolean addAddress(Context context, int type, String customLabel, String address) {
		if(customLabel == null) {
			customLabel = "";
		}

		if(type != ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM) {
			if(getAddress(type) != null)
				return false;
		}
		else {
			if(getAddress(customLabel) != null)
				return false;
		}

		ContactItem item = new ContactItem();
		
		item.tag = type;
		item.label = (String) ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(
				context.getResources(), type, customLabel);
		item.content = address;
		item.updateStatus = NEWLY_CREATED;
		
		addressList.add(item);
		return true;
	}
	
	/**
	 * Follows the same rules as addPhoneNumber, using Email types.
	 */
	public boolean addEmail(Context context, int type, String customLabel, String email) {
		if(customLabel == null) {
			customLabel = "";
		}

		if(type != ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
			if(getEmail(type) != null)
				return false;
		}
		else {
			if(getEmail(customLabel) != null)
				return false;
		}

		ContactItem item = new ContactItem();
		
		item.tag = type;
		item.label = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), type, customLabel);
		item.content = email;
		item.updateStatus = NEWLY_CREATED;
		
		emailList.add(item);
		return true;
	}
	
	/**
	 * Only the first item with a matching label is changed; a missing label is added as a custom
	 * entry. An item added since the last save stays NEWLY_CREATED.
	 */
	public void updateCustomPhoneNumber(Context context, String customLabel, String number) {
		// The match is on the stored label, so a standard-type entry whose localized name equals
		// customLabel is changed as well. A null label goes to the add path.
		if(getPhone(customLabel) != null) {
			for(ContactItem item : phoneList) {
				if(item.label.equals(customLabel)) {
					if(item.updateStatus != NEWLY_CREATED)
						item.updateStatus = VALUE_CHANGED;
					item.content = number;
					break;
				}
			}
		}
		else {
			addPhoneNumber(context, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM, customLabel, number);
		}
	}
	
	/**
	 * Follows the same flow as updateCustomPhoneNumber, for addresses.
	 */
	public void updateCustomAddress(Context context, String customLabel, String address) {
		if(getAddress(customLabel) != null) {
			for(ContactItem item : addressList) {
				if(item.label.equals(customLabel)) {
					if(item.updateStatus != NEWLY_CREATED)
						item.updateStatus = VALUE_CHANGED;
					item.content = address;
					break;
				}
			}
		}
		else {
			addAddress(context, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM, customLabel, address);
		}
	}
	
	/**
	 * Follows the same flow as updateCustomPhoneNumber, for emails.
	 */
	public void updateCustomEmail(Context context, String customLabel, String email) {
		if(getEmail(customLabel) != null) {
			for(ContactItem item : emailList) {
				if(item.label.equals(customLabel)) {
					if(item.updateStatus != NEWLY_CREATED)
						item.updateStatus = VALUE_CHANGED;
					item.content = email;
					break;
				}
			}
		}
		else {
			addEmail(context, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM, customLabel, email);
		}
	}
	
	/**
	 * Returns the numbers in insertion order, or null rather than an empty array when there are
	 * none.
	 */
	public String[] getPhone() {
		int size = phoneList.size();
		
		if(size == 0)
			return null;
		
		String[] phoneNumbers = new String[size];
		
		for(int i=0; i<size; i++) {
			phoneNumbers[i] = phoneList.get(i).content;
		}
		
		return phoneNumbers;
	}
	
	/**
	 * Standard types allow only one entry each, but every custom entry shares TYPE_CUSTOM, so that
	 * type can return several numbers.
	 */
	public String[] getPhone(int type) {
		ArrayList<String> list = new ArrayList<String>();
		
		for(ContactItem item : phoneList) {
			if(item.tag == type) {
				list.add(item.content);
			}
		}
		
		if(list.isEmpty()) {
			return null;
		}
		// Turns the Object[] from toArray into a String[] of the same length.
		return Arrays.copyOf(list.toArray(), list.toArray().length, String[].class);
	}
	
	/**
	 * Returns the first entry whose label equals customLabel exactly, case-sensitive.
	 */
	public String getPhone(String customLabel) {
		if(customLabel == null) {
			return null;
		}
		
		for(ContactItem item : phoneList) {
			if(item.label.equals(customLabel)) {
				return item.content;
			}
		}
		return null;
	}
	
	public String[] getAddress() {
		int size = addressList.size();
		
		if(size == 0)
			return null;
		
		String[] addresses = new String[size];
		
		for(int i=0; i<size; i++) {
			addresses[i] = addressList.get(i).content;
		}
		
		return addresses;
	}
	
	public String[] getAddress(int type) {
		ArrayList<String> list = new ArrayList<String>();
		
		for(ContactItem item : addressList) {
			if(item.tag == type) {
				list.add(item.content);
			}
		}
		
		if(list.isEmpty()) {
			return null;
		}
		return Arrays.copyOf(list.toArray(), list.toArray().length, String[].class);
	}
	
	public String getAddress(String customLabel) {
		if(customLabel == null) {
			return null;
		}
		
		for(ContactItem item : addressList) {
			if(item.label.equals(customLabel)) {
				return item.content;
			}
		}
		return null;
	}
	
	public String[] getEmail() {
		int size = emailList.size();
		
		if(size == 0)
			return null;
		
		String[] emails = new String[size];
		
		for(int i=0; i<size; i++) {
			emails[i] = emailList.get(i).content;
		}
		
		return emails;
	}
	
	public String[] getEmail(int type) {
		ArrayList<String> list = new ArrayList<String>();
		
		for(ContactItem item : emailList) {
			if(item.tag == type) {
				list.add(item.content);
			}
		}
		
		if(list.isEmpty()) {
			return null;
		}
		return Arrays.copyOf(list.toArray(), list.toArray().length, String[].class);
	}
	
	public String getEmail(String customLabel) {
		if(customLabel == null) {
			return null;
		}
		
		for(ContactItem item : emailList) {
			if(item.label.equals(customLabel)) {
				return item.content;
			}
		}
		return null;
	}
	
	/**
	 * Uses an exact string match with no normalization, so "555-1234" does not match "5551234".
	 */
	public boolean havePhoneNumber(String phoneNumber) {
		for(ContactItem item : phoneList) {
			if(item.content.equals(phoneNumber)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the same exact-match test as havePhoneNumber.
	 */
	public boolean haveAddress(String address) {
		for(ContactItem item : addressList) {
			if(item.content.equals(address)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the same exact-match test as havePhoneNumber.
	 */
	public boolean haveEmail(String email) {
		for(ContactItem item : emailList) {
			if(item.content.equals(email)) {
				return true;
			}
		}
		return false;
	}
}
