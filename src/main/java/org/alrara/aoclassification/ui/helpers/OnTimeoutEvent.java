/*
 * Declares an empty package-private class with no fields or methods.
 */
package org.alrara.aoclassification.ui.helpers;

class OnTimeoutEvent {}
