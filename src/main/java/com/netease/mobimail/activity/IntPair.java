/*
 * Mutable holder for two int values, first and second.
 */
package com.netease.mobimail.activity;

class IntPair {
    int first;
    int second;

    public IntPair(int first, int second) {
        super();
        this.first = first;
        this.second = second;
    }

}
