// Stand-in for the Simple Facebook library (com.sromku.simple.fb): the permission kinds a sign-in can refuse.
package com.sromku.simple.fb;

/**
 * Facebook permissions; callers only use the kind of permission.
 */
public final class Permission {

	/** Kind of a permission: read or publish. */
	public enum Type {
		READ, PUBLISH
	}
}
