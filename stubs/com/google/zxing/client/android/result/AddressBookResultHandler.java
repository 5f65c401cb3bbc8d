package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.lanretro.norton.snap.R;

/**
 * Stand-in for ZXing's Android client contact result handler (outside code that can't be
 * had): its button inserts the contact.
 */
public final class AddressBookResultHandler extends ResultHandler {

    public AddressBookResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public int getButtonText(int index) {
        return R.string.button_add_contact;
    }

    @Override
    public void handleButtonPress(int index) {
        AddressBookParsedResult result = (AddressBookParsedResult) getResult();
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        // Only the first name, number, e-mail and address go in, whereas ZXing's handler adds up
        // to three numbers and e-mails.
        putFirst(intent, ContactsContract.Intents.Insert.NAME, result.getNames());
        putFirst(intent, ContactsContract.Intents.Insert.PHONE, result.getPhoneNumbers());
        putFirst(intent, ContactsContract.Intents.Insert.EMAIL, result.getEmails());
        putFirst(intent, ContactsContract.Intents.Insert.POSTAL, result.getAddresses());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, result.getOrg());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, result.getTitle());
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, result.getNote());
        launchIntent(intent);
    }

    private static void putFirst(Intent intent, String key, String[] values) {
        if (values != null && values.length > 0) {
            intent.putExtra(key, values[0]);
        }
    }
}
