// Stand-in for the Simple Facebook library (com.sromku.simple.fb): the sign-in callbacks.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

/**
 * Receives the result of SimpleFacebook.login.
 */
public interface OnLoginListener {

	void onLogin();

	void onNotAcceptingPermissions(Permission.Type type);

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}
