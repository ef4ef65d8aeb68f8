/*
 * Holds one channel's configuration parsed from JSON: channel name, protocol class name, package
 * id and codes, an optional sub-channel name and a flat string map of extra params. parseData
 * fills the fields; ChannelManager and ChannelProtocol then read them through
 * ChannelWrapper.getChannelInfo. Alpha and beta package keys, the params object and the
 * sub-channel's params all go into the same map. A later source overwrites an earlier one that
 * uses the same key.
 */
package com.tortanix.channel.framework;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfo
{
	private String m_ChannelName;
	private String m_SubChannelName;
	private String m_ProtocolName;
	private String m_PackageId;
	private String m_PackageCodes;
	/**
	 * Created in the constructor, so it is never null, and it is shared by all param sources.
	 */
	private Map<String,String> m_Params;
	
	public ChannelInfo() {
		m_Params = new HashMap<String,String>();
	}
	
	public String getProtocolName() {
		return m_ProtocolName;
	}

	public String getPackageCodes() {
		return m_PackageCodes;
	}

	public String getPackageId() {
		return m_PackageId;
	}

	public Map<String, String> getParams() {
		return m_Params;
	}

	public String getSubChannelName()
	{
		return m_SubChannelName;
	}
	
	public String getChannelName() {
		return m_ChannelName;
	}

	/**
	 * put already replaces an existing value, so the remove first gives the same final map.
	 */
	public void setParam(String key,String value)
	{
		if(m_Params.containsKey(key)) {
			m_Params.remove(key);
		}
		
		m_Params.put(key, value);
	}
	
	/**
	 * Returns null both for an absent key and for a key stored with a null value.
	 */
	public String getParam(String key) {
		if(m_Params.containsKey(key)) {
			return m_Params.get(key);
		}
		
		return null;
	}

	/**
	 * channelName, protocol, packageCodes, packageId and params are required. A missing one throws
	 * JSONException after earlier fields are already set. getString turns number and boolean
	 * values into strings.
	 */
	public void parseData(String channelPropertyJson) throws JSONException {
		JSONObject channelProperty;
		channelProperty = new JSONObject(channelPropertyJson);
		m_ChannelName = channelProperty.getString("channelName");
		m_ProtocolName = channelProperty.getString("protocol");
		m_PackageCodes = channelProperty.getString("packageCodes");
		m_PackageId = channelProperty.getString("packageId");

		//alpha or beta packages
		if(channelProperty.has("alphaPackageId")){
			setParam("alphaPackageId", channelProperty.getString("alphaPackageId"));
		}
		if(channelProperty.has("alphaPackageCodes")){
			setParam("alphaPackageCodes", channelProperty.getString("alphaPackageCodes"));
		}
		if(channelProperty.has("betaPackageId")){
			setParam("betaPackageId", channelProperty.getString("betaPackageId"));
		}
		if(channelProperty.has("betaPackageCodes")){
			setParam("betaPackageCodes", channelProperty.getString("betaPackageCodes"));
		}

		// Write order decides conflicts: params {"appKey":"a"} followed by subChannelInfo.params
		// {"appKey":"b"} leaves appKey as "b". Alpha and beta keys written above can also be
		// overwritten here.
		JSONObject paramsJSONObject = channelProperty.getJSONObject("params");

		// names() is null for an empty object, hence the check before looping.
		if(paramsJSONObject.names() != null){
			for(int i=0;i<paramsJSONObject.names().length();i++){
				String paramKey = paramsJSONObject.names().getString(i);
				setParam(paramKey, paramsJSONObject.getString(paramKey));
			}
		}

		// subChannelInfo is optional, but when present it must contain both name and params, or a
		// JSONException is thrown.
		if(channelProperty.has("subChannelInfo")) {
			JSONObject subChannelJSONObject = channelProperty.getJSONObject("subChannelInfo");
			m_SubChannelName = subChannelJSONObject.getString("name");
			paramsJSONObject = subChannelJSONObject.getJSONObject("params");
			if(paramsJSONObject.names() != null){
				for(int i=0;i<paramsJSONObject.names().length();i++){
					String paramKey = paramsJSONObject.names().getString(i);
					setParam(paramKey, paramsJSONObject.getString(paramKey));
				}
			}
		}
	}
}
