/*
 * An empty interface that declares no methods; implementers gain only the type.
 */
package com.cydaro.smgtnlib.data;

public interface NetUpdateReqParas {
}
