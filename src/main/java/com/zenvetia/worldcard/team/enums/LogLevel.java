/*
 * Five logback levels, listed from the most verbose, TRACE, to ERROR.
 */
package com.zenvetia.worldcard.team.enums;

/**
 * Log level to switch to. Names must equal logback's level names (Level.toLevel).
 */
public enum LogLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
