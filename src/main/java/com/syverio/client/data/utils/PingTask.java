package com.syverio.client.data.utils;

import android.os.AsyncTask;

import com.syverio.client.api.utils.XGLog;

import org.json.JSONObject;

public class PingTask extends AsyncTask {
	private static final String CATCH_UNEXPECT_EXCEPTION = "catch unexpect exception";

	private NetworkDelay networkDelay = null;
	
	/**
	 * Construcotor.
	 * @param networkDelay info of host to be pinged.
	 */
	public PingTask(NetworkDelay networkDelay) {
		this.networkDelay = networkDelay;
	}

	/**
	 * Get network delay info.
	 * @return network delay info.
	 */
	public NetworkDelay getNetworkDelay() {
		return networkDelay;
	}

	/**
	 * Set network delay info.
	 * @param networkDelay network delay info.
	 */
	public void setNetworkDelay(NetworkDelay networkDelay) {
		this.networkDelay = networkDelay;
	}

	/**
	 * Overrided method of super class.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		try {
			Ping.ping(networkDelay);

			int eventVal = 0;
			if (networkDelay.getIsPassed()) {
				eventVal = Integer.valueOf(networkDelay.getDelay());
			}
			
			JSONObject pingMsg = new JSONObject();
			pingMsg.put("msgType", "network.delay");
			pingMsg.put("serverHost", networkDelay.getServerHost());
			pingMsg.put("isPingPassed", networkDelay.getIsPassed());
			pingMsg.put("delay", eventVal);
			pingMsg.put("lostPackage", networkDelay.getLostPackage());
			MessageSender.send(pingMsg);
		} catch (Exception e) {
			XGLog.e(CATCH_UNEXPECT_EXCEPTION, e);
		}
		return null;
	}

}
