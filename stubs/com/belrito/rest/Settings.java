// Replacement for the REST library that HttpRetriever drives: the settings of one Manager.
package com.belrito.rest;

public class Settings {

    String domain;
    String userName;
    String password;
    String userAgent;
    boolean sslEnabled;
    boolean ignoreSslErrors;
    int requestTimeout;
    int serviceDiscoveryType;
    int responseType;
    int authentication;
    boolean reuseConnection;

    /** host or host:port */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    /** Accept any server certificate and host name. */
    public void setIgnoreSslErrors(boolean ignoreSslErrors) {
        this.ignoreSslErrors = ignoreSslErrors;
    }

    /** Connect and read timeout, in milliseconds. */
    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public void setServiceDiscoveryType(int serviceDiscoveryType) {
        this.serviceDiscoveryType = serviceDiscoveryType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    public void setAuthentication(int authentication) {
        this.authentication = authentication;
    }

    public void setReuseConnection(boolean reuseConnection) {
        this.reuseConnection = reuseConnection;
    }
}
