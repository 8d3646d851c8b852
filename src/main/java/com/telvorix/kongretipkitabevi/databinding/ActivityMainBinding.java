package com.telvorix.kongretipkitabevi.databinding;

/**
 * The view binding class of the activity_main layout, which the Android build generates. MainActivity
 * only declares a field of it and binds nothing through it, so it holds no members.
 */
public final class ActivityMainBinding {
}
