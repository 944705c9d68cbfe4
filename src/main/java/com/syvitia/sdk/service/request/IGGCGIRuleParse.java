/*
 * Reads the ums_rr object of a server JSON into an IGGServerListModel named cgi_rule_config,
 * holding its prefix list, a rule mode and its updated_at text. It returns null when ums_rr is
 * absent. If reading fails midway, the model already created is returned partly filled, since the
 * exception is only printed.
 */
package com.syvitia.sdk.service.request;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGGCGIRuleParse implements IGGRuleParse {

	private static final String TAG = "IGGCGIRuleParse";
	private static final String ruleConfigName = "cgi_rule_config";
	
	@Override
	public IGGServerListModel parse(JSONObject server) {
		IGGServerListModel rule = null;
		
		if(server.has("ums_rr")) {
			Log.i(TAG, "ums_rr");
			try {
				
				rule = new IGGServerListModel(ruleConfigName);
				
				String updatedAt = null;
				
				String mode = null;
				
				JSONObject ums_rrObject = server.getJSONObject("ums_rr");
				
				// A missing prefixes array still leaves an empty list on the model.
				JSONArray prefixesArray = ums_rrObject.has("prefixes")?ums_rrObject.getJSONArray("prefixes"):null;
				
				List<String> prefixes = new ArrayList<String>();
				
				if(prefixesArray != null) {
					int length = prefixesArray.length();
					if(length > 0) {
						for(int i=0; i<length; i++) {
							prefixes.add(prefixesArray.getString(i));
						}
					}
				}
				
				rule.setSal(prefixes);
				
				mode = ums_rrObject.has("mode")?ums_rrObject.getString("mode"):null;
				
				
				// Only general and pick-over set a mode; any other text leaves the model's mode as
				// it was.
				if(!TextUtils.isEmpty(mode)) {
					if("general".equals(mode)) {
						rule.setSalRuleMode(IGGSALRuleMode.GENERAL);
					}
					
					if("pick-over".equals(mode)) {
						rule.setSalRuleMode(IGGSALRuleMode.PICK_OVER);
					}
				}
				
				updatedAt = ums_rrObject.has("updated_at")?ums_rrObject.getString("updated_at"):null;
				
				if(!TextUtils.isEmpty(mode)){
					rule.setUpdatedAt(updatedAt);
				}
				
			} catch(Exception e) {
				
				e.printStackTrace();
			}
			
		}
		
		Log.i(TAG, "ums_rr-rule:" + rule);
		
		return rule;
	}

}
