/*
 * Caches XML reputation responses in an LruCache of up to 256 entries, keyed by the site string
 * each response names. cacheResponse parses a response and stores it with the lifetime the
 * response itself gives. lookupReputation normalizes a URL to host plus path, then tries the exact
 * key, each shorter path prefix and each parent domain, preferring positive entries. Expired
 * entries are not removed here; they stay cached but read as null.
 */
package com.lanretro.norton.snap;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;

import com.lanretro.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UrlReputationCache
{
   private LruCache cache;

   public UrlReputationCache() {
      super();
      this.cache = new LruCache(256);
   }

   /**
    * Cuts input at token again and again, from the right (dropping the last segment) or from the
    * left (dropping the first label), and looks up each shorter form but never the input itself.
    * It returns the first positive entry, else the last non-positive one found, else null;
    * "a.com/x/y" with '/' from the right tries "a.com/x" then "a.com".
    */
   private CacheEntry findCacheEntry(final String input, final int token,
                                     final boolean rightToLeft)
   {
      CacheEntry fallbackEntry = null;
      int currentToken;
      if(rightToLeft) {
         currentToken = input.lastIndexOf(token);
      } else {
         currentToken = input.indexOf(token);
      }
      String currentInput = input;
      CacheEntry currentEntry;
      while(currentToken != -1) {
         if(rightToLeft) {
            currentInput = currentInput.substring(0, currentToken);
         } else {
            currentInput = currentInput.substring(currentToken + 1,
                                                  currentInput.length());
         }
         currentEntry = (CacheEntry)this.cache.get(currentInput);
         if(currentEntry != null) {
            if(currentEntry.isPositive()) {
               return currentEntry;
            }
            fallbackEntry = currentEntry;
         }
         if(rightToLeft) {
            currentToken = currentInput.lastIndexOf(token);
         } else {
            currentToken = currentInput.indexOf(token);
         }
      }
      return fallbackEntry;
   }

   /**
    * Logs and returns null when the text cannot be parsed; external entities are switched off
    * first, and a parser that rejects those features is still used with its defaults.
    */
   private Document parseXml(final String input) {
      Document result;
      try {
         final DocumentBuilderFactory factory =
            DocumentBuilderFactory.newInstance();
         try {
            factory.setFeature(
               "http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature(
               "http://xml.org/sax/features/external-parameter-entities", false);
         } catch (ParserConfigurationException ex) {
            // not every parser supports these features
         }
         final DocumentBuilder builder = factory.newDocumentBuilder();
         final InputSource source = new InputSource();
         source.setCharacterStream(new StringReader(input));
         result = builder.parse(source);
      } catch (ParserConfigurationException ex) {
         Logger.error("UrlReputationCache",
                      "ParserConfigurationException: " + ex.getMessage());
         result = null;
      } catch (SAXException ex) {
         Logger.error("UrlReputationCache",
                      "SAXException: " + ex.getMessage());
         result = null;
      } catch (IOException ex) {
         Logger.error("UrlReputationCache",
                      "IOException: " + ex.getMessage());
         result = null;
      }
      return result;
   }

   /**
    * Returns true only when an entry was stored; empty text, unparsable XML or a missing site or
    * second required element store nothing.
    */
   public boolean cacheResponse(final String response) {
      boolean result = false;
      try {
         if(!TextUtils.isEmpty(response)) {
            final Document document = this.parseXml(response);
            if(document != null) {
               final NodeList siteElements =
                  document.getElementsByTagName("site");
               final NodeList symantecElements =
                  document.getElementsByTagName("symantec");
               if(siteElements != null && symantecElements != null &&
                  siteElements.getLength() != 0 &&
                  symantecElements.getLength() != 0) {
                  final Element siteElement = (Element)siteElements.item(0);
                  final Element symantecElement =
                     (Element)symantecElements.item(0);
                  if(siteElement != null && symantecElement != null) {
                     String url;
                     long seconds;
                     boolean positive;
                     // A non-empty nc attribute gives a negative entry keyed by nc with lifetime
                     // cacheN; otherwise id keys a positive entry with cacheP. An absent attribute
                     // reads as "", which parseLong rejects, so the call returns false.
                     String attribute = siteElement.getAttribute("nc");
                     if(!TextUtils.isEmpty(attribute)) {
                        positive = false;
                        url = attribute;
                        seconds =
                           Long.parseLong(symantecElement.getAttribute("cacheN"));
                     } else {
                        attribute = siteElement.getAttribute("id");
                        positive = true;
                        url = attribute;
                        seconds =
                           Long.parseLong(symantecElement.getAttribute("cacheP"));
                     }
                     // A lifetime of 0 or less stores nothing; cacheP of 600 sets the expiry
                     // 600,000 ms ahead. Keys are stored as given, so they are found only when
                     // equal to a normalized URL or one of its shortened forms.
                     if(!TextUtils.isEmpty(url) && seconds > 0L) {
                        final long milliseconds =
                           SystemClock.elapsedRealtime() + seconds * 1000L;
                        final CacheEntry value = new CacheEntry(this, response,
                                                                milliseconds,
                                                                positive);
                        this.cache.put(url, value);
                        Logger.debug("UrlReputationCache",
                                     "Response added to reputation cache");
                        result = true;
                     }
                  }
               }
            }
         }
      } catch (NumberFormatException ex) {
         result = false;
         Logger.error("UrlReputationCache",
                      "NumberFormatException: " + ex.getMessage());
      }
      return result;
   }

   public String lookupReputation(final String input) {
      String response = null;
      if(!TextUtils.isEmpty(input)) {
         final String normalized = this.normalizeUrl(input);
         if(!TextUtils.isEmpty(normalized)) {
            // An exact match returns only if positive; a non-positive one is kept as the fallback.
            CacheEntry fallbackEntry = (CacheEntry)this.cache.get(normalized);
            if(fallbackEntry != null) {
               if(fallbackEntry.isPositive()) {
                  // Returns at once, so an expired positive hit yields null instead of a later
                  // candidate.
                  return fallbackEntry.getResponse();
               }
            }
            final CacheEntry cacheEntry =
               this.findCacheEntry(normalized, '/', true);
            if(cacheEntry != null) {
               if(cacheEntry.isPositive()) {
                  return cacheEntry.getResponse();
               }

               fallbackEntry = cacheEntry;
            }
            // A non-empty normalized value is a host followed by a path beginning with '/', so
            // this cut yields the host: "a.com/x" gives "a.com".
            final String host = normalized.substring(0,
                                                     normalized
                                                        .indexOf('/'));
            final CacheEntry domainEntry =
               this.findCacheEntry(host, '.', false);
            // Any domain entry, positive or not, wins over the path fallback.
            if(domainEntry != null) {
               response = domainEntry.getResponse();
            } else if(fallbackEntry != null) {
               response = fallbackEntry.getResponse();
            }
         }
      }
      return response;
   }

   /**
    * Drops a leading "scheme://", e.g. "http://s.example/abc" gives "s.example/abc".
    */
   public String removeScheme(final String link) {
      return ResultParser.SCHEME.matcher(link).replaceFirst("");
   }

   public String normalizeUrl(final String link) {
      String path = "";
      String urlString;
      try {
         // Percent-escapes are decoded before parsing, so "%2F" becomes a path separator.
         final String decoded = URLDecoder.decode(link, "UTF-8");
         if(decoded.replaceAll(
                              "^(([^:/?#]+):)?(//([^/?#]*))?([^?#]*)(\\?([^#]*))?(#(.*))?",
                              "$2").equals("null")) {
            urlString = "http://" + decoded;
         } else {
            urlString = decoded;
         }
         final URL url = new URL(urlString);
         final String host = url.getHost();
         if(TextUtils.isEmpty(host)) {
            return path;
         }
         // Internationalized hosts become ASCII before lower-casing, so all keys compare in one
         // form.
         final String asciiHost = IDN.toASCII(host).toLowerCase();
         String domain;
         if(asciiHost.startsWith("www.")) {
            domain = asciiHost.substring("www.".length());
         } else {
            domain = asciiHost;
         }
         path = url.getPath();
         if(TextUtils.isEmpty(path)) {
            path = "/";
         } else {
            // Doubled slashes collapse in one non-overlapping pass, so "///" becomes "//".
            path = path.replaceAll("//", "/");
         }
         final StringBuilder sb = new StringBuilder();
         sb.append(domain).append(path);
         return sb.toString();
      } catch (MalformedURLException ex) {
         Logger.error("UrlReputationCache",
                      "MalformedURLException: " + ex.getMessage());
         // path is still "" here, because both exceptions occur before it is reassigned.
         return path;
      } catch (UnsupportedEncodingException ex) {
         Logger.error("UrlReputationCache",
                      "UnsupportedEncodingException: " + ex.getMessage());
         return path;
      }
   }
}
