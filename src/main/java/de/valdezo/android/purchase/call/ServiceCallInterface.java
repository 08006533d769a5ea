/*
 * Declares the purchase-server calls. Each user and purchase method takes the service name,
 * service password and tenant after its own arguments. GlobalPurchaseUtil sets the server once,
 * from the config's server url, before it makes these calls.
 */
package de.valdezo.android.purchase.call;

import java.util.List;
import java.util.Map;

/**
 * The calls of the global purchase service (user and purchase methods), each answered with a
 * RequestResult.
 */
public interface ServiceCallInterface {

	RequestResult registerUser(String ident, String password, List<String> validationTypes,
			String serviceName, String servicePassword, String tenant);

	Map<String, Object> createServiceMap(String name, String password, String tenant);

	RequestResult checkUser(String ident, String password, String serviceName, String servicePassword, String tenant);

	/**
	 * Each inner list of allPurchases alternates keys and values. GlobalPurchaseUtil sends
	 * [["object", configured object]], or an empty list when none is configured, and passes null
	 * as deviceName.
	 */
	RequestResult checkPurchase(String ident, List<List<String>> allPurchases, String serviceName,
			String servicePassword, String tenant, String deviceId, String application, String version, String deviceName);

	/**
	 * Each inner list alternates keys and values, for example "fromDay" followed by epoch
	 * milliseconds as text.
	 */
	RequestResult registerPurchase(String ident, List<List<String>> allPurchases, String serviceName,
			String servicePassword, String tenant);

	RequestResult changePassword(String ident, String newPassword, String serviceName, String servicePassword, String tenant);

	RequestResult getUserData(String ident, String serviceName, String servicePassword, String tenant);

	RequestResult sendPost(String service, String method, String data);

	void setGlobalPurchaseServer(String globalPurchaseServer);
}
