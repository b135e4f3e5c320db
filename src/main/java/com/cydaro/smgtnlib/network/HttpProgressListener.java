/*
 * Transfer progress callback that carries the packet id and packet.
 */
package com.cydaro.smgtnlib.network;

public interface HttpProgressListener {
	void transferred(int iPacketId, Object httpRef, SGHttpBasePacket httpPacket,
			long num, long total);
}
