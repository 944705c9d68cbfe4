/*
 * Stand-in for Play in-app review's ReviewInfo (com.google.android.play.core.review): a granted review flow.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
