/*
 * Holds one suggested player: an IGG ID plus the networks and nicknames through which that player
 * is connected, as filled in by IGGSocialCircle's suggestion parser.
 */
package com.syvitia.sdk.account.socialcircle;

import java.util.ArrayList;
import java.util.List;

public class IGGSocialCircleSuggestion {

    private String iggId;
    private List<Connection> connections;

    public String getIggId() {
        return iggId;
    }

    public void setIggId(String iggId) {
        this.iggId = iggId;
    }

    /**
     * Package-private, so only code in this package can set the connections.
     */
    void setConnections(List<Connection> connections) {
        this.connections = connections;
    }

    /**
     * Returns the connections' networks in their stored order, duplicates kept, or an empty list
     * when no connections are set.
     */
    public List<IGGAcceptedNetwork> sourceNetworks() {
        List<IGGAcceptedNetwork> ret = new ArrayList<>();
        if (connections != null && connections.size() > 0) {
            for (Connection connection : connections) {
                ret.add(connection.getNetwork());
            }
        }
        return ret;
    }

    /**
     * Matches by network name and returns the first connection that matches, or null if none does.
     * network must not be null, because its name is read.
     */
    public Connection getConnecton(IGGAcceptedNetwork network) {
        if (connections != null && connections.size() > 0) {
            for (Connection connection : connections) {
                if (connection.getNetwork().name.equals(network.name)) {
                    return connection;
                }
            }
        }
        return null;
    }

    public static class Connection {
        private IGGAcceptedNetwork network;
        private String nickname;

        public Connection(IGGAcceptedNetwork network, String nickname) {
            this.network = network;
            this.nickname = nickname;
        }

        public IGGAcceptedNetwork getNetwork() {
            return network;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
