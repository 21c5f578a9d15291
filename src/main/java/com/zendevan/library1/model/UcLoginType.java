package com.zendevan.library1.model;

/**
 * The ways to sign in; the type names are the ones of the cloud config's login priority.
 */
public enum UcLoginType {
    PHONE("phone"), PASSWORD("password"), WX("weixin"), QQ("qq"), EMAIL("email");

    private final String typeName;

    UcLoginType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Match server names with this, not name(): WX gives "weixin", not "WX".
     */
    public String getTypeName() {
        return typeName;
    }
}
