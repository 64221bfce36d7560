/*
 * Single constant; NiftyNotificationView always slides its notice the same way.
 */
package com.ellenex.budlightliving.notification;

/**
 * How a NiftyNotificationView notice enters and leaves; standard slides in from the top.
 */
public enum Effects {
	standard
}
