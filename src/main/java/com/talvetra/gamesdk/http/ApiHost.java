/*
 * Picks the host name each request should go to, moving between the original host and a list of
 * fallback addresses. recordRequest counts requests and, every retryCount-th call, runs
 * switchHostMode, which changes mode and ipIndex; getCurrentHost then reads those two fields. Mode
 * 1 returns the original host, while mode 2 walks the list and drops back to mode 1 after its last
 * entry. With retryCount 2 and two addresses, request 2 moves to entry 0, request 4 to entry 1,
 * and request 6 back to the original host. Equality and hashing depend only on the original host.
 */
package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.log.Log4Android;

class ApiHost {
	private Log4Android	   logger       = new Log4Android(this);
	private HostAddress[]	ipHosts;
	private String			originalHost;
	private String			caFilename;
	/**
	 * Index into ipHosts used while mode is 2; wraps to 0 when it passes the end.
	 */
	private int				ipIndex;
	/**
	 * Requests counted since the last reset; startTime is set when this is still zero.
	 */
	private int				requestCount;
	// 1: use the original host, 2: use the IP host list
	private int				mode;
	/**
	 * Number of requests per host before a switch; kept above zero so the modulo in recordRequest
	 * is defined.
	 */
	private int				retryCount = 2;
	private int				hostType;
	private long			startTime;
	private long			connectTimeout;
	/**
	 * Set to true by the constructor for two host names only.
	 */
	private boolean			sessionIdEnabled;

	public int getHostType() {
		return this.hostType;
	}

	public void setHostType(int hosttype) {
		this.hostType = hosttype;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public int getRetryCount() {
		return this.retryCount;
	}

	public void setRetryCount(int count) {
		// A zero or negative count falls back to the default of 2 rather than being stored.
		if (count <= 0) {
			this.retryCount = 2;
		} else {
			this.retryCount = count;
		}
	}

	public long getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(long ctMax) {
		connectTimeout = ctMax;
	}

	public synchronized int recordRequest() {
		if (requestCount == 0) {
			startTime = System.currentTimeMillis();
		}
		requestCount++;
		// Keeps the divisor positive before the modulo below.
		if (retryCount <= 0) {
			retryCount = 2;
		}
		if (requestCount % retryCount == 0) {
			switchHostMode();
		}
		return requestCount;
	}

	public void switchHostMode() {
		if (mode == 1) {
			// Stays on the original host when there is no list to switch to.
			if (ipHosts == null || ipHosts.length <= 0) {
				mode = 1;
			} else {
				mode = 2;
			}
		} else if (mode == 2) {
			if (ipHosts == null) {
				mode = 1;
			} else {
				ipIndex++;
				// After the last address the index wraps and the original host is used for the
				// next round.
				if (ipIndex >= ipHosts.length) {
					ipIndex = 0;
					mode = 1;
				} else {
					mode = 2;
				}
			}
		}
	}

	public void reset() {
		requestCount = 0;
		startTime = 0;
	}

	public ApiHost(String ahost) {
		this.originalHost = ahost;
		this.ipIndex = 0;
		this.mode = 1;
		this.requestCount = 0;
		// ahost must be non-null, since equalsIgnoreCase is called on it; the second check is
		// case-sensitive and starts that host straight in list mode.
		if (ahost.equalsIgnoreCase("api.gamesdk.example")
				|| ahost.equalsIgnoreCase("game-api.gamesdk.example")) {
			this.setSessionIdEnabled(true);
		} else if (ahost.equals("ap.gamesdk.example")) {
			this.mode = 2;
		}
		this.setCaFilename("MomoRootCA.der");
	}

	public ApiHost(String ahost, HostAddress[] hostlist) {
		this(ahost);
		this.ipHosts = hostlist;
	}

	public ApiHost(String ahost, String addTempHost) {
		this(ahost);
		this.ipHosts = new HostAddress[1];
		// Wraps the single temporary host as a one-entry list, so switching alternates between it
		// and the original host.
		this.ipHosts[0] = new HostAddress(addTempHost, 0);
	}

	public synchronized String getCurrentHost() {
		String chost = null;
		if (mode == 2) {
			if (ipHosts != null && ipHosts.length > 0) {
				// Clamps the index in case setIpHosts installed a shorter list after it was
				// advanced.
				if (ipIndex >= ipHosts.length) {
					ipIndex = 0;
				}
				chost = ipHosts[ipIndex].host;
			} else {
				chost = originalHost;
			}
		} else if (mode == 1) {
			chost = originalHost;
		} else {
			chost = originalHost;
		}
		return chost;
	}

	public String getOriginalHost() {
		return this.originalHost;
	}

	public String getCurrentIp() {
		String chost = null;
		// Reads the list entry at ipIndex regardless of mode, falling back to the original host
		// when the index is out of range.
		if (ipHosts == null || ipIndex >= ipHosts.length || ipIndex < 0) {
			chost = originalHost;
		} else {
			chost = ipHosts[ipIndex].host;
		}
		return chost;
	}

	public synchronized void setIpHosts(HostAddress[] iphosts) {
		this.ipHosts = iphosts;
	}

	public HostAddress[] getIpHosts() {
		return this.ipHosts;
	}

	public String getCaFilename() {
		return caFilename;
	}

	public void setCaFilename(String caFilename) {
		this.caFilename = caFilename;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((originalHost == null) ? 0 : originalHost.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ApiHost other = (ApiHost) obj;
		if (originalHost == null) {
			if (other.getOriginalHost() != null)
				return false;
		} else if (!originalHost.equals(other.getOriginalHost()))
			return false;
		return true;
	}

	public void setSessionIdEnabled(boolean needSessionid) {
		this.sessionIdEnabled = needSessionid;
	}

	@Override
	public String toString() {
		return "ApiHost [originalHost=" + originalHost + ", ipHost="
				+ this.ipHosts + ", caFilename=" + caFilename + "]";
	}
}
