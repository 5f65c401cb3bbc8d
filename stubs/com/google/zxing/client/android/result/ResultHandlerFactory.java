package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Stand-in for ZXing's Android client result handler factory (outside code that can't be had):
 * parses the raw result with ZXing core and picks the handler of its type; other types get the
 * text handler.
 */
public final class ResultHandlerFactory {

    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        ParsedResult result = ResultParser.parseResult(rawResult);
        switch (result.getType()) {
            case ADDRESSBOOK:
                return new AddressBookResultHandler(activity, result, rawResult);
            case EMAIL_ADDRESS:
                return new EmailAddressResultHandler(activity, result, rawResult);
            case TEL:
                return new TelResultHandler(activity, result, rawResult);
            case SMS:
                return new SMSResultHandler(activity, result, rawResult);
            case CALENDAR:
                return new CalendarResultHandler(activity, result, rawResult);
            case WIFI:
                return new WifiResultHandler(activity, result, rawResult);
            case URI:
                return new URIResultHandler(activity, result, rawResult);
            // Product, ISBN and geo results also land here, whereas ZXing's factory gives them
            // their own handlers.
            default:
                return new TextResultHandler(activity, result, rawResult);
        }
    }
}
