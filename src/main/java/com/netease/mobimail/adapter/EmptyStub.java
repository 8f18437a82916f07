/*
 * Empty package-private class with no members.
 */
package com.netease.mobimail.adapter;

class EmptyStub {

}
