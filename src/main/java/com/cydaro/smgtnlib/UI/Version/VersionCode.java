/*
 * Parses a dotted version string into major, minor and revision numbers and tells whether another
 * version is newer. Parts missing from the string stay 0, so "2.1" becomes 2.1.0, and any part
 * after the third is ignored.
 */
package com.cydaro.smgtnlib.UI.Version;

import com.cydaro.smgtnlib.util.SGAppLog;

public class VersionCode {
	private int major;
	private int minor;
	private int revision;

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRevision() {
		return revision;
	}
	
	/**
	 * True only when ver is strictly newer, comparing major, then minor, then revision; against
	 * 1.2.3, the version 1.3.0 gives true and 1.2.3 gives false.
	 */
	public boolean isOld(VersionCode ver){
		return ver.getMajor() > this.major ||
		(ver.getMajor() == this.major && 
				(ver.getMinor() > this.minor ||
						(ver.getMinor() == this.minor && 
								ver.getRevision() > this.revision)));
	}

	/**
	 * Accepts only non-empty runs of ASCII digits, so signs, spaces and empty parts such as the
	 * middle of "1..2" are rejected.
	 */
	private boolean isIntegerString(String buffer) {
		boolean result = false;

		if (buffer == null || buffer.equals(""))
			return result;

		char chars[] = buffer.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			if (chars[i] < '0' || chars[i] > '9')
				return result;
		}

		return true;
	}

	public VersionCode(String version) throws VersionCodeErrorParametersException {
		int ver[] = new int[3];

		if (version == null || version.equals("")) {
			throw new VersionCodeErrorParametersException("invalid version string:" + version);
		}

		int start = 0;
		for (int i = 0; i < ver.length; i++) {
			String buffer;
			int offset = version.indexOf('.', start);
			
			if(offset != -1)
				buffer = version.substring(start, offset);
			else
				buffer = version.substring(start, version.length());

			// A digit run too long for an int makes parseInt throw NumberFormatException, which is
			// unchecked and is not wrapped in the exception declared here.
			if (isIntegerString(buffer)) {
				ver[i] = Integer.parseInt(buffer);
				if(offset == -1)
					break;
				start = offset + 1;
			} else {
				throw new VersionCodeErrorParametersException("bad version string："
						+ buffer);
			}
		}
		major = ver[0];
		minor = ver[1];
		revision = ver[2];
		
		SGAppLog.d("VersionCode", major + "." + minor + "." + revision);
	}

	public class VersionCodeErrorParametersException extends Exception {
		private static final long serialVersionUID = 4974245957328217270L;

		public VersionCodeErrorParametersException(String errmsg) {
			super(errmsg);
		}
	}
}
