/*
 * Loads feature classes named in the app manifest and passes lifecycle events to them.
 * initFeatures reads the meta-data and creates each class by reflection through a public
 * constructor that takes a Context, passing the application context. The instances are stored by
 * class name. dispatchStart and dispatchConfigChanged then visit every stored feature, so they
 * reach nothing until initFeatures has run.
 */
package com.lanretro.norton.snap.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanretro.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FeatureController {

    private Context context;

    /**
     * Keyed by fully qualified class name. Calling initFeatures again replaces the instances for
     * names already present.
     */
    private Map features=new HashMap();

    FeatureController(Context context) {
        this.context = context;
    }

    /**
     * Collects the meta-data keys whose value is exactly the String "app.feature". Other value
     * types are skipped. If the package lookup fails, the result is an empty list.
     */
    private List loadFeatureNames(){
        List result=new ArrayList();
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A manifest without meta-data gives a null bundle: no features.
            Bundle metadata=ai.metaData!=null ? ai.metaData : new Bundle();
            Set<String> keys=metadata.keySet();
            for(String key:keys){
                Object value=metadata.get(key);
                if(value!=null && value instanceof String && "app.feature".equals(value)){
                    result.add(key);
                    Logger.debug("FeatureController", "feature name="+key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("FeatureController", "self not found!");
        }

        return result;
    }

    void initFeatures(){
        // feature classes are the AndroidManifest <meta-data> names whose value is "app.feature"
        Iterator<String> iterator = loadFeatureNames().iterator();
        while (iterator.hasNext()) {
            String feature = iterator.next();
            try {
                // Each named class must extend Feature and have a public constructor taking a
                // Context. A feature that fails to load by reflection is logged and skipped, and
                // the rest still load.
                Class<?> klass = Class.forName(feature);
                Constructor<?> constructor = klass.getConstructor(Context.class);
                Object instance = constructor.newInstance(context.getApplicationContext());
                features.put(feature, (Feature)instance);
            } catch (ClassNotFoundException e) {
                Logger.error("FeatureController", "initFeatures: " + feature + " " + e.toString());
            } catch (InvocationTargetException e) {
                Logger.error("FeatureController", "initFeatures: " + feature + " " + e.toString());
            } catch (NoSuchMethodException e) {
                Logger.error("FeatureController", "initFeatures: " + feature + " " + e.toString());
            } catch (InstantiationException e) {
                Logger.error("FeatureController", "initFeatures: " + feature + " " + e.toString());
            } catch (IllegalAccessException e) {
                Logger.error("FeatureController", "initFeatures: " + feature + " " + e.toString());
            }
        }
        Logger.debug("FeatureController", "initFeatures: features=" + features.size());
    }

    /**
     * HashMap iteration order is not defined, so features get this call in no fixed order.
     */
    void dispatchConfigChanged(Configuration config){
        for(Feature feature:(Collection<Feature>)features.values()){
            feature.onConfigChanged(config);
        }
    }

    /**
     * This only sets each feature's started flag; nothing else is called on the features.
     */
    void dispatchStart() {
        for(Feature feature:(Collection<Feature>)features.values()){
            feature.markStarted();
        }
    }
}
