/*
 * Empty final class in the application package that declares no members.
 */
package com.netease.mobimail;

public final class AttrIds
{
}
