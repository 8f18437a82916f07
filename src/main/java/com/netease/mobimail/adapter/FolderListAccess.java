/*
 * An empty package-private class with no fields, methods or behaviour.
 */
package com.netease.mobimail.adapter;

class FolderListAccess {
}
