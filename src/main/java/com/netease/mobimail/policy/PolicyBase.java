/*
 * Base for policy objects, giving each a name that subclasses set in their constructors.
 */
package com.netease.mobimail.policy;

public abstract class PolicyBase 
{
    private String name;

    public void setName(String name) 
    {
        this.name = name;
    }

}
