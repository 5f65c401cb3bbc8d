/*
 * Static helpers that gather device, locale, app-version and network fields, read each module's
 * stored entries from PingDatabase and post them as URL-encoded forms. sendEntries joins the
 * common fields with each entry and calls sendPing. When debug logging is on, sendPing first tries
 * a URL read from a file, then falls back to the URL from PingUrlLoader. An entry's rows are
 * deleted only after a successful send, by matching all of the entry's column values. postPing
 * adds a fresh token built from the target URL and the current time. scheduleWeeklyPing registers
 * a repeating alarm whose start is anchored on a time kept in shared preferences.
 */
package com.lanretro.norton.snap.sdk;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.lanretro.log.Logger;

public class PingHelper {
	
	/**
	 * Maps Locale.toString() values and bare language codes to version codes; getLocaleVersion
	 * tries the full locale first, then the language, then "default".
	 */
	private final static Hashtable localeVersions = new Hashtable();
	
	static {
		localeVersions.put("default", "00.03"); // default 
		localeVersions.put("ar", "01.01");  // Arabic
		localeVersions.put("cs", "05.01"); // Czech
		localeVersions.put("da", "06.01"); // Danish
		localeVersions.put("de", "07.01"); // German
		localeVersions.put("de_AT", "07.03");
		localeVersions.put("de_CH", "07.02");
		localeVersions.put("de_DE", "07.01");
		localeVersions.put("de_LI", "07.05");
		localeVersions.put("de_LU", "07.04");								
		localeVersions.put("el", "08.01");  // Greek
		localeVersions.put("en", "09.01");  // English
		localeVersions.put("en_AU", "09.03");
		localeVersions.put("en_BE", "09.0a");
		localeVersions.put("en_CA", "09.04");
		localeVersions.put("en_GB", "09.02");
		localeVersions.put("en_IE", "09.06");
		localeVersions.put("en_IN", "09.10");
		localeVersions.put("en_JM", "09.08");
		localeVersions.put("en_NZ", "09.05");
		localeVersions.put("en_PH", "09.0d");
		localeVersions.put("en_SG", "09.12");
		localeVersions.put("en_TT", "09.0b");
		localeVersions.put("en_US", "09.01");
		localeVersions.put("en_US_POSIX", "09.01");
		localeVersions.put("en_ZA", "09.07");
		localeVersions.put("en_ZW", "09.0c");
		localeVersions.put("es", "0a.01"); // Spanish
		localeVersions.put("es_ES", "0a.01");
		localeVersions.put("es_US", "0a.15");		
		localeVersions.put("fi", "0b.01"); // Finnish
		localeVersions.put("fr", "0c.01"); // French
		localeVersions.put("fr_BE", "0c.02");
		localeVersions.put("fr_CA", "0c.03");
		localeVersions.put("fr_CH", "0c.04");
		localeVersions.put("fr_FR", "0c.01");
		localeVersions.put("fr_LU", "0c.05");
		localeVersions.put("fr_MC", "0c.06");
		localeVersions.put("iw", "0d.01"); // Hebrew
		localeVersions.put("hr", "1a.01"); // Croatian
		localeVersions.put("hu", "0e.01"); // Hungarian
		localeVersions.put("in", "21.01"); // Indonesian
		localeVersions.put("it", "10.01"); // Italian
		localeVersions.put("it_CH", "10.02");
		localeVersions.put("it_IT", "10.01");
		localeVersions.put("ja", "11.01"); // Japanese
		localeVersions.put("ja_JP", "11.01");
		localeVersions.put("ko", "12.01");  // Korean
		localeVersions.put("ko_KR", "12.01");
		localeVersions.put("nb", "14.01"); // Norwegian 
		localeVersions.put("nb_NO", "14.01");
		localeVersions.put("nl", "13.01"); // Dutch
		localeVersions.put("nl_BE", "13.02");
		localeVersions.put("nl_NL", "13.01");		
		localeVersions.put("pl", "15.01"); // Polish 
		localeVersions.put("pl_PL", "15.01");
		localeVersions.put("pt", "16.01");  // Portuguese
		localeVersions.put("pt_BR", "16.01");
		localeVersions.put("pt_PT", "16.02");
		localeVersions.put("ro", "18.01");  // Romanian
		localeVersions.put("ru", "19.01");  // Russian
		localeVersions.put("ru_RU", "19.01");
		localeVersions.put("sk", "1b.01");  // Slovak
		localeVersions.put("sr", "1a.01");  // Serbian
		localeVersions.put("sv", "1d.01");  // Swedish
		localeVersions.put("sv_SE", "1d.01");
		localeVersions.put("th", "1e.01");  // Thai
		localeVersions.put("tr", "1f.01");  // Turkish
		localeVersions.put("tr_TR", "1f.01");		
		localeVersions.put("uk", "22.01");  // Ukrainian
		localeVersions.put("zh", "04.02");  // Chinese
		localeVersions.put("zh_CN", "04.02");		
		localeVersions.put("zh_HANS", "04.02");
		localeVersions.put("zh_HANS_CN", "04.02");
		localeVersions.put("zh_HANT", "04.01");
		localeVersions.put("zh_HANT_TW", "04.01");
		localeVersions.put("zh_TW", "04.01");	
	}
	
	/**
	 * Returns how many non-empty entries failed to send; null or empty entries are skipped and
	 * count as neither sent nor failed.
	 */
	public static int sendEntries(Context context, String module, List commonData, List values) {
		int failedEntryCount = 0;
		StringBuffer strBuf;
		List<NameValuePair> data;
		
		PingDatabase database = PingDatabase.getInstance(context);
		for (List entry : (List<List>) values) {
			if (entry != null && entry.size() != 0) {
				// A new list per entry keeps commonData itself from gaining this entry's fields or
				// the token that postPing adds.
				data = new ArrayList<NameValuePair>(commonData);
				data.addAll(entry);

				// send ping
				int sendStatus = sendPing(data);
				// print ping data
				if (Logger.isLoggable("NortonPing", Log.DEBUG)) {
					strBuf = new StringBuffer("Entry [");
					for (NameValuePair nvp : (List<NameValuePair>)entry) {
						strBuf.append(nvp.getName()).append(":").append(nvp.getValue()).append(",");
					}
					Logger.debug("NortonPing", strBuf.append("]").toString());
				}

				if (sendStatus > 0) {
					// delete rows which were sent out successfully
					deleteEntries(database, entry, module);
					// entry.get(0) is the first non-empty column as loaded, and it is used here
					// only as a label in the log.
					Logger.info("NortonPing", module + " entry (" + ((NameValuePair) entry.get(0)).getValue() + "): successful.");
				} else {
					failedEntryCount++;
					Logger.info("NortonPing", module + " entry (" + ((NameValuePair) entry.get(0)).getValue() + "): failed.");
				}
			}
		}
		return failedEntryCount;
	}

	/**
	 * Returns 1 on success and 0 on failure; a null list counts as sent, so its entry is deleted.
	 * Connecting, reading and waiting for a pooled connection each time out after 5 seconds.
	 */
	static int sendPing(List data) {
		if (data != null) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);
			ConnManagerParams.setTimeout(params, 5000L);

			//load ping url
			final String normalUrl = PingUrlLoader.getPingUrl();

			// If the post to the debug URL fails, the normal URL is still tried; if it succeeds,
			// the normal URL is skipped.
			if (Logger.isLoggable("NortonPing", Log.DEBUG)) {
				final String testUrl = readDebugPingUrl();
				if (testUrl != null) {
					Logger.debug("NortonPing", "Ping URL - " + testUrl);
					if (postPing(testUrl, data, httpClient)) {
						return 1;
					}
				}
			}

			return postPing(normalUrl, data, httpClient) ? 1 : 0;
		}
		// no data counts as sent
		return 1;
	}

	@SuppressLint("CommitPrefEdits")
	private static long nextScheduleTime(Context context, long interval) {
		final String shareName = "NortonPing";
		final String startTime = "ScheduleStartTime";
		Calendar calendar = Calendar.getInstance();
		Date currTime = calendar.getTime();
		SharedPreferences shareInfo = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		long timeVal = shareInfo.getLong(startTime, 0);
		long nextScheduleVal = 0;
		
		// If no start time is stored, or the stored one lies in the future because the clock moved
		// back, the anchor is reset to now and the first trigger is one interval away.
		if (timeVal == 0 || currTime.getTime() < timeVal) {
			// setting schedule start time
			SharedPreferences.Editor preferenceEditor = shareInfo.edit();
			preferenceEditor.putLong(startTime, currTime.getTime());
			preferenceEditor.commit();
			nextScheduleVal = currTime.getTime() + interval;
		} else {
			long timePassed = currTime.getTime() - timeVal;
			// Example: with a 24h interval and now 51h after the anchor, leftTime is 3h and
			// intervalAmount is 3, so the next trigger is anchor plus 72h. A time that lands
			// exactly on a boundary returns now.
			long leftTime = timePassed % interval;
			if (leftTime == 0)
				nextScheduleVal = currTime.getTime();
			else { 
				long intervalAmount = timePassed / interval + 1;
				nextScheduleVal = timeVal + interval * intervalAmount;
			} 
		}
		
		return nextScheduleVal;
	}
	
	public static String getTimeZoneName() {
		Calendar calendar = Calendar.getInstance();
		// Uses US English display names, so the value does not depend on the device language.
		Locale englishLocale = new Locale("en", "US");
		return calendar.getTimeZone().getDisplayName(englishLocale);
	}
	
	public static String getNetworkOperatorInfo(Context context) {
		String networkOperatorInfo;
		try {
			 TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		        if (telephonyManager == null) {
		        	networkOperatorInfo = null;
		        } else {
		        	final String networkOperator = telephonyManager.getNetworkOperator();
		        	final String networkOperatorName = telephonyManager.getNetworkOperatorName();
		        	if (TextUtils.isEmpty(networkOperator) && TextUtils.isEmpty(networkOperatorName)) {
		        		networkOperatorInfo = null;
		        	} else {
		        		StringBuilder builder = new StringBuilder();
		        		if (!TextUtils.isEmpty(networkOperator)) {
		        			builder.append(networkOperator);
		        		}
		        		if (!TextUtils.isEmpty(networkOperatorName)) {
		        			builder.append("@");
		        			builder.append(networkOperatorName);
		        		}	        		
		        		networkOperatorInfo = builder.toString(); 
		        	}
		        }
		} catch (Throwable e) {
		     networkOperatorInfo = "Unknown NetowrkOperator";
		     if (Logger.isLoggable("NortonPing", Log.ERROR)) {
			      Logger.error("NortonPing", "Unable to get NetowrkOperator", e);
		     }
		}      
		return networkOperatorInfo;
	}
	
	private static String getNetworkTypeName(TelephonyManager telephonyManager) {
		String networkTypeName;
        // Any network type not listed here reports "Unknown".
        switch (telephonyManager.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_CDMA:
        	networkTypeName = "CDMA";
        	break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
        	networkTypeName = "EDGE";
        	break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        	networkTypeName = "EVDO_0";
        	break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        	networkTypeName = "EVDO_A";
        	break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
        	networkTypeName = "GPRS";
        	break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        	networkTypeName = "HSDPA";
        	break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
        	networkTypeName = "HSPA";
        	break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        	networkTypeName = "HSUPA";
        	break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        	networkTypeName = "UMTS";
        	break;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        	networkTypeName = "1xRTT";
        	break;
        default:
        	networkTypeName = "Unknown";
        }
        return networkTypeName;
	}
	
    private static String normalizeVersion(String name)
    {
            if (name.matches("\\d+\\.\\d+\\.\\d+"))
            {
            		int dotIndex=name.indexOf('.');
            		name=name.substring(0,dotIndex)+".0"+name.substring(dotIndex,name.length());
            }
            else if(!name.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"))
            {
                    name = "1.0.0.0";
            }
            return name;
    }

	/**
	 * Each row becomes a list of name/value pairs for its non-empty columns, in column order A to
	 * Z. An all-empty row yields an empty list, which sendEntries skips.
	 */
	public static List loadEntries(Context context, String module) {
		PingDatabase database = PingDatabase.getInstance(context);
		Cursor cursor = database.queryRows(module, null, null);

		List valuesList = new ArrayList();
		List tempValues;
		while (cursor.moveToNext()) {
			tempValues = new ArrayList();
			for (String name : cursor.getColumnNames()) {
				String value = cursor.getString(cursor.getColumnIndex(name));
				if (!TextUtils.isEmpty(value))
					tempValues.add(new BasicNameValuePair(name, value));
			}
			valuesList.add(tempValues);
		}

		cursor.close();
		return valuesList;
	}
	/**
	 * Passes append and reloadPing through with the third constructor flag false, whereas
	 * sendPingNow sets that flag to true.
	 */
	public static void triggerPing(Context context,boolean append,boolean reloadPing)
	{
		NortonPing ping = new NortonPing(context,append,false,reloadPing);
		ping.startPing();	
	}
	/**
	 * Builds "A=? and B=? and C=?" with the values in the same order, and PingDatabase then adds
	 * the module test. An empty list gives an empty condition, leaving only the module test;
	 * sendEntries never passes an empty entry.
	 */
	private static void deleteEntries(PingDatabase database, List value, String module) {
		StringBuffer strBuf = new StringBuffer();
		String[] whereArgs = new String[value.size()];
		int lastIndex = value.size() - 1;
		int index = 0;
		for (NameValuePair nvp : (List<NameValuePair>)value) {
			strBuf.append(nvp.getName());
			if (index != lastIndex) {
				strBuf.append("=? and ");
			} else {
				strBuf.append("=?");
			}
			whereArgs[index] = nvp.getValue();
			index++;
		}
		database.deleteRows(module, strBuf.toString(), whereArgs);
	}
	
	/**
	 * True whenever the stored string differs from the current week string, which includes the
	 * case where nothing is stored yet and the empty default is read.
	 */
	static boolean isWeekChanged(SharedPreferences sharedPref, String key) {
		String savedWeek = sharedPref.getString(key, "");
		if (!savedWeek.equals(getWeekString()))
			return true;
		else
			return false;
	}
	/**
	 * Changes data itself: any earlier "zzz" pair is removed and a new one built for this URL is
	 * added. Because of this, a list retried on a second URL carries a token for that URL. Returns
	 * true only on HTTP 200; other statuses, protocol errors and I/O errors return false.
	 */
	static private boolean postPing(String url, List data, HttpClient httpClient)
	{
		// remove token cause it might be outdated
		for(NameValuePair value:(List<NameValuePair>)data)
		{
			if(value.getName().equals("zzz"))
			{
				// The break right after the removal means the iterator is never used once the list
				// has changed.
				data.remove(value);
				break;
			}
		}
		data.add(new BasicNameValuePair("zzz", buildToken(url)));

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.error("NortonPing", "Encoding data failed", e);
			return false;
		}

		if (Logger.isLoggable("NortonPing", Log.VERBOSE)) {
			Logger.verbose("NortonPing", "Try ping URL:" + url);
		}
		HttpPost httpPost = new HttpPost(url);

		// content type: application/x-www-form-urlencoded, utf-8

		httpPost.addHeader(entity.getContentType());

		httpPost.setEntity(entity);

		if (Logger.isLoggable("NortonPing", Log.VERBOSE)) {
			Logger.verbose("NortonPing", "internal ping GET METHOD URL:" + data
					+ "?" + URLEncodedUtils.format(data, "UTF-8"));
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);

			if (response.getStatusLine().getStatusCode() == 200) {
				if (Logger.isLoggable("NortonPing", Log.VERBOSE)) {
					Logger.verbose("NortonPing", "Send successfully");

				}
				return true;
			} else {

				if (Logger.isLoggable("NortonPing", Log.VERBOSE)) {
					Logger.verbose("NortonPing", "Status error in sending post data:" + response.getStatusLine());
				}
			}

		} catch (ClientProtocolException exception) {
			if (Logger.isLoggable("NortonPing", Log.ERROR)) {
				Logger.error("NortonPing", "Error in sending post data",
						exception);
			}

		} catch (IOException exception) {
			if (Logger.isLoggable("NortonPing", Log.ERROR)) {
				Logger.error("NortonPing", "Error in sending post data",
						exception);
			}
		}
		return false;
	}
	
	/** Get week string "year,month,weeks since 1970-01-05" */
	static String getWeekString() {
		Calendar timeStart = Calendar.getInstance(); 
		// The anchor is Monday 5 January 1970 in the default time zone, so the week count rolls
		// over at local Monday midnight.
		timeStart.set(1970, 0, 5,0,0,0);
		Calendar timeNow = Calendar.getInstance();
		if (Logger.isLoggable("NortonPing", Log.DEBUG)) {
			Logger.debug("NortonPing", "getPingWeek:" + timeStart.getTime().toString() + "," + timeNow.getTime().toString());
		}
		long timeDiff = timeNow.getTime().getTime() - timeStart.getTime().getTime();
		// Converts the difference from milliseconds to whole weeks, truncated.
		timeDiff = timeDiff / 1000 / 86400 / 7;
		// Calendar.MONTH is zero-based, so January is 0; the string changes when either the month
		// or the week count changes.
		return timeNow.get(Calendar.YEAR) + "," + timeNow.get(Calendar.MONTH) + "," + timeDiff;
	}   

	/**
	 * Example: de_AT returns "07.03" directly, de_BE falls back to "de" and gives "07.01", and an
	 * unlisted xx_YY gives the default code followed by "_xx_YY_xx".
	 */
	public static String getLocaleVersion() {
		String language = Locale.getDefault().getLanguage();
		String localeString = Locale.getDefault().toString();	
		String version = (String) localeVersions.get(localeString);
		if (null == version) {
			version = (String) localeVersions.get(language);			
			if (null == version)
				version = (String) localeVersions.get("default") + "_" + localeString + "_" + language;
			
		}			
		return version;
	}

	public static String getDeviceType(Context context){
		// Masking keeps only the screen-size bits of screenLayout.
		int screenSize = context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		// large or xlarge screens count as tablets
		boolean tablet = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		return tablet ? "tablet" : "phone";
	}



	/**
	 * Returns 17 hex characters: a leading '0', then the 8 hex digits of the CRC32 of the URL
	 * bytes interleaved with the 8 hex digits of the current Unix time in seconds. Example:
	 * checksum "abcdef12" and time "5f000000" give "0abc5f0de00f10002".
	 */
	private static String buildToken(String url)
	{
		CRC32 crc = new CRC32();
		crc.update(url.getBytes());
		long checkSum = crc.getValue();
		long timeStamp = System.currentTimeMillis() / 1000;
		// interleave the hex checksum and the hex time stamp
		String stringCheckSum = String.format("%08x", checkSum);
		String currentTime = String.format("%08x", timeStamp);
		char token[] = new char[17];
		token[0] = '0';
		
		token[1] =stringCheckSum.charAt(0);
		token[2] =stringCheckSum.charAt(1);
		token[3] =stringCheckSum.charAt(2);
		token[4] =currentTime.charAt(0);
		
		token[5] =currentTime.charAt(1);
		token[6] =currentTime.charAt(2);
		token[7] =stringCheckSum.charAt(3);
		token[8] =stringCheckSum.charAt(4);
		
		token[9] =currentTime.charAt(3);
		token[10] =currentTime.charAt(4);
		token[11] =stringCheckSum.charAt(5);
		token[12] =stringCheckSum.charAt(6);
		
		token[13] =currentTime.charAt(5);
		token[14] =currentTime.charAt(6);
		token[15] =currentTime.charAt(7);
		token[16] =stringCheckSum.charAt(7);
		
		return new String(token);
	}
	

	/** Returns the build codename and release, e.g. "REL-4.0.4" */
	public static String getOsVersion() {
		StringBuilder builder = new StringBuilder();
		builder.append(Build.VERSION.CODENAME).append("-");
		builder.append(Build.VERSION.RELEASE);
		return builder.toString();
	}

	/**
	 * Columns A to F come from Build; G and H are added only when a TelephonyManager is available.
	 * Phone types other than the three tested report "None".
	 */
	public static List getDeviceInfo(Context context) {
		List result = new ArrayList();
		result.add(new BasicNameValuePair("A", Build.DEVICE));
		result.add(new BasicNameValuePair("B", Build.DISPLAY));
		result.add(new BasicNameValuePair("C", Build.HOST));
		result.add(new BasicNameValuePair("D", Build.MANUFACTURER));
		result.add(new BasicNameValuePair("E", Build.MODEL));
		result.add(new BasicNameValuePair("F", Build.PRODUCT));	
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			String phoneType = "None";

			// Get the type of Phone being used
			int phoneT = tm.getPhoneType();
			if (phoneT == 3)
				phoneType = "GSM & CDMA";
			else if (phoneT == TelephonyManager.PHONE_TYPE_CDMA)
				phoneType = "CDMA";
			else if (phoneT == TelephonyManager.PHONE_TYPE_GSM)
				phoneType = "GSM";

			result.add(new BasicNameValuePair("G", phoneType));

			result.add(new BasicNameValuePair("H", getNetworkTypeName(tm)));
		}
		return result;
	}
	
	/**
	 * Any failure, including a null versionName, yields "Unknown Version".
	 */
	public static String getAppVersion(Context context) {
		String versionString;
        try {
           PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
           versionString = normalizeVersion(pi.versionName);
        } catch (Throwable e) {
             versionString = "Unknown Version";
             if (Logger.isLoggable("NortonPing", Log.ERROR)) {
                Logger.error("NortonPing", "Unable to get version code string", e);
             }
        }
        return versionString;
    }
	/**
	 * Returns the first line of a text file at the root of external storage, or null if the file
	 * is missing or the file is empty.
	 */
	private static String readDebugPingUrl() { //ping url = first line
		String fileName =  Environment.getExternalStorageDirectory() + File.separator + "nortonsnapping.txt";
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(fileName));
			String line = reader.readLine();
			reader.close();
			return line;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void sendPingNow(Context context) {
		// Gather data and send pings
		NortonPing ping = new NortonPing(context,false,true, false);
		ping.startPing();
	}
	
	/**
	 * The alarm repeats once a day from the anchored time. Using the same request code with
	 * FLAG_UPDATE_CURRENT means a repeat call replaces the earlier alarm rather than adding
	 * another.
	 */
	public static void scheduleWeeklyPing(Context context) {
		AlarmManager alarmService = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent serviceIntent = new Intent(context, NortonPingAlarm.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		long nextTriggerTime = nextScheduleTime(context, AlarmManager.INTERVAL_DAY);
		alarmService.setRepeating(AlarmManager.RTC_WAKEUP, nextTriggerTime, AlarmManager.INTERVAL_DAY, pendingIntent);
		if (Logger.isLoggable("NortonPing", Log.DEBUG)) {
			Logger.debug("NortonPing", "norton ping weekly schedule registered");
		}
	}
}
