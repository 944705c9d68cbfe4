/*
 * Holds one mapping from a third-party account ID on a given network to an IGG ID; the
 * relationship finder creates one for each key in a lookup result.
 */
package com.syvitia.sdk.account.socialcircle;

/**
 * 表示第三方账号和 IGG Account 之间的关系。
 */
public class IGGAccountRelationship {
    private String relationshipId;
    private IGGAcceptedNetwork network;
    private String iggId;

    /**
     * 创建第三方账号与 IGG Account 之间关系的对象。
     */
    public static IGGAccountRelationship relationship(IGGAcceptedNetwork network, String relationshipId) {
        IGGAccountRelationship ret = new IGGAccountRelationship();
        ret.setRelationshipId(relationshipId);
        ret.setType(network);
        return ret;
    }

    /**
     * 设置与 {@link #relationshipId} 对应的 IGG ID。
     */
    public void setIGGId(String iggId) {
        this.iggId = iggId;
    }

    public String getIGGId() {
        return iggId;
    }

    public String getRelationshipId() {
        return relationshipId;
    }

    public void setRelationshipId(String relationshipId) {
        this.relationshipId = relationshipId;
    }

    public IGGAcceptedNetwork getType() {
        return network;
    }

    public void setType(IGGAcceptedNetwork type) {
        this.network = type;
    }
}
