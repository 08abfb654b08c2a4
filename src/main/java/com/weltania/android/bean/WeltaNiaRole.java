/*
 * Immutable role details that the game uploads through upRole. The class has no getters, so its
 * fields are read only by reflection, as Gson does when the tests print a role as JSON.
 */
package com.weltania.android.bean;

/**
 * 角色信息
 */
public class WeltaNiaRole {

    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String serverId;

    public WeltaNiaRole(String roleId, String roleName, String roleLevel, String serverId) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
    }
}
