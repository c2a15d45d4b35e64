/*
 * Shows one selling point passed in the launching Intent, as the Serializable "company" with an
 * int "companyType". onCreate fills each detail row and hides the rows whose values are empty; the
 * phone, mobile, website and email rows start dialer, browser or email-chooser intents when
 * tapped. The return button is labelled after the company type and closes the screen. A save
 * button adds the point to the address book: it is hidden when a lookup finds an existing contact,
 * and tapping it runs saveContact, which asks for contacts permissions and inserts the contact
 * once they are granted.
 */
package com.renrito.colorcatch.gui.directories;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import rebus.permissionutils.PermissionEnum;

import unnamed.ContactLookup;
import unnamed.ContactLookup2;
import unnamed.PermissionChecker;
import unnamed.PermissionRequest;
import unnamed.PermissionResultListener;
import unnamed.StringUtils;

public class CompanyActivity extends BaseActivity
{
    /**
     * A null view is ignored; GONE also frees the view's space, so the layout closes up around it.
     */
    public void hideView(View view)
    {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    private void dialPhone(final String phone)
    {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call itself.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phone));
        startActivity(callIntent);
    }

    private void sendEmail(final String emails)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        final String emailsToInform = "Send email to company at : *" + emails + "*";
        // The single address string goes in as a one-element array, because EXTRA_EMAIL takes an
        // array of recipients.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emails});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        // The chooser, with an empty title, lets the user pick which app sends the message.
        startActivity(Intent.createChooser(emailIntent, ""));
    }

    private void openWebsite(final String siteUrl)
    {
        String url = (siteUrl.startsWith("http")) ? siteUrl : "https://" + siteUrl;
        final String siteUrlToInform = "Open company site : *" + url + "*";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.company);
        Bundle bundle = getIntent().getExtras();
        // Without extras, or later without a company, the screen keeps the bare layout with
        // nothing filled in.
        if (bundle == null)
            return;
        // getInt gives 0 when the key is absent, which matches none of the label branches below,
        // so the return button keeps its layout text.
        int companyType = bundle.getInt("companyType");
        final SellingPoint sellingPoint = (SellingPoint) bundle.getSerializable("company");
        if (sellingPoint == null)
            return;

        // manage return to list button
        Button returnButton = (Button) this.findViewById(R.id.returnButton);
        if (companyType == 1)
            returnButton.setText(this.getString(R.string.directories_retail_stores));
        else if (companyType == 2)
            returnButton.setText(this.getString(R.string.directories_painting_companies));
        else if (companyType == 4)
            returnButton.setText(this.getString(R.string.directories_distributors));
        else if (companyType == 3)
            returnButton.setText(this.getString(R.string.directories_architects));
        returnButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        TextView textView = (TextView) this.findViewById(R.id.textViewCompanyName);
        String companyName = sellingPoint.getDisplayName();
        if (StringUtils.isNotEmpty(companyName))
            textView.setText(companyName);
        else
            this.hideView(textView);

        // manage contact name
        textView = (TextView) this.findViewById(R.id.textViewCompanyFullName);
        String fullCompanyName = sellingPoint.getContactName();
        // The contact name is shown only when it differs from the display name, so one name never
        // appears on two lines.
        if (StringUtils.isNotEmpty(fullCompanyName) &&
                (!companyName.equals(fullCompanyName)))
            textView.setText(fullCompanyName);
        else
            this.hideView(textView);

        // manage phone number(s)
        textView = (TextView) this.findViewById(R.id.textViewCompanyPhone);
        // The number is held in a final local so the click listener can read it.
        final String phone = sellingPoint.phone;
        if (StringUtils.isNotEmpty(phone))
        {
            textView.setText(phone);
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialPhone(phone);
                }
            });
        }
        else
            this.hideView(this.findViewById(R.id.companyPhoneLineLayout));

        // manage mobile phone number(s)
        textView = (TextView) this.findViewById(R.id.textViewCompanyMobile);
        final String mobile = sellingPoint.mobilePhone;
        if (StringUtils.isNotEmpty(mobile))
        {
            textView.setText(mobile);
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialPhone(mobile);
                }
            });
        }
        else
            this.hideView(this.findViewById(R.id.companyMobileLineLayout));

        // manage fax
        textView = (TextView) this.findViewById(R.id.textViewCompanyFax);
        // Fax is shown as text only and gets no click action.
        if (StringUtils.isNotEmpty(sellingPoint.fax))
            textView.setText(sellingPoint.fax);
        else
            this.hideView(this.findViewById(R.id.companyFaxLineLayout));

        // manage addresses
        StringBuilder addressBuilder = new StringBuilder();
        // Street, then postcode with location, then state are appended in order; the flag for
        // state depends only on whether a country is present.
        StringUtils.appendAddress(addressBuilder, true, sellingPoint.address);
        StringUtils.appendAddress(addressBuilder, true, sellingPoint.cp, sellingPoint.location);
        StringUtils.appendAddress(addressBuilder, StringUtils.isNotEmpty(sellingPoint.country), sellingPoint.state);
        if (StringUtils.isNotEmpty(sellingPoint.country))
            StringUtils.appendAddress(addressBuilder, false, new Locale(Locale.getDefault().getLanguage(), sellingPoint.country).getDisplayCountry());
        // The postal row is hidden only when every address part added nothing.
        if (StringUtils.isNotEmpty(addressBuilder.toString()))
            ((TextView) this.findViewById(R.id.textViewCompanyPostal)).setText(addressBuilder.toString());
        else
            this.hideView(this.findViewById(R.id.companyPostalLineLayout));

        // manage web site
        textView = (TextView) this.findViewById(R.id.textViewCompanyWebSite);
        if (StringUtils.isNotEmpty(sellingPoint.webSite))
        {
            // Displays the website up to the first File.separator, which is "/" on Android, so
            // "shop.example/catalog" shows as "shop.example", while a tap opens the full stored
            // value.
            int index = (!sellingPoint.webSite.contains(File.separator)) ? sellingPoint.webSite.length() : sellingPoint.webSite.indexOf(File.separator);
            textView.setText(sellingPoint.webSite.substring(0, index));
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openWebsite(sellingPoint.webSite);
                }
            });
        }
        else
            this.hideView(this.findViewById(R.id.companyWebsiteLineLayout));

        // manage e-mail
        textView = (TextView) this.findViewById(R.id.textViewCompanyEmail);
        if (StringUtils.isNotEmpty(sellingPoint.email))
        {
            textView.setText(sellingPoint.email);
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendEmail(sellingPoint.email);
                }
            });
        }
        else
            this.hideView(this.findViewById(R.id.companyMailLineLayout));

        // manage note
        textView = (TextView) this.findViewById(R.id.textViewCompanyNotes);
        if (StringUtils.isNotEmpty(sellingPoint.description))
            textView.setText(sellingPoint.description);
        else
            this.hideView(this.findViewById(R.id.companyNoteLineLayout));

        // manage 'save in contacts' button
        long contactUri = -1;
        // The address book is searched for the dealer only with READ_CONTACTS granted. A found
        // contact (not -1) hides the save button. Without the permission, or with -1, it is offered.
        if (PermissionChecker.isGranted(this, PermissionEnum.READ_CONTACTS))
            contactUri = ContactLookup2.findContactId(ContactLookup2.buildContact(sellingPoint));

        Button saveButton = (Button) this.findViewById(R.id.buttonSaveInContacts);
        if (contactUri != -1)
        {
            // INVISIBLE keeps the button's space in the layout, whereas GONE would shift the views
            // around it.
            saveButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setText(R.string.directories_save_contact);
            saveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    saveContact(sellingPoint);
                }
            });
        }
    }

    private void saveContact(final SellingPoint sellingPoint)
    {
        // Requests WRITE_CONTACTS and READ_CONTACTS under request code 600 with no rationale step;
        // the listener runs once the user has answered.
        final PermissionRequest pr = PermissionRequest.create();
        pr.setRequestCode(600);
        pr.addPermission(PermissionEnum.WRITE_CONTACTS).addPermission(PermissionEnum.READ_CONTACTS);
        pr.setRationaleRequired(false);
        pr.setListener(new PermissionResultListener()
        {
            @Override
            public void onPermissionResult(ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied, ArrayList<PermissionEnum> permanentlyDenied,
                                           ArrayList<PermissionEnum> notFound)
            {
                // Insertion is tried only when READ_CONTACTS is among the granted permissions, and
                // only for a non-null contact built from the selling point.
                if (granted.contains(PermissionEnum.READ_CONTACTS))
                {
                    ContactLookup contactLookup = ContactLookup2.buildContact(sellingPoint);
                    if (contactLookup != null)
                    {
                        // An id other than -1 counts as success: a toast is shown and the save
                        // button is hidden so the contact is not offered again.
                        if (ContactLookup2.insertContact(contactLookup) != -1)
                        {
                            showToastFromResource(R.string.global_successfully_done);
                            (findViewById(R.id.buttonSaveInContacts)).setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            // The dialog is themed through a ContextThemeWrapper; its OK handler
                            // is empty because AlertDialog buttons dismiss the dialog on their
                            // own.
                            Context context = new ContextThemeWrapper(CompanyActivity.this, R.style.Theme_AppCompat_Light_Dialog);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(getString(R.string.directories_contact_not_saved));
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                }
                            });
                            builder.show();
                        }
                    }
                }
                // Checked apart from the insert branch, so a permanent denial of either permission
                // always shows the contacts rationale message.
                if (permanentlyDenied.contains(PermissionEnum.WRITE_CONTACTS) || permanentlyDenied.contains(PermissionEnum.READ_CONTACTS))
                    showPermissionRationale(R.string.permissions_contacts_permission_message);
            }
        });
        // The request is sent only after the listener is set, so the result has a handler when it
        // arrives.
        pr.request(this);
    }
}
