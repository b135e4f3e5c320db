/*
 * GET-only packet base. getBranchesInterface returns mInterfaceUrl, which is empty unless
 * assigned.
 */
package com.cydaro.smgtnlib.network;

public abstract class SGHttpBaseGetPacket extends SGHttpBasePacket {
    public String mInterfaceUrl = "";

    @Override
    public Method getMethod() {
        return Method.GET;
    }

    public String getBranchesInterface() {
        return mInterfaceUrl;
    }
}
