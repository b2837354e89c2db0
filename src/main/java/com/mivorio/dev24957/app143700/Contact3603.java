/*
 * Builds a contact screen from string resources, where a non-empty string counts as present and an
 * empty one as absent. In onCreate each present phone, email, website, address and description row
 * is filled in, made visible, and given a click handler that hands the value to ContactActions.
 * Separators are shown only between groups that are both visible. The options menu turns the same
 * resources into an ACTION_INSERT intent for the contacts app, where nextPhoneKey,
 * nextPhoneTypeKey and phoneLabelToType assign each phone to a numbered slot and type. An ad
 * banner is loaded on creation and again in reloadAds.
 */
package com.mivorio.dev24957.app143700;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Contact3603 extends MivorioActivity
{
	/**
	 * Static, so one helper is shared by every instance of this activity; it is used only to
	 * resolve the home activity class.
	 */
	private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
	
    /**
     * Assigned each time the options menu is inflated.
     */
    private MenuItem addContactItem;

    /**
     * Uses -1 to mean the index has not been looked up yet; onCreate sets it at most once per
     * instance.
     */
    int activityIndex = -1;
    
    @Override
    protected final boolean resolveHomeClass()
    {
        return helper.resolveActivityClass(this, "none");
    }
    
    @Override
	public final String[]	getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
    @Override
    protected final String getActivityTitle() { return getString(R.string.Contact3603_activity_title); }
    @Override
	protected final void setMainLayout() { setContentView(R.layout.contact_us_main); }
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    	// The sentinel check runs the lookup only while the field still holds its initial value.
    	if (activityIndex == -1)
    	{
    		activityIndex = ActivityUtils.indexOfActivity(this);
    	}

        setActivityTitle(R.string.Contact3603_activity_title);

        TextView v;

        String title = getString(R.string.Contact3603_title);
        // An empty title resource leaves the title view untouched, so it keeps whatever visibility
        // the layout gives it.
        if (!title.equals(""))
        {
	        v = (TextView)findViewById(R.id.title);
	        if (v != null)
	        {
	        	v.setText(title);
	        	v.setVisibility(TextView.VISIBLE);
	        }
        }

        // Every entry is read once here, and the has* flags drive row visibility, icon placement
        // and separators further down, so a new entry needs its flag added to each of those
        // conditions.
        String phone1 = getString(R.string.Contact3603_phone1);
        boolean hasPhone1 = !phone1.equals("");

        String phone2 = getString(R.string.Contact3603_phone2);
        boolean hasPhone2 = !phone2.equals("");

        String phone3 = getString(R.string.Contact3603_phone3);
        boolean hasPhone3 = !phone3.equals("");

        String phone4 = getString(R.string.Contact3603_phone4);
        boolean hasPhone4 = !phone4.equals("");

        String email = getString(R.string.Contact3603_email);
        boolean hasEmail = !email.equals("");

        String url = getString(R.string.Contact3603_website_url);
        boolean hasWebsite = !url.equals("");

        final String addressHtml = getString(R.string.Contact3603_address_text);
        boolean hasAddress = !addressHtml.equals("");

        String description = getString(R.string.Contact3603_description);
        boolean hasDescription = !description.equals("");
        
        RelativeLayout btn;
        
        if (hasPhone1)
        {
	        // Each lookup is null-checked; if the row layout is missing, neither the number nor
	        // the label is set and no click handler is attached.
	        btn = (RelativeLayout)findViewById(R.id.phone1Layout);
	        v = (TextView)findViewById(R.id.phone1);

	        TextView lbl = (TextView)findViewById(R.id.phone1Label);

	        findViewById(R.id.phone1Icon);
	        if (btn != null)
	        {
	        	btn.setVisibility(View.VISIBLE);
	
	        	if (v != null)
	        	{
	        		v.setText(phone1);
	        	}
	
	        	String phone1Label = getString(R.string.Contact3603_phone1_label);
        		if (lbl != null)
        		{
        			lbl.setText(phone1Label);
        		}
        		
        		// The listener captures the phone string read above, so a click dials the value
        		// resolved when the activity was created.
        		btn.setOnClickListener(new View.OnClickListener()
        		{
        			public void onClick(View v)
        			{
        				ContactActions.dialNumber(Contact3603.this, phone1);
        			}
        		});
	        }
        }
        
        if (hasPhone2)
        {
	        btn = (RelativeLayout)findViewById(R.id.phone2Layout);
	        v = (TextView)findViewById(R.id.phone2);
	        TextView lbl = (TextView)findViewById(R.id.phone2Label);
	        ImageView icon = (ImageView)findViewById(R.id.phone2Icon);
	        if (btn != null)
	        {
	        	btn.setVisibility(View.VISIBLE);
	
	        	if (v != null)
	        	{
	        		v.setText(phone2);
	        	}
	
	        	String phone2Label = getString(R.string.Contact3603_phone2_label);
        		if (lbl != null)
        		{
        			lbl.setText(phone2Label);
        		}
        		
        		// Among rows 2 to 4 only the first phone row present shows its icon; for example,
        		// with phones 2 and 3 set and phone 1 empty, phone 2 shows its icon and phone 3
        		// does not.
        		if (icon != null && hasPhone1 == false)
        		{
        		    icon.setVisibility(ImageView.VISIBLE);
        		}
        		
        		btn.setOnClickListener(new View.OnClickListener()
        		{
        			public void onClick(View v)
        			{
        				ContactActions.dialNumber(Contact3603.this, phone2);
        			}
        		});
	        }
        }

        if (hasPhone3)
        {
	        btn = (RelativeLayout)findViewById(R.id.phone3Layout);
	        v = (TextView)findViewById(R.id.phone3);
	        TextView lbl = (TextView)findViewById(R.id.phone3Label);
	        ImageView icon = (ImageView)findViewById(R.id.phone3Icon);
	        if (btn != null)
	        {
	        	btn.setVisibility(View.VISIBLE);
	
	        	if (v != null)
	        	{
	        		v.setText(phone3);
	        	}
	
	        	String phone3Label = getString(R.string.Contact3603_phone3_label);
        		if (lbl != null)
        		{
        			lbl.setText(phone3Label);
        		}
        		
        		// The icon is shown only when neither phone 1 nor phone 2 is present, which keeps
        		// at most one icon across rows 2 to 4.
        		if (icon != null && hasPhone1 == false && hasPhone2 == false)
        		{
        		    icon.setVisibility(ImageView.VISIBLE);
        		}
        		
        		btn.setOnClickListener(new View.OnClickListener()
        		{
        			public void onClick(View v)
        			{
        				ContactActions.dialNumber(Contact3603.this, phone3);
        			}
        		});
	        }
        }

        if (hasPhone4)
        {
	        btn = (RelativeLayout)findViewById(R.id.phone4Layout);
	        v = (TextView)findViewById(R.id.phone4);
	        TextView lbl = (TextView)findViewById(R.id.phone4Label);
	        ImageView icon = (ImageView)findViewById(R.id.phone4Icon);
	        if (btn != null)
	        {
	        	btn.setVisibility(View.VISIBLE);
	
	        	if (v != null)
	        	{
	        		v.setText(phone4);
	        	}
	
	        	String phone4Label = getString(R.string.Contact3603_phone4_label);
        		if (lbl != null)
        		{
        			lbl.setText(phone4Label);
        		}
        		
        		// The icon is shown only when this is the sole phone row present.
        		if (icon != null && hasPhone1 == false && hasPhone2 == false && hasPhone3 == false)
        		{
        		    icon.setVisibility(ImageView.VISIBLE);
        		}
        		
        		btn.setOnClickListener(new View.OnClickListener()
        		{
        			public void onClick(View v)
        			{
        				ContactActions.dialNumber(Contact3603.this, phone4);
        			}
        		});
	        }
        }

        // The separator below the phone group appears only when at least one phone and at least
        // one of email, website or address are shown, so it never sits at the end of the list.
        if ((hasPhone1 || hasPhone2 || hasPhone3 || hasPhone4) && (hasEmail || hasWebsite || hasAddress))
        {
        	View separator = this.findViewById(R.id.phoneSeparator);
        	if (separator != null) separator.setVisibility(View.VISIBLE);
        }
        
        if (hasEmail)
        {
	        btn = (RelativeLayout)findViewById(R.id.emailLayout);
	        v = (TextView)findViewById(R.id.email);
	        findViewById(R.id.emailIcon);
	        if (btn != null)
	        {
	        	btn.setVisibility(RelativeLayout.VISIBLE);
	
	        	if (v != null)
	        	{
	        		v.setText(email);
	        	}

	        	final String emailAddr = email;
        		
        		btn.setOnClickListener(new View.OnClickListener()
        		{
        			public void onClick(View v)
        			{
        				ContactActions.sendEmail(Contact3603.this, emailAddr, "", "");
        			}
        		});
	        	
	        	// The email separator appears only when a website or address row follows it.
	        	if (hasWebsite || hasAddress)
	        	{
	            	View separator = this.findViewById(R.id.emailSeparator);
	            	if (separator != null) separator.setVisibility(View.VISIBLE);
	        	}
	        }
        }
        
        if (hasWebsite)
        {
	        btn = (RelativeLayout)findViewById(R.id.websiteLayout);
	        v = (TextView)findViewById(R.id.website);
	        findViewById(R.id.websiteIcon);
	        if (btn != null)
	        {
	        	btn.setVisibility(RelativeLayout.VISIBLE);
	
	        	if (v != null)
	        	{
	        		v.setText(url);
	        	}

	        	final String webUrl = url;
        		
        		btn.setOnClickListener(new View.OnClickListener()
        		{
        			public void onClick(View v)
        			{
        				// openUrl can throw ActivityNotFoundException when no app handles the
        				// link; catching it shows a short toast instead of crashing the activity.
        				try
        				{
        					ContactActions.openUrl(Contact3603.this, webUrl);
        				}
        				catch (ActivityNotFoundException e)
        				{
        					Toast.makeText(Contact3603.this, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        				}
        			}
        		});
	        	
	        	// The website separator depends only on the address row, the only row after it in
	        	// this group.
	        	if (hasAddress)
	        	{
		            View separator = this.findViewById(R.id.websiteSeparator);
		            if (separator != null) separator.setVisibility(View.VISIBLE);
	        	}
	        }
        }
        
        if (hasAddress)
        {
	        btn = (RelativeLayout)findViewById(R.id.addressLayout);
	        v = (TextView)findViewById(R.id.addressText);
	        findViewById(R.id.addressIcon);
	        if (btn != null)
	        {
	        	btn.setVisibility(RelativeLayout.VISIBLE);
	
	        	if (v != null)
	        	{
	        		// The address resource holds HTML markup, so it is rendered as styled text
	        		// rather than shown raw.
	        		v.setText(Html.fromHtml(addressHtml));
	        	}

	        	// The coordinates and title are read once at creation and captured by the
	        	// listener.
	        	final String coordinates = getString(R.string.Contact3603_address_coordinates);
	    		final String titleText = title;
	        		
        		btn.setOnClickListener(new View.OnClickListener()
        		{
        			public void onClick(View v)
        			{
        				// The map tag prefers the screen title and falls back to the address as
        				// plain text; a non-empty coordinates resource takes priority over
        				// searching by address text.
        				String tag = titleText;
        				if (tag.equals("")) tag = Html.fromHtml(addressHtml).toString();
        				if (!coordinates.equals(""))
        				{
    		        		ContactActions.openCoordinates(Contact3603.this, coordinates, tag);
        				}
        				else
        				{
    		        		ContactActions.openLocation(Contact3603.this, Html.fromHtml(addressHtml).toString(), tag);
        				}
        			}
        		});
	        	
	        }
        }
        
        if (hasDescription)
        {
        	TextView description1 = (TextView)findViewById(R.id.description);
        	View separator = this.findViewById(R.id.descriptionSeparator);
        	// The description separator appears only when at least one contact row above it is
        	// present.
        	if ((hasPhone1 || hasPhone2 || hasPhone3 || hasPhone4 || hasEmail || hasWebsite || hasAddress) && separator != null)
        	{
        		separator.setVisibility(View.VISIBLE);
        	}
        	
        	if (description1 != null)
        	{
        		description1.setVisibility(TextView.VISIBLE);
	        	description1.setText(Html.fromHtml(description));
        	}
        }
        
        // The same banner load is repeated in reloadAds to refresh this container.
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }
    
    @Override
	protected final void tintIcons(int color)
	{
    	// A color value of 0 skips tinting and leaves the icons' own colors. Otherwise SRC_IN
    	// keeps each icon's shape and replaces its pixels with the given color.
    	if (color != 0)
    	{
            ImageView icon;

            icon = (ImageView)findViewById(R.id.phone1Icon);
            if (icon != null) icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            icon = (ImageView)findViewById(R.id.phone2Icon);
            if (icon != null) icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            icon = (ImageView)findViewById(R.id.phone3Icon);
            if (icon != null) icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            icon = (ImageView)findViewById(R.id.phone4Icon);
            if (icon != null) icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            
            icon = (ImageView)findViewById(R.id.emailIcon);
            if (icon != null) icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            icon = (ImageView)findViewById(R.id.websiteIcon);
            if (icon != null) icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            icon = (ImageView)findViewById(R.id.addressIcon);
            if (icon != null) icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    	}
	}
    
	/**
	 * Steps through the insert intent's phone slots: an empty key gives PHONE, PHONE gives
	 * SECONDARY_PHONE, and anything else gives TERTIARY_PHONE. Three calls starting from an empty
	 * key give the three slots in order, and a fourth would return TERTIARY_PHONE again and
	 * overwrite that extra.
	 */
	private static String nextPhoneKey(String key)
	{
		String ret = "";
		
		if (key.equals(""))
		{
			ret = ContactsContract.Intents.Insert.PHONE;
		}
		else if (key.equals(ContactsContract.Intents.Insert.PHONE))
		{
			ret = ContactsContract.Intents.Insert.SECONDARY_PHONE;
		}
		else if (key.equals(ContactsContract.Intents.Insert.SECONDARY_PHONE))
		{
			ret = ContactsContract.Intents.Insert.TERTIARY_PHONE;
		}
		else
		{
			ret = ContactsContract.Intents.Insert.TERTIARY_PHONE;
		}
		
		return ret;
	}

	/**
	 * Mirrors nextPhoneKey for the type extras; callers advance both together so each number and
	 * its type share the same slot.
	 */
	private static String nextPhoneTypeKey(String key)
	{
		String ret = "";
		
		if (key.equals(""))
		{
			ret = ContactsContract.Intents.Insert.PHONE_TYPE;
		}
		else if (key.equals(ContactsContract.Intents.Insert.PHONE_TYPE))
		{
			ret = ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE;
		}
		else if (key.equals(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE))
		{
			ret = ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
		}
		else
		{
			ret = ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
		}
		
		return ret;
	}

	/**
	 * Compares the label with the localized work, home, mobile and fax strings and returns the
	 * matching Phone type constant. An empty label is treated as work. Any other label returns 0,
	 * which the caller takes as a sign to store the label text itself as the phone type.
	 */
	private int phoneLabelToType(String label)
	{
		if (label.equals(this.getString(R.string.contact_us_phone_label_work)))
		{
			return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
		}
		else if (label.equals(this.getString(R.string.contact_us_phone_label_home)))
		{
			return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
		}
		else if (label.equals(this.getString(R.string.contact_us_phone_label_mobile)))
		{
			return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
		}
		else if (label.equals(this.getString(R.string.contact_us_phone_label_fax)))
		{
			return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
		}
		else if (label.equals(""))
		{
			return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
		}
		else
		{
			return 0;
		}
	}
	
    /**
     * These lifecycle and back-press overrides only forward to the superclass.
     */
    @Override
	protected void onStart()
	{
		super.onStart();
	}
	
    @Override
	protected void onStop()
	{
		super.onStop();
	}
	
    @Override
	protected void onPause()
	{
		super.onPause();
	}
	
    @Override
	protected void onResume()
	{
		super.onResume();
	}
    
    @Override
	public void onBackPressed()
    {
	    super.onBackPressed();
	}
    
    @Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
    private int pendingCount = -1;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is inflated before the item lookup, which would otherwise find nothing.
        getMenuInflater().inflate(R.menu.contact_us_options_menu, menu);
        addContactItem = menu.findItem(R.id.add_contact);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        	case R.id.add_contact:
        		
    			// Both keys start empty so the first present phone lands in the primary slot,
    			// whichever resource it comes from.
    			String phoneKey = "";
    			String phoneTypeKey = "";
    			int phoneCount = 0;
        		
        		Intent i = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        		
        		// The activity title fills both the contact name and the company extras.
        		String title = this.getString(R.string.Contact3603_activity_title);
        		if (!title.equals(""))
        		{
        			i.putExtra(ContactsContract.Intents.Insert.NAME, title);
        			i.putExtra(ContactsContract.Intents.Insert.COMPANY, title);
        		}

        		String phone1 = this.getString(R.string.Contact3603_phone1);
        		if (!phone1.equals(""))
        		{
            		phoneCount++;
        			
        			String phone1Label = this.getString(R.string.Contact3603_phone1_label);
        			phoneKey = nextPhoneKey(phoneKey);
        			phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
        			// A known label is stored as its integer type, and any other label as its
        			// text.
        			i.putExtra(phoneKey, phone1);

        			int labelType = phoneLabelToType(phone1Label);
        			if (labelType != 0)
        			{
        				i.putExtra(phoneTypeKey, labelType);
        			}
        			else
        			{
        				i.putExtra(phoneTypeKey, phone1Label);
        			}
        		}

        		// A gap in the phones does not leave a gap in slots; for example, with phone 1
        		// empty, phone 2 takes the primary slot.
        		String phone2 = this.getString(R.string.Contact3603_phone2);
        		if (!phone2.equals(""))
        		{
            		phoneCount++;
        			
        			String phone2Label = this.getString(R.string.Contact3603_phone2_label);
        			phoneKey = nextPhoneKey(phoneKey);
        			phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
        			i.putExtra(phoneKey, phone2);

        			int labelType = phoneLabelToType(phone2Label);
        			if (labelType != 0)
        			{
        				i.putExtra(phoneTypeKey, labelType);
        			}
        			else
        			{
        				i.putExtra(phoneTypeKey, phone2Label);
        			}
        		}

        		String phone3 = this.getString(R.string.Contact3603_phone3);
        		if (!phone3.equals(""))
        		{
            		phoneCount++;
        			
        			String phone3Label = this.getString(R.string.Contact3603_phone3_label);
        			phoneKey = nextPhoneKey(phoneKey);
        			phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
        			i.putExtra(phoneKey, phone3);

        			int labelType = phoneLabelToType(phone3Label);
        			if (labelType != 0)
        			{
        				i.putExtra(phoneTypeKey, labelType);
        			}
        			else
        			{
        				i.putExtra(phoneTypeKey, phone3Label);
        			}
        		}

        		// The insert intent holds at most three phone numbers
        		if (phoneCount < 3)
        		{
        			// Phone 4 is added only when fewer than three earlier phones were present. For
        			// example, with phones 1 and 3 set the count is 2, so phone 4 goes into the
        			// tertiary slot.
        			String phone4 = this.getString(R.string.Contact3603_phone4);
        			if (!phone4.equals(""))
        			{
                		phoneCount++;
        				String phone4Label = this.getString(R.string.Contact3603_phone4_label);
        				phoneKey = nextPhoneKey(phoneKey);
        				phoneTypeKey = nextPhoneTypeKey(phoneTypeKey);
        				i.putExtra(phoneKey, phone4);

        				int labelType = phoneLabelToType(phone4Label);
        				if (labelType != 0)
        				{
        					i.putExtra(phoneTypeKey, labelType);
        				}
        				else
        				{
        					i.putExtra(phoneTypeKey, phone4Label);
        				}
        			}
        		}

        		String email = this.getString(R.string.Contact3603_email);
        		if (!email.equals(""))
        		{
        			i.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        			// The email is always tagged as a work address.
        			i.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        		}

        		String addressHtml = this.getString(R.string.Contact3603_address_text);
        		if (!addressHtml.equals(""))
        		{
    				// The HTML markup is removed so the contacts app receives the address as plain
    				// text, tagged as work.
    				i.putExtra(ContactsContract.Intents.Insert.POSTAL, Html.fromHtml(addressHtml).toString());
        			i.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
        		}

                try
                {
                    // With no app to handle the insert intent, a toast is shown instead; the item
                    // still counts as handled.
                    startActivity(i);
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(this, R.string.contacts_app_not_available, Toast.LENGTH_SHORT).show();
                }
        	    // Returning true marks the menu item as consumed.
        	    return true;

            default:
                // Other menu items are left to the base activity.
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public final void reloadAds()
    {
		// The superclass runs its reload before this screen's content banner is loaded again.
		super.reloadAds();
		
		AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }
}
