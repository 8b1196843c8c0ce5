/*
 * Declares an empty interface that has no members at all.
 */
package com.brilaza.systemjx.model.api;

public interface Api {
}
