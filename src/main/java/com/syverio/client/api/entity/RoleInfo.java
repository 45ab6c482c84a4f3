/*
 * Mutable holder of a player's role: identity, zone, server, levels and gender. XGDataMonitor's
 * role, mission, currency and custom event hooks receive it. Every field is a String that starts
 * null, and each setter stores whatever it receives without checks.
 */
package com.syverio.client.api.entity;

public class RoleInfo {

    private String uid;

    private String roleId;

    private String roleName;

    private String roleType;

    /**
     * Zone and server each have both an id and a name here, whereas PayInfo keeps only the ids.
     */
    private String zoneId;

    private String zoneName;

    private String serverId;

    private String serverName;

    /**
     * Levels are strings, as in PayInfo, and nothing here parses or compares them.
     */
    private String roleLevel;

    private String roleVipLevel;

    /**
     * A free string; no set of allowed values is enforced.
     */
    private String gender;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
