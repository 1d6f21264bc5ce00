/*
 * App-level settings naming the data and config servers with their URL paths and ports, plus a
 * send interval, homecity and dst. Each field starts from its DEFAULT_ constant.
 */
package de.ixbetec.mad.fitmefit.gateway.settings.dto;

public class Settings_App extends Settings_Base {
	public static final String DEFAULT_DATA_SERVER = "gateway-server.example";
	public static final String DEFAULT_DATA_URL = "/bin/a.php";
	public static final int DEFAULT_DATA_SERVER_PORT = 80;

	public static final String DEFAULT_CONFIG_SERVER = "gateway-server.example";
	public static final String DEFAULT_CONFIG_URL = "/bin/b.php";
	public static final int DEFAULT_CONFIG_SERVER_PORT = 80;

	public static final int DEFAULT_CONFIG_SEND_INTERVAL = 0;
	public static final int DEFAULT_HOMECITY = 0;
	public static final int DEFAULT_DST = 0;

	public String dataServer=DEFAULT_DATA_SERVER;
	public String dataUrl=DEFAULT_DATA_URL;
	public int dataServerPort=DEFAULT_DATA_SERVER_PORT;

	public String configServer=DEFAULT_CONFIG_SERVER;
	public String configURL=DEFAULT_CONFIG_URL;
	public int configServerPort=DEFAULT_CONFIG_SERVER_PORT;
	public int configSendInterval=DEFAULT_CONFIG_SEND_INTERVAL;
	public int homecity = DEFAULT_HOMECITY;
	public int dst = DEFAULT_DST;
	
	/**
	 * Takes a Settings_App parameter, so it is an overload, chosen only when the argument's static
	 * type is Settings_App. Compares all nine fields; eq and every string field must be non-null,
	 * or a NullPointerException follows.
	 */
	public boolean equals(Settings_App eq) {
		return (dataServer.equals(eq.dataServer) && (dataUrl.equals(eq.dataUrl)) && (configServerPort == eq.configServerPort) && 
			    (configServer.equals(eq.configServer) && (configURL.equals(eq.configURL)) && (dataServerPort == eq.dataServerPort)) && 
			    (configSendInterval == eq.configSendInterval) &&
			    (homecity == eq.homecity) &&
			    (dst == eq.dst));
	}
}
