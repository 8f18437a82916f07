/*
 * Unchecked exception that adds nothing to RuntimeException and has only the default no-arg
 * constructor.
 */
package com.netease.mobimail.module.lock.util;

public class PatternException extends RuntimeException {

}
