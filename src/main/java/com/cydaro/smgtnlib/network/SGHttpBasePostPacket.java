/*
 * Fixes the method to POST and makes subclasses supply the branch path, post parameters and
 * interface string.
 */
package com.cydaro.smgtnlib.network;

public abstract class SGHttpBasePostPacket extends SGHttpBasePacket{
    public abstract String getBranches();

    public abstract HttpParameters getPostParams();

    public Method getMethod() {
        return Method.POST;
    }

    public abstract String getBranchesInterface();

}
