/*
 * An empty package-private class that declares no fields or methods.
 */
package com.netease.mobimail.adapter;

class UnusedContactHelper {
}
