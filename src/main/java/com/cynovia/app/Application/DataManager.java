/*
 * Holds the server list shared across the app in a static field and offers lookups by type and by
 * id; DataService replaces the list wholesale each time it parses servers.
 */
package com.cynovia.app.Application;

import com.cynovia.app.Model.Server;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    public static List<Server> Servers;

    // Falls back to all servers when none has the ad type (1)
    public static List<Server> getAdServers() {

        List<Server> list = new ArrayList<>();

        // A new empty list is returned when nothing has loaded, but the fallback below returns the
        // shared list itself, not a copy, so callers must not modify the result.
        if(DataManager.Servers == null) return list;

        for(int i =0;i<DataManager.Servers.size();i++){
            if(DataManager.Servers.get(i).getType()== 1){
                list.add(DataManager.Servers.get(i));
            }
        }

        if(list.size()== 0){
            return DataManager.Servers;
        }

        return list;
    }
    // Falls back to all servers when none has the VPN type (0)
    public static List<Server> getVPNServers() {

        List<Server> list = new ArrayList<>();

        if(DataManager.Servers == null) return list;


        for(int i =0;i<DataManager.Servers.size();i++){
            if(DataManager.Servers.get(i).getType()== 0){
                list.add(DataManager.Servers.get(i));
            }
        }

        if(list.size() == 0){
            return DataManager.Servers;
        }

        return list;
    }

    /**
     * Matches by id across all servers, whatever their type; server_id must not be null, as
     * contentEquals throws on null.
     */
    public static Server findVPNServerById(String server_id){
        if(DataManager.Servers == null) return null;

        for(Server server : DataManager.Servers){
            if(server.getId().contentEquals(server_id))
                return server;
        }
        return null;
    }

    public static boolean isAdServer(String server_id){
        if(DataManager.Servers == null) return false;

        for(Server server : DataManager.Servers){
            if(server.getId().contentEquals(server_id)) {
                // The first server with a matching id decides, so duplicate ids resolve to the
                // earliest entry.
                return server.getType() == 1;
            }
        }
        return false;
    }
}
