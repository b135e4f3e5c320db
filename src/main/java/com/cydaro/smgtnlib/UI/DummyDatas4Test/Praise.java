/*
 * Pairs who gave a praise with a millisecond time; toString renders both, for example Praise
 * [from=A,time=1000].
 */
package com.cydaro.smgtnlib.UI.DummyDatas4Test;

public class Praise {
	public String from;
	public long time;
	
	public Praise(String from, long time) {
		this.from = from;
		this.time = time;
	}

	@Override
	public String toString() {
		return "Praise [from=" + from + ",time=" + time + "]";
	}
}
