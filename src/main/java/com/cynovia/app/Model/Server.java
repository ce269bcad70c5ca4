/*
 * Plain data holder for one backend server entry, with a getter and a setter for each field, plus
 * a static lookup of the default config in DataManager's VPN server list.
 */
package com.cynovia.app.Model;

import com.cynovia.app.Application.DataManager;

import java.util.List;

/**
 * One server from the backend's list. type 1 is an ad server and 0 a VPN server; flag is a
 * drawable id and config the V2Ray config text.
 */
public class Server {
    private String id;
    private String ip;
    private String hostname;
    private String hostname_fa;
    /**
     * Passed straight to ImageView.setImageResource by ConnectedActivity and
     * LocationRecyclerAdapter, so it must be a valid drawable resource id.
     */
    private int flag;
    private int type;
    private String config;

    /**
     * The config of the first VPN server that DataManager holds, or null when there is none.
     */
    public static String getDefaultConfig() {
        List<Server> servers = DataManager.getVPNServers();
        // A null list and an empty list both give null, so callers must handle having no default
        // config.
        if (servers == null || servers.isEmpty()) {
            return null;
        }
        // Follows the list's own order and returns the first VPN server's config as stored, which
        // may itself be null.
        return servers.get(0).getConfig();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getHostname_fa() {
        return hostname_fa;
    }

    public void setHostname_fa(String hostname_fa) {
        this.hostname_fa = hostname_fa;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
