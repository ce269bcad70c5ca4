/*
 * Declares an empty final class with no fields or methods.
 */
package com.cynovia.app.Helper;

public final class Configs$$ExternalSyntheticBackport0 {
}
