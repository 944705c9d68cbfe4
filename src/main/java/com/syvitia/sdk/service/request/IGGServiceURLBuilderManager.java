/*
 * Keeps one process-wide registry of server prefix lists per rule type and hands out URL builders
 * filled with them. After init() subscribes the instance to "app_config_notification", each config
 * notification carrying non-empty meta data is decrypted into JSON and run through the parser
 * registered for each rule type. Each resulting IGGServerListModel is stored in serverListModels.
 * getServiceURLBuilder and setPickPrefix read that map, so before the first such notification
 * builders get an empty prefix list and setPickPrefix does nothing. Both maps are plain HashMaps,
 * written by onNotification and read by the other methods with no synchronization.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.bean.IGGAppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IGGServiceURLBuilderManager implements IGGNotificationCenter.Observer {
    private static final String TAG = "URLBuilderManager";

    private static IGGServiceURLBuilderManager instance;

    /**
     * Filled in the constructor with the UMS and PMS parsers only; onNotification builds one model
     * per key here, so a new rule type needs an entry here before it gets prefixes.
     */
    private Map<IGGRuleType, IGGRuleParse> ruleParsers;
    private Map<IGGRuleType, IGGServerListModel> serverListModels;

    private IGGServiceURLBuilderManager() {
        ruleParsers = new HashMap<IGGRuleType, IGGRuleParse>();
        ruleParsers.put(IGGRuleType.UMS, new IGGCGIRuleParse());
        ruleParsers.put(IGGRuleType.PMS, new IGGPaymentRuleParse());

        serverListModels = new HashMap<IGGRuleType, IGGServerListModel>();
    }

    /**
     * Creates the single instance lazily; the method is synchronized so two concurrent first calls
     * cannot create two instances.
     */
    public synchronized static IGGServiceURLBuilderManager sharedInstance() {
        if (instance == null) {
            instance = new IGGServiceURLBuilderManager();
        }

        return instance;
    }

    /**
     * Must run before config notifications are posted, otherwise serverListModels stays empty.
     */
    public void init() {
        IGGNotificationCenter.sharedInstance().addObserver("app_config_notification", this);
    }

    public void setPickPrefix(Context context, IGGRuleType ruleType, String pickPrefix) {
        IGGServerListModel listModel = serverListModels.get(ruleType);
        if (listModel != null) {
            listModel.setPickPrefix(context, pickPrefix);
        }
    }

    /**
     * Any rule type other than PMS falls back to the CGI builder. The stored model's picked
     * prefixes are copied into a fresh list, so the builder gets its own list object.
     */
    public IGGServiceURLBuilder getServiceURLBuilder(Context context, IGGRuleType ruleType, String path) {
        IGGServiceURLBuilder urlBuilder;
        switch (ruleType) {
            case UMS:
                urlBuilder = new IGGCGIServiceURLBuilder();
                break;
            case PMS:
                urlBuilder = new IGGPaymentServiceURLBuilder();
                break;
            default:
                urlBuilder = new IGGCGIServiceURLBuilder();
                break;
        }

        List<String> prefixes = new ArrayList<String>();
        IGGServerListModel listModel = serverListModels.get(ruleType);
        if (listModel != null) {
            List<String> pickPrefixs = listModel.getPickPrefix(context);
            prefixes.addAll(pickPrefixs);
        }
        urlBuilder.setPrefixes(prefixes);

        urlBuilder.setPath(path);

        return urlBuilder;
    }

    @Override
    public void onNotification(IGGNotification notification) {
        if (notification != null) {
            // The cast is unchecked, so a notification whose object is not an IGGAppConfig throws
            // ClassCastException here.
            IGGAppConfig config = (IGGAppConfig)notification.getObject();

            String metaData = config.getMetaData();
            if (!TextUtils.isEmpty(metaData)) {
                Context context = DRARIZO.sharedInstance().getApplication();

                IGGServerListDecryptUtil decryptUtil = new IGGServerListDecryptUtil();
                String jsonString = decryptUtil.decrypt(context, metaData);

                // A failure is only printed. Models already stored earlier in this pass (in keySet
                // order) stay replaced, while later rule types keep their previous models.
                try {
                    JSONObject rootJson = new JSONObject(jsonString);

                    for (IGGRuleType ruleType : ruleParsers.keySet()) {
                        IGGRuleParse ruleParse = ruleParsers.get(ruleType);
                        IGGServerListModel listModel = ruleParse.parse(rootJson);

                        Log.i(TAG, "IGGServiceRule-mode:" + listModel.getSalRuleMode());

                        serverListModels.put(ruleType, listModel);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
