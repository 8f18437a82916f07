/*
 * Empty package-private class with no fields or methods.
 */
package com.netease.mobimail.adapter;

class FolderPlaceholder {
}
