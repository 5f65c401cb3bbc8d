/*
 * Keeps one process-wide instance of each scan-flow helper: the reputation cache, the URI
 * post-scan handler, the barcode result cache, the rate prompt manager and the set of
 * link-shortener domains. The single AppComponents object is created when the class initialises.
 * Each getter builds its helper on the first call and returns that same object afterwards, so
 * every caller shares its state. Helpers are created only when first asked for, so one that is
 * never requested is never built.
 */
package com.lanretro.norton.snap;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

class AppComponents
{
    /**
     * Assigned once in the static block and never replaced, so the helpers it creates live as long
     * as the class stays loaded.
     */
    private static AppComponents instance;
    private UrlReputationCache cache;
    /**
     * Declared with a raw type, but only String entries are ever added; getShortenerDomains hands
     * it out as Set<String>.
     */
    private Set shortenerDomains;
    private UriPostScanHandler uriPostScanHandler;
    private BarcodeResultCache barcodeResultCache;
    private RatePromptManager ratePromptManager;

    static {
        // Runs at class initialisation, before any call to getInstance, so getInstance never
        // returns null.
        AppComponents.instance = new AppComponents();
    }

    static AppComponents getInstance() {
        return AppComponents.instance;
    }

    /**
     * The context is used only when no handler exists yet; the handler keeps the context from that
     * first call, and later calls ignore their argument and return the same handler.
     */
    UriPostScanHandler getUriPostScanHandler(final Context context) {
        if (this.uriPostScanHandler == null) {
            this.uriPostScanHandler = new UriPostScanHandler(context);
        }
        return this.uriPostScanHandler;
    }

    /**
     * One shared cache: scanLink in UriPostScanHandler reads from it, and UriScanCallback stores
     * successful responses in it.
     */
    UrlReputationCache getCache() {
        if (this.cache == null) {
            this.cache = new UrlReputationCache();
        }
        return this.cache;
    }

    /**
     * UriPostScanHandler uses this shared manager to mark the first scan done after a rated
     * result.
     */
    RatePromptManager getRatePromptManager() {
        if (this.ratePromptManager == null) {
            this.ratePromptManager = new RatePromptManager();
        }
        return this.ratePromptManager;
    }

    /**
     * Returns the live set rather than a copy, so a caller's changes are seen by every other
     * caller. The list is filled on the first call and again on any later call that finds the set
     * empty, so clearing the set only empties it until the next call.
     */
    Set<String> getShortenerDomains() {
        if (this.shortenerDomains == null) {
            this.shortenerDomains = new HashSet(0);
        }
        if (this.shortenerDomains.isEmpty()) {
            // Every entry starts with a dot. Because the set is a HashSet, entries listed twice
            // below, such as .4sq.com, .ht.ly and .2.ly, are stored only once.
            this.shortenerDomains.add(".bit.ly");
            this.shortenerDomains.add(".g.tinyurl.com");
            this.shortenerDomains.add(".tinyurl.com");
            this.shortenerDomains.add(".cli.gs");
            this.shortenerDomains.add(".is.gd");
            this.shortenerDomains.add(".goo.gl");
            this.shortenerDomains.add(".t.co");
            this.shortenerDomains.add(".zyn.ga");
            this.shortenerDomains.add(".on.cnn.com");
            this.shortenerDomains.add(".ow.ly");
            this.shortenerDomains.add(".ht.ly");
            this.shortenerDomains.add(".fb.me");
            this.shortenerDomains.add(".tiny.cc");
            this.shortenerDomains.add(".shar.es");
            this.shortenerDomains.add(".ping.fm");
            this.shortenerDomains.add(".j.mp");
            this.shortenerDomains.add(".url.ie");
            this.shortenerDomains.add(".3.ly");
            this.shortenerDomains.add(".post.ly");
            this.shortenerDomains.add(".lnk.ms");
            this.shortenerDomains.add(".soc.ly");
            this.shortenerDomains.add(".soc.li");
            this.shortenerDomains.add(".ning.it");
            this.shortenerDomains.add(".sinaurl.cn");
            this.shortenerDomains.add(".end.pr");
            this.shortenerDomains.add(".yhoo.it");
            this.shortenerDomains.add(".tl.gd");
            this.shortenerDomains.add(".wp.me");
            this.shortenerDomains.add(".itsh.bo");
            this.shortenerDomains.add(".amzn.to");
            this.shortenerDomains.add(".bbc.in");
            this.shortenerDomains.add(".es.pn");
            this.shortenerDomains.add(".twb.ly");
            this.shortenerDomains.add(".huff.to");
            this.shortenerDomains.add(".lat.ms");
            this.shortenerDomains.add(".nyti.ms");
            this.shortenerDomains.add(".snipurl.com");
            this.shortenerDomains.add(".snipr.com");
            this.shortenerDomains.add(".snurl.com");
            this.shortenerDomains.add(".twurl.nl");
            this.shortenerDomains.add(".tr.im");
            this.shortenerDomains.add(".stk.ly");
            this.shortenerDomains.add(".4sq.com");
            this.shortenerDomains.add(".budurl.com");
            this.shortenerDomains.add(".bby.us");
            this.shortenerDomains.add(".qrjumps.com");
            this.shortenerDomains.add(".0rz.tw");
            this.shortenerDomains.add(".1url.com");
            this.shortenerDomains.add(".2.gp");
            this.shortenerDomains.add(".2.ly");
            this.shortenerDomains.add(".chilp.it");
            this.shortenerDomains.add(".coge.la");
            this.shortenerDomains.add(".delivr.com");
            this.shortenerDomains.add(".scn.by");
            this.shortenerDomains.add(".2tu.us");
            this.shortenerDomains.add(".scanlife.com");
            this.shortenerDomains.add(".4ms.me");
            this.shortenerDomains.add(".4sq.com");
            this.shortenerDomains.add(".7.ly");
            this.shortenerDomains.add(".tgr.ph");
            this.shortenerDomains.add(".snd.sc");
            this.shortenerDomains.add(".youtu.be");
            this.shortenerDomains.add(".bo.st");
            this.shortenerDomains.add(".nydn.us");
            this.shortenerDomains.add(".flic.kr");
            this.shortenerDomains.add(".on.fb.me");
            this.shortenerDomains.add(".wapo.st");
            this.shortenerDomains.add(".on.today.com");
            this.shortenerDomains.add(".say.ly");
            this.shortenerDomains.add(".lnkd.in");
            this.shortenerDomains.add(".nerdi.st");
            this.shortenerDomains.add(".tcrn.ch");
            this.shortenerDomains.add(".engt.co");
            this.shortenerDomains.add(".untp.it");
            this.shortenerDomains.add(".go.usa.gov");
            this.shortenerDomains.add(".toysr.us");
            this.shortenerDomains.add(".r.beetagg.com");
            this.shortenerDomains.add(".q.msky.us");
            this.shortenerDomains.add(".itun.es");
            this.shortenerDomains.add(".ht.ly");
            this.shortenerDomains.add(".qrc.me");
            this.shortenerDomains.add(".gizmo.do");
            this.shortenerDomains.add(".gplus.to");
            this.shortenerDomains.add(".2.ly");
            this.shortenerDomains.add(".ti.me");
            this.shortenerDomains.add(".azon.biz");
            this.shortenerDomains.add(".myqr.co");
            this.shortenerDomains.add(".eepurl.com");
            this.shortenerDomains.add(".qr2.it");
            this.shortenerDomains.add(".qr.ai");
            this.shortenerDomains.add(".nyt.com");
            this.shortenerDomains.add(".qrs.ly");
            this.shortenerDomains.add(".x.co");
            this.shortenerDomains.add(".qrlc.us");
            this.shortenerDomains.add(".qmc.me");
            this.shortenerDomains.add(".qr.tenzing-im.com");
            this.shortenerDomains.add(".pics2web.com");
            this.shortenerDomains.add(".snap.vu");
            this.shortenerDomains.add(".inc.ly");
            this.shortenerDomains.add(".tracking.qrme.co.uk");
            this.shortenerDomains.add(".lcqr.net");
            this.shortenerDomains.add(".qrs1.net");
            this.shortenerDomains.add(".m.ob.ly");
            this.shortenerDomains.add(".git.io");
            this.shortenerDomains.add(".q-r.to");
        }
        return this.shortenerDomains;
    }

    /**
     * Same lazy pattern: the one cache holds results for every caller until each result is taken.
     */
    BarcodeResultCache getBarcodeResultCache() {
        if (this.barcodeResultCache == null) {
            this.barcodeResultCache = new BarcodeResultCache();
        }
        return this.barcodeResultCache;
    }
}
